package com.velneto.igurbani

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The start: splash to home, first-run defaults, and the scripture database opened and handed to Flutter. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("iGurbaniPreferences", Context.MODE_PRIVATE)
    private val keyName get() = app.getString(R.string.shared_pref_db_file_key)
    private val dbFile get() = app.getDatabasePath("iGurbaniDB.sqlite")

    /** The key the last openDatabaseScreen message handed to the Dart side. */
    private fun keySentToDart(): String {
        val call = AppDriver.sentToDart().last()
        assertEquals("fromHostToClient", call.method)
        val json = JSONObject(call.arguments as String)
        assertEquals("openDatabaseScreen", json.getString("whichScreen"))
        return json.getString("databaseEncryptionKey")
    }

    /** Marks the database file in place, so a later copy from assets shows as the mark gone. */
    private fun markDbFile() = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READWRITE)
        .use { it.execSQL("CREATE TABLE launch_mark (x)") }

    private fun dbFileMarked() = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY).use {
        it.rawQuery("select count(*) from sqlite_master where name = 'launch_mark'", null).use { c -> c.moveToFirst(); c.getInt(0) == 1 }
    }

    @Test
    fun launchShowsHomeAndWritesDefaultsOnce() {
        val home = AppDriver.launch()
        val screen = AppDriver.screenText(home)
        for (button in listOf("[Search]", "[Read]", "[Favorites]", "[About]", "Update Database"))
            assertTrue(screen, screen.contains(button))
        assertEquals(22, prefs.getInt("gurmukhiStepper", 0))
        assertTrue(prefs.getBoolean("englishSSKSwitch", false))
        assertFalse(prefs.getBoolean("dayModeSwitch", true))
        assertEquals(0, prefs.getInt("searchSearchBy", -1))

        // A user's choice is kept: the defaults are written only while no size was ever stored.
        prefs.edit().putInt("gurmukhiStepper", 30).putBoolean("dayModeSwitch", true).commit()
        AppDriver.launch()
        assertEquals(30, prefs.getInt("gurmukhiStepper", 0))
        assertTrue(prefs.getBoolean("dayModeSwitch", false))
    }

    @Test
    fun newInstallCopiesOpensAndHandsKeyToFlutter() {
        assertFalse(dbFile.exists())
        val home = AppDriver.launch()

        val assetSize = app.assets.open("iGurbaniDB.sqlite").use { it.readBytes().size.toLong() }
        assertEquals(assetSize, dbFile.length())
        assertEquals("igurbani-sample-key-4", prefs.getString(keyName, null))
        assertEquals("igurbani-sample-key-4", keySentToDart())
        for (flag in listOf("IGVersion4.0", "IGVersion4.1.1", "IGVersion4.1.3")) assertTrue(flag, prefs.getBoolean(flag, false))
        // The "Initializing database" dialog shown for the copy is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        var verses = arrayListOf<ShabadVerse>()
        home.databaseManager.shabadDataQuery("SH01") { verses = it }
        assertEquals(listOf("VS001", "VS002", "VS003"), verses.map { it.uid })
        assertEquals("sc nwmu; sdw scu hY ]", verses[0].gurmukhi)
    }

    @Test
    fun nextLaunchReusesStoredKeyWithoutCopy() {
        AppDriver.launch()
        markDbFile()
        prefs.edit().putString(keyName, "stored-key").commit()

        val home = AppDriver.launch()
        assertTrue(dbFileMarked())
        assertEquals("stored-key", keySentToDart())
        assertEquals(2, AppDriver.sentToDart().size)
        var verses = arrayListOf<ShabadVerse>()
        home.databaseManager.shabadDataQuery("SH02") { verses = it }
        assertEquals("VS004", verses.first().uid)
    }

    @Test
    fun undersizedOrUnflaggedDatabaseIsCopiedAgain() {
        AppDriver.launch()
        // A file under 10 MB counts as absent, even with the flags and a stored key.
        dbFile.writeText("too small")
        prefs.edit().putString(keyName, "stored-key").commit()
        AppDriver.launch()
        assertEquals("igurbani-sample-key-4", keySentToDart())
        assertEquals(app.assets.open("iGurbaniDB.sqlite").use { it.readBytes().size.toLong() }, dbFile.length())

        // A full-size file without every version flag is replaced by the packaged copy.
        markDbFile()
        prefs.edit().remove("IGVersion4.1.1").commit()
        AppDriver.launch()
        assertFalse(dbFileMarked())
        assertTrue(prefs.getBoolean("IGVersion4.1.1", false))
        assertEquals("igurbani-sample-key-4", keySentToDart()) // the packaged file's key, not the latest one's
    }
}
