/*
 * Drives the search screen as a user would, typing with the in-app Gurmukhi or QWERTY keyboard or
 * the device keyboard. Tests check the results line, the rows, the filters, kept choices and the
 * screens a result leads to. SearchSteps holds the shared steps: views collects each view of a
 * class in a tree, rows renders each adapter row as its TextView texts joined by " | ", and
 * awaitResults waits until the info line stops showing the searching text. Each typing step ends
 * in awaitResults so assertions read settled results, and pick waits briefly after each spinner
 * change.
 */
package com.velneto.igurbani

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.velneto.igurbani.activities.IGFavoritesActivity
import com.velneto.igurbani.activities.IGHistoryActivity
import com.velneto.igurbani.activities.IGSearchActivity
import com.velneto.igurbani.activities.IGShabadDisplayActivity
import com.velneto.igurbani.iGGurmukhiKeyboard.IGGurmukhiKeyboard
import com.velneto.igurbani.iGGurmukhiKeyboardQwerty.IGGurmukhiKeyboardQwerty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Steps shared by SearchTest and FavoritesHistoryTest: they find views, read rows and act as a user does. */
abstract class SearchSteps {
    /**
     * Collects matches depth first, parent before children, the root included, so index 0 is the
     * first match in tree order.
     */
    fun <T : View> views(root: View, cls: Class<T>): List<T> {
        val out = ArrayList<T>()
        fun walk(v: View) {
            if (cls.isInstance(v)) out.add(cls.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * The condition never holds, so this waits the full [ms].
     */
    fun settle(ms: Long = 1500) { AppDriver.waitUntil(ms) { false } }

    /** Waits until a search the screen [s] started, if any, has shown its results. */
    fun awaitResults(s: Activity) { settle(200); AppDriver.waitUntil { info(s) != s.getString(R.string.searchingString) } }

    /**
     * Each row view is built fresh from the adapter, so this reads what the adapter holds; a list
     * without an adapter gives no rows.
     */
    fun rows(list: ListView): List<String> {
        val a = list.adapter ?: return emptyList()
        return (0 until a.count).map { i -> views(a.getView(i, null, list), TextView::class.java).joinToString(" | ") { it.text } }
    }

    /**
     * Passes the adapter's own item id, which screens that read the id from the click need.
     */
    fun tapRow(list: ListView, p: Int) { list.performItemClick(list.adapter.getView(p, null, list), p, list.adapter.getItemId(p)) }

    /** Taps the home screen's search button and opens the search screen with its menu. */
    fun openSearch(home: Activity): IGSearchActivity {
        home.findViewById<View>(R.id.GurbaniSearchBtn).performClick()
        return AppDriver.follow(home, IGSearchActivity::class.java).also { s -> AppDriver.waitUntil {
            // The screen is ready once its SearchView exists and the section spinner holds more
            // than one entry.
            views(s.window.decorView, SearchView::class.java).isNotEmpty() && (s.findViewById<Spinner>(R.id.search_section_spinner).adapter?.count ?: 0) > 1 } }
    }

    /**
     * The first SearchView in tree order; the screen holds only the one in its menu.
     */
    fun searchView(s: Activity) = views(s.window.decorView, SearchView::class.java)[0]
    fun resultList(s: Activity) = views(s.window.decorView, ListView::class.java)[0]
    fun info(s: Activity) = s.findViewById<TextView>(R.id.search_info).text.toString()

    /**
     * Sets the spinner position and waits 200 ms for the screen to react.
     */
    fun pick(s: Activity, id: Int, pos: Int) { s.findViewById<Spinner>(id).setSelection(pos); settle(200) }

    /** Types [text] with the device keyboard and presses its search action. */
    fun typeOnDevice(s: Activity, text: String) {
        val field = searchView(s).findViewById<EditText>(R.id.search_src_text)
        field.setText(text)
        // Fires the search action on the field directly, as pressing the device keyboard's search
        // key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitResults(s)
    }

    fun tapKeys(keyboard: View, vararg keys: String) {
        // Presses, for each key, the first button whose label equals it; labels include symbols
        // and words such as "space" and "search".
        for (k in keys) views(keyboard, Button::class.java).first { it.text.toString() == k }.performClick()
        // The keyboard's context is the search activity, whose results are awaited.
        awaitResults(keyboard.context as Activity)
    }
}

@RunWith(RobolectricTestRunner::class)
class SearchTest : SearchSteps() {
    private fun gurmukhiKeyboard(s: Activity) = views(s.window.decorView, IGGurmukhiKeyboard::class.java)[0]
    private fun qwerty(s: Activity) = views(s.window.decorView, IGGurmukhiKeyboardQwerty::class.java)[0]
    /**
     * The Gurmukhi line is the first text of each row.
     */
    private fun firstLines(s: Activity) = rows(resultList(s)).map { it.substringBefore(" | ") }

    @Test
    fun firstLettersFromTheStartWithTheGurmukhiKeyboard() {
        val s = openSearch(AppDriver.launch())
        val kb = gurmukhiKeyboard(s)
        assertEquals(View.VISIBLE, kb.visibility)
        tapKeys(kb, "s", "n")
        assertEquals("", info(s)) // live search waits for three letters
        tapKeys(kb, "s")
        // Three letters start the live search, which finds one shabad line.
        assertEquals("1 results", info(s))
        assertEquals(listOf("sc nwmu sdw scu hY ] | sach naam sadaa sach hai | The True Name is true forever. | " +
            "By Guru Nanak Dev Ji in Jap on Ang 1"), rows(resultList(s)))
        // Two backspaces from three letters leave one.
        tapKeys(kb, "⇐", "⇐")
        assertEquals("s", searchView(s).query.toString())
        searchView(s).findViewById<View>(R.id.search_close_btn).performClick()
        assertEquals("", searchView(s).query.toString())
        // A touch down on the result list is enough to hide the Gurmukhi keyboard.
        resultList(s).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals(View.GONE, kb.visibility) // touching the results hides the keyboard
        searchView(s).findViewById<View>(R.id.search_src_text).requestFocus()
        assertEquals(View.VISIBLE, kb.visibility) // and the search field brings it back
        tapKeys(kb, "s", "search") // the search key searches whatever length
        // The single letter searched explicitly finds 8 rows, the last from the Vaar source.
        assertEquals("8 results", info(s))
        assertTrue(rows(resultList(s)).last().endsWith("By Bhai Gurdas Ji in Vaaran Bhai Gurdas Ji on Vaar 1"))
    }

    @Test
    fun eachModeFindsItsRows() {
        val s = openSearch(AppDriver.launch())
        val kb = gurmukhiKeyboard(s)
        val imm = s.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        pick(s, R.id.search_mode_spinner, 1)
        // At mode 1 the two letters find three lines once search is pressed.
        tapKeys(kb, "m", "m", "search")
        assertEquals(listOf("gur pRswid jpu mn myry ]", "jl mih mIn ijau pRIiq kir ]", "klI klys qn mwih imtwvau ]"), firstLines(s))
        pick(s, R.id.search_mode_spinner, 3)
        assertEquals("", searchView(s).query.toString()) // a new mode clears the query
        tapKeys(kb, "m", "n", "space", "r", "123", "_y", "123", "search") // alt keys give the vowel signs
        assertEquals("mn ry", searchView(s).query.toString())
        assertEquals(listOf("mn ry pRBu ismrhu sdw ]"), firstLines(s))
        pick(s, R.id.search_mode_spinner, 2)
        // Mode 2 swaps the Gurmukhi keyboard for the device keyboard.
        assertEquals(View.GONE, kb.visibility)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        typeOnDevice(s, "14")
        assertEquals(listOf("mn ry pRBu ismrhu sdw ]", "jl mih mIn ijau pRIiq kir ]"), firstLines(s))
        pick(s, R.id.search_mode_spinner, 4)
        typeOnDevice(s, "God")
        assertEquals(listOf("mn ry pRBu ismrhu sdw ]", "pRB kI ausqiq krhu sMq mIq ]", "sdw sdw pRB rwKnhwr ]1]"), firstLines(s))
        pick(s, R.id.search_mode_spinner, 0)
        assertEquals(View.VISIBLE, kb.visibility)
        // Back at mode 0 the Gurmukhi keyboard returns and the device keyboard is hidden.
        assertTrue(!shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun filtersNarrowTheResults() {
        val s = openSearch(AppDriver.launch())
        pick(s, R.id.search_mode_spinner, 2)
        // Applies one filter position, searches "1", reads the results line and resets the spinner
        // to 0, so each count sees only that filter.
        fun count(spinner: Int, pos: Int): String {
            pick(s, spinner, pos)
            typeOnDevice(s, "1")
            val n = info(s)
            pick(s, spinner, 0)
            return n
        }
        typeOnDevice(s, "1")
        // Without filters, "1" in mode 2 finds 8 results.
        assertEquals("8 results", info(s))
        assertEquals("2 results", count(R.id.search_source_spinner, 2))
        assertEquals("2 results", count(R.id.search_section_spinner, 1))
        assertEquals("3 results", count(R.id.search_section_spinner, 48)) // sources 2 and 3
        assertEquals("2 results", count(R.id.search_section_spinner, 49)) // source 5
        assertEquals("1 results", count(R.id.search_section_spinner, 50)) // source 6
        assertEquals("3 results", count(R.id.search_writer_spinner, 7))
        pick(s, R.id.search_writer_spinner, 7)
        // Both filters stay set for the next search, which then finds one line.
        pick(s, R.id.search_source_spinner, 3) // filters add up
        typeOnDevice(s, "1")
        assertEquals(listOf("qyrw Bwxw sdw ipAwrw ]1]"), firstLines(s))
    }

    @Test
    fun qwertyKeyboardShiftAltAndSwitch() {
        val home = AppDriver.launch()
        var s = openSearch(home)
        // The "▣" key swaps the Gurmukhi keyboard for the QWERTY one.
        tapKeys(gurmukhiKeyboard(s), "▣")
        val q = qwerty(s)
        assertEquals(View.GONE, gurmukhiKeyboard(s).visibility)
        assertEquals(View.VISIBLE, q.visibility)
        tapKeys(q, "⇑")
        // Shift shows capital letters.
        assertTrue(views(q, Button::class.java).any { it.text.toString() == "Q" })
        tapKeys(q, "123", "123", "⇑") // alt on and off ends shift, so shift turns it on again
        assertTrue(views(q, Button::class.java).any { it.text.toString() == "Q" })
        tapKeys(q, "⇑", "123")
        // With shift off and alt on, the first ten buttons are the digits.
        assertEquals("1234567890", views(q, Button::class.java).take(10).joinToString("") { it.text })
        // Alt off again, then the three letters find one result as on the Gurmukhi keyboard.
        tapKeys(q, "123", "s", "n", "s")
        assertEquals("1 results", info(s))
        pick(s, R.id.search_mode_spinner, 1)
        s.finish()
        // Opened again from home, the screen must show the QWERTY keyboard and mode 1 kept from
        // before.
        s = openSearch(home) // the choices of keyboard and mode are kept
        assertEquals(View.VISIBLE, qwerty(s).visibility)
        assertEquals(1, s.findViewById<Spinner>(R.id.search_mode_spinner).selectedItemPosition)
        tapKeys(qwerty(s), "▣")
        assertEquals(View.VISIBLE, gurmukhiKeyboard(s).visibility)
    }

    @Test
    fun resultListKeptOnTheBackStackWithoutItsViewSavesState() {
        val home = AppDriver.launch()
        home.findViewById<View>(R.id.GurbaniSearchBtn).performClick()
        // Built with a controller so the lifecycle can be driven step by step.
        val c = Robolectric.buildActivity(IGSearchActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val fm = c.get().supportFragmentManager
        // Removing the result fragment with addToBackStack keeps it on the back stack without a
        // view.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.searchFragment)!!).addToBackStack(null).commit()
        fm.executePendingTransactions()
        // The test passes when saving state here does not throw.
        c.pause().stop().saveInstanceState(Bundle()) // the screen goes to the background
    }

    @Test
    fun emptyOrUnmatchedQueriesShowNoRows() {
        val s = openSearch(AppDriver.launch())
        tapKeys(gurmukhiKeyboard(s), "search")
        // Searching an empty query shows no results line and no rows.
        assertEquals("", info(s))
        assertEquals(0, rows(resultList(s)).size)
        tapKeys(gurmukhiKeyboard(s), "x", "x", "x")
        // Three letters with no match show "0 results".
        assertEquals("0 results", info(s))
        pick(s, R.id.search_mode_spinner, 4)
        typeOnDevice(s, "\"") // not valid full-text syntax: no rows, no crash
        assertEquals("0 results", info(s))
        assertEquals(0, rows(resultList(s)).size)
    }

    @Test
    fun tappedRowOpensTheShabadAndComesFirstInHistory() {
        val s = openSearch(AppDriver.launch())
        pick(s, R.id.search_mode_spinner, 4)
        typeOnDevice(s, "God")
        tapRow(resultList(s), 0)
        // The first tap opens the reader; follow takes that start so the next one can be read.
        AppDriver.follow(s, IGShabadDisplayActivity::class.java)
        tapRow(resultList(s), 1)
        val next = shadowOf(s).nextStartedActivity
        assertEquals(IGShabadDisplayActivity::class.java.name, next.component!!.className)
        val e = next.extras!!
        // The second row's shabad is passed as both shabadId and sid, 3, with its uid and the
        // verse's id and uid.
        assertEquals(listOf(3, 3, "SH03", 10, "VS010"),
            listOf(e.getInt("shabadId"), e.getInt("sid"), e.getString("shabadUid"), e.getInt("verseId"), e.getString("verseUid")))
        // Waits so the history writes for both taps finish.
        settle()
        shadowOf(s).clickMenuItem(R.id.historyItem)
        val h = AppDriver.follow(s, IGHistoryActivity::class.java)
        settle()
        val lines = rows(h.findViewById(android.R.id.list))
        // History holds both opened lines, the one opened last on top.
        assertEquals(2, lines.size)
        assertTrue(lines[0], lines[0].contains("pRB kI ausqiq krhu sMq mIq ]"))
        assertTrue(lines[1], lines[1].contains("mn ry pRBu ismrhu sdw ]"))
        shadowOf(s).clickMenuItem(R.id.favoritesItem)
        AppDriver.follow(s, IGFavoritesActivity::class.java)
    }
}
