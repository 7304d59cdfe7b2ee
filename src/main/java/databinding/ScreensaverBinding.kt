/*
 * Holds the dream's layout views, each looked up once at construction with requireViewById, which
 * throws when an id is missing, so every field is non-null. The constructor is private, so the
 * companion's inflate is the only way to build one.
 */
package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.obvifen.simplescreensaver.R

/**
 * The binding of res/layout/screensaver.xml, written by hand in the form view binding generates.
 */
class ScreensaverBinding private constructor(val root: FrameLayout) {
  val container: LinearLayout = root.requireViewById(R.id.container)
  val timeView: TextView = root.requireViewById(R.id.time_view)
  val groupBattery: LinearLayout = root.requireViewById(R.id.group_battery)
  val batteryIcon: ImageView = root.requireViewById(R.id.battery_icon)
  val batteryText: TextView = root.requireViewById(R.id.battery_text)
  val groupAlarm: LinearLayout = root.requireViewById(R.id.group_alarm)
  val alarmIcon: ImageView = root.requireViewById(R.id.alarm_icon)
  val alarmText: TextView = root.requireViewById(R.id.alarm_text)

  companion object {
    // Inflates with no parent and without attaching; the cast throws unless the layout's root is a
    // FrameLayout.
    fun inflate(inflater: LayoutInflater) =
      ScreensaverBinding(inflater.inflate(R.layout.screensaver, null, false) as FrameLayout)
  }
}
