/*
 * Provides a clock stream that emits the current Date on each one-second poll, with no preference
 * check or dispatcher change.
 */
package app.clock

import app.polling.pollFlow
import kotlinx.coroutines.flow.Flow
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TimeTickFlow {
  fun observeTicks(): Flow<Date> =
    pollFlow(1.toDuration(DurationUnit.SECONDS))
      .let(::TickPollFlow)
}
