/*
 * Tests how favorites and history are kept in the user data file in the app's files directory.
 * Each test launches the main activity through AppDriver and changes or seeds data. It then
 * relaunches so the app reads that data back, and checks both the saved JSON and the view models'
 * LiveData. Saves rewrite the file in the background, so reads go through saved() and waitForFile,
 * which retry until the file parses and passes a check. Legacy inputs are JSON files in the SGGS
 * directory and an old SQLite database built by writeOldDatabase.
 */
package com.velneto.igurbani

import android.database.sqlite.SQLiteDatabase
import com.velneto.igurbani.activities.IGMainActivity
import com.velneto.igurbani.dagger.DaggerAppComponent
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesItem
import com.velneto.igurbani.utilities.LocalStorageManager
import com.velneto.igurbani.utilities.Utils
import com.velneto.igurbani.services.userData.UserDataRepositoryLocalStorageLegacy
import com.velneto.igurbani.services.userData.UserDataRepositoryLocalStorageLegacy_MembersInjector
import com.velneto.igurbani.services.userData.UserDataService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date
import java.util.TimeZone

/** Saved favorites and history: the file, loading it back at start-up, and converting legacy data. */
@RunWith(RobolectricTestRunner::class)
class UserDataTest {
    /**
     * These are getters rather than stored values, so each use reads the application current at
     * that moment; the cast is what lets relaunch replace appComponent.
     */
    private val app get() = RuntimeEnvironment.getApplication() as GlobalVariables
    private val userFile get() = File(app.filesDir, "iGurbaniUserData.igb")
    private val oldDb get() = app.getDatabasePath("iGurbani_Android.sqlite")

    /** Launches as a new process would: the app's injected singletons are built afresh. */
    private fun relaunch(): IGMainActivity {
        // The new component has to be in place before launch, so the activity launched next is
        // injected from it and not from the earlier launch's component.
        app.appComponent = DaggerAppComponent.create()
        return AppDriver.launch()
    }

    /** The saved file, read again while a save has it deleted or half written for its rewrite. */
    private fun saved(): JSONObject {
        var json: JSONObject? = null
        // A missing, empty or half-written file makes parsing throw; runCatching turns that into
        // null, so polling goes on for up to 1000 ms. If the file never parses, the line after
        // parses once more without catching, so the test fails with the JSON error and not with a
        // null.
        AppDriver.waitUntil(1000) { json = runCatching { JSONObject(userFile.readText()) }.getOrNull(); json != null }
        return json ?: JSONObject(userFile.readText())
    }
    /** Waits until the saved file (rewritten whole on every save) passes [check]. */
    private fun waitForFile(check: () -> Boolean) = AppDriver.waitUntil { runCatching(check).getOrDefault(false) }
    /**
     * Each value is turned into a string, so a displayOrder of 0 is compared as "0" and a date as
     * its stored text.
     */
    private fun JSONObject.list(name: String, key: String = "verseUid") =
        getJSONArray(name).let { a -> (0 until a.length()).map { a.getJSONObject(it).get(key).toString() } }
    private fun savedFavorites(key: String = "verseUid") = saved().getJSONObject("shabadFavorites").list("favorites", key)
    private fun savedHistory(key: String = "verseUid") = saved().list("shabadHistory", key)
    /**
     * The safe call makes this null while the LiveData has no value yet, so a comparison inside a
     * wait just fails until the history has loaded.
     */
    private fun history(home: IGMainActivity) = home.historyVersesViewModel.historyVersesLiveData.value?.map { it.verseUid }
    private fun favorites(home: IGMainActivity) = home.favoritesVersesViewModel.favoritesVersesLiveData.value!!.favorites.map { it.verseUid }

    /** The first verse of a shabad and its metadata, read through the app's database. */
    private fun verse(home: IGMainActivity, shabadUid: String, line: Int = 0): Pair<ShabadVerse, ShabadMetadata> {
        var verses = arrayListOf<ShabadVerse>()
        // The results are read straight after both calls. This relies on each callback having run
        // before its query returns; otherwise verses[line] would be out of range and metadata!!
        // would throw.
        home.databaseManager.shabadDataQuery(shabadUid) { verses = it }
        var metadata: ShabadMetadata? = null
        home.databaseManager.shabadMetadataQuery(shabadUid) { metadata = it }
        return verses[line] to metadata!!
    }

    /** A legacy database as the old app left it: plain SQLite, padded to the size the app accepts. */
    private fun writeOldDatabase(padded: Boolean) =
        SQLiteDatabase.openOrCreateDatabase(oldDb, null).use {
            // The old schema knows a verse only by its v1 id in _id, with the shabad id in sid.
            // The tests expect 1015 to become VS015 in SH04, and 1002 to become VS002 in SH01.
            it.execSQL("CREATE TABLE history (_id INTEGER, sid INTEGER, created_date TEXT)")
            it.execSQL("INSERT INTO history VALUES (1015, 4, '2020-01-02 03:04:05'), (1002, 1, '2021-01-01 00:00:00')")
            if (padded) it.execSQL("CREATE TABLE padding (b BLOB)")
            // zeroblob(10485760) adds 10 × 1024 × 1024 bytes, which puts the file over the size
            // below which the old database is ignored.
            if (padded) it.execSQL("INSERT INTO padding VALUES (zeroblob(10485760))")
            it.version = 1
        }

    @Test
    fun itemsSavedToFileComeBackAtNextLaunch() {
        val home = AppDriver.launch()
        val (favorite, favoriteShabad) = verse(home, "SH02")
        home.favoritesVersesViewModel.addItemToFavorites(favorite, favoriteShabad)
        // The favorite's save is awaited before history is added, so the later check shows it
        // survived the next rewrite.
        assertTrue(waitForFile { savedFavorites() == listOf("VS004") })
        val (visited, visitedShabad) = verse(home, "SH03", 1)
        runBlocking { home.historyVersesViewModel.addItemToHistory(visited, visitedShabad) }
        assertTrue(waitForFile { savedHistory() == listOf("VS008") })
        // Every save rewrites the whole file, so this confirms that the history save kept the
        // favorite written earlier.
        assertEquals(listOf("VS004"), savedFavorites())
        // Vishraam marks are left out of the stored Gurmukhi.
        assertEquals(listOf("mn ry pRBu ismrhu sdw ]"), savedFavorites("gurmukhi"))

        val next = relaunch()
        // Nothing is added after the relaunch, so both lists must have been read back from the
        // file.
        assertTrue(AppDriver.waitUntil { history(next) == listOf("VS008") && favorites(next) == listOf("VS004") })
        assertEquals("Gauri", next.historyVersesViewModel.historyVersesLiveData.value!![0].raagEnglish)
    }

    @Test
    fun legacyJsonFilesAreConvertedWhenNoUserDataFile() {
        // The first launch sets up the app's data. The legacy files and old database written after
        // it are found only at the relaunch.
        AppDriver.launch()
        val dir = Utils.createDir(app, "SGGS")!!
        File(dir, "iGurbaniFavorites.igb").writeText("""{"id":"0","title":"Root","favorites":[
            {"created_date":"2019-05-01 10:00:00","display_order":0,"verse_uid":"VS007"},
            {"created_date":"2019-04-01 09:00:00","display_order":1,"verse_uid":"VS001"}]}""")
        // Old history files know verses only by their v1 ids.
        File(dir, "iGurbaniHistory.igb").writeText("""{"id":"0","title":"Root","history":[
            {"created_date":"2020-01-02 03:04:05","display_order":0,"id":1015},
            {"created_date":"2020-01-01 00:00:00","display_order":1,"id":1002}]}""")
        writeOldDatabase(padded = true)
        val zone = TimeZone.getDefault()
        // A zone at UTC+5:30 makes any conversion through local time show as shifted timestamps
        // below. The finally block restores the zone so later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            val home = relaunch()
            assertTrue(waitForFile { savedHistory().size == 2 })
            assertEquals(listOf("VS007", "VS001"), savedFavorites())
            // The v1 ids 1015 and 1002 become VS015 and VS002, in the legacy file's display_order.
            assertEquals(listOf("VS015", "VS002"), savedHistory())
            assertEquals(listOf("0", "1"), savedFavorites("displayOrder"))
            assertEquals(listOf("0", "1"), savedHistory("displayOrder"))
            // Legacy dates are UTC and the file keeps UTC, whatever the device's zone.
            assertEquals(listOf("2019-05-01T10:00:00.000Z", "2019-04-01T09:00:00.000Z"), savedFavorites("createdDate"))
            assertEquals(listOf("2020-01-02T03:04:05.000Z", "2020-01-01T00:00:00.000Z"), savedHistory("createdDate"))
            assertEquals(listOf("hir kIrqu gwvhu myry BweI ]", "gur pRswid jpu mn myry ]"), savedHistory("gurmukhi"))
            assertTrue(AppDriver.waitUntil { history(home) == listOf("VS015", "VS002") && favorites(home) == listOf("VS007", "VS001") })
            // 1577934245000 ms is 2020-01-02T03:04:05Z (1577836800 s for 2020-01-01, plus 86400,
            // plus 11045), so the loaded item holds the legacy UTC time unchanged.
            assertEquals(Date(1577934245000), home.historyVersesViewModel.historyVersesLiveData.value!![0].createdDate)
            assertTrue(AppDriver.waitUntil { !ShadowDialog.getLatestDialog().isShowing })

            // A service reading through the legacy repository, off the main thread, gets the same.
            val legacy = UserDataRepositoryLocalStorageLegacy()
            // The generated MembersInjector functions fill the repository's injected fields by
            // hand, here with the running activity's own instances.
            UserDataRepositoryLocalStorageLegacy_MembersInjector.injectDatabaseManager(legacy, home.databaseManager)
            UserDataRepositoryLocalStorageLegacy_MembersInjector.injectFavoritesVersesViewModel(legacy, home.favoritesVersesViewModel)
            UserDataRepositoryLocalStorageLegacy_MembersInjector.injectHistoryVersesViewModel(legacy, home.historyVersesViewModel)
            var fetched: List<String>? = null
            // fetched is set in a background coroutine and polled from the test thread below.
            GlobalScope.launch { UserDataService(app, legacy).fetchUserData { history, _ -> fetched = history!!.map { it.verseUid } } }
            assertTrue(AppDriver.waitUntil { fetched == listOf("VS015", "VS002") })
        } finally {
            TimeZone.setDefault(zone)
        }
        // Legacy history was found, so the old database is left alone.
        assertTrue(oldDb.exists())
    }

    @Test
    fun oldDatabaseOfAcceptedSizeIsConvertedAndDeleted() {
        AppDriver.launch()
        // Under 10 MB the old database counts as absent: nothing is converted and it stays.
        writeOldDatabase(padded = false)
        relaunch()
        assertTrue(waitForFile { savedHistory().isEmpty() })
        // A condition that is never true makes this a plain one-second pause. It gives any late
        // conversion time to act before the checks that nothing changed.
        AppDriver.waitUntil(1000) { false }
        assertEquals(listOf<String>(), savedHistory())
        assertTrue(oldDb.exists())

        oldDb.delete()
        // Both are removed so the next launch starts with no user data file and only the padded
        // database.
        userFile.delete()
        writeOldDatabase(padded = true)
        val home = relaunch()
        assertTrue(waitForFile { !oldDb.exists() && savedHistory().size == 2 })
        // Newest first, each verse filled in from the scripture database.
        assertEquals(listOf("VS002", "VS015"), savedHistory())
        assertEquals(listOf("2021-01-01T00:00:00.000Z", "2020-01-02T03:04:05.000Z"), savedHistory("createdDate"))
        assertEquals(listOf("SH01", "SH04"), savedHistory("shabadUid"))
        assertTrue(AppDriver.waitUntil { history(home) == listOf("VS002", "VS015") })
        // The old database is gone with no rollback journal left behind.
        assertFalse(File(oldDb.path + "-journal").exists())
    }

    @Test
    fun fileKeepsFolderTreeOrderAndAnonymousId() {
        val home = AppDriver.launch()
        val (verse, shabad) = verse(home, "SH01")
        // Only the uid and the display order vary between items. The orders 5, 9 and 9 are out of
        // sequence, so the renumbering on reload shows up in the comparison.
        fun item(uid: String, order: Int) = ShabadFavoritesItem(1, Date(1600000000123), "e", "g", "Jap", "SH01", uid, 1, 1, "1", 1, "w", order)
        val inner = ShabadFavoritesFolder(2, "Inner", arrayListOf(), arrayListOf(item("VS003", 5)))
        val outer = ShabadFavoritesFolder(1, "Outer", arrayListOf(inner), arrayListOf(item("VS002", 9), item("VS001", 9)))
        // The tree is set directly on the LiveData, so the next add saves this whole tree with the
        // new item in the root.
        home.favoritesVersesViewModel.favoritesVersesLiveData.value = ShabadFavoritesFolder(0, "Root", arrayListOf(outer), arrayListOf())
        home.favoritesVersesViewModel.addItemToFavorites(verse, shabad)
        // Only the root's own favorites are listed, so ["VS001"] is the item just added; the
        // folders are saved apart from this list.
        assertTrue(waitForFile { savedFavorites() == listOf("VS001") })
        val file = saved()
        // An id-less user is written as an anonymous id.
        assertTrue(file.getString("userId").startsWith("Anonymous-"))
        assertTrue(file.getBoolean("userIsAnonymous"))
        val created = file.getString("createdDate")
        assertTrue(created, created.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z")))

        val next = relaunch()
        assertTrue(AppDriver.waitUntil { favorites(next) == listOf("VS001") })
        // The tree comes back whole; each folder's favorites are numbered by their place in it.
        val loaded = next.favoritesVersesViewModel.favoritesVersesLiveData.value!!
        // Data class equality compares every field. Only displayOrder differs: VS002 and VS001
        // (both 9) become 0 and 1, and VS003 (5) becomes 0.
        assertEquals(listOf(outer.copy(favorites = arrayListOf(item("VS002", 0), item("VS001", 1)),
            folders = arrayListOf(inner.copy(favorites = arrayListOf(item("VS003", 0)))))), loaded.folders)
        // The anonymous id is read back as no id; the creation date is kept on the next save.
        val service = next.favoritesVersesViewModel.userDataService
        assertNull(service.getUserId())
        // Removing the root's only favorite forces another save, which must keep the original
        // createdDate and again write an anonymous id.
        next.favoritesVersesViewModel.removeItemFromFavorites(0)
        assertTrue(waitForFile { savedFavorites().isEmpty() })
        assertEquals(created, saved().getString("createdDate"))
        assertTrue(saved().getString("userId").startsWith("Anonymous-"))
    }

    @Test
    fun unreadableUserDataFileIsReportedAndKept() {
        AppDriver.launch()
        userFile.writeText("not json")
        relaunch()
        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Could not retrieve user data" })
        // A file that cannot be read is left as it was rather than replaced by a save of empty
        // data.
        assertEquals("not json", userFile.readText())
    }

    @Test
    fun clearEmptiesTheFolderThatHoldsTheUserDataFile() {
        userFile.writeText("{}")
        // The file is gone after clearing DOCUMENTS, which shows that directory is the app's files
        // directory; no launch is needed for this.
        LocalStorageManager.clear(LocalStorageManager.Directory.DOCUMENTS, app)
        assertFalse(userFile.exists())
    }
}
