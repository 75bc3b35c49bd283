/*
 * Shows search results as a list of verses and opens the tapped verse's shabad in a display
 * activity. populateList takes search results only after onCreateView has run, because that is
 * where listItems is created. It wraps each result in a ShabadVerse and replaces the list adapter.
 * The scroll position is saved as the first visible item and its pixel offset, and on restore it
 * goes into index and top. The next populateList call then applies it. A tap records the verse in
 * history when shabad metadata is available, then starts the display activity with the verse and
 * shabad ids.
 */
package com.velneto.igurbani.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ListView

import androidx.fragment.app.ListFragment

import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.R
import com.velneto.igurbani.activities.IGSearchActivity
import com.velneto.igurbani.activities.IGShabadDisplayActivity
import com.velneto.igurbani.adapters.IGSearchListViewAdapter
import com.velneto.igurbani.models.SearchVerse
import com.velneto.igurbani.services.shabad.ShabadRepositorySQLite
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.shabadViewer.ShabadViewModel
import com.velneto.igurbani.supportingModels.implementations.Translation
import com.velneto.igurbani.supportingModels.implementations.TranslationDtl
import com.velneto.igurbani.supportingModels.implementations.TranslationEnglish
import com.velneto.igurbani.supportingModels.implementations.TranslationPunjabi
import com.velneto.igurbani.supportingModels.implementations.Transliteration
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class IGSearchItemFragment : ListFragment() {

    @Inject
    lateinit var databaseManager: DatabaseManager

    private var listFragView: View? = null
    private lateinit var listItems: ArrayList<ShabadVerse>
    private var gurmukhiTypeFace: Typeface? = null

    /**
     * First visible position waiting to be restored; -1 means nothing is pending.
     */
    private var index = -1
    /**
     * Pixel offset of that item from the list's top, as passed to setSelectionFromTop.
     */
    private var top = -1

    @Inject
    lateinit var historyVersesViewModel: HistoryVersesViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity?.applicationContext as GlobalVariables).appComponent.inject(this)

        listFragView = View.inflate(context, R.layout.fragment_searchitem_list, null)
        val listView: ListView = listFragView!!.findViewById(android.R.id.list)

        listItems = ArrayList()

        gurmukhiTypeFace = Typeface.createFromAsset(activity?.assets, "fonts/GURAKH_H.otf")
        // The list starts empty so the ListFragment has an adapter before any results arrive.
        listAdapter = IGSearchListViewAdapter(activity, listItems, gurmukhiTypeFace!!)
        // Any touch on the list hides both the system keyboard and the host activity's Gurmukhi
        // keyboard; the casts expect the host to be IGSearchActivity.
        listView.setOnTouchListener { v, _ ->
            hideKeyboard(v)
            (activity as IGSearchActivity).hideGurmukhiKeyboard()
            (activity as IGSearchActivity).isKeyboardHidden = true
            // Returning false leaves the touch unconsumed, so scrolling and item clicks still
            // work.
            false
        }

        return listFragView
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        savedInstanceState?.let {
            index = it.getInt("index", -1)
            // If the bundle has no index it falls back to -1, so no restore is attempted even
            // though top falls back to 0.
            top = it.getInt("top", 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A fragment kept on the back stack has no view, and so no position to save.
        if (view == null) return

        val index = listView.firstVisiblePosition
        val v = listView.getChildAt(0)
        // Example: a first child at top -20 with padding 8 saves a top of -12; an empty list saves
        // 0.
        val top = if (v == null) 0 else v.top + listView.paddingTop

        outState.putInt("index", index)
        outState.putInt("top", top)
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        super.onListItemClick(l, v, position, id)

        //display the shabad with proper verse
        displayShabad(position)

    }

    fun hideKeyboard(view: View) {
        view.clearFocus()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    fun showKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles the keyboard, so if it is already showing the call hides it.
        imm.toggleSoftInput(0,InputMethodManager.SHOW_IMPLICIT)
    }

    fun populateList(list: ArrayList<SearchVerse>){
        listItems.clear()
        for (verse in list){
            // Only the ids, gurmukhi, transliteration and English translation come from the search
            // result; the subsection and Punjabi translations are filled with zeros or empty
            // strings.
            val subSection = ShabadSubsection(0, 0, "", "")
            val trans = Transliteration(verse.transliteration)
            val englishTrans = TranslationDtl(verse.translationEnglish, "", "")
            val emptyTranslation = TranslationDtl("", "", "")
            val transEng = TranslationEnglish(englishTrans, emptyTranslation)
            val transPun = TranslationPunjabi(emptyTranslation, emptyTranslation, emptyTranslation, emptyTranslation)
            val translation = Translation(transEng, transPun)

            val verseItem = ShabadVerse(
                verse.verseId,
                verse.verseUid,
                verse.shabadId,
                verse.shabadUid,
                0,
                subSection,
                verse.gurmukhi,
                trans,
                translation
            )

            listItems.add(verseItem)
        }

        // A fresh adapter on every call; the saved position is applied to the first list only.
        listAdapter = IGSearchListViewAdapter(activity, listItems, gurmukhiTypeFace!!)
        if (index != -1){
            // Example: with index 12 and top -12, item 12 is placed twelve pixels above the list's
            // top edge.
            listView.setSelectionFromTop(index, top)
            index = -1
        }
    }

    private fun displayShabad(index: Int){
        val verse = listItems[index]
        // Each tap builds a new SQLite-backed view model.
        val shabadVM = ShabadViewModel(ShabadRepositorySQLite())

        var metadata: ShabadMetadata? = null
        verse.shabadUid?.let {
            // metadata is read right after this call, so it is non-null only if the callback ran
            // before getShabadMetadata returned.
            shabadVM.getShabadMetadata(it) { shabadMetadata ->
                metadata = shabadMetadata
            }
        }

        metadata?.let {
            //add item to history
            GlobalScope.launch(context = Dispatchers.Default) {
                historyVersesViewModel.addItemToHistory(verse, it)
            }
        }


        val intent = Intent()
        intent.setClass(requireActivity(), IGShabadDisplayActivity::class.java)
        intent.putExtra("shabadId", verse.shabadId)
        intent.putExtra("shabadUid", verse.shabadUid)
        intent.putExtra("verseId", verse.id)
        intent.putExtra("verseUid", verse.uid)
        // The shabad id goes out under both the "shabadId" and "sid" keys.
        intent.putExtra("sid", verse.shabadId)
        startActivity(intent)
    }

}
