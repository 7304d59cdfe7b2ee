/*
 * Adapts a Unit tick stream into a stream of current Dates by collecting it through TickCollector.
 */
package app.clock

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.util.Date

internal class TickPollFlow(
  private val source: Flow<Unit>,
): Flow<Date> {
  override suspend fun collect(collector: FlowCollector<Date>) {
    source.collect(TickCollector(collector))
  }
}
