/*
 * Turns each alarm trigger time in epoch milliseconds into a Date for the downstream collector, or
 * null when the time is null or too far from now.
 */
package app.alarm

import kotlinx.coroutines.flow.FlowCollector
import java.util.Date
import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class AlarmDateCollector(
  private val collector: FlowCollector<Date?>,
): FlowCollector<Long?> {
  /**
   * Because of abs, the window reaches both ways: a time 23 hours in the past still passes, while
   * one exactly 86,400,000 ms ahead becomes null.
   */
  override suspend fun emit(value: Long?) {
    // Only alarms within 24 hours of now are reported
    collector.emit(value?.takeIf { abs(it - Date().time) < 24.toDuration(DurationUnit.HOURS).inWholeMilliseconds }?.let(::Date))
  }
}
