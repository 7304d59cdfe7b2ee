/*
 * Turns polling ticks into battery intents. Each collection of the source runs through a
 * BatteryIntentCollector bound to batteryLevelFlow's context.
 */
package app.battery

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import android.content.Intent

internal class BatteryPollFlow(
  private val source: Flow<Unit>,
  private val batteryLevelFlow: BatteryLevelFlow,
): Flow<Intent?> {
  override suspend fun collect(collector: FlowCollector<Intent?>) {
    source.collect(BatteryIntentCollector(collector, batteryLevelFlow))
  }
}
