/*
 * Shows the user's favorite verses in a list that is rebuilt whenever the view model's favorites
 * LiveData emits. Tapping a row opens the shabad display screen for that entry. Long-press, or the
 * edit menu item, starts a multi-select contextual action bar. Each checked row is tracked twice:
 * in checkedCount for the bar's title and in the adapter's selection, which the delete action
 * reads. Deletion goes through a confirmation dialog that removes positions via the view model and
 * then reloads the list.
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
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.R
import com.velneto.igurbani.adapters.IGFavoritesListViewAdapter
import com.velneto.igurbani.utilities.Utils
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class IGFavoritesActivity : AppCompatActivity(), LifecycleObserver {
    private var actionBar: ActionBar? = null

    @Inject
    lateinit var favoritesVersesViewModel: FavoritesVersesViewModel

    private var listView: ListView? = null
    private var gurmukhiTypeFace: Typeface? = null
    /**
     * Rows checked in the current action mode; reset to 0 when the mode is created and when delete
     * is chosen.
     */
    var checkedCount = 0
    private var adapter: IGFavoritesListViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as GlobalVariables).appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.title = "Favorites"
        actionBar!!.displayOptions = actionBar!!.displayOptions
        actionBar!!.elevation = 0.0f
        listView = findViewById(android.R.id.list)
        gurmukhiTypeFace = Typeface.createFromAsset(assets, "fonts/GURAKH_H.otf")
        // LiveData also delivers its current value once the activity is started, so this observer
        // fills the list on first display as well as on later changes.
        lifecycleScope.launch {
            favoritesVersesViewModel.favoritesVersesLiveData
                    .observe(this@IGFavoritesActivity) { loadFavorites() }
        }
        listView!!.onItemClickListener =
                AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                    displayShabad(
                            position
                    )
                }
        // In modal multi-choice mode, a long-press or a programmatic setItemChecked starts the
        // contextual action bar handled by the listener below.
        listView!!.choiceMode = ListView.CHOICE_MODE_MULTIPLE_MODAL
        listView!!.setMultiChoiceModeListener(object : AbsListView.MultiChoiceModeListener {
            override fun onItemCheckedStateChanged(
                    mode: ActionMode,
                    position: Int,
                    id: Long,
                    checked: Boolean
            ) {
                if (checked) {
                    // checkedCount counts checked rows for the title. For example, checking 3
                    // rows and unchecking 1 gives "2 selected".
                    ++checkedCount
                    // The adapter's selection, not checkedCount, is what the delete action later
                    // reads, so both must change together.
                    adapter!!.setNewSelection(position, checked)
                } else {
                    --checkedCount
                    adapter!!.removeSelection(position)
                }
                mode.title = "$checkedCount selected"
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.item_delete -> {
                        checkedCount = 0
                        // The checked positions are read before mode.finish(), which triggers
                        // onDestroyActionMode and clears the adapter's selection.
                        deleteSelectedItems(adapter!!.getCurrentCheckedPosition())
                        // Action picked, so close the CAB
                        mode.finish()
                        return true
                    }
                }
                return false
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                checkedCount = 0
                // Inflate the menu for the CAB
                val inflater = mode.menuInflater
                inflater.inflate(R.menu.favorites_context_menu, menu)
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                adapter!!.clearSelection()
            }

            // Returning false tells the framework the menu did not need updating.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }
        })
        // Only below API 35 is the status bar view resized. post waits until layout has measured
        // it, then halves its height, e.g. 96 px becomes 48 px.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val statusBarColorView = findViewById<View>(R.id.status_bar_color_container)
            statusBarColorView.post {
                val params = statusBarColorView.layoutParams
                params.height = statusBarColorView.height / 2
                statusBarColorView.layoutParams = params
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.favorites_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }

            R.id.edit_favorites -> {
                // With no data or a null list, the edit item does nothing but still reports the
                // item as handled.
                if (favoritesVersesViewModel.favoritesVersesLiveData.value != null && favoritesVersesViewModel.favoritesVersesLiveData.value!!.favorites != null) {
                    val length =
                            favoritesVersesViewModel.favoritesVersesLiveData.value?.favorites?.size!!
                    if (length > 0) {
                        // Checking row 0 programmatically opens the action bar, so the user can
                        // select rows without a long-press.
                        listView!!.setItemChecked(0, true)
                    }
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun loadFavorites() {
        // The old adapter is detached first, so a null favorites list leaves the list empty rather
        // than showing stale rows.
        listView!!.adapter = null
        favoritesVersesViewModel.favoritesVersesLiveData.value?.favorites?.let {
            adapter = IGFavoritesListViewAdapter(
                        this@IGFavoritesActivity, it,
                    gurmukhiTypeFace!!
            )
            listView!!.adapter = adapter
        }
    }

    private fun displayShabad(index: Int) {
        // A null LiveData value or null favorites list yields null, and then no activity is
        // started.
        val item = favoritesVersesViewModel.favoritesVersesLiveData.value?.favorites?.get(index)
        item?.let {
            val intent = Intent()
            intent.setClass(this, IGShabadDisplayActivity::class.java)
            intent.putExtra("shabadId", it.shabadId)
            intent.putExtra("shabadUid", it.shabadUid)
            intent.putExtra("verseId", it.verseId)
            intent.putExtra("verseUid", it.verseUid)
            // The shabad id is sent under both "shabadId" and "sid".
            intent.putExtra("sid", it.shabadId)
            // REORDER_TO_FRONT brings an existing display activity in this task to the front
            // instead of stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
    }

    private fun deleteSelectedItems(positions: Set<Int>) {
        // Remove from the highest position down so earlier removals don't shift later ones
        val sortedPositions = positions.sortedByDescending{it}
        // The count comes from the set. For example, {2, 5, 7} gives 3 and the message "3 items
        // removed successfully."; removal then runs in the order 7, 5, 2.
        val touchedFavsNumber = positions.size

        // The message is built before confirmation but only shown if the user presses Delete.
        val message = if (touchedFavsNumber > 1)
            "$touchedFavsNumber items removed successfully."
        else if (touchedFavsNumber == 1)
            "$touchedFavsNumber item removed successfully."
         else
            "No items removed from favorites."


        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setTitle("Are you sure?")
        alertBuilder.setCancelable(true)
        // Items are removed only here. Cancel has a null listener, so it just dismisses the
        // dialog, and a cancelled dialog removes nothing.
        alertBuilder.setPositiveButton("Delete") { dialog, whichButton ->
            sortedPositions.forEach {
                favoritesVersesViewModel.removeItemFromFavorites(it)
            }
            Utils.showToast(applicationContext,message)
            dialog.cancel()
            // The adapter is rebuilt from the view model's current favorites after the removals.
            loadFavorites()
        }

        alertBuilder.setNegativeButton(
                "Cancel", null
        )

        alertBuilder.create().show()
    }
}
