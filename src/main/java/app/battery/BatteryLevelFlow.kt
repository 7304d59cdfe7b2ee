/*
 * Builds the battery level stream. When the "battery" preference is on, a one-minute poll fetches
 * the battery intent and converts it to a percentage. Otherwise it emits a single null.
 */
package app.battery

import android.content.Context
import android.content.SharedPreferences
import app.polling.pollFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private val BatteryPollInterval = 1.toDuration(DurationUnit.MINUTES)

class BatteryLevelFlow(
  internal val context: Context,
  private val preferences: SharedPreferences,
) {
  private fun isBatteryEnabled(): Boolean =
    preferences.getBoolean("battery", false)

  // No flowOn is applied here, unlike the alarm stream, so registerReceiver runs in the
  // collector's context.
  fun observeBatteryLevel(): Flow<Int?> =
    if (!isBatteryEnabled()) flowOf(null)
    else pollFlow(BatteryPollInterval)
      .let { BatteryPollFlow(it, this) }
      .let(::BatteryPercentFlow)
}
