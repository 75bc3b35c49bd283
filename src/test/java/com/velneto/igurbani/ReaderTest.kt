/*
 * Tests the shabad reader after reaching it through the real search screen, and gives the other
 * test classes their WebView helpers through the companion object. The PageWebView shadow,
 * registered in @Config, records each loadUrl(String) argument and reports a settable content
 * height. That lets tests check the javascript: strings the reader runs and the scroll restore
 * that depends on page height. Page HTML is read from the shadow's last loadDataWithBaseURL and
 * scripts from the recorded list. pageLoaded has to be called before settings scripts are checked,
 * because they run only once the page answers the app's polling.
 */
package com.velneto.igurbani

import android.app.*
import android.content.*
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.widget.SearchView
import com.velneto.igurbani.activities.*
import com.velneto.igurbani.fragments.IGSearchItemFragment
import com.velneto.igurbani.utilities.CustomStepper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import java.io.File
import java.util.concurrent.TimeUnit

/** The shabad reader (IGShabadDisplayActivity), opened from a search result as a user reaches it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReaderTest.PageWebView::class])
class ReaderTest {
    /** Keeps every URL and script the app hands the WebView, and gives the page a laid-out height. */
    @Implements(WebView::class)
    class PageWebView : ShadowWebView() {
        /**
         * Holds each loadUrl argument in call order, both page URLs and javascript: scripts; each
         * WebView has its own shadow, so a recreated activity starts an empty list.
         */
        val loaded = ArrayList<String>()
        /**
         * Records the argument before delegating, so ShadowWebView's lastLoadedUrl, read by
         * lastScript, still updates.
         */
        @Implementation public override fun loadUrl(url: String) { loaded.add(url); super.loadUrl(url) }
        /**
         * The content height the shadow reports, 4000 by default; tests set it to model a page
         * that is or is not laid out yet.
         */
        var pageHeight = 4000
        @Implementation fun getContentHeight(): Int = pageHeight
    }

    companion object {
        fun webView(a: Activity): WebView = a.findViewById(R.id.webview)
        /**
         * Gives empty text before any loadDataWithBaseURL; the waits on isNotEmpty rely on that
         * empty default.
         */
        fun page(a: Activity): String = shadowOf(webView(a)).lastLoadDataWithBaseURL?.data ?: ""
        fun shows(a: Activity, vararg texts: String) = texts.all { page(a).contains(it) }
        fun scripts(a: Activity): List<String> = Shadow.extract<PageWebView>(webView(a)).loaded
        /**
         * Only the latest loadUrl with its javascript: prefix removed, so each later script
         * replaces the one before.
         */
        fun lastScript(a: Activity): String = shadowOf(webView(a)).lastLoadedUrl.removePrefix("javascript:")
        /**
         * True when every given script appears among the recorded ones, in any order and with
         * others in between.
         */
        fun ran(a: Activity, vararg js: String) = scripts(a).containsAll(js.map { "javascript:$it" })
        fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("iGurbaniPreferences", Context.MODE_PRIVATE)
        /**
         * Unwraps the intent inside the chooser the activity started; nextStartedActivity removes
         * that start from the queue, so each call needs a new start.
         */
        fun mail(a: Activity): Intent = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

        /** The page answers the app's polling with window.pageHasLoaded = true, as its jQuery does. */
        fun pageLoaded(a: Activity) {
            AppDriver.waitUntil { page(a).isNotEmpty() }
            // Answers the most recent evaluateJavascript callback with "true", the value the page
            // would give for window.pageHasLoaded.
            shadowOf(webView(a)).lastEvaluatedJavascriptCallback.onReceiveValue("true")
            // The condition never holds, so this waits the full 300 ms for the scripts that follow
            // the load to run.
            AppDriver.waitUntil(300) { false }
        }

        fun click(a: Activity, id: Int) {
            a.findViewById<View>(id).performClick()
            // Waits only until some page data exists; page() keeps the previous page, so callers
            // confirm the new shabad by its content.
            AppDriver.waitUntil { page(a).isNotEmpty() }
        }

        /** From the start: home → search → type [query] → tap the first result → the reader. */
        fun openFromSearch(query: String) = AppDriver.launch().let { home ->
            home.findViewById<View>(R.id.GurbaniSearchBtn).performClick()
            val search = AppDriver.follow(home, IGSearchActivity::class.java)
            // Gives the search screen 300 ms to build its menu before the SearchView is looked
            // for.
            AppDriver.waitUntil(300) { false }
            // Walks the view tree depth first and returns the first SearchView found, or null if
            // none.
            fun searchView(v: View): SearchView? = v as? SearchView
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { searchView(g.getChildAt(it)) } }
            // Passing true submits the query, which starts the search.
            searchView(search.window.decorView)!!.setQuery(query, true)
            val list = (search.supportFragmentManager.findFragmentById(R.id.searchFragment) as IGSearchItemFragment).listView
            assertTrue(AppDriver.waitUntil { (list.adapter?.count ?: 0) > 0 })
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
            // The reader is built from the intent the search screen started, and the controller is
            // returned rather than the activity so tests can recreate it.
            Robolectric.buildActivity(IGShabadDisplayActivity::class.java, shadowOf(search).nextStartedActivity).setup()
                .also { c -> AppDriver.waitUntil { page(c.get()).isNotEmpty() } }
        }
    }

    @Test
    fun shabadOpenedFromSearchShowsHeaderVersesGoesToTheVerseAndKeepsItsPlace() {
        val c = openFromSearch("jmmjpk")
        val reader = c.get()
        assertTrue(page(reader), shows(reader, "Sri Guru Granth Sahib Ji - Ang 14", "Guru Nanak Dev Ji - Sri Raag",
            "<div id=\"5\" class=\"shabad-display active-line\">", "mn <span class=\"orange\">ry</span> pRBu ismrhu sdw ]"))
        pageLoaded(reader)
        // The styling the reader applies by default: one English translation shown,
        // transliteration hidden, Gurmukhi at 22.
        assertTrue(ran(reader, "$('.shabad-english-ssk').show();", "$('.shabad-transliteration').hide();",
            "$('.shabad-gurmukhi').css({ 'font-size': 22 });"))
        // After the styling scripts, the last one scrolls to the element with id 4, one before the
        // active verse of id 5.
        assertEquals("\$(window).scrollTop(\$('#4').offset().top);", lastScript(reader))

        // rotation: the recreated page goes back to the same place
        fun rotate(scrollY: Int, pageHeight: Int = 4000): Int {
            // Scrolls, sets the height the shadow reports, recreates the activity and fires
            // onPageFinished on the new WebView by hand, then idles 200 ms so a delayed restore
            // can run; the result is the new WebView's scroll position.
            webView(c.get()).scrollTo(0, scrollY)
            Shadow.extract<PageWebView>(webView(c.get())).pageHeight = pageHeight
            c.recreate()
            AppDriver.waitUntil { page(c.get()).isNotEmpty() }
            shadowOf(webView(c.get())).webViewClient.onPageFinished(webView(c.get()), "file:///android_asset/HTML5/")
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            return webView(c.get()).scrollY
        }
        // A 1000 px scroll on a 4000 px page comes back as 1000.
        assertEquals(1000, rotate(1000))
        assertEquals(0, rotate(0, pageHeight = 0)) // before the page has a height
    }

    @Test
    fun nextAndPreviousLoadTheNeighboursAndStopAtTheEnds() {
        val reader = openFromSearch("jmmjpk").get()
        val prev = reader.findViewById<View>(R.id.prevShabadButton)
        val next = reader.findViewById<View>(R.id.nextShabadButton)
        // From the opened shabad, next loads the following one.
        click(reader, R.id.nextShabadButton)
        assertTrue(shows(reader, "sukh sahaj aanand ghar meh", "Guru Arjan Dev Ji - Gauri"))
        click(reader, R.id.prevShabadButton)
        // Two previous taps from there reach the first shabad, where previous is disabled and next
        // is not.
        click(reader, R.id.prevShabadButton)
        assertTrue(shows(reader, "sach naam sadaa sach hai", "Guru Nanak Dev Ji - Jap"))
        assertTrue(!prev.isEnabled && next.isEnabled)
        click(reader, R.id.nextShabadButton)
        assertTrue(shows(reader, "man re prabh simarahu sadaa") && prev.isEnabled && next.isEnabled)

        // A second query opens the last shabad, where only previous is enabled.
        val last = openFromSearch("gben").get()
        assertTrue(shows(last, "guramukh boojhai ek naau"))
        assertTrue(last.findViewById<View>(R.id.prevShabadButton).isEnabled && !last.findViewById<View>(R.id.nextShabadButton).isEnabled)
    }

    @Test
    fun vishraamLarivaarTogglesTapsOnThePageAndUp() {
        val reader = openFromSearch("jmmjpk").get()
        pageLoaded(reader)
        click(reader, R.id.vishraamButton)
        // Turning vishraam off sets the orange vishraam spans to the inherited color and stores
        // false.
        assertTrue(lastScript(reader).contains("span.orange').css({'color':'inherit'})"))
        assertFalse(prefs().getBoolean("gurmukhiVishraamSwitch", true))
        click(reader, R.id.larivaarButton)
        // Turning larivaar on hides the separate-word lines, shows the larivaar ones and stores
        // true.
        assertEquals(" \$('.shabad-gurmukhi-line').hide(); \$('.shabad-larivaar').show();", lastScript(reader))
        assertTrue(prefs().getBoolean("gurmukhiLarivaarSwitch", false))

        val bar = reader.findViewById<View>(R.id.shabad_display_bottom_bar)
        // taps toggle the bars, a downward drag shows them and an upward one hides them
        for ((y, shown) in listOf(500f to false, 500f to true, 800f to true, 100f to false)) {
            // Each gesture presses at y 500, moves to y and lifts there: 500 is a tap, 800 a drag
            // down and 100 a drag up, so the table expects tap hides, tap shows, drag down keeps
            // them shown and drag up hides.
            for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to y, MotionEvent.ACTION_UP to y)) {
                webView(reader).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, at, 0))
                // Idles a second after each event so any delayed handling of it runs before the
                // next event.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            }
            // The action bar and the bottom bar must both match the expected state; the message
            // names the y of the failing gesture.
            assertEquals("$y", listOf(shown, shown), listOf(reader.supportActionBar!!.isShowing, bar.visibility == View.VISIBLE))
        }
        shadowOf(reader).clickMenuItem(android.R.id.home)
        assertTrue(reader.isFinishing)
    }

    @Test
    fun eachDisplayOptionRestylesThePageIsStoredAndSurvivesARestart() {
        val reader = openFromSearch("jmmjpk").get()
        pageLoaded(reader)
        fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // Opens the display options from the menu and returns the popup's content view, which must
        // be showing.
        fun options(a: Activity) = shadowOf(a).clickMenuItem(R.id.displayOptionsItem).let { assertTrue(popup().isShowing); popup().contentView }
        val v = options(reader)
        // Finds a control by the id name display_shabad_options_<name>_<kind>, e.g.
        // display_shabad_options_gurmukhi_switch.
        fun <T : View> control(v: View, name: String, kind: String) =
            v.findViewById<T>(v.resources.getIdentifier("display_shabad_options_${name}_$kind", "id", v.context.packageName))
        // the option's name in its view ids → in its preference keys
        val names = linkedMapOf("day_mode" to "dayMode", "gurmukhi" to "gurmukhi", "transliteration" to "transliteration",
            "english_ssk" to "englishSSK", "english_bms" to "englishBMS", "sggs_darpan" to "sggsDarpan",
            "punjabi_bms" to "punjabiBMS", "faridkot_teeka" to "faridkotTeeka", "sant_hari_singh" to "santHariSingh")
        // Each switch is flipped from its current state. The stored <key>Switch must equal the new
        // state, read with the opposite as default so a missing key fails. The last script must
        // show or hide the option's class; gurmukhi uses its line class, and day mode is checked
        // by its text color.
        for ((name, key) in names) {
            val sw = control<Switch>(v, name, "switch")
            val on = !sw.isChecked
            sw.performClick()
            assertEquals(key, on, prefs().getBoolean(key + "Switch", !on))
            val js = lastScript(reader)
            val cls = if (name == "gurmukhi") "shabad-gurmukhi-line" else "shabad-" + name.replace('_', '-')
            assertTrue(js, js.contains(if (name == "day_mode") "'color': '#333333'" else "$('.$cls').${if (on) "show" else "hide"}();"))
        }
        // Flips the gurmukhi and english_ssk switches a second time, back to the states they had
        // before the loop.
        control<Switch>(v, "gurmukhi", "switch").performClick()
        control<Switch>(v, "english_ssk", "switch").performClick()
        // Day mode has no stepper; for each other option one increment press must store value+1
        // under <key>Stepper and set that font size on the option's class.
        for ((name, key) in names.entries.drop(1)) {
            val st = control<CustomStepper>(v, name, "stepper")
            val size = st.value + 1
            st.findViewById<View>(R.id.custom_stepper_increment_button).performClick()
            assertEquals(name, size, prefs().getInt(key + "Stepper", 0))
            assertEquals("$('.shabad-${name.replace('_', '-')}').css({ 'font-size': $size });", lastScript(reader))
        }

        // a restart keeps every choice
        val again = openFromSearch("jmmjpk").get()
        pageLoaded(again)
        assertTrue(ran(again, "$('.shabad-transliteration').show();",
            "$('.shabad-faridkot-teeka').css({ 'font-size': 17 });", "$('.shabad-gurmukhi').css({ 'font-size': 23 });"))
        val v2 = options(again)
        // The last stepper reopens at 17, one above the 16 that reset restores.
        assertEquals(17, control<CustomStepper>(v2, "sant_hari_singh", "stepper").value)

        // Reset must turn transliteration and day mode off, put Gurmukhi back to 22 and end with
        // the script that sets the last option to 16.
        v2.findViewById<View>(R.id.display_shabad_options_reset_button).performClick()
        assertFalse(prefs().getBoolean("transliterationSwitch", true) || control<Switch>(v2, "day_mode", "switch").isChecked)
        assertEquals(22, prefs().getInt("gurmukhiStepper", 0))
        assertEquals("$('.shabad-sant-hari-singh').css({ 'font-size': 16 });", lastScript(again))
        v2.findViewById<View>(R.id.display_shabad_options_close_button).performClick()
        assertFalse(popup().isShowing)
    }

    @Test
    fun addedLineIsFirstInFavoritesAndSaved() {
        val reader = openFromSearch("jmmjpk").get()
        fun add(row: Int, line: String) {
            // The dialog offers three lines of the shabad; the chosen row is saved when the
            // positive button is pressed and a toast names the line.
            shadowOf(reader).clickMenuItem(R.id.add_to_favorites_menu_item)
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            val list = dialog.findViewById<ListView>(R.id.list)
            assertEquals(3, list.adapter.count)
            list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "$line saved successfully." })
        }
        // Row 2 is saved first and row 0 second; favorites list the later addition first.
        add(2, "naanak naam bin sabh doojaa")
        add(0, "man re prabh simarahu sadaa")
        val file = File(RuntimeEnvironment.getApplication().filesDir, "iGurbaniUserData.igb")
        // The user data file must hold VS004 before VS006, and both must be present.
        assertTrue(AppDriver.waitUntil { file.exists() && file.readText().let { it.indexOf("VS004") in 0 until it.indexOf("VS006") } })

        val home = AppDriver.launch()
        home.findViewById<View>(R.id.FavoritesBtn).performClick()
        val rows = AppDriver.follow(home, IGFavoritesActivity::class.java).findViewById<ListView>(android.R.id.list)
        assertTrue(AppDriver.waitUntil { rows.adapter?.count == 2 })
        val first = rows.adapter.getView(0, null, rows).findViewById<TextView>(R.id.favoritesitem_gurmukhi)
        // The first favorites row is the line added last.
        assertTrue(first.text.contains("mn ry pRBu ismrhu sdw ]"))
    }

    @Test
    fun reportAMistakeStartsAnEmailWithTheVerse() {
        val reader = openFromSearch("jmmjpk").get()
        fun report(): String {
            shadowOf(reader).clickMenuItem(R.id.report_mistake_menu_item)
            // peekNextStartedActivity leaves the chooser in the queue, so mail can still take it.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(reader).peekNextStartedActivity().action)
            val mail = mail(reader)
            // The inner intent must be a send action typed message/rfc822.
            assertEquals(Intent.ACTION_SEND + " message/rfc822", mail.action + " " + mail.type)
            return mail.getStringExtra(Intent.EXTRA_SUBJECT) + "\n" + mail.getStringExtra(Intent.EXTRA_TEXT)
        }
        val first = report()
        // For a shabad opened on a line, the report names the shabad uid and quotes that line.
        assertTrue(first, first.contains("Report Shabad Uid: SH02") && first.contains("Shabad: jal meh meen jio preet kar"))
        assertTrue(first.contains("Name: VANILLA_ICE_CREAM"))
        // on the next shabad no line was opened: the report names it and quotes its third line
        click(reader, R.id.nextShabadButton)
        val second = report()
        // After next, the report names the new shabad's uid.
        assertTrue(second, second.contains("Report Shabad Uid: SH03") && second.contains("Shabad: kalee kales tan maahi mitaavau"))
    }
}
