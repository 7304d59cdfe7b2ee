/*
 * Follows the preference path end to end. It opens the preferences from the About screen, checks
 * the keys in screen order and changes a toggle and two lists by clicking rows. It then reads the
 * stored values back and attaches a dream to see them applied.
 */
package net.obvifen.simplescreensaver

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    @Test
    fun entriesChangeTheStoreTheDreamReads() {
        val about = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        about.requireViewById<View>(R.id.preferences_button).performClick()
        val screen = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        // click and choose address rows by position, so the row indices used below depend on this
        // order.
        val keys = (0 until screen.preferenceScreen.preferenceCount).map { screen.preferenceScreen.getPreference(it).key }
        assertEquals(listOf("battery", "alarm", "fixed", "padded_hours", "font", "color"), keys)

        fun click(position: Int) = screen.listView.performItemClick(null, position, 0)
        fun choose(position: Int, item: Int) {
            click(position)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.listView.performItemClick(null, item, 0)
            // The list closes its dialog through a post to a window Robolectric leaves unattached
            dialog.dismiss()
            ShadowLooper.idleMainLooper()
        }
        // Row 0 toggles battery. Rows 4 and 5 are font and colour, where item 1 should store
        // "digital" and red; PreferencesActivity's listener turns the colour into an Int.
        click(0)
        choose(4, 1)
        choose(5, 1)
        val store = PreferenceManager.getDefaultSharedPreferences(screen)
        assertEquals(true, store.getBoolean("battery", false))
        assertEquals("digital", store.getString("font", null))
        // getInt throws ClassCastException if the value was left as a String, so this also checks
        // the listener's conversion.
        assertEquals(Color.RED, store.getInt("color", Color.WHITE))

        val dream = attachDream().first
        assertEquals(View.VISIBLE, dream.requireViewById<View>(R.id.group_battery).visibility)
        assertEquals(Color.RED, dream.requireViewById<TextView>(R.id.time_view).currentTextColor)
    }
}
