package com.velneto.igurbani

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velneto.igurbani.activities.IGMainActivity
import com.velneto.igurbani.utilities.FirestoreManager
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Drives the app as a user would: from the launcher intent, through the splash, to the home screen. */
object AppDriver {
    const val CHANNEL = "com.velneto.igurbani/data"

    /** Runs the main looper until [done] holds, while the app's background work goes on. */
    fun waitUntil(timeoutMs: Long = 30000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /** What the host has sent to the Dart side so far. */
    fun sentToDart(): List<MethodCall> =
        FlutterEngineCache.getInstance().get("igurbani-flutter-engine")!!.dartExecutor.binaryMessenger.sentMessages(CHANNEL)

    /**
     * Starts the manifest's launcher activity, lets the splash's delay pass and opens the activity it
     * starts, then waits until the start-up has sent the database key to the Dart side. The app's
     * singletons are cleared first, as a new process would have them.
     */
    fun launch(): IGMainActivity {
        FirestoreManager::class.java.getDeclaredField("dbConfig").apply { isAccessible = true }.set(FirestoreManager, null)
        val app = RuntimeEnvironment.getApplication()
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splashClass = Class.forName(launchIntent.component!!.className) as Class<out Activity>
        val splash = Robolectric.buildActivity(splashClass, launchIntent).setup().get()
        val sentBefore = sentToDart().size
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        val next: Intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(IGMainActivity::class.java, next).setup().get()
        waitUntil { sentToDart().size > sentBefore }
        return main
    }

    /** Starts the activity that [from] asked to start, as Android would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity!!
        check(next.component!!.className == cls.name) { "started ${next.component}" }
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** The texts the screen shows, one a line. */
    fun screenText(activity: Activity): String {
        val out = StringBuilder()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.append(v.text).append('\n')
            else if (v.contentDescription != null) out.append('[').append(v.contentDescription).append("]\n")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out.toString()
    }

    /** Draws the screen into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
