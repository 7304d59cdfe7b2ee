/*
 * Maps a stream of battery intents to percentages by collecting the source through a new
 * BatteryPercentCollector on each collect.
 */
package app.battery

import android.content.Intent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BatteryPercentFlow(
  private val source: Flow<Intent?>,
): Flow<Int?> {
  override suspend fun collect(collector: FlowCollector<Int?>) {
    source.collect(BatteryPercentCollector(collector))
  }
}
