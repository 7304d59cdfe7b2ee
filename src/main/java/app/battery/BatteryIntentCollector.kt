/*
 * On each tick, fetches the current battery-changed broadcast through the context held by
 * batteryLevelFlow. It passes that intent on, possibly null, to the downstream collector.
 */
package app.battery

import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.flow.FlowCollector

internal class BatteryIntentCollector(
  private val collector: FlowCollector<Intent?>,
  private val batteryLevelFlow: BatteryLevelFlow,
): FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    // A null receiver just returns the sticky battery intent
    collector.emit(
      batteryLevelFlow.context.registerReceiver(
        null,
        IntentFilter(Intent.ACTION_BATTERY_CHANGED),
      )
    )
  }
}
