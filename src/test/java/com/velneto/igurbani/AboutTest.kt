/*
 * Drives the about screen and the database download through the real activities under Robolectric,
 * reaching IGSettingsActivity by clicking through from the home screen that AppDriver.launch
 * returns. Helpers look past the screen at the app's state: which verse uids the open database
 * holds, the key saved in shared preferences, and the key in the last message sent to the Dart
 * side. Failure tests point the system property firebase.storage.root at a temporary tree of
 * crafted archives and restore it in finally. Each download check waits for both a toast and
 * isDownloadDatabasePressed turning false, since the work ends in the background.
 */
package com.velneto.igurbani

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velneto.igurbani.activities.IGMainActivity
import com.velneto.igurbani.activities.IGSettingsActivity
import com.velneto.igurbani.dagger.DaggerAppComponent
import com.velneto.igurbani.utilities.FirestoreManager
import com.velneto.igurbani.utilities.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The about screen (J18) and the database download (J19). */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /**
     * Compared word for word with the toast after each broken download, so a change to the app's
     * wording fails these tests.
     */
    private val failed = "Something went wrong. Please re-download the database from the Settings screen."

    /**
     * Clicking only queues the start intent; follow builds the activity from it and throws
     * IllegalStateException if the intent names another class.
     */
    private fun openAbout(home: IGMainActivity): IGSettingsActivity {
        home.findViewById<View>(R.id.AboutBtn).performClick()
        return AppDriver.follow(home, IGSettingsActivity::class.java)
    }

    /** The uids among [uids] that the app's open database holds. */
    private fun found(about: IGSettingsActivity, vararg uids: String): List<Any?> {
        var rows: List<Any?> = emptyList()
        // rows is set only if getVerseUids runs its callback before it returns, otherwise the
        // empty list comes back. Only uids the database holds are kept, so asking for VS001 and
        // VS626 on the packaged database gives just VS001.
        about.databaseManager.getVerseUids(arrayListOf(*uids)) { r -> rows = r.map { it["uid"] } }
        return rows
    }

    private fun download(about: IGSettingsActivity): String? {
        // Clearing first keeps a toast from an earlier pass of a loop from ending this wait at
        // once.
        ShadowToast.reset()
        about.findViewById<View>(R.id.database_download_button).performClick()
        // If 30 seconds pass first, waitUntil's false result is ignored and the latest toast,
        // possibly null, is returned for the caller's assertion to fail on.
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() != null && !about.isDownloadDatabasePressed }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Collects TextView texts depth first whether visible or not, so it can still read a dialog
     * that is already dismissed; buttons count too, being TextViews.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    private fun storedKey() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("iGurbaniPreferences", 0).getString("db_encryption_key", null)

    /**
     * Slices the raw JSON text of the last channel message between the databaseEncryptionKey
     * field's opening quote and the next quote, which works for keys that hold no double quote.
     */
    private fun lastKeySent() = AppDriver.sentToDart().last().arguments.toString().substringAfter("databaseEncryptionKey\":\"").substringBefore('"')

    @Test
    fun aboutShowsVersionsAndOpensLinks() {
        val about = openAbout(AppDriver.launch())
        val text = AppDriver.screenText(about)
        // screenText writes each visible text on its own line, so the two version strings must sit
        // on adjacent lines in this order.
        assertTrue(text, text.contains("About iGurbani\n") && text.contains("4.1.5 (46)\n4.4\n"))

        about.findViewById<View>(R.id.sendFeedbackButton).performClick()
        val chooser = shadowOf(about).nextStartedActivity
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("message/rfc822", mail.type)
        assertEquals("[iGurbani FEEDBACK] (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The build name and API level come from the SDK that Robolectric emulates, so these
        // checks hold only at API level 35.
        assertTrue(body, body.contains("Name: VANILLA_ICE_CREAM") && body.contains("API Level: 35"))

        // nextStartedActivity removes the intent it returns from the queue, so reading it after
        // each click pairs every button with its own intent.
        for ((button, url) in listOf(R.id.privacyPolicyButton to "https://www.studio.example/privacypolicy",
            R.id.rateUsButton to "market://details?id=com.velneto.igurbani",
            R.id.velneToWebsiteButton to "https://www.studio.example")) {
            about.findViewById<View>(button).performClick()
            val view = shadowOf(about).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(Uri.parse(url), view.data)
        }
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
    }

    @Test
    fun updateButtonInstallsNewerDatabaseThatSurvivesRestart() {
        val home = AppDriver.launch()
        // The button hides home_tableRow2 at once and starts the settings screen, which starts the
        // download without a further tap.
        home.findViewById<View>(R.id.UpdateDBBtn).performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_tableRow2).visibility)
        ShadowToast.reset()
        val about = AppDriver.follow(home, IGSettingsActivity::class.java)
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() != null && !about.isDownloadDatabasePressed }
        assertEquals("Database Update Complete", ShadowToast.getTextOfLatestToast())
        // getShownDialogs keeps dismissed dialogs, so the progress dialog is found by its text,
        // and the next line requires that it has closed.
        assertTrue(ShadowDialog.getShownDialogs().any { texts(it.window!!.decorView).contains("Downloading Database...") })
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
        assertTrue(AppDriver.screenText(about).contains("4.1.5 (46)\n4.5\n"))
        // The packaged database lacks VS626, as the broken zip test checks, so finding it shows
        // the new database is open.
        assertEquals(listOf("VS001", "VS626"), found(about, "VS001", "VS626"))
        assertEquals("igurbani-sample-key-5", storedKey())
        assertEquals("igurbani-sample-key-5", lastKeySent())
        assertFalse(File(about.cacheDir, "iGurbaniDB.zip").exists())
        var userConfig: Map<String, Any?> = emptyMap()
        FirestoreManager.getUserConfig { userConfig = it }
        AppDriver.waitUntil { userConfig.isNotEmpty() }
        // Firestore hands back whole numbers as Long, hence 5L.
        assertEquals(5L, userConfig["dbVersion"])

        // A new process: a new object graph, so the database manager reads the saved version again.
        (RuntimeEnvironment.getApplication() as GlobalVariables).appComponent = DaggerAppComponent.create()
        // A fresh object graph must still send the key that the update saved and show the version
        // 5 line.
        val again = openAbout(AppDriver.launch())
        assertEquals("igurbani-sample-key-5", lastKeySent())
        assertTrue(AppDriver.screenText(again).contains("4.1.5 (46)\n4.5\n"))
        assertEquals(listOf("VS626"), found(again, "VS626"))
    }

    @Test
    fun brokenZipLeavesOldDatabaseWorking() {
        // Read before the property is switched, so the cut short case holds the first half of a
        // real archive.
        val good = File(System.getProperty("firebase.storage.root"), "igurbani-db/4.x/iGurbaniDB-5.zip").readBytes()
        val notDatabase = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("iGurbaniDB.sqlite")); it.write("not a database".toByteArray()) }
        }.toByteArray()
        val root = Files.createTempDirectory("storage").toFile()
        val zip = File(root, "igurbani-db/4.x/iGurbaniDB-5.zip").apply { parentFile!!.mkdirs() }
        val storageRoot = System.getProperty("firebase.storage.root")
        System.setProperty("firebase.storage.root", root.path)
        try {
            val about = openAbout(AppDriver.launch())
            for ((name, bytes) in listOf("not a zip" to "not a zip".toByteArray(),
                "cut short" to good.copyOf(good.size / 2), "no database inside" to notDatabase)) {
                zip.writeBytes(bytes)
                assertEquals(name, failed, download(about))
                assertFalse(name, ShadowDialog.getShownDialogs().any { it.isShowing })
                assertTrue(name, AppDriver.screenText(about).contains("4.1.5 (46)\n4.4\n"))
                assertEquals(name, listOf("VS001"), found(about, "VS001", "VS626"))
                assertEquals(name, "igurbani-sample-key-4", storedKey())
                assertEquals(name, "igurbani-sample-key-4", lastKeySent())
            }
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests reading the
            // temporary tree.
            System.setProperty("firebase.storage.root", storageRoot)
            root.deleteRecursively()
        }
    }

    @Test
    fun downloadThatCannotFinishClosesItsDialogAndKeepsOldDatabase() {
        val storageRoot = System.getProperty("firebase.storage.root")
        val root = Files.createTempDirectory("storage").toFile()
        File(storageRoot, "igurbani-db").copyRecursively(File(root, "igurbani-db"))
        System.setProperty("firebase.storage.root", root.path)
        try {
            val about = openAbout(AppDriver.launch())
            for ((name, setUp) in listOf<Pair<String, () -> Unit>>(
                // No room: a 2 MB archive, with 1 MB free in the cache.
                "no room" to {
                    // 2 shl 20 appends 2,097,152 bytes, more than the free space set on the next
                    // line.
                    File(root, "igurbani-db/4.x/iGurbaniDB-5.zip").appendBytes(ByteArray(2 shl 20))
                    // The arguments are total, free and available blocks; at ShadowStatFs's 4,096
                    // byte block, 256 blocks give 1,048,576 bytes.
                    ShadowStatFs.registerStats(about.cacheDir, 1024, 256, 256)
                },
                // The transfer fails: the zip's place in the cache can't be written.
                "transfer fails" to {
                    ShadowStatFs.registerStats(about.cacheDir, 4096, 4096, 4096)
                    // Creating a child makes iGurbaniDB.zip itself a directory.
                    File(about.cacheDir, "iGurbaniDB.zip/part").mkdirs()
                })) {
                setUp()
                about.findViewById<View>(R.id.database_download_button).performClick()
                // waitUntil gives false after 30 seconds, so asserting it turns a download or
                // dialog that never ends into a failure.
                assertTrue(name, AppDriver.waitUntil { !about.isDownloadDatabasePressed && ShadowDialog.getShownDialogs().none { it.isShowing } })
                assertTrue(name, AppDriver.screenText(about).contains("4.1.5 (46)\n4.4\n"))
                assertEquals(name, listOf("VS001"), found(about, "VS001", "VS626"))
            }
        } finally {
            System.setProperty("firebase.storage.root", storageRoot)
            root.deleteRecursively()
        }
    }

    @Test
    fun fileMovedInFromExternalDocumentsIsFoundAgain() {
        val app = RuntimeEnvironment.getApplication()
        File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "iGurbaniDB.zip").writeText("zip")
        // 1,024 available blocks of 4,096 bytes give filesDir 4 MB free.
        ShadowStatFs.registerStats(app.filesDir, 1024, 1024, 1024)
        val moved = Utils.getAvailableDirectory(app, "iGurbaniDB.zip", null, 1)
        // The second call must return the path the first one chose, and the text written on the
        // external side must be readable there.
        assertEquals(moved, Utils.getAvailableDirectory(app, "iGurbaniDB.zip", null, 1))
        assertEquals("zip", File(moved).readText())
    }
}
