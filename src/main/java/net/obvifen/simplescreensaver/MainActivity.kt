/*
 * Shows the About screen as the launcher activity, giving it the app's name, version, policy and
 * terms links, and the preferences activity class.
 */
package net.obvifen.simplescreensaver

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.about.AboutFragment

/**
 * The launcher's entry: the About screen.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on a first start, because after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            val about = AboutFragment.create(
                packageName,
                getString(R.string.app_name),
                packageManager.getPackageInfo(packageName, 0).versionName.orEmpty(),
                getString(R.string.privacy_policy_url),
                getString(R.string.terms_of_service_url),
                PreferencesActivity::class.java,
            )
            supportFragmentManager.beginTransaction().add(android.R.id.content, about).commit()
        }
    }
}
