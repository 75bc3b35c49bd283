package com.velneto.igurbani

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README: mvn -B test-compile exec:exec@run): launches the app twice on the same app
 * data, as a user would, printing what the home screen shows and writing a screenshot each time.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val dir = File(System.getProperty("screenshot.dir", "target/run"))
        for (run in 1..2) {
            val db = RuntimeEnvironment.getApplication().getDatabasePath("iGurbaniDB.sqlite")
            val before = if (db.exists()) db.lastModified() else 0L
            val home = AppDriver.launch()
            println("== launch $run: ${home.javaClass.simpleName}; database " +
                if (before == 0L) "copied from assets (new install)" else if (db.lastModified() == before) "and stored key reused" else "copied again")
            print(AppDriver.screenText(home))
            println("sent to the Dart side: " + AppDriver.sentToDart().map { "${it.method}(${it.arguments})" })
            AppDriver.screenshot(home, File(dir, "home-$run.png"))
            println("screenshot: " + File(dir, "home-$run.png").absolutePath)
        }
    }
}
