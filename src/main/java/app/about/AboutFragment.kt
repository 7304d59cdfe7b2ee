package app.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import databinding.AboutBinding
import logging.Logger
import resources.R

/**
 * An [AboutFragment] creates a dynamic screen that presents information
 * about the app.
 */
class AboutFragment: Fragment() {
    /**
     * View Binding for this fragment's layout
     */
    private lateinit var binding: AboutBinding

    /**
     * Cache that is used to defer loading this [AboutFragment]'s
     * app id
     *
     * @see [loadAppId]
     */
    private val appId by lazy {
        // Read on first access rather than at construction because arguments are attached after
        // the constructor runs in create, and requireArguments would throw any earlier.
        this.loadAppId()
    }

    /**
     * The app name that is formatted into the title text of this
     * `Fragment`
     */
    private val appName by lazy {
        this.loadAppName()
    }

    /**
     * The version name that is shown by this instance of
     * [AboutFragment]
     */
    private val versionName by lazy {
        this.loadVersionName()
    }

    /**
     * The privacy policy address that is opened by this instance of
     * [AboutFragment]
     *
     * @see [loadPrivacyUrl]
     */
    private val privacyUrl by lazy {
        this.loadPrivacyUrl()
    }

    /**
     * The terms of service address that is opened by this instance of
     * [AboutFragment]
     *
     * @see [loadTosUrl]
     */
    private val tosUrl by lazy {
        this.loadTosUrl()
    }

    /**
     * Cache that is used to defer loading this [AboutFragment]'s
     * preferences activity class
     *
     * @see [loadPreferencesActivityClass]
     */
    private val preferencesActivityClass: Class<*> by lazy {
        this.loadPreferencesActivityClass()
    }

    /**
     * Cache that is used to defer creating the [CustomTabsIntent]
     * that [openUrl] uses
     */
    private val browserIntent by lazy {
        this.createBrowserIntent()
    }

    /**
     * Loads a [String] that will be used to represent this instance
     * of [AboutFragment]'s [appId]
     */
    private fun loadAppId(): String {
        // About: AboutFragment.Companion.create(...)
        return this.requireArguments().getString(APP_ID, null)!!
    }

    /**
     * Loads a [String] that will be used to represent this instance
     * of [AboutFragment]'s [appName]
     */
    private fun loadAppName(): String {
        // About: AboutFragment.Companion.create(...)
        return this.requireArguments().getString(APP_NAME, null)!!
    }

    /**
     * Creates a [CustomTabsIntent] instance that'll be used to
     * open web pages within the context of _this_ app
     */
    private fun createBrowserIntent(): CustomTabsIntent {
        // One intent is built and reused by every openUrl call, so both policy links and the store
        // fallback share the same Custom Tab setup.
        return CustomTabsIntent
            .Builder()
            .build()
    }

    /**
     * Loads a [Class] that will be used to represent this `Fragment`'s
     * `PreferencesActivity`
     */
    private fun loadPreferencesActivityClass(): Class<*> {
        // About: AboutFragment.Companion.create(...)
        return this.requireArguments().getSerializable(PREFERENCES_ACTIVITY) as Class<*>
    }

    /**
     * Loads a [String] that will be used to represent this instance
     * of [AboutFragment]'s [privacyUrl]
     */
    private fun loadPrivacyUrl(): String {
        // About: AboutFragment.Companion.create(...)
        return this.requireArguments().getString(PRIVACY_URL, null)!!
    }

    /**
     * Loads a [String] that will be used to represent this instance
     * of [AboutFragment]'s [tosUrl]
     */
    private fun loadTosUrl(): String {
        // About: AboutFragment.Companion.create(...)
        return this.requireArguments().getString(TOS_URL, null)!!
    }

    /**
     * Loads a [String] that will be used to represent this instance
     * of [AboutFragment]'s [versionName]
     */
    private fun loadVersionName(): String {
        // About: AboutFragment.Companion.create(...)
        return this.requireArguments().getString(VERSION_NAME, null)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is only assigned here, so touching it before onCreateView fails with an
        // uninitialized lateinit error.
        this.binding = AboutBinding.inflate(inflater)
        return this.binding.root
    }

    /**
     * Called immediately after [onCreateView] has returned, but before any
     * saved state has been restored in to the view.  This gives subclasses a
     * chance to initialize themselves once they know their view hierarchy
     * has been completely created.
     *
     * @param view The [View] returned by [onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are wired after inflation because binding holds no views until onCreateView
        // has run.
        super.onViewCreated(view, savedInstanceState)

         // Present the "App Name" that the user's interested in viewing
         // information for
         this.binding.appNameText.text = this.getString(R.string.about_title, this.appName)

         // Open the "Dream Settings" on click
         this.binding.dreamSettingsButton.setOnClickListener(::openDreamSettings)

         // Open the "Preferences" of this app on click
         this.binding.preferencesButton.setOnClickListener(::openPreferences)

         // Open the "Play Store" listing of this app on click
         this.binding.playStoreButton.setOnClickListener(::openPlayStore)

         // Open the "Privacy Policy" of this app on click
         this.binding.privacyPolicyButton.setOnClickListener(::openPrivacyPolicy)

         // Open the "Terms of Service" of this app on click
         this.binding.termsOfServiceButton.setOnClickListener(::openTermsOfService)

         // Present the "Version Name" of this app to the user
         this.binding.versionText.text = this.versionName
    }

    /**
     * Opens the app's Play Store listing
     */
    private fun openPlayStore(view: View) {
        // Pinning the intent to the Play Store package makes startActivity throw
        // ActivityNotFoundException when that app is missing or disabled, which routes the catch
        // below to the browser fallback.
        try {
            // This will open the Google Play Store
            "https://play.google.com/store/apps/details?id=%s".format(this.appId).let {
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(it)
                ).apply {
                    setPackage("com.android.vending")
                }
            }
            // Start the provided [Intent]
            .also { startActivity(it) }
        }

        // The Play Store app is not available, so fall back to a browser
        catch (ex: ActivityNotFoundException) {
            Logger.log(ex, "Only browser apps are available, or a browser is the default app for this intent")

            // Same listing address as above, so a device without the store still reaches the
            // listing. For an appId of "a.b" the address ends in "?id=a.b".
            this.openUrl("https://play.google.com/store/apps/details?id=%s".format(this.appId))
        }
    }

    /**
     * Opens this [Fragment]'s Privacy Policy
     */
    private fun openPrivacyPolicy(view: View): Unit = with(view) {
        // The URL is read from the fragment explicitly because the surrounding with(view) makes
        // the view the receiver.
        openUrl(this@AboutFragment.privacyUrl)
    }

    /**
     * Opens this [Fragment]'s Terms of Service
     */
    private fun openTermsOfService(view: View): Unit = with(view) {
        openUrl(this@AboutFragment.tosUrl)
    }

    /**
     * Opens the system's screen saver ("Dream") settings
     */
    private fun openDreamSettings(view: View): Unit = with(view) {
        // **This** is what opens "Dream Settings"
        Intent(
            Settings.ACTION_DREAM_SETTINGS
        ).also { startActivity(it) }
    }

    /**
     * Opens this [AboutFragment]'s `General` Preferences UI
     */
    private fun openPreferences(view: View) {
        // An explicit intent targets the class passed to create, so that activity must be declared
        // in the manifest or startActivity throws.
        Intent(this.requireContext(), this.preferencesActivityClass)
        // Start the provided [Intent]
        .also(::startActivity)
    }

    /**
     * Opens the given address in a Custom Tab
     *
     * @param url a web address that'll be opened
     */
    private fun openUrl(url: String): Unit = this
        .browserIntent
        .launchUrl(
            this.requireContext(),
            Uri.parse(url)
        )

    /**
     * Creates [AboutFragment] instances whose arguments hold the given values
     */
    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        // Each key is written by create and read by a matching load function; renaming one without
        // the other makes that load function fail on a null value.
        private const val APP_ID = "APP_ID"
        private const val APP_NAME = "APP_NAME"
        private const val VERSION_NAME = "VERSION_NAME"
        private const val PRIVACY_URL = "PRIVACY_URL"
        private const val TOS_URL = "TOS_URL"
        private const val PREFERENCES_ACTIVITY = "PREFERENCES_ACTIVITY"

        // All values are stored as given. An empty string is stored as is, and only a missing key
        // makes a load function throw.
        fun create(appId: String, appName: String, versionName: String, privacyUrl: String, tosUrl: String, preferencesActivityClass: Class<*>): AboutFragment {
            // Class implements Serializable, so bundleOf stores the preferences activity class as
            // a Serializable that loadPreferencesActivityClass casts back to Class.
            val arguments = bundleOf(
                APP_ID to appId,
                APP_NAME to appName,
                VERSION_NAME to versionName,
                PRIVACY_URL to privacyUrl,
                TOS_URL to tosUrl,
                PREFERENCES_ACTIVITY to preferencesActivityClass
            )

            // Arguments are the only source for every lazy value here, so a fragment built without
            // create has no arguments and requireArguments throws on first use. Arguments survive
            // recreation, so the values reload after a configuration change or process death.
            return AboutFragment().apply {
                this.arguments = arguments
            }
        }
    }
}
