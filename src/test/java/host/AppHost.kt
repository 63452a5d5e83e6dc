/*
 * start opens the first screen, waits twice and then works through the taps. open pushes each
 * built activity onto screens, whose last entry is the front one. run pumps the main looper, opens
 * what the app started and hands what it finished to close, which pops that screen and passes its
 * result to the one below. Every run ends in show, so the two startup waits and each tap give one
 * printed screen and one picture. screens, shots and lastToast carry state between these calls.
 */
package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The app's host under Robolectric: it sends the launcher intent from the manifest (or a VIEW
 * intent for -Dhost.uri), runs the main looper's timers, builds each screen the app starts, taps
 * the views named in -Dhost.taps (id names, in order) and, for every screen it shows, prints the
 * activity and its visible texts and saves target/screens/NN_Activity.png. Run it with
 * `mvn -q -o test -Dtest=AppHost -Dhost.taps=tvSinglePlayer,btnStartGame`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppHost {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private var shots = 0
    /**
     * Text of the toast printed last, so a toast that is still the latest at the next show() is
     * not printed again.
     */
    private var lastToast: String? = null

    @Test
    fun start() {
        // Old pictures are removed first, so the folder holds only this run's screens.
        File("target/screens").apply { deleteRecursively(); mkdirs() }
        val uri = System.getProperty("host.uri").orEmpty()
        // With no launcher activity, getLaunchIntentForPackage returns null and the !! ends the
        // test with a NullPointerException.
        open(if (uri.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName))
        // Two waits, so the first picture shows the app at 0.5 s of looper time and the second at
        // 3.5 s.
        run(Duration.ofMillis(500))
        run(Duration.ofSeconds(3))
        // Blank entries are dropped, so an unset property gives no taps and "a,,b" taps a, then b.
        for (name in System.getProperty("host.taps").orEmpty().split(',').filter { it.isNotBlank() }) {
            val activity = screens.lastOrNull()?.get()
            if (activity == null) {
                println("APP CLOSED")
                break
            }
            if (name == "back") {
                println("BACK")
                activity.onBackPressed()
            } else {
                val id = app.resources.getIdentifier(name, "id", app.packageName)
                val view = activity.window.decorView.findViewById<View>(id)
                println("TAP $name" + if (view == null) " (not on ${activity.javaClass.simpleName})" else "")
                view?.performClick()
            }
            run(Duration.ofSeconds(2))
        }
    }

    /** Builds the screen of the app that takes the intent, over the current one. */
    private fun open(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            println("STARTED outside the app: $intent")
            return
        }
        val extras = intent.extras?.let { e -> e.keySet().joinToString(", ") { "$it=${e.get(it)}" } }.orEmpty()
        println("OPEN ${info.name.substringAfterLast('.')} {$extras}")
        screens.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        val screen = Robolectric.buildActivity(type, intent).create()
        // As on a device, a screen that finishes in onCreate is not started or resumed.
        if (!screen.get().isFinishing) screen.start().postCreate(null).resume().visible().windowFocusChanged(true)
        // A screen that finished in onCreate is still kept, so the next run step closes it and
        // passes its result down.
        screens.add(screen)
    }

    /** Runs the app's posted work and timers for the given time, following the screens it opens and closes. */
    private fun run(time: Duration) {
        // Time goes in 50 ms steps and rounds up: 120 ms runs 3 steps, 150 ms in all.
        var left = time.toMillis()
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5) // the app's pool threads post back to the main looper
            left -= 50
            // Takes every activity started during the step, and break leaves the loop at the first
            // null.
            while (true) open(shadowOf(app).nextStartedActivity ?: break)
            // filter copies the list first, so close can remove from screens while this loop runs.
            for (screen in screens.filter { it.get().isFinishing }) close(screen)
        }
        show()
    }

    /** A finished screen goes; its result reaches the screen below, which comes to the front again. */
    private fun close(screen: ActivityController<out Activity>) {
        val index = screens.indexOf(screen)
        val top = index == screens.size - 1
        screens.removeAt(index)
        val done = shadowOf(screen.get())
        // Covered screens were already paused and stopped by open, and the attached check skips a
        // screen that finished in onCreate and was never made visible.
        if (top && screen.get().window.decorView.isAttachedToWindow) screen.pause().stop()
        screen.destroy()
        val below = screens.getOrNull(index - 1) ?: return
        try {
            shadowOf(below.get()).receiveResult(screen.intent, done.resultCode, done.resultIntent)
        } catch (e: RuntimeException) {
            // not started for a result
        }
        if (top) below.restart().resume()
    }

    /** Prints the front screen's activity, visible texts and latest toast, and saves its picture. */
    private fun show() {
        val activity = screens.lastOrNull()?.get() ?: return
        val texts = ArrayList<String>()
        fun collect(view: View) {
            // isShown is false when the view or any ancestor is hidden, so whole hidden branches
            // are skipped.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString().replace('\n', ' '))
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        val decor = activity.window.decorView
        collect(decor)
        val name = "%02d_%s".format(++shots, activity.javaClass.simpleName)
        println("SCREEN $name: " + texts.joinToString(" | "))
        ShadowToast.getTextOfLatestToast()?.let { if (it != lastToast) println("TOAST $it") }
        lastToast = ShadowToast.getTextOfLatestToast()
        // Bitmap.createBitmap throws for a zero size, so a decor that is not yet laid out still
        // gives a 1×1 picture.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
