/*
 * Wraps a flow of epoch-millisecond alarm times so that each collection runs through
 * AlarmDateCollector, giving Dates or null.
 */
package app.alarm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.util.Date

internal class AlarmDateFlow(
  private val source: Flow<Long?>,
): Flow<Date?> {
  override suspend fun collect(collector: FlowCollector<Date?>) {
    source.collect(AlarmDateCollector(collector))
  }
}
