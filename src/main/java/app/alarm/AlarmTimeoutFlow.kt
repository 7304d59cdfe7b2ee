/*
 * Turns a stream of Unit ticks into alarm trigger times by collecting the source through
 * AlarmTimeoutCollector, which asks nextAlarmFlow's AlarmManager.
 */
package app.alarm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AlarmTimeoutFlow(
  private val source: Flow<Unit>,
  private val nextAlarmFlow: NextAlarmFlow,
): Flow<Long?> {
  override suspend fun collect(collector: FlowCollector<Long?>) {
    source.collect(AlarmTimeoutCollector(collector, nextAlarmFlow))
  }
}
