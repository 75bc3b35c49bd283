/*
 * Shows a list of banis for the user to pick and read. onCreate sets up the action bar with an up
 * button and loads a Gurmukhi font from assets. It then calls loadCompiledBani, which fills
 * compiledBaniArr from gutka sections 1 and 2 plus two fixed entries, and binds that list to the
 * ListView through IGReadListViewAdapter. Tapping a row goes to displayShabad, which logs the
 * tapped bani name to Firebase Analytics and opens IGShabadDisplayActivity with that row's ids as
 * intent extras.
 */
package com.velneto.igurbani.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.velneto.igurbani.R
import com.velneto.igurbani.adapters.IGReadListViewAdapter
import com.velneto.igurbani.gutkaViewer.GutkaViewModel
import com.velneto.igurbani.gutkaViewer.gutkaRepository.GutkaRepository
import com.velneto.igurbani.gutkaViewer.gutkaRepository.GutkaRepositoryLocalStorage
import com.velneto.igurbani.models.CompiledBani
import com.velneto.igurbani.utilities.AnalyticsManager
import com.google.firebase.analytics.FirebaseAnalytics

class IGReadActivity : AppCompatActivity() {

    private var actionBar: ActionBar? = null
    private var listView: ListView? = null
    /**
     * Rows shown by the list. A list position indexes straight into this list, because the adapter
     * is built from it.
     */
    private var compiledBaniArr = ArrayList<CompiledBani>()
    private var gurmukhiTypeFace: Typeface? = null
    private var adapter: IGReadListViewAdapter? = null
    /**
     * Reused holder for the two fixed entries. Each entry gets a fresh CompiledBani, so the two
     * list items stay separate objects.
     */
    private lateinit var compiledBani: CompiledBani

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read)

        // Set up action bar
        this.actionBar = getSupportActionBar()
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setTitle("Read Bani")
        actionBar!!.setDisplayOptions(actionBar!!.getDisplayOptions())

        this.listView = this.findViewById<View>(android.R.id.list) as ListView

        // This must run before loadCompiledBani, which passes the font with !! to the adapter and
        // would throw if it were still null.
        this.gurmukhiTypeFace = Typeface.createFromAsset(assets, "fonts/GURAKH_H.otf")

        // Load Compiled Bani
        this.loadCompiledBani()

        // Handle list view event handlers
        this.listView!!.setOnItemClickListener { parent, clickedView, position, rowId ->
            this@IGReadActivity.displayShabad(position)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.read_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves like the back button and returns to the previous screen.
                super@IGReadActivity.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // Load Compiled Bani to ListView
    private fun loadCompiledBani() {
        // Starts from an empty list so a repeated call does not duplicate rows. The callbacks
        // below append to this field, not to a local copy.
        compiledBaniArr = ArrayList()

        // Load baanis of gutka section 1
        val gutkaRepo: GutkaRepository = GutkaRepositoryLocalStorage()
        val gutkaViewModel = GutkaViewModel(gutkaRepo)
        // Each section's entries become CompiledBani rows in the order the callback delivers them.
        // A null name or uid becomes an empty string.
        gutkaViewModel.getGutkaSections(1) { sections ->
            for (obj in sections) {
                var tempBani = CompiledBani()
                tempBani.baniId = obj.baniId
                tempBani.baniName = obj.baniName ?: ""
                tempBani.baniNameGurmukhi = obj.baniNameGurmukhi ?: ""
                tempBani.verseUid = obj.baniUid ?: ""
                this@IGReadActivity.compiledBaniArr.add(tempBani)
            }
        }

        // Load baanis of gutka section 2
        gutkaViewModel.getGutkaSections(2) { sections ->
            for (obj in sections) {
                var tempBani = CompiledBani()
                tempBani.baniId = obj.baniId
                tempBani.baniName = obj.baniName ?: ""
                tempBani.baniNameGurmukhi = obj.baniNameGurmukhi ?: ""
                tempBani.verseUid = obj.baniUid ?: ""
                this@IGReadActivity.compiledBaniArr.add(tempBani)
            }
        }

        // Add Sukhmani Sahib
        this.compiledBani = CompiledBani()
        // Sukhmani Sahib and Asa Di Vaar are added by hand with a fixed id and uid, after whatever
        // section rows have been appended so far.
        this.compiledBani.baniId = 13
        this.compiledBani.baniName = "Sukhmani Sahib"
        this.compiledBani.baniNameGurmukhi = "suKmnI swihb"
        this.compiledBani.verseUid = "fofk"
        compiledBaniArr.add(this.compiledBani)

        // Add Asa Di vaari
        this.compiledBani = CompiledBani()
        this.compiledBani.baniId = 14
        this.compiledBani.baniName = "Asa Di Vaar"
        this.compiledBani.baniNameGurmukhi = "Awsw dI vwr"
        this.compiledBani.verseUid = "i98w"
        compiledBaniArr.add(this.compiledBani)

        listView!!.setAdapter(null)

        // The adapter receives the font loaded in onCreate so it can display the Gurmukhi names.
        adapter =
                IGReadListViewAdapter(this@IGReadActivity, this.compiledBaniArr, gurmukhiTypeFace!!)
        listView!!.setAdapter(adapter)
    }

    private fun displayShabad(position: Int) {
        FirebaseAnalytics.getInstance(this@IGReadActivity).also { firebaseAnalytics ->
            AnalyticsManager(firebaseAnalytics).eventBaniTapped(compiledBaniArr.get(position).baniName)
        }

        val intent = Intent()
        intent.setClass(this@IGReadActivity, IGShabadDisplayActivity::class.java)
        // Every extra is read from the row at the tapped position. For example, tapping the Asa Di
        // Vaar row passes baniId 14 and baniName "Asa Di Vaar".
        intent.putExtra("shabadId", compiledBaniArr.get(position).shabadId)
        intent.putExtra("verseId", compiledBaniArr.get(position).sid)

        intent.putExtra("fromReadVC", true)

        intent.putExtra("baniId", compiledBaniArr.get(position).baniId)
        intent.putExtra("baniName", compiledBaniArr.get(position).baniName)

        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        startActivity(intent)
    }

    companion object {
        private const val screenName = "Read Bani"
    }
}
