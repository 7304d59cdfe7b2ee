/*
 * Builds the next-alarm stream. When the "alarm" preference is on, a ten-minute poll is mapped to
 * the AlarmManager's next trigger time, then to a Date within 24 hours of now, all running on
 * Dispatchers.Default.
 */
package app.alarm

import android.app.AlarmManager
import android.content.SharedPreferences
import app.polling.pollFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private val AlarmPollInterval = 10.toDuration(DurationUnit.MINUTES)

class NextAlarmFlow(
  internal val alarmManager: AlarmManager,
  private val preferences: SharedPreferences,
) {
  private fun isAlarmEnabled(): Boolean =
    preferences.getBoolean("alarm", false)

  // The preference is read once per call, so turning it on or off does not change a flow already
  // returned. When it is off, the flow emits a single null and completes.
  fun observeNextAlarm(): Flow<Date?> =
    if (!isAlarmEnabled()) flowOf(null)
    else
      pollFlow(AlarmPollInterval)
        .let { AlarmTimeoutFlow(it, this) }
        .let(::AlarmDateFlow)
        .flowOn(Dispatchers.Default)
}
