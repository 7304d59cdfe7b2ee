package net.obvifen.simplescreensaver

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app with Robolectric as Android: the launcher's About screen, then the dream as the
 * system starts it, and prints what each shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // The action and category a launcher sends.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup() drives create, start, resume and visible, so the views hold their text before
        // being read.
        val about = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("About screen: " + about.requireViewById<TextView>(R.id.app_name_text).text +
            ", version " + about.requireViewById<TextView>(R.id.version_text).text)

        val dream = attachDream().first
        // Only VISIBLE counts; an INVISIBLE or GONE group prints "hidden" rather than its leftover
        // text.
        fun shown(id: Int) = dream.requireViewById<View>(id).visibility == View.VISIBLE
        println("Dream: time " + dream.requireViewById<TextView>(R.id.time_view).text +
            "; battery " + (if (shown(R.id.group_battery)) dream.requireViewById<TextView>(R.id.battery_text).text else "hidden") +
            "; alarm " + (if (shown(R.id.group_alarm)) dream.requireViewById<TextView>(R.id.alarm_text).text else "hidden"))
    }
}
