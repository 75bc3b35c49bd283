/*
 * Drives the read screen end to end under Robolectric: each test starts from the home activity and
 * follows the started intents to the Flutter read screen, the bani list or the shabad reader. Page
 * content and scripts are checked through the PageWebView shadow and the helpers imported from
 * ReaderTest's companion. Calls the Dart side would make are delivered into the cached Flutter
 * engine's messenger on AppDriver's channel, so the native handler answers them as it would in the
 * app. Settings saved through those calls are read back twice: over the channel, and in the
 * scripts the reader runs once its page reports it has loaded.
 */
package com.velneto.igurbani

import android.content.Intent
import android.view.View
import android.widget.ListView
import com.velneto.igurbani.ReaderTest.Companion.click
import com.velneto.igurbani.ReaderTest.Companion.ran
import com.velneto.igurbani.ReaderTest.Companion.mail
import com.velneto.igurbani.ReaderTest.Companion.page
import com.velneto.igurbani.ReaderTest.Companion.pageLoaded
import com.velneto.igurbani.ReaderTest.Companion.prefs
import com.velneto.igurbani.ReaderTest.Companion.scripts
import com.velneto.igurbani.ReaderTest.Companion.shows
import com.velneto.igurbani.ReaderTest.Companion.webView
import com.velneto.igurbani.activities.*
import com.velneto.igurbani.gutkaViewer.GutkaViewModel
import com.velneto.igurbani.gutkaViewer.gutkaRepository.GutkaRepositoryLocalStorage
import io.flutter.embedding.engine.FlutterEngineCache
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The read screen: the Flutter screen's channel (the Dart side played through the stand-in) and the native bani reader. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReaderTest.PageWebView::class])
class ReadTest {
    /**
     * Delivers [method] with [args] through the binary messenger of the engine cached under this
     * id, so the native channel handler runs as if Dart had called it. The !! fails the test if
     * the read screen has not cached the engine yet. The assertion, labelled with the method name,
     * requires a registered handler that replied, and the delivery's value is that reply.
     */
    private fun dart(method: String, args: Any? = null) =
        FlutterEngineCache.getInstance().get("igurbani-flutter-engine")!!.dartExecutor.binaryMessenger
            .deliver(AppDriver.CHANNEL, method, args).also { assertTrue(method, it.handlerFound && it.replied) }

    /**
     * Counts matches of the exact attribute class="shabad-display"; the active verse carries
     * "shabad-display active-line" and has no closing quote after the first class, so it is not
     * counted.
     */
    private fun verses(a: IGShabadDisplayActivity) = Regex("class=\"shabad-display\"").findAll(page(a)).count()

    /** From the start: home → read button → the Flutter read screen. */
    private fun openReadScreen() = AppDriver.launch().let {
        it.findViewById<View>(R.id.ReadBtn).performClick()
        // The home activity started the read screen, so follow is given the home activity and the
        // class expected next, and returns the started read activity.
        AppDriver.follow(it, IGFlutterReadActivity::class.java)
    }

    /** The Flutter screen's call for the old reader: the bani list. */
    private fun openBaniList(): IGReadActivity = openReadScreen().let { dart("oldReadScreen"); AppDriver.follow(it, IGReadActivity::class.java) }

    /** A tap on the list's [row]-th bani (Japji Sahib, Rehras Sahib, Sukhmani Sahib, Asa Di Vaar): the reader. */
    private fun openBani(read: IGReadActivity, row: Int): IGShabadDisplayActivity {
        val list = read.findViewById<ListView>(android.R.id.list)
        // The row's view is built from the adapter and passed with the row as both position and
        // id, which are the arguments a real tap on that row gives the click listener.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        // The reader is returned only once its WebView has page data, waiting up to 2000 ms while
        // the bani loads after the activity starts.
        return AppDriver.follow(read, IGShabadDisplayActivity::class.java).also { a -> AppDriver.waitUntil(2000) { page(a).isNotEmpty() } }
    }

    @Test
    fun readScreenTellsDartItsScreenAndAnswersEachDartCall() {
        val flutter = openReadScreen()
        // Opening the read screen must first push fromHostToClient with JSON arguments naming
        // readScreen, so the Dart side learns which screen it is on.
        val sent = AppDriver.sentToDart().last()
        assertEquals("fromHostToClient", sent.method)
        assertEquals("readScreen", JSONObject(sent.arguments as String).getString("whichScreen"))
        val key = prefs().getString(flutter.getString(R.string.shared_pref_db_file_key), null)
        // The database key stored in preferences must be non-empty and equal to the answer to
        // getDBKey.
        assertTrue(!key.isNullOrEmpty() && key == dart("getDBKey").value)
        val settings = dart("getUserSettings").value as Map<*, *>
        // The defaults as the handler reports them: 19 entries, transliteration off and a Gurmukhi
        // size of 22.
        assertEquals(listOf(19, false, 22), listOf(settings.size, settings["transliterationSwitch"], settings["gurmukhiStepper"]))
        assertNull(dart("saveBooleanUserSetting", mapOf("setting_name" to "transliterationSwitch", "setting_value" to true)).value)
        // One size is sent as the Double 30.0 and another as the Int 18; both come back as the
        // Ints 30 and 18, so a size is stored as a whole number whatever numeric type arrives.
        dart("saveValueUserSetting", mapOf("setting_name" to "gurmukhiStepper", "setting_value" to 30.0))
        dart("saveValueUserSetting", mapOf("setting_name" to "santHariSinghStepper", "setting_value" to 18))
        val saved = dart("getUserSettings").value as Map<*, *>
        assertEquals(listOf(true, 30, 18), listOf(saved["transliterationSwitch"], saved["gurmukhiStepper"], saved["santHariSinghStepper"]))

        // readScripture with verse id 5 opens the reader on that shabad, with the div of id 5
        // marked active-line.
        dart("readScripture", mapOf("verseId" to 5, "verseUid" to "VS005", "shabadUid" to "SH02"))
        val reader = AppDriver.follow(flutter, IGShabadDisplayActivity::class.java)
        assertTrue(shows(reader, "<div id=\"5\" class=\"shabad-display active-line\">"))
        // The saved settings only show up as scripts after the page has answered that it loaded.
        pageLoaded(reader)
        assertTrue(ran(reader, "$('.shabad-transliteration').show();",
            "$('.shabad-gurmukhi').css({ 'font-size': 30 });", "$('.shabad-sant-hari-singh').css({ 'font-size': 18 });"))

        // back must finish the Flutter activity.
        dart("back")
        assertTrue(flutter.isFinishing)
    }

    @Test
    fun banisAreListedAndShownFromTheirFileOrTheDatabase() {
        val read = openBaniList()
        // The list text pairs each bani's Gurmukhi-font name with its English name, in the row
        // order openBani relies on.
        assertTrue(AppDriver.screenText(read).contains("jpujI swihb\nJapji Sahib\nrhrwis swihb\nRehras Sahib\nsuKmnI swihb\nSukhmani Sahib\nAwsw dI vwr\nAsa Di Vaar"))

        val japji = openBani(read, 0)
        // The first recorded URL that is not a script is the page itself, so the first bani comes
        // from a bundled asset HTML file, not from generated page data.
        val url = scripts(japji).first { !it.startsWith("javascript:") }
        assertTrue(url, url.startsWith("file:/") && url.endsWith("android_asset/Gutka/001.html"))

        val sukhmani = openBani(read, 2)
        // The third bani is built from the database as 8 verse blocks, and it has no following
        // part, so next is disabled.
        assertEquals(8, verses(sukhmani))
        assertTrue(shows(sukhmani, "sukh sahaj aanand ghar meh", "naanak naam japat sukh paaee"))
        assertFalse(sukhmani.findViewById<View>(R.id.nextShabadButton).isEnabled)
        shadowOf(sukhmani).clickMenuItem(R.id.report_mistake_menu_item)
        assertTrue(mail(sukhmani).getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("Report Bani Name: Sukhmani Sahib"))
    }

    @Test
    fun aLongBaniIsShownPartByPart() {
        val vaar = openBani(openBaniList(), 3)
        val prev = vaar.findViewById<View>(R.id.prevShabadButton)
        val next = vaar.findViewById<View>(R.id.nextShabadButton)
        // A part shows tuks 1 and 25 and exactly 25 verse blocks; the "<" after the number keeps
        // "tuk 1" from also matching tuks 10 to 19.
        fun part(n: Int) = shows(vaar, "paurree $n tuk 1<", "paurree $n tuk 25<") && verses(vaar) == 25
        assertTrue(part(1) && !prev.isEnabled && next.isEnabled)
        click(vaar, R.id.nextShabadButton)
        assertTrue(part(2) && prev.isEnabled && next.isEnabled)
        click(vaar, R.id.prevShabadButton)
        assertTrue(part(1) && !prev.isEnabled)
        // From part 2 back at part 1, 23 more next taps reach part 24, where next is disabled, so
        // this bani is paged into 24 parts.
        repeat(23) { click(vaar, R.id.nextShabadButton) }
        assertTrue(part(24) && prev.isEnabled && !next.isEnabled)
    }

    @Test
    fun localBaniVersesAreThoseOfTheRequestedSection() {
        // Writes a two-entry sections file under the app's database directory in
        // json-files/bani-sections, which the local repository is then expected to return verses
        // from.
        File(RuntimeEnvironment.getApplication().getDatabasePath("json-files"), "bani-sections").apply { mkdirs() }
            .resolve("bani-sections.json").writeText("""[{"id": 1, "verse_uid": "VS001"}, {"id": 2, "verse_uid": "VS002"}]""")
        var uids = listOf<String?>()
        // Asking for section 2 must hand the callback only the entry whose id is 2, so the verses
        // are picked by section id rather than taken whole.
        GutkaViewModel(GutkaRepositoryLocalStorage()).getGutkaVerses(2) { verses -> uids = verses.map { it.verseUid } }
        assertEquals(listOf("VS002"), uids)
    }
}
