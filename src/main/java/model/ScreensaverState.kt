/*
 * Holds the clock time plus an optional battery value and alarm date.
 */
package model

import java.util.Date

data class ScreensaverState(
  val clock: Date,
  val battery: Int?,
  val alarm: Date?,
)
