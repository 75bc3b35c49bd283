/*
 * Builds favorites and history by searching, opening results in the reader and, for favorites,
 * picking a line in the add dialog. It then checks the rows, opens one, deletes through edit mode
 * and its confirmation, and relaunches to show what was saved. The search, row and settle helpers
 * are inherited from SearchSteps. restart takes the view model from the old screen and waits for
 * it to hold a new value after the launch, as the sign that the saved data was read back. Dialog
 * buttons are pressed by their DialogInterface constants, and each press is followed by a settle.
 */
package com.velneto.igurbani

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.velneto.igurbani.activities.IGFavoritesActivity
import com.velneto.igurbani.activities.IGHistoryActivity
import com.velneto.igurbani.activities.IGShabadDisplayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoritesHistoryTest : SearchSteps() {
    private fun list(a: Activity) = a.findViewById<ListView>(android.R.id.list)
    /**
     * The cast throws ClassCastException if the latest dialog is not the platform AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun press(which: Int) { dialog().getButton(which).performClick(); settle() }
    private fun tapText(a: Activity, text: String) {
        settle(500) // the action bar shows its items after an animation
        // isShown needs the view and every ancestor to be visible, so a hidden view with the same
        // label is skipped; first throws NoSuchElementException when nothing matches.
        views(a.window.decorView, TextView::class.java).first { it.isShown && it.text.toString() == text }.performClick()
        settle()
    }

    /** Waits for the reader's page and returns the block of the verse it marks active. */
    private fun activeVerse(d: Activity): String {
        val web = views(d.window.decorView, WebView::class.java)[0]
        AppDriver.waitUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        // The result is the HTML between the active-line marker and the next shabad-display class,
        // so a contains check on it sees the marked verse and not its neighbours.
        return shadowOf(web).lastLoadDataWithBaseURL.data.substringAfter("active-line\">").substringBefore("class=\"shabad-display")
    }

    /** Searches [ang], opens result [row] in the reader and adds the reader's line [line] to Favorites. */
    private fun addFavorite(home: Activity, ang: String, row: Int, line: Int) {
        val s = openSearch(home)
        pick(s, R.id.search_mode_spinner, 2)
        typeOnDevice(s, ang)
        tapRow(resultList(s), row)
        val d = AppDriver.follow(s, IGShabadDisplayActivity::class.java)
        // Called for its wait: the menu item is used only after the reader's page has loaded, and
        // the returned text is dropped.
        activeVerse(d)
        shadowOf(d).clickMenuItem(R.id.add_to_favorites_menu_item)
        tapRow(dialog().findViewById(R.id.list), line)
        press(DialogInterface.BUTTON_POSITIVE)
        // Finishing both screens leaves home on top for the next addition.
        d.finish()
        s.finish()
    }

    /** Launches the app again on the same app data and waits until it has loaded the saved data. */
    private fun restart(loaded: () -> Any?): Activity {
        val before = loaded()
        val home = AppDriver.launch()
        // The lambda reads the view model taken from the old screen, and !== compares identity.
        // This passes only when that same object is handed a new value after the launch, equal in
        // content or not; otherwise it fails after 30 seconds.
        assertTrue(AppDriver.waitUntil { loaded() !== before })
        return home
    }

    @Test
    fun favoritesListOpenAndDelete() {
        var home: Activity = AppDriver.launch()
        home.findViewById<View>(R.id.FavoritesBtn).performClick()
        var f = AppDriver.follow(home, IGFavoritesActivity::class.java)
        assertEquals(0, rows(list(f)).size) // empty list shows
        shadowOf(f).clickMenuItem(R.id.edit_favorites)
        // Edit mode on an empty list has no row to check.
        assertEquals(0, list(f).checkedItemCount)
        f.finish()

        addFavorite(home, "262", 0, 3)
        addFavorite(home, "1", 5, 1)
        home.findViewById<View>(R.id.FavoritesBtn).performClick()
        f = AppDriver.follow(home, IGFavoritesActivity::class.java)
        settle()
        // The newer favorite comes first: row 0 is from the second addFavorite call, and row 1 is
        // from the first call, the one that searched 262.
        var lines = rows(list(f))
        assertEquals(2, lines.size)
        assertTrue(lines[0], lines[0].startsWith("sbd suriq imil pwr auqwrw ]1] |") && lines[0].contains("on Vaar 1 | Saved on "))
        assertTrue(lines[1], lines[1].startsWith("pRB kI ausqiq krhu sMq mIq ] |") && lines[1].contains("By Guru Arjan Dev Ji in Gauri on Ang 262"))

        tapRow(list(f), 1)
        val d = AppDriver.follow(f, IGShabadDisplayActivity::class.java)
        assertTrue(activeVerse(d).contains("prabh kee usatat karahu sant meet"))

        shadowOf(f).clickMenuItem(R.id.edit_favorites) // checks row 0
        tapText(f, "Delete")
        // The negative button cancels, so both rows stay.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, rows(list(f)).size)
        shadowOf(f).clickMenuItem(R.id.edit_favorites)
        // Edit mode starts with row 0 checked, so tapping row 1 adds it and tapping row 0 clears
        // it. Only the ang 262 favorite is deleted, and the other row remains.
        tapRow(list(f), 1)
        tapRow(list(f), 0)
        tapText(f, "Delete")
        assertEquals("Are you sure?", shadowOf(dialog()).title)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("1 item removed successfully.", ShadowToast.getTextOfLatestToast())
        lines = rows(list(f))
        assertEquals(1, lines.size)
        assertTrue(lines[0].startsWith("sbd suriq imil pwr auqwrw ]1]"))

        val vm = f.favoritesVersesViewModel
        home = restart { vm.favoritesVersesLiveData.value }
        home.findViewById<View>(R.id.FavoritesBtn).performClick()
        f = AppDriver.follow(home, IGFavoritesActivity::class.java)
        assertEquals(lines, rows(list(f)))
    }

    @Test
    fun historyListOpenDeleteAndDeleteAll() {
        var s = openSearch(AppDriver.launch())
        shadowOf(s).clickMenuItem(R.id.historyItem)
        var h = AppDriver.follow(s, IGHistoryActivity::class.java)
        assertEquals(0, rows(list(h)).size) // nothing visited yet
        val noDialog = ShadowDialog.getLatestDialog()
        shadowOf(h).clickMenuItem(R.id.delete_all_history)
        shadowOf(h).clickMenuItem(R.id.edit_history)
        // assertSame shows that neither menu item opened a dialog while the list was empty.
        assertSame(noDialog, ShadowDialog.getLatestDialog())
        assertEquals(0, list(h).checkedItemCount)
        h.finish()

        pick(s, R.id.search_mode_spinner, 2)
        typeOnDevice(s, "262")
        // Three visits, results 0, 2 and 4, each leaving one history row.
        for (row in listOf(0, 2, 4)) {
            tapRow(resultList(s), row)
            AppDriver.follow(s, IGShabadDisplayActivity::class.java)
            settle()
        }
        shadowOf(s).clickMenuItem(R.id.historyItem)
        h = AppDriver.follow(s, IGHistoryActivity::class.java)
        var lines = rows(list(h))
        assertEquals(3, lines.size)
        for ((i, verse) in listOf("swvDwn eykwgr cIq ]", "klI klys qn mwih imtwvau ]", "suKu shju AwnMdu Gr mih ]").withIndex())
            assertTrue(lines[i], lines[i].contains(" | $verse | ") && lines[i].endsWith("By Guru Arjan Dev Ji in Gauri on Ang 262"))

        tapRow(list(h), 1)
        assertTrue(activeVerse(AppDriver.follow(h, IGShabadDisplayActivity::class.java)).contains("kalee kales tan maahi mitaavau"))

        shadowOf(h).clickMenuItem(R.id.edit_history)
        // Row 0 is checked on entering edit mode and row 2 is added here, so two of the three rows
        // go and only the middle one, index 1, is left.
        tapRow(list(h), 2)
        tapText(h, "Delete")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("2 items removed successfully.", ShadowToast.getTextOfLatestToast())
        lines = rows(list(h))
        // Mapping to booleans checks the row count and the kept verse at once.
        assertEquals(listOf(true), lines.map { it.contains("klI klys qn mwih imtwvau ]") })

        val vm = h.historyVersesViewModel
        s = openSearch(restart { vm.historyVersesLiveData.value })
        shadowOf(s).clickMenuItem(R.id.historyItem)
        h = AppDriver.follow(s, IGHistoryActivity::class.java)
        assertEquals(lines, rows(list(h)))
        shadowOf(h).clickMenuItem(R.id.delete_all_history)
        press(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling delete all keeps the one row.
        assertEquals(1, rows(list(h)).size)
        shadowOf(h).clickMenuItem(R.id.delete_all_history)
        assertEquals("Delete All History", dialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, rows(list(h)).size)

        // A relaunch after delete all must still find no history, so the clearing was saved.
        s = openSearch(restart { vm.historyVersesLiveData.value })
        shadowOf(s).clickMenuItem(R.id.historyItem)
        assertEquals(0, rows(list(AppDriver.follow(s, IGHistoryActivity::class.java))).size)
    }
}
