/*
 * Shows the view, or hides it as GONE, through androidx isVisible.
 */
package extensions

import android.view.View
import androidx.core.view.isVisible

fun View.setVisible(visible: Boolean) {
  isVisible = visible
}
