/*
 * Runs a verse search screen: the user types a query with one of two on-screen Gurmukhi keyboard
 * layouts or the device keyboard, picks a search mode and source, writer and section filters from
 * spinners, and sees the matching verses in an embedded fragment. onCreate builds the keyboards,
 * the spinners and the view model observers. onCreateOptionsMenu then wires the action bar
 * SearchView, whose text changes and submits go through performSearch into
 * SearchVersesViewModel.fetch, and whose results come back through the searchVerses LiveData to
 * the count label and the fragment. The four filter positions live in Int fields that are read at
 * each search. The search mode and keyboard layout persist in SharedPreferences, and the query
 * text and keyboard-hidden flag are kept across rotation in the saved instance state.
 */
package com.velneto.igurbani.activities

import android.app.SearchManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.R
import com.velneto.igurbani.factories.ViewModelFactory
import com.velneto.igurbani.fragments.IGSearchItemFragment
import com.velneto.igurbani.iGGurmukhiKeyboard.IGGurmukhiKeyboard
import com.velneto.igurbani.iGGurmukhiKeyboardQwerty.IGGurmukhiKeyboardQwerty
import com.velneto.igurbani.utilities.AnalyticsManager
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.viewmodels.SearchVersesViewModel
import com.velneto.igurbani.viewmodels.SectionsViewModel
import com.velneto.igurbani.viewmodels.WritersViewModel
import com.google.firebase.analytics.FirebaseAnalytics

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Search Verses Activity
 */
class IGSearchActivity : AppCompatActivity(), LifecycleObserver {

      /**
       * Filled by the injection at the start of onCreate. It must be set before
       * searchVersesViewModel or the writer and section view models are first touched, because all
       * of them are built from it.
       */
      @Inject
      lateinit var databaseManager: DatabaseManager

      /**
       * Search View
       */
      var isKeyboardHidden = false
      /**
       * Size of the latest result list, set by the searchVerses observer and read by
       * searchComplete when it formats the count label.
       */
      private var numOfSearchResults: Int = 0
      /**
       * The SearchView taken from the menu's action view. It stays null until onCreateOptionsMenu
       * runs, so the ?. calls made on it before then, such as those from onCreate, do nothing.
       */
      private var searchBarTop: SearchView? = null
      /**
       * Query text saved across rotation. It is applied in onCreateOptionsMenu after the search
       * bar has been cleared. The empty default means nothing is restored on a first launch.
       */
      private var searchBarTopStringFromRotation: CharSequence? = ""

      /**
       * Status label that shows the searching text while a fetch runs and the result count once
       * the observer fires.
       */
      private var searchResultsCount: TextView? = null
      /**
       * Inner text field of the SearchView, found by id in onCreateOptionsMenu. Its typeface
       * switches between the Gurmukhi font and Typeface.DEFAULT depending on the search mode.
       */
      private var gurbaniSearchField: TextView? = null

      /**
       * Both keyboard views are added to the same RelativeLayout and aligned to its bottom. The
       * preference "showGurmukhiKeyboard" decides which of them is visible, and
       * hideGurmukhiKeyboard hides both.
       */
      private lateinit var gurmukhiKeyboard: IGGurmukhiKeyboard
      private lateinit var gurmukhiKeyboardQwerty: IGGurmukhiKeyboardQwerty
      /**
       * Loaded once from the app assets in onCreate and reused every time the Gurmukhi mode is
       * applied.
       */
      private var gurmukhiTypeFace: Typeface? = null

      /**
       * Selected filter positions of the spinners
       */
      private var searchByFilterPredicate: Int = 0
      /**
       * Like searchByFilterPredicate, these hold spinner positions that are passed unchanged to
       * fetch and to the analytics event. Position 0 leaves the spinner background transparent,
       * and any later position is highlighted.
       */
      private var sourceFilterPredicate: Int = 0
      private var writerFilterPredicate: Int = 0
      private var sectionFilterPredicate: Int = 0

      /**
       * Search mode spinner, whose position drives setSearchBarFont and the minimum query length
       * in performSearch.
       */
      private var searchBySpinner: Spinner? = null
      private var sourceSpinner: Spinner? = null

      /**
       * Found only when their view models first emit data, so they stay null until then.
       */
      private var writerSpinner: Spinner? = null
      private var sectionSpinner: Spinner? = null

      /**
       * The two fixed adapters come from string array resources. The writer and section adapters
       * are rebuilt from the view model string lists on each emission.
       */
      private var searchBySpinnerAdapter: ArrayAdapter<CharSequence>? = null
      private var sourceSpinnerAdapter: ArrayAdapter<CharSequence>? = null
      private var writerSpinnerAdapter: ArrayAdapter<String>? = null
      private var sectionSpinnerAdapter: ArrayAdapter<String>? = null

      /**
       * Fragment
       */
      private lateinit var iGSearchItemFragment: IGSearchItemFragment
      /**
       * Menu item that owns the SearchView. keyboardKeyPressed dereferences it with !!, so key
       * presses rely on the menu having been created.
       */
      private var searchMenuItem: MenuItem? = null
      /**
       * Holds the preferences from PREFS_FILE. editor is reassigned before each write and applied
       * straight away.
       */
      private var settings: SharedPreferences? = null
      private var editor: SharedPreferences.Editor? = null
      /**
       * Assigned inside the coroutine started in onCreate. They are lateinit, so reading either
       * before that coroutine runs throws.
       */
      lateinit var writerViewModel: WritersViewModel
      lateinit var sectionsViewModel: SectionsViewModel
      /**
       * Lazy, so the provider only runs on first use, after injection. It is scoped to this
       * activity, so the same instance is returned after a configuration change.
       */
      private val searchVersesViewModel: SearchVersesViewModel by lazy {
            ViewModelProvider(
                  this,
                  ViewModelFactory(databaseManager)
            ).get(SearchVersesViewModel::class.java)
      }

      /**
       * Injection comes before super.onCreate. The keyboards are created before
       * setSearchBarGurmukhiFont, which sets their visibility and would throw on an uninitialised
       * lateinit. The spinners, listeners and observers are set up after the layout exists.
       */
      override fun onCreate(savedInstanceState: Bundle?) {
            (applicationContext as GlobalVariables).appComponent.inject(this)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_gurbani_search)

            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // XOR flips the DISPLAY_SHOW_TITLE bit. If the current options include the title flag,
            // it is removed and the title is hidden. If they lack it, it would be added instead.
            supportActionBar?.displayOptions =
                  supportActionBar?.displayOptions!! xor ActionBar.DISPLAY_SHOW_TITLE
            supportActionBar?.elevation = 0f

            gurmukhiTypeFace = Typeface.createFromAsset(assets, "fonts/GURAKH_H.otf")
            settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE)

            // searchBarTop is still null here, so setSearchBarGurmukhiFont only chooses which
            // keyboard is visible.
            createGurmukhiKeyboard()
            createGurmukhiQwertyKeyboard()
            setSearchBarGurmukhiFont()

            // A hard cast: this throws if the layout's searchFragment is not an
            // IGSearchItemFragment.
            iGSearchItemFragment = supportFragmentManager
                  .findFragmentById(R.id.searchFragment) as IGSearchItemFragment

            searchResultsCount = findViewById(R.id.search_info)

            searchBySpinner = findViewById(R.id.search_mode_spinner)
            searchBySpinnerAdapter = ArrayAdapter.createFromResource(
                  this,
                  R.array.search_mode_array,
                  R.layout.gurbani_search_filter_spinner
            )

            searchBySpinnerAdapter?.setDropDownViewResource(R.layout.gurbani_search_filter_spinner_dropdown_item)
            searchBySpinner?.adapter = searchBySpinnerAdapter
            // Restores the saved search mode, with 1 when nothing was saved yet. The mode listener
            // set below then reapplies the keyboard for that position and writes it back to the
            // preferences.
            searchBySpinner?.setSelection(
                  settings?.getInt("searchSearchBy", 1) ?: 0
            )

            sourceSpinner = findViewById(R.id.search_source_spinner)
            sourceSpinnerAdapter = ArrayAdapter.createFromResource(
                  this,
                  R.array.search_source_array,
                  R.layout.gurbani_search_filter_spinner
            )

            sourceSpinnerAdapter?.setDropDownViewResource(R.layout.gurbani_search_filter_spinner_dropdown_item)
            sourceSpinner?.adapter = sourceSpinnerAdapter

            // One listener is shared by the source, writer and section spinners. It tells them
            // apart by the parent view id and stores the position in the matching field.
            val filterSelectedListener: AdapterView.OnItemSelectedListener =
                  object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                              parent: AdapterView<*>?,
                              view: View?,
                              position: Int,
                              id: Long
                        ) {
                              when (parent?.id) {
                                    R.id.search_writer_spinner -> writerFilterPredicate = position
                                    R.id.search_section_spinner -> sectionFilterPredicate = position
                                    R.id.search_source_spinner -> sourceFilterPredicate = position
                              }

                              // Highlights the selected view when a filter other than the first
                              // entry is chosen. For example, position 2 gets the orange
                              // background and position 0 gets a transparent one.
                              if (position > 0) {
                                    view?.setBackgroundColor(0xFFFFA500.toInt()) // Orange
                              } else {
                                    view?.setBackgroundColor(Color.TRANSPARENT)
                              }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                  }

            sourceSpinner?.onItemSelectedListener = filterSelectedListener

            searchBySpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                  override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                  ) {

                        // A mode change switches the input keyboard and clears the query through
                        // setSearchBarFont(true), then persists the new position.
                        searchByFilterPredicate = position
                        setSearchBarFont(true)

                        // Write to settings
                        editor = settings?.edit()
                        editor?.putInt("searchSearchBy", searchByFilterPredicate)
                        editor?.apply()
                  }

                  override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            // The view models are created inside the coroutine before any observer is attached.
            // The observers are registered before fetchAll and fetchSubset so that the loaded
            // lists reach the spinners.
            lifecycleScope.launch {
                  async {
                        this@IGSearchActivity.writerViewModel = WritersViewModel(databaseManager)
                        this@IGSearchActivity.sectionsViewModel = SectionsViewModel(databaseManager)
                  }.await()
                  // On each writers emission, the string list is rebuilt and a new adapter
                  // replaces the old one. The shared filter listener is then reattached.
                  this@IGSearchActivity.writerViewModel.writers.observe(
                        this@IGSearchActivity,
                        Observer<ArrayList<*>> {
                              this@IGSearchActivity.writerViewModel.initWritersStringArrayList()

                              this@IGSearchActivity.writerSpinner =
                                    this@IGSearchActivity.findViewById(R.id.search_writer_spinner)

                              this@IGSearchActivity.writerSpinnerAdapter =
                                    ArrayAdapter(
                                          applicationContext, R.layout.gurbani_search_filter_spinner,
                                          this@IGSearchActivity.writerViewModel.writersStringArrayList
                                    )

                              this@IGSearchActivity.writerSpinnerAdapter?.setDropDownViewResource(
                                    R.layout.gurbani_search_filter_spinner_dropdown_item
                              )

                              this@IGSearchActivity.writerSpinner?.adapter =
                                    this@IGSearchActivity.writerSpinnerAdapter
                              this@IGSearchActivity.writerSpinner?.onItemSelectedListener = filterSelectedListener
                        })

                  // Follows the same steps as the writers observer, applied to the section
                  // spinner.
                  sectionsViewModel.sections
                        .observe(this@IGSearchActivity,
                              Observer<ArrayList<*>> {
                                    this@IGSearchActivity.sectionsViewModel.initSectionsStringArrayList()
                                    this@IGSearchActivity.sectionSpinner =
                                          this@IGSearchActivity.findViewById(R.id.search_section_spinner)
                                    this@IGSearchActivity.sectionSpinnerAdapter = ArrayAdapter(
                                          applicationContext, R.layout.gurbani_search_filter_spinner,
                                          this@IGSearchActivity.sectionsViewModel.sectionsStringArrayList
                                    )
                                    this@IGSearchActivity.sectionSpinnerAdapter?.setDropDownViewResource(
                                          R.layout.gurbani_search_filter_spinner_dropdown_item
                                    )
                                    this@IGSearchActivity.sectionSpinner?.adapter =
                                          this@IGSearchActivity.sectionSpinnerAdapter
                                    this@IGSearchActivity.sectionSpinner?.onItemSelectedListener = filterSelectedListener
                              })

                  this@IGSearchActivity.writerViewModel.fetchAll()
                  this@IGSearchActivity.sectionsViewModel.fetchSubset()

                  this@IGSearchActivity.searchVersesViewModel.searchVerses.observe(
                        this@IGSearchActivity,
                        Observer<ArrayList<*>?> {
                              // The observer assumes a non-null list. Its size feeds the count
                              // label, and the current LiveData value is then handed to the
                              // fragment to display.
                              this@IGSearchActivity.numOfSearchResults = it!!.size
                              searchComplete()
                              searchVersesViewModel.searchVerses
                              iGSearchItemFragment.populateList(
                                    searchVersesViewModel.searchVerses.value!!
                              )
                        })
            }

            // Below API level 35, the status bar colour container is halved after layout. post
            // delays the change until the view has a measured height, so a 96px container becomes
            // 48px.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                  val statusBarColorView = findViewById<View>(R.id.status_bar_color_container)
                  statusBarColorView.post {
                        // Halve the height of the status bar color container once it is laid out
                        val layoutParams = statusBarColorView.layoutParams
                        layoutParams.height = statusBarColorView.height / 2
                        statusBarColorView.layoutParams = layoutParams
                  }
            }
      }

      /**
       * Builds the action bar SearchView, sizes it and connects its listeners. It then applies the
       * current search mode and restores any query or hidden-keyboard state saved before rotation.
       */
      override fun onCreateOptionsMenu(menu: Menu): Boolean {
            menuInflater.inflate(R.menu.gurbani_search_activity_menu, menu)

            searchMenuItem = menu.findItem(R.id.searchItem)
            searchBarTop = searchMenuItem?.actionView as SearchView

            gurbaniSearchField = searchBarTop?.findViewById<View>(R.id.search_src_text) as TextView

            // Expands the SearchView straight away instead of showing only its icon.
            searchBarTop?.isIconified = false

            // The search bar gets half the screen width. For example, a 1080px-wide display gives
            // a 540px-wide bar.
            val display = windowManager.defaultDisplay
            val point = Point()
            display.getSize(point)
            val width = point.x
            val widthPercentage = width * 0.5

            val params = android.app.ActionBar.LayoutParams(widthPercentage.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            searchBarTop?.layoutParams = params

            val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
            searchBarTop?.setSearchableInfo(searchManager.getSearchableInfo(componentName))

            val queryTextListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
                  // Submit always searches, skipping the minimum length check. Returning false
                  // lets the SearchView also run its default submit action.
                  override fun onQueryTextSubmit(s: String): Boolean {
                        performSearch(true, s)
                        return false
                  }

                  override fun onQueryTextChange(s: String): Boolean {
                        // Search-as-you-type only happens in modes 0 and 1. Other modes search on
                        // submit or on the on-screen search key.
                        if (searchByFilterPredicate == 0 || searchByFilterPredicate == 1) {
                              performSearch(false, s)
                        }
                        return false
                  }
            }

            searchBarTop?.setOnQueryTextListener(queryTextListener)
            // Losing focus is ignored. Gaining focus reapplies the mode's keyboard without
            // clearing the query.
            searchBarTop?.setOnQueryTextFocusChangeListener(View.OnFocusChangeListener setOnFocusChange@{ v: View?, hasFocus: Boolean ->
                  if (!hasFocus) {
                        return@setOnFocusChange
                  }
                  setSearchBarFont(false)
            })

            // The close button clears the query and reapplies the current mode's keyboard through
            // setSearchBarFont(true).
            val closeSearchBtn = searchBarTop?.findViewById<View>(R.id.search_close_btn) as ImageView

            closeSearchBtn.setOnClickListener {
                  setSearchBarFont(true)
            }

            // Applies the mode and clears the query. This is why the rotation text is restored
            // only after this call, since otherwise it would be wiped.
            setSearchBarFont(true)

            if (searchBarTopStringFromRotation?.isNotEmpty()!!) {
                  searchBarTop?.setQuery(searchBarTopStringFromRotation!!, false)
            }

            // Keeps both keyboards hidden if they were hidden before the rotation.
            if (isKeyboardHidden) {
                  hideGurmukhiKeyboard()
                  hideDefaultKeyboard()
            }

            return super.onCreateOptionsMenu(menu)
      }

      /**
       * Saves the visible query and the keyboard flag. onRestoreInstanceState reads them back and
       * onCreateOptionsMenu applies them.
       */
      override fun onSaveInstanceState(outState: Bundle) {
            outState.putCharSequence("searchBarTopStringFromRotation", searchBarTop?.query)
            outState.putBoolean("isKeyboardHidden", isKeyboardHidden)
            super.onSaveInstanceState(outState)
      }

      /**
       * Only stores the saved values in fields. Applying them to the search bar is left to
       * onCreateOptionsMenu.
       */
      override fun onRestoreInstanceState(savedInstanceState: Bundle) {
            super.onRestoreInstanceState(savedInstanceState)
            searchBarTopStringFromRotation =
                  savedInstanceState.getCharSequence("searchBarTopStringFromRotation")
            isKeyboardHidden =
                  savedInstanceState.getBoolean("isKeyboardHidden")
      }

      /**
       * Sets the Gurmukhi hint and font. It then shows one of the two Gurmukhi layouts according
       * to "showGurmukhiKeyboard", which defaults to true and selects the non-QWERTY layout.
       */
      private fun setSearchBarGurmukhiFont() {
            searchBarTop?.queryHint = "src gurbwxI"
            gurbaniSearchField?.typeface = gurmukhiTypeFace

            val showGurmukhiKeyboard = settings!!.getBoolean("showGurmukhiKeyboard", true)

            if (showGurmukhiKeyboard) {
                  gurmukhiKeyboard.visibility = View.VISIBLE
                  gurmukhiKeyboardQwerty.visibility = View.GONE
            } else {
                  gurmukhiKeyboard.visibility = View.GONE
                  gurmukhiKeyboardQwerty.visibility = View.VISIBLE
            }
      }

      /**
       * Modes 2 and 4 use the device keyboard, with numeric and text input respectively. Every
       * other mode, including unknown positions, uses the Gurmukhi keyboard. When
       * changeKeyboardType is true the query is also emptied.
       */
      private fun setSearchBarFont(changeKeyboardType: Boolean) {
            searchBarTop?.requestFocus()
            when (searchByFilterPredicate) {
                  0 -> {
                        hideDefaultKeyboard()
                        setSearchBarGurmukhiFont()
                  }
                  1 -> {
                        hideDefaultKeyboard()
                        setSearchBarGurmukhiFont()
                  }
                  2 -> {
                        searchBarTop?.inputType = InputType.TYPE_CLASS_NUMBER
                        hideGurmukhiKeyboard()
                        showDefaultKeyboard()
                  }
                  3 -> {
                        hideDefaultKeyboard()
                        setSearchBarGurmukhiFont()
                  }
                  4 -> {
                        searchBarTop?.inputType = InputType.TYPE_CLASS_TEXT
                        hideGurmukhiKeyboard()
                        showDefaultKeyboard()
                  }
                  else -> {
                        hideDefaultKeyboard()
                        setSearchBarGurmukhiFont()
                  }
            }

            if (changeKeyboardType) {
                  searchBarTop?.setQuery("", false)
            }
      }

      /**
       * Creates the Gurmukhi Keyboard
       */
      private fun createGurmukhiKeyboard() {
            // Each call adds a new keyboard view to the layout, so this and
            // createGurmukhiQwertyKeyboard are meant to run once, from onCreate.
            val layout = findViewById<RelativeLayout>(R.id.gurbani_search_layout)
            val params = RelativeLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT
            )

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

            gurmukhiKeyboard = IGGurmukhiKeyboard(this)
            gurmukhiKeyboard.layoutParams = params
            gurmukhiKeyboard.setBackgroundColor(0xFFAAAAAA.toInt())

            layout.addView(gurmukhiKeyboard)

            gurmukhiKeyboard.setKeyboardKeyPressListener(object :
                  IGGurmukhiKeyboard.OnKeyboardKeyPressListener {
                  override fun onKeyPress(keyText: String) {
                        // Every key press is routed to keyboardKeyPressed, which edits the query
                        // text.
                        keyText?.let { keyboardKeyPressed(keyText) }
                  }
            })
      }

      /**
       * Creates the Gurmukhi Qwerty Keyboard
       */
      private fun createGurmukhiQwertyKeyboard() {
            val layout = findViewById<RelativeLayout>(R.id.gurbani_search_layout)
            val params = RelativeLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT
            )

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

            // Built in the same way as the other keyboard and stacked in the same bottom position,
            // so visibility alone decides which one is seen.
            gurmukhiKeyboardQwerty = IGGurmukhiKeyboardQwerty(this)
            gurmukhiKeyboardQwerty.layoutParams = params
            gurmukhiKeyboardQwerty.setBackgroundColor(0xFFAAAAAA.toInt())
            layout.addView(gurmukhiKeyboardQwerty)

            gurmukhiKeyboardQwerty.setKeyboardKeyPressListener(
                  object :
                        IGGurmukhiKeyboardQwerty.OnKeyboardKeyPressListener {
                        override fun onKeyPress(keyText: String) {
                              keyText?.let {
                                    keyboardKeyPressed(it)
                              }
                        }
                  })
      }

      /**
       * Shows the on-screen Gurmukhi Keyboard
       */
      private fun showGurmukhiKeyboard() {
            // Called after the layout preference is toggled. It applies the font and shows
            // whichever layout the new preference value selects.
            gurbaniSearchField?.typeface = gurmukhiTypeFace
            val showGurmukhiKeyboard = settings!!.getBoolean("showGurmukhiKeyboard", true)

            if (showGurmukhiKeyboard) {
                  gurmukhiKeyboard.visibility = View.VISIBLE
                  gurmukhiKeyboardQwerty.visibility = View.GONE
            } else {
                  gurmukhiKeyboard.visibility = View.GONE
                  gurmukhiKeyboardQwerty.visibility = View.VISIBLE
            }
      }


      /**
       * Hides the on-screen Gurmukhi Keyboard
       */
      fun hideGurmukhiKeyboard() {
            // Hides both layouts, since either one may be the visible one.
            gurmukhiKeyboard.visibility = View.GONE
            gurmukhiKeyboardQwerty.visibility = View.GONE
      }

      /**
       * Shows the device keyboard
       */
      private fun showDefaultKeyboard() {
            // Switches the field back to the default font and English hint, then asks the fragment
            // to show the device keyboard.
            gurbaniSearchField?.typeface = Typeface.DEFAULT
            searchBarTop?.queryHint = "Search Gurbani"
            iGSearchItemFragment.showKeyboard()
      }

      /**
       * Hides the device keyboard
       */
      private fun hideDefaultKeyboard() {
            // The fragment hides the device keyboard using its own view. requireView throws if the
            // fragment has no view yet. Clearing focus stops the search field from pulling the
            // keyboard back up.
            iGSearchItemFragment.hideKeyboard(iGSearchItemFragment.requireView())
            searchBarTop?.clearFocus()
      }

      /**
       * Search has completed and finalize search
       */
      private fun searchComplete() {
            // Formats the result count into the searchReturnedCount string resource. This replaces
            // the searching text set in performSearch.
            searchResultsCount!!.text = getString(R.string.searchReturnedCount, numOfSearchResults)
      }

      /**
       * Options Item selected by user
       */
      override fun onOptionsItemSelected(item: MenuItem): Boolean {
            // Favorites and History each log an analytics event, open their activity and return
            // true to mark the item handled. Any other item goes to the default handling.
            return when (item.itemId) {
                  R.id.favoritesItem -> {
                        val analyticsManager = AnalyticsManager(
                              FirebaseAnalytics.getInstance(this)
                        )

                        analyticsManager.eventFavoritesFromSearchScreen()

                        val intent = Intent()
                        intent.setClass(applicationContext, IGFavoritesActivity::class.java)
                        startActivity(intent)
                        true
                  }
                  R.id.historyItem -> {
                        val analyticsManager = AnalyticsManager(
                              FirebaseAnalytics.getInstance(this)
                        )

                        analyticsManager.eventHistoryFromSearchScreen()

                        val intent = Intent()
                        intent.setClass(applicationContext, IGHistoryActivity::class.java)
                        startActivity(intent)
                        true
                  }
                  else -> super.onOptionsItemSelected(item)
            }
      }

      /**
       * Searches Gurbani based on user input. If bypass is set to true, bypass the
       * minimum length check
       */
      private fun performSearch(bypass: Boolean, keyword: String) {
            // An empty keyword is ignored even when bypass is true.
            if (keyword.isEmpty()) {
                  return
            }

            val keywordLength = keyword.length

            // Modes 0 and 1 need at least 3 characters when typing. For example, "ab" does nothing
            // and "abc" starts a search.
            if (!bypass) {
                  when (searchByFilterPredicate) {
                        0 -> {
                              if (keywordLength < 3)
                                    return
                        }
                        1 -> {
                              if (keywordLength < 3) {
                                    return
                              }
                        }
                        else -> {
                              // All other filters need at least 1 character
                              if (keywordLength < 1)
                                    return
                        }
                  }
            }

            // Shows the searching text until the searchVerses observer replaces it with the count.
            searchResultsCount?.text = getString(R.string.searchingString)

            // The filter fields are read at this point, and the fetch runs in a coroutine. Results
            // reach the UI only through the searchVerses observer registered in onCreate.
            GlobalScope.launch {
                  searchVersesViewModel.fetch(
                        keyword,
                        sourceFilterPredicate,
                        sectionFilterPredicate,
                        writerFilterPredicate,
                        searchByFilterPredicate
                  )
            }

            // One analytics event is logged for each search that passes the checks above, with the
            // filter positions sent as strings.
            val analyticsManager = AnalyticsManager(
                  FirebaseAnalytics.getInstance(this)
            )

            analyticsManager.eventSearchExecuted(
                  keyword,
                  searchByFilterPredicate.toString(),
                  sourceFilterPredicate.toString(),
                  writerFilterPredicate.toString(),
                  sectionFilterPredicate.toString()
            )
      }

      /**
       * A keyboard key has been pressed
       */
      private fun keyboardKeyPressed(keyPressed: String) {
            var keyPressedVar = keyPressed
            // Relies on the menu having been created. searchMenuItem!! throws if a key is pressed
            // before onCreateOptionsMenu.
            val searchView = searchMenuItem!!.actionView as SearchView

            val curText = searchBarTop?.query.toString()

            // Backspace drops the last character, so "abc" becomes "ab". An empty query is left
            // unchanged.
            if (keyPressed == kBackSpaceLabel) {
                  if (curText.isNotEmpty()) {
                        val newText = curText.substring(0, curText.length - 1)

                        searchBarTop?.setQuery(newText, false)
                  }
            } else if (keyPressed == kSearchLabel) {
                  // The on-screen search key always searches, skipping the minimum length check in
                  // the same way as submit.
                  performSearch(true, searchBarTop?.query.toString())
            } else if (keyPressed == kKeyboardLabel) {
                  // Flips the stored layout choice between the two Gurmukhi keyboards, then shows
                  // the newly chosen one.
                  editor = settings!!.edit()

                  if (settings!!.getBoolean("showGurmukhiKeyboard", true)) {
                        editor?.putBoolean("showGurmukhiKeyboard", false)
                  } else {
                        editor?.putBoolean("showGurmukhiKeyboard", true)
                  }

                  editor?.apply()

                  showGurmukhiKeyboard()
            } else {
                  // The space label becomes " ". Any other key text has "*" and "_" removed before
                  // it is appended, so "a_" adds "a". Because setQuery does not submit,
                  // onQueryTextChange still fires and may search in modes 0 and 1.
                  keyPressedVar = (if (keyPressedVar == kSpaceLabel) {
                        " "
                  } else {
                        keyPressedVar
                  }).replace("*", "").replace("_", "")

                  searchBarTop?.setQuery(curText + keyPressedVar, false)
            }

            // Drops focus after each key. The focus listener ignores focus loss, so the keyboard
            // mode is not reapplied.
            searchView.clearFocus()
      }

      /**
       * The label constants are compared with the key text sent by both keyboards to pick the
       * backspace, search, layout switch and space actions.
       */
      companion object {
            private const val PREFS_FILE = "iGurbaniPreferences"
            private const val kKeyboardLabel = "▣"
            private const val kSearchLabel = "search"
            private const val kSpaceLabel = "space"
            private const val kBackSpaceLabel = "⇐"
      }
}
