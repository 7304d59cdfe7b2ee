package net.obvifen.simplescreensaver

import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IRemoteCallback
import android.os.Looper
import android.service.dreams.DreamActivity
import android.service.dreams.DreamService
import android.service.dreams.IDreamManager
import android.service.dreams.IDreamService
import net.obvifen.simplescreensaver.screensaver.ScreensaverService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/**
 * Plays the system's part in starting the dream: creates and binds the service, attaches it and
 * starts the activity that holds its window, whose destruction ends the dream. [beforeAttach] runs
 * after onCreate.
 */
fun attachDream(
    beforeAttach: (ScreensaverService) -> Unit = {},
): Pair<ScreensaverService, ActivityController<DreamActivity>> {
    // The service is only created; binding and attach happen below by hand, as the system would do
    // them.
    val service = Robolectric.buildService(ScreensaverService::class.java).create().get()
    // Runs before attach, so a test can swap a source, as with observeBattery, before the dream
    // first reads it.
    beforeAttach(service)
    var dreamIntent: Intent? = null
    // Replacing DreamService's private dream manager captures the activity intent instead of
    // handing it to the system.
    ReflectionHelpers.setField(service, "mDreamManager", object : IDreamManager.Default() {
        override fun startDreamActivity(intent: Intent) {
            dreamIntent = intent
        }
    })
    // Attach goes through the binder interface, the same path the system uses.
    IDreamService.Stub.asInterface(service.onBind(Intent(DreamService.SERVICE_INTERFACE)))
        .attach(Binder(), false, false, object : IRemoteCallback.Stub() {
            override fun sendResult(data: Bundle?) {}
        })
    // Runs the attach work posted to the main looper, which is what calls startDreamActivity and
    // sets dreamIntent.
    shadowOf(Looper.getMainLooper()).idle()
    return service to Robolectric.buildActivity(DreamActivity::class.java, dreamIntent).setup()
}
