/*
 * On each tick, reads the next alarm clock from the AlarmManager held by nextAlarmFlow and emits
 * its trigger time, or null when none is set.
 */
package app.alarm

import kotlinx.coroutines.flow.FlowCollector

internal class AlarmTimeoutCollector(
  private val collector: FlowCollector<Long?>,
  private val nextAlarmFlow: NextAlarmFlow,
): FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    collector.emit(nextAlarmFlow.alarmManager.nextAlarmClock?.triggerTime)
  }
}
