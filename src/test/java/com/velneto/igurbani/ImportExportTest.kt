/*
 * Feeds documents to the about screen's import as content URIs registered on Robolectric's
 * ContentResolver shadow. They arrive either as the result of the document picker that the Import
 * button starts or as an ACTION_VIEW intent that opens the screen. A readable import asks for
 * confirmation in a dialog whose title gives the item count and then ends in a toast; the refused
 * ones here end in a toast with no dialog. Results are checked twice, in iGurbaniUserData.igb
 * under filesDir parsed as JSON and in the view models that feed the screen. Export is checked by
 * reading back the URI it shares.
 */
package com.velneto.igurbani

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velneto.igurbani.activities.IGSettingsActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Export (J20) and import (J21) of user data from the about screen. */
@RunWith(RobolectricTestRunner::class)
class ImportExportTest {
    /**
     * Two favorites with display_order 0 and 1; the import saves their uids in that order, VS007
     * then VS015.
     */
    private val favoritesJson = """{"id":"0","title":"Root","favorites":[
        {"created_date":"2024-01-01 10:00:00","display_order":0,"verse_uid":"VS007"},
        {"created_date":"2024-01-02 10:00:00","display_order":1,"verse_uid":"VS015"}]}"""
    private val historyJson = """{"id":"0","title":"Root","history":[
        {"created_date":"2024-01-01 10:00:00","display_order":0,"verse_uid":"VS012"},
        {"created_date":"2024-01-02 10:00:00","display_order":1,"verse_uid":"VS016"}]}"""

    private fun openAbout(): IGSettingsActivity {
        val home = AppDriver.launch()
        home.findViewById<View>(R.id.AboutBtn).performClick()
        return AppDriver.follow(home, IGSettingsActivity::class.java)
    }

    /** A document another app offers, as a content URI. */
    private fun document(name: String, content: ByteArray): Uri {
        val uri = Uri.parse("content://com.example.documents/document/$name")
        // The authority is made up; registering the stream is what lets the app's openInputStream
        // on this URI return content.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, content.inputStream())
        return uri
    }

    /** Taps Import and picks [name] in the document picker. */
    private fun pick(about: IGSettingsActivity, name: String, content: String) {
        ShadowToast.reset()
        about.findViewById<View>(R.id.import_button).performClick()
        // The import button's request is taken from the shadow and answered with RESULT_OK and the
        // document's URI, as the picker would answer it.
        val request = shadowOf(about).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(about).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(document(name, content.toByteArray())))
    }

    /** Confirms the import dialog, which must ask [question], and returns the toast that ends the import. */
    private fun confirm(question: String): String? {
        AppDriver.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(question, (dialog.findViewById<View>(androidx.appcompat.R.id.alertTitle) as android.widget.TextView).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // A condition that never holds just runs the looper for half a second, so a toast posted
        // after the first, such as a failure after a success, is the one returned.
        AppDriver.waitUntil(500) { false }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun toast(): String? {
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Saved favorites and history, as verse uids. */
    private fun saved(about: Activity): Pair<List<String>, List<String>> {
        val data = JSONObject(File(about.filesDir, "iGurbaniUserData.igb").readText())
        // Saved entries use verseUid, while the import files above use verse_uid.
        fun uids(list: org.json.JSONArray) = (0 until list.length()).map { list.getJSONObject(it).getString("verseUid") }
        return uids(data.getJSONObject("shabadFavorites").getJSONArray("favorites")) to uids(data.getJSONArray("shabadHistory"))
    }

    /**
     * The !! throws if either view model has posted nothing yet.
     */
    private fun shown(about: IGSettingsActivity): Pair<List<String?>, List<String?>> =
        about.favoritesVersesViewModel.favoritesVersesLiveData.value!!.favorites.map { it.verseUid } to
            about.historyVersesViewModel.historyVersesLiveData.value!!.map { it.verseUid }

    @Test
    fun exportSharesUserDataFileThatImportsBack() {
        val about = openAbout()
        ShadowToast.reset()
        about.findViewById<View>(R.id.export_button).performClick()
        // With nothing imported yet there is no user data file, so export stops with a toast.
        assertEquals("Unable to export. User data file not found.", toast())

        pick(about, "history.json", historyJson)
        assertEquals("Import Complete.", confirm("Import 2 history items?"))
        about.findViewById<View>(R.id.export_button).performClick()
        val chooser = shadowOf(about).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/json", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is shared through the app's own provider URI, and reading it back must give the
        // saved file's text exactly.
        assertEquals("content://com.velneto.igurbani.provider/files/iGurbaniUserData.igb", uri.toString())
        val exported = about.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertEquals(File(about.filesDir, "iGurbaniUserData.igb").readText(), String(exported))

        pick(about, "favorites.json", favoritesJson)
        assertEquals("Import Complete.", confirm("Import 2 favorites?"))
        pick(about, "iGurbaniUserData.igb", String(exported))
        // The exported file held no favorites and the two history items, so importing it replaces
        // the favorites just imported with none: a user data file sets both lists.
        assertEquals("Import Complete.", confirm("Import User Data file?"))
        assertEquals(emptyList<String>() to listOf("VS012", "VS016"), saved(about))
        assertEquals(emptyList<String>() to listOf("VS012", "VS016"), shown(about))
    }

    @Test
    fun importReplacesFavoritesOrHistoryAndSavesThem() {
        val about = openAbout()
        pick(about, "favorites.json", favoritesJson)
        assertEquals("Import Complete.", confirm("Import 2 favorites?"))
        // A favorites import leaves history alone, and the history import next leaves these
        // favorites alone.
        assertEquals(listOf("VS007", "VS015") to emptyList<String>(), saved(about))

        pick(about, "history.json", historyJson)
        assertEquals("Import Complete.", confirm("Import 2 history items?"))
        assertEquals(listOf("VS007", "VS015") to listOf("VS012", "VS016"), saved(about))
        assertEquals(listOf("VS007", "VS015") to listOf("VS012", "VS016"), shown(about))

        // Plain lines of Gurmukhi (or first letters) in file order; a line that matches no verse is left out.
        pick(about, "favorites.txt", "mn ry; pRBu ismrhu sdw ]\nsc nwmu sdw scu hY ]\nno such line\nApkrhk\n")
        // The title counts all four lines although only three are saved, and the new list replaces
        // the earlier VS007 and VS015 rather than adding to them.
        assertEquals("Import Complete.", confirm("Import 4 favorites?"))
        assertEquals(listOf("VS004", "VS001", "VS620") to listOf("VS012", "VS016"), saved(about))
        assertEquals(listOf("VS004", "VS001", "VS620") to listOf("VS012", "VS016"), shown(about))
    }

    @Test
    fun openWithImportsAndWrongFilesAreRefused() {
        val app = RuntimeEnvironment.getApplication()
        AppDriver.launch()
        val uri = document("favorites.txt", "Gt Gt AMqir; eyko soeI ]\n".toByteArray())
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
        // The manifest must route an ACTION_VIEW of an octet-stream document to
        // IGSettingsActivity, and building that screen with the intent starts the import with no
        // tap.
        val handler = app.packageManager.resolveActivity(view, 0)!!.activityInfo.name
        assertEquals(IGSettingsActivity::class.java.name, handler)
        ShadowToast.reset()
        val about = Robolectric.buildActivity(IGSettingsActivity::class.java, view).setup().get()
        assertEquals("Import Complete.", confirm("Import 1 favorites?"))
        assertEquals(listOf("VS012") to emptyList<String>(), saved(about))

        pick(about, "settings.json", """{"fontSize": 12}""")
        // A JSON file without the expected content is refused by a toast before any dialog
        // appears.
        assertEquals("Import failed. This iGurbani data file has an incorrect format.", toast())
        pick(about, "picture.png", "\u0000PNG\u0001")
        assertEquals("Import failed", toast())
        pick(about, "notes.txt", "no verse here\n")
        // A text file with no matching line is still counted and confirmed, fails only after the
        // confirmation, and leaves the earlier favorite saved.
        assertEquals("Failed to Import Favorites", confirm("Import 1 favorites?"))
        assertEquals(listOf("VS012") to emptyList<String>(), saved(about))
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
    }
}
