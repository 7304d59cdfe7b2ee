package net.obvifen.simplescreensaver

import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceActivity

/**
 * The settings that the dream reads, in the app's default SharedPreferences.
 */
class PreferencesActivity : PreferenceActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findPreference below needs a preference keyed "color" in this resource, or onCreate
        // throws. Color.parseColor throws IllegalArgumentException on a string that is not a
        // colour.
        addPreferencesFromResource(R.xml.preferences)
        // The dream reads the colour with getInt, so the choice is stored as an Int
        findPreference("color").setOnPreferenceChangeListener { preference, value ->
            preference.sharedPreferences.edit().putInt("color", Color.parseColor(value as String)).apply()
            true
        }
    }
}
