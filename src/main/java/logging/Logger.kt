/*
 * Logs a throwable at error level under one fixed tag.
 */
package logging

import android.util.Log

object Logger {
  fun log(throwable: Throwable, message: String) {
    Log.e("SimpleScreensaver", message, throwable)
  }
}
