/*
 * Wraps the inflated About layout and looks each view up once, at construction, so every field is
 * non-null; requireViewById throws if an id is absent. The constructor is private, so inflate is
 * the only way in.
 */
package databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import net.obvifen.simplescreensaver.R

/**
 * The binding of res/layout/about.xml, written by hand in the form view binding generates.
 */
class AboutBinding private constructor(val root: LinearLayout) {
  val appNameText: TextView = root.requireViewById(R.id.app_name_text)
  val versionText: TextView = root.requireViewById(R.id.version_text)
  val dreamSettingsButton: Button = root.requireViewById(R.id.dream_settings_button)
  val preferencesButton: Button = root.requireViewById(R.id.preferences_button)
  val playStoreButton: Button = root.requireViewById(R.id.play_store_button)
  val privacyPolicyButton: Button = root.requireViewById(R.id.privacy_policy_button)
  val termsOfServiceButton: Button = root.requireViewById(R.id.terms_of_service_button)

  companion object {
    // Inflates with no parent and without attaching, so the caller places root itself; the cast
    // throws if the layout's root is not a LinearLayout.
    fun inflate(inflater: LayoutInflater) =
      AboutBinding(inflater.inflate(R.layout.about, null, false) as LinearLayout)
  }
}
