/*
 * Drives the launcher's About screen under Robolectric. Each test clicks a button and checks the
 * Intent the activity started, read from the shadow's queue of started activities. The two store
 * tests register one package with an https VIEW filter and turn on activity checking, so the
 * screen either finds the store app or has to fall back to a browser tab.
 */
package net.obvifen.simplescreensaver

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity; setup
     * takes it through create, start and resume.
     */
    private val about = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
    ).setup().get()

    private fun click(id: Int): Intent {
        about.requireViewById<TextView>(id).performClick()
        // Returns the next unconsumed started intent. It is null if the click started nothing, and
        // the caller's assertion then throws.
        return shadowOf(about).nextStartedActivity
    }

    private fun assertCustomTab(url: String, intent: Intent) {
        // A Custom Tabs intent carries the session extra, which sets it apart from a plain VIEW
        // intent with the same URL.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals(Uri.parse(url), intent.data)
    }

    /** Lets startActivity fail as on a device, for intents no installed activity handles. */
    private fun install(component: ComponentName, vararg schemes: String) {
        shadowOf(about.packageManager).addActivityIfNotPresent(component)
        shadowOf(about.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            schemes.forEach(::addDataScheme)
        })
        shadowOf(about.application).checkActivities(true)
    }

    @Test
    fun showsTitleAndVersion() {
        assertEquals("About Simple Screensaver", about.requireViewById<TextView>(R.id.app_name_text).text)
        assertEquals("1.0", about.requireViewById<TextView>(R.id.version_text).text)
    }

    @Test
    fun dreamSettingsOpenTheSystemsScreen() {
        assertEquals(Settings.ACTION_DREAM_SETTINGS, click(R.id.dream_settings_button).action)
    }

    @Test
    fun preferencesOpenThePreferencesActivity() {
        assertEquals(PreferencesActivity::class.java.name, click(R.id.preferences_button).component?.className)
    }

    @Test
    fun playStoreOpensTheListingInTheStoreApp() {
        install(ComponentName("com.android.vending", "Store"), "https")
        val intent = click(R.id.play_store_button)
        // Setting the package limits the VIEW intent to that one app.
        assertEquals("com.android.vending", intent.`package`)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=net.obvifen.simplescreensaver"), intent.data)
    }

    @Test
    fun playStoreFallsBackToABrowserTabWithoutTheStoreApp() {
        // Only a browser handles https here, so the store app cannot be resolved. The test expects
        // a Custom Tab with the same listing URL instead.
        install(ComponentName("browser", "Browser"), "https")
        assertCustomTab("https://play.google.com/store/apps/details?id=net.obvifen.simplescreensaver", click(R.id.play_store_button))
    }

    @Test
    fun policyAndTermsOpenInACustomTab() {
        assertCustomTab(about.getString(R.string.privacy_policy_url), click(R.id.privacy_policy_button))
        assertCustomTab(about.getString(R.string.terms_of_service_url), click(R.id.terms_of_service_button))
    }
}
