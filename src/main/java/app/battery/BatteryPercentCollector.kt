/*
 * Converts a battery intent into a whole-number percentage from its level and scale extras, and
 * emits 0 when the intent is null.
 */
package app.battery

import android.content.Intent
import android.os.BatteryManager
import kotlinx.coroutines.flow.FlowCollector

internal class BatteryPercentCollector(
  private val collector: FlowCollector<Int?>,
): FlowCollector<Intent?> {
  override suspend fun emit(value: Intent?) {
    collector.emit(
      value?.run {
        // For example, level 45 on scale 50 gives 90. The float result is truncated by toInt, so
        // 33 of 200 gives 16.5 and becomes 16.
        val level = getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        (level * 100f / scale).toInt()
      } ?: 0
    )
  }
}
