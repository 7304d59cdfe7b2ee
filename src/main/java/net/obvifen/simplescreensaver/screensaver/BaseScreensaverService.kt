package net.obvifen.simplescreensaver.screensaver

import android.service.dreams.DreamService
import android.view.LayoutInflater
import android.view.View
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The time the moved view stays in one place before its next jump.
 */
private val MoveInterval = 1.toDuration(DurationUnit.MINUTES)

/**
 * A fullscreen, non-interactive dream that shows [createContentView] and calls
 * [onScreensaverStart] once dreaming starts.
 */
abstract class BaseScreensaverService : DreamService() {
    private lateinit var scope: CoroutineScope

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new scope for each attach, because the one from the previous attach was cancelled on
        // detach.
        scope = MainScope()
        isFullscreen = true
        isInteractive = false
        setContentView(createContentView(LayoutInflater.from(this)))
    }

    override fun onDreamingStarted() {
        super.onDreamingStarted()
        onScreensaverStart()
    }

    override fun onDetachedFromWindow() {
        // Cancelling first stops the move loop before the window and its views go away.
        scope.cancel()
        super.onDetachedFromWindow()
    }

    abstract fun onScreensaverStart()

    open fun createContentView(inflater: LayoutInflater): View = View(this)

    /**
     * Lives on the main thread while the dream is attached to its window.
     */
    fun serviceScope(): CoroutineScope = scope

    /**
     * Against burn-in, moves [view] to a random place inside its parent at a fixed interval.
     */
    fun startMoving(view: View) {
        serviceScope().launch {
            while (true) {
                // The delay comes first, so the view keeps its laid-out place for the first
                // minute.
                delay(MoveInterval)
                val parent = view.parent as View
                // Bound is the free space plus one, at least 1 for nextInt. A parent 1080 wide
                // with a view 300 wide gives x in 0..780; a view wider than its parent stays at 0.
                view.x = Random.nextInt((parent.width - view.width).coerceAtLeast(0) + 1).toFloat()
                view.y = Random.nextInt((parent.height - view.height).coerceAtLeast(0) + 1).toFloat()
            }
        }
    }
}
