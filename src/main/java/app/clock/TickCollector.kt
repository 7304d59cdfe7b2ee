/*
 * Replaces each Unit tick with a Date taken at the moment it is emitted.
 */
package app.clock

import kotlinx.coroutines.flow.FlowCollector
import java.util.Date

internal class TickCollector(
  private val collector: FlowCollector<Date>,
): FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    collector.emit(Date())
  }
}
