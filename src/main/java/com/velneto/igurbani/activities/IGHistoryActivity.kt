/*
 * Shows the saved verse history in a list, opens a tapped entry in the shabad display screen, and
 * lets the user delete chosen entries or the whole history after a confirmation dialog. The list
 * is rebuilt with a fresh adapter from the view model's live data, both on start and whenever that
 * data changes. In multi-select mode, this class counts checked rows for the title while the
 * adapter records which positions are checked. The delete action passes those positions to a
 * dialog, which removes them through the view model from the highest position down.
 */
package com.velneto.igurbani.activities

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.R
import com.velneto.igurbani.adapters.IGHistoryListViewAdapter
import com.velneto.igurbani.utilities.Utils
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class IGHistoryActivity : AppCompatActivity(), LifecycleObserver {
    /**
     * Reset to zero both when the selection mode starts and when delete is chosen, so the title
     * count starts fresh each time.
     */
    var checkedCount = 0
    @Inject
    lateinit var historyVersesViewModel: HistoryVersesViewModel
    private lateinit var adapter: IGHistoryListViewAdapter
    private lateinit var actionBar: ActionBar
    private lateinit var listView: ListView
    private lateinit var gurmukhiTypeFace: Typeface

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as GlobalVariables).appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        // The forced non-null means the activity throws here if its theme supplies no support
        // action bar.
        actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.title = "History"
        actionBar.displayOptions = actionBar.displayOptions
        actionBar.elevation = 0f

        listView = findViewById(android.R.id.list)

        gurmukhiTypeFace = Typeface.createFromAsset(assets, "fonts/GURAKH_H.otf")

        // loadHistory runs once right away and then on each live data emission. If the value is
        // still null on the first call, the list stays empty until the observer fires. Using the
        // activity as owner ties the observer to its lifecycle.
        lifecycleScope.launch {
            loadHistory()
            historyVersesViewModel.historyVersesLiveData.observe(this@IGHistoryActivity) { loadHistory() }
        }

        listView.setOnItemClickListener { _, _, position, _ -> displayShabad(position) }
        // A long press, or a programmatic check from the edit menu item, starts the action mode
        // handled by the listener below.
        listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
        listView.setMultiChoiceModeListener(object : AbsListView.MultiChoiceModeListener {

            override fun onItemCheckedStateChanged(
                mode: ActionMode,
                position: Int,
                id: Long,
                checked: Boolean
            ) {
                if (checked) {
                    // checkedCount is a count of checked rows. For example, checking three rows
                    // and unchecking one shows "2 selected".
                    checkedCount++
                    adapter.setNewSelection(position, checked)
                } else {
                    checkedCount--
                    adapter.removeSelection(position)
                }
                mode.title = "$checkedCount selected"
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.item_delete -> {
                        checkedCount = 0
                        // The positions are read before mode.finish, because finishing triggers
                        // onDestroyActionMode, which clears the adapter's selection.
                        deleteSelectedItems(adapter.getCurrentCheckedPosition())
                        mode.finish()
                        true
                    }
                    else -> false
                }
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                checkedCount = 0
                val inflater = mode.menuInflater
                inflater.inflate(R.menu.history_context_menu, menu)
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                adapter.clearSelection()
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the framework that the menu needed no update.
                return false
            }

        })

        // Below SDK 35, shrink the status bar color container to half its measured height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val statusBarColorContainer = findViewById<View>(R.id.status_bar_color_container)
            // post waits until after layout, so height holds the measured value rather than zero.
            // For example, a 96 px container becomes 48 px.
            statusBarColorContainer.post {
                val params = statusBarColorContainer.layoutParams
                params.height = statusBarColorContainer.height / 2
                statusBarColorContainer.layoutParams = params
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.history_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                true
            }
            R.id.edit_history -> {
                // Checking row 0 in code opens the multi-select action mode with that row already
                // selected. This happens only when the history has at least one entry.
                if (historyVersesViewModel.historyVersesLiveData.value != null && (historyVersesViewModel.historyVersesLiveData.value?.size ?: 0) > 0) listView.setItemChecked(0, true)
                true
            }
            R.id.delete_all_history -> {
                // Only a null value is excluded here, so an empty history still shows the
                // confirmation dialog.
                if (historyVersesViewModel.historyVersesLiveData.value != null) deleteAllHistory()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun loadHistory() {
        // Detaching the old adapter first means a null value leaves the list blank instead of
        // showing stale rows.
        listView.adapter = null
        historyVersesViewModel.historyVersesLiveData.value?.let { items ->
            adapter = IGHistoryListViewAdapter(this, items, gurmukhiTypeFace)
            listView.adapter = adapter
        }
    }

    private fun displayShabad(index: Int) {
        // The list position indexes straight into the live data list, since the adapter was built
        // from that same list.
        val historyItem = historyVersesViewModel.historyVersesLiveData.value?.get(index)
        historyItem?.let { entity ->
            val shabadIntent = Intent().apply {
                setClass(this@IGHistoryActivity, IGShabadDisplayActivity::class.java)
                putExtra("shabadId", entity.shabadId)
                putExtra("shabadUid", entity.shabadUid)
                putExtra("verseId", entity.verseId)
                putExtra("verseUid", entity.verseUid)
                // The shabad id is sent a second time under the key "sid".
                putExtra("sid", entity.shabadId)
                addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            }

            startActivity(shabadIntent)
        }
    }

    private fun deleteSelectedItems(items: Set<Int>) {
        // Positions are sorted highest first, so no removal can shift a position still waiting.
        // For positions {1, 4}, position 4 goes before position 1.
        val removeItems = items.sortedByDescending { it }.toTypedArray()
        val size = items.size
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // The message is fixed from the count at the time of selection. An empty set gives the "No
        // items removed" text.
        val msg = when {
            size > 1 -> "$size items removed successfully."
            size == 1 -> "$size item removed successfully."
            else -> "No items removed from history."
        }
        builder.setTitle("Are you sure?")
        builder.setCancelable(true)
        builder.setPositiveButton("Delete") { dialog, _ ->
            removeItems.forEach {
                historyVersesViewModel.removeItemFromHistory(it)
            }
            Utils.showToast(applicationContext, msg)
            dialog.cancel()
            loadHistory()
        }
        // With a null listener, Cancel just closes the dialog and nothing is removed. The
        // selection mode has already ended.
        builder.setNegativeButton("Cancel", null)
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Asks for confirmation, then removes all items from the history.
     */
    private fun deleteAllHistory() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Are you sure?")
        builder.setCancelable(true)
        // Nothing reloads the list here; the view updates through the live data observer set in
        // onCreate.
        builder.setPositiveButton("Delete All History"){ _, _ -> historyVersesViewModel.removeAllItemsFromHistory() }
        builder.setNegativeButton("Cancel", null)
        val alert = builder.create()
        alert.show()
    }
}
