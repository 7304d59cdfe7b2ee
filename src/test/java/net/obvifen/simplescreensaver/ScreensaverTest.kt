/*
 * Tests the dream's display against its settings and sources. Each test writes preferences,
 * attaches the dream through attachDream and waits for the clock text. It then advances time with
 * the main looper and feeds data through sticky battery broadcasts and AlarmManager alarm clocks.
 * Some tests collect the source flows directly, and attach is called again within a test to start
 * a new dream with changed settings.
 */
package net.obvifen.simplescreensaver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.provider.Settings
import android.service.dreams.DreamActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.alarm.AlarmDateFlow
import app.alarm.NextAlarmFlow
import app.battery.BatteryLevelFlow
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import net.obvifen.simplescreensaver.screensaver.ScreensaverService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/**
 * Milliseconds in an hour, used for alarm offsets and for hour-of-day arithmetic.
 */
private const val HOUR = 3_600_000L

@RunWith(RobolectricTestRunner::class)
class ScreensaverTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private lateinit var dream: ScreensaverService
    private lateinit var dreamWindow: ActivityController<DreamActivity>

    private fun <T : View> view(id: Int): T = dream.requireViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * Advances the main looper's clock by the given seconds and runs the tasks that fall due; with
     * 0 it runs only what is due now.
     */
    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    /** Attaches the dream and waits for its first state, which the alarm source polls off the main thread. */
    private fun attach(vararg settings: Pair<String, Any>, beforeAttach: (ScreensaverService) -> Unit = {}) {
        // Booleans and Ints are stored by type and anything else as its string, so typed reads
        // such as getInt find the right type. commit is synchronous, so the values are in place
        // before the dream attaches.
        preferences.edit().apply {
            settings.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else if (value is Int) putInt(key, value) else putString(key, value.toString()) }
        }.commit()
        attachDream(beforeAttach).let { (service, window) -> dream = service; dreamWindow = window }
        // Makes up to 200 tries, each a 10 ms real sleep followed by running due main-looper work,
        // which comes to about 2 seconds. It stops early once the clock text is non-empty and
        // otherwise ends without failing.
        repeat(200) {
            if (text(R.id.time_view).isNotEmpty()) return
            Thread.sleep(10)
            idle(0)
        }
    }

    /**
     * A sticky broadcast remains as the last battery state, so a receiver registered later still
     * gets it.
     */
    private fun battery(level: Int, scale: Int = 100) = context.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale)
    )

    /**
     * Request code 0 yields an equal PendingIntent on each call, so a later call replaces the
     * earlier alarm clock.
     */
    private fun alarmIn(millis: Long) = alarmManager.setAlarmClock(
        AlarmManager.AlarmClockInfo(System.currentTimeMillis() + millis, null),
        PendingIntent.getBroadcast(context, 0, Intent("alarm"), PendingIntent.FLAG_IMMUTABLE),
    )

    @Test
    fun clockShowsTheTimeBySettingsAndRefreshesEachSecond() {
        // The time zone sets the hour, so that 12 and 24 hours, or padding, show a difference
        val utcHour = (System.currentTimeMillis() / HOUR % 24).toInt()
        // Chooses a GMT offset that makes the local hour equal hour. For example, with utcHour 3
        // and hour 17, (17+36-3)%24-12 = -10, and 3-10 wraps to 17; offsets stay within -12..+11.
        fun hourNow(hour: Int) = TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format((hour + 36 - utcHour) % 24 - 12)))
        hourNow(17)
        attach()
        // With no 12/24 setting, the clock is expected in padded 12-hour form, so 17:05 shows as
        // 05:05.
        assertEquals(SimpleDateFormat("hh:mm").format(Date()), text(R.id.time_view))
        view<TextView>(R.id.time_view).text = ""
        idle(1)
        assertEquals(SimpleDateFormat("hh:mm").format(Date()), text(R.id.time_view))

        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "24")
        hourNow(5)
        // With 24-hour time and padding off at hour 5, the clock should read "5:mm", not "05:mm".
        attach("padded_hours" to false)
        assertEquals(SimpleDateFormat("H:mm").format(Date()), text(R.id.time_view))
    }

    @Test
    fun batteryShowsTruncatedPercentAndTheIconForItsRange() {
        // 57 of 200 is 28.5%, which must show as 28%, so the percentage is truncated rather than
        // rounded.
        battery(57, 200)
        attach("battery" to true)
        assertTrue(shown(R.id.group_battery))
        assertEquals("28%", text(R.id.battery_text))
        // Levels on each side of the icon thresholds. 101, which is out of range, is expected to
        // get the alert icon, as levels below 30 do.
        val edges = listOf(
            29 to R.drawable.ic_baseline_battery_alert_24,
            30 to R.drawable.ic_baseline_battery_60_24,
            90 to R.drawable.ic_baseline_battery_60_24,
            91 to R.drawable.ic_baseline_battery_full_24,
            100 to R.drawable.ic_baseline_battery_full_24,
            101 to R.drawable.ic_baseline_battery_alert_24,
        )
        for ((level, icon) in edges) {
            battery(level)
            // Idles a minute of simulated time before checking, so the new level has had time to
            // reach the view.
            idle(60)
            assertEquals("$level%", text(R.id.battery_text))
            assertEquals(icon, shadowOf(view<ImageView>(R.id.battery_icon).drawable).createdFromResId)
        }
    }

    @Test
    fun alarmShowsOnlyTheNextAlarmClockWithin24Hours() {
        alarmIn(HOUR)
        attach("alarm" to true)
        assertTrue(shown(R.id.group_alarm))
        val trigger = Date(alarmManager.nextAlarmClock.triggerTime)
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(trigger), text(R.id.alarm_text))

        // Replaces the alarm with one 25 hours out, beyond the window, so the new dream should
        // hide the alarm group.
        alarmIn(25 * HOUR)
        attach("alarm" to true)
        assertFalse(shown(R.id.group_alarm))
    }

    @Test
    fun disabledSourcesGiveASingleNullAndHideTheirGroups() = runBlocking {
        battery(50)
        alarmIn(HOUR)
        attach("battery" to false, "alarm" to false)
        assertFalse(shown(R.id.group_battery))
        assertFalse(shown(R.id.group_alarm))
        // A disabled source must complete after one null instead of staying open, or toList would
        // never return.
        assertEquals(listOf(null), BatteryLevelFlow(context, preferences).observeBatteryLevel().toList())
        assertEquals(listOf(null), NextAlarmFlow(alarmManager, preferences).observeNextAlarm().toList())
    }

    @Test
    fun alarmWindowIs24HoursBothWays() = runBlocking {
        val now = System.currentTimeMillis()
        // Alarms 23 hours ahead or behind fall inside the window, while 25 hours either way and
        // null do not.
        val times = flowOf(now + 23 * HOUR, now - 23 * HOUR, now + 25 * HOUR, now - 25 * HOUR, null)
        assertEquals(listOf(true, true, false, false, false), AlarmDateFlow(times).toList().map { it != null })
    }

    @Test
    fun colourAndFontFollowThePreferences() {
        attach()
        val time = view<TextView>(R.id.time_view)
        assertEquals(Color.WHITE, time.currentTextColor)
        assertEquals(Typeface.BOLD, time.typeface.style)
        assertEquals(dream.resources.getDimension(R.dimen.clock_text_size_monospace), time.textSize)

        attach("color" to Color.RED, "font" to "digital")
        assertEquals(Color.RED, view<TextView>(R.id.time_view).currentTextColor)
        // The battery icon's tint follows the same colour as the clock text.
        assertEquals(Color.RED, view<ImageView>(R.id.battery_icon).imageTintList!!.defaultColor)
        assertEquals(dream.resources.getDimension(R.dimen.clock_text_size_digital), view<TextView>(R.id.time_view).textSize)
    }

    @Test
    fun containerMovesInsideItsParentUnlessFixed() {
        attach()
        val container = view<View>(R.id.container)
        val parent = container.parent as View
        // A clock nearly as wide as the screen leaves little room to move in
        container.layoutParams = FrameLayout.LayoutParams(300, 400)
        // Takes five one-minute steps. At each step the whole container must lie inside its
        // parent, and at least two of the positions must differ.
        val places = (1..5).map {
            idle(60)
            assertTrue(container.x >= 0 && container.x + container.width <= parent.width)
            assertTrue(container.y >= 0 && container.y + container.height <= parent.height)
            container.x to container.y
        }
        assertTrue(places.toSet().size > 1)
        // Destroying the dream's activity ends the dream, so three more minutes must leave the
        // container where it was.
        dreamWindow.pause().stop().destroy()
        idle(180)
        assertEquals(places.last(), container.x to container.y)

        attach("fixed" to true)
        idle(180)
        assertEquals(0f to 0f, view<View>(R.id.container).let { it.x to it.y })
    }

    @Test
    fun sourceErrorIsLoggedAndTheDreamGoesOn() {
        val failure = SecurityException("no battery")
        val failing = object : ContextWrapper(context) {
            // Every receiver registration throws, so the battery source fails as soon as it
            // starts.
            override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?): Intent = throw failure
        }
        // Swaps in the failing source after onCreate and before attach.
        attach("battery" to true) { it.observeBattery = BatteryLevelFlow(failing, preferences) }
        idle(1)
        // The exact throwable instance must reach the log under the app's tag, and the test must
        // get here without the dream crashing.
        assertTrue(ShadowLog.getLogsForTag("SimpleScreensaver").any { it.throwable === failure })
    }
}
