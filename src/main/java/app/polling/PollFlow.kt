package app.polling

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration

/**
 * Emits at once, then once per [interval], until its collector stops.
 */
fun pollFlow(interval: Duration): Flow<Unit> = flow {
  // Each emit suspends until the collector has handled the value, so a slow collector stretches
  // the period beyond interval.
  while (true) {
    emit(Unit)
    delay(interval)
  }
}
