/*
 * Shows either one shabad or one bani in a WebView, lets the reader move to neighbouring shabads
 * or bani subsections, and lets them change how each text column looks. onCreate reads the intent
 * extras and chooses where the text comes from. It then sets up the layout, the touch handling and
 * the option controls, and calls loadBani or loadShabad. loadShabad, and loadBani when it does not
 * load a local HTML file, fill the asset template HTML5/index.html with getShabadInfo and
 * getShabad output. Both loaders then start a 100 ms poll on handler that calls
 * invokeDisplayOptions until the page sets window.pageHasLoaded. Every option control goes through
 * one of three handlers, which save the value in shared preferences and run a jQuery snippet in
 * the page.
 */
package com.velneto.igurbani.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.ToggleButton

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import com.velneto.igurbani.BuildConfig
import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.R
import com.velneto.igurbani.adapters.IGAddFavoritesArrayAdapter
import com.velneto.igurbani.gutkaViewer.GutkaViewModel
import com.velneto.igurbani.gutkaViewer.gutkaRepository.GutkaRepository
import com.velneto.igurbani.gutkaViewer.gutkaRepository.GutkaRepositoryLocalStorage
import com.velneto.igurbani.gutkaViewer.gutkaRepository.GutkaRepositorySQLite
import com.velneto.igurbani.services.shabad.ShabadRepository
import com.velneto.igurbani.services.shabad.ShabadRepositorySQLite
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadSection
import com.velneto.igurbani.services.shabad.models.ShabadSource
import com.velneto.igurbani.services.shabad.models.ShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.services.shabad.models.ShabadWriter
import com.velneto.igurbani.shabadViewer.ShabadViewModel
import com.velneto.igurbani.utilities.AnalyticsManager
import com.velneto.igurbani.utilities.CommonHelper
import com.velneto.igurbani.utilities.CustomStepper
import com.velneto.igurbani.utilities.Utils
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.utilities.DatabaseManager
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.io.InputStream
import java.net.URL

import javax.inject.Inject

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * All state lives in fields. Many controls are lateinit and are set only by initDisplayOptions, so
 * any code path that touches them before that call throws UninitializedPropertyAccessException.
 */
class IGShabadDisplayActivity : AppCompatActivity() {
    /**
     * Every display option and the page poll reach the page through this view, using loadUrl with
     * a javascript: URL or evaluateJavascript.
     */
    internal lateinit var webView: WebView
    private var shabadId: Int? = null
    /**
     * Bottom bar that holds the prev and next buttons and the vishraam and larivaar toggles. It is
     * found in onCreate before initDisplayOptions, which reads the two toggles through it with !!.
     */
    private var shabadNavBar: View? = null
    /**
     * Inflated once in onCreate without being attached to a parent. initDisplayOptions looks up
     * every switch and stepper in it, and each popupWindow shows this same view.
     */
    private lateinit var shabadDisplayOptionsView: View
    private lateinit var prevShabadButton: ImageButton
    private lateinit var nextShabadButton: ImageButton
    /**
     * Target uids for the nav buttons. For shabads they come from shabadMetadata. For a split
     * bani, loadNextShabad and loadPreviousShabad set them from the first verse of the target
     * subsection.
     */
    private var prevShabadUid: String? = null
    private var nextShabadUid: String? = null
    /**
     * getShabad compares each verse uid with this value to mark the active line and to stop
     * counting searchedLineNum.
     */
    private var verseUid: String? = null
    /**
     * Finger position at ACTION_DOWN. ACTION_MOVE compares the current y with downYValue to choose
     * whether the bars are shown or hidden.
     */
    private var downXValue: Float = 0.toFloat()
    private var downYValue: Float = 0.toFloat()
    /**
     * A new popup is built each time the display options menu item is chosen. The close button
     * lives inside the popup, so it can only be pressed after this field is set.
     */
    private lateinit var popupWindow: PopupWindow
    private var shabadUid: String? = null
    /**
     * getShabad sets this once it reaches the verse whose uid equals verseUid. From then on
     * searchedLineNum stops counting. Both page-change methods reset it to false.
     */
    private var searchedLineFound: Boolean = false
    /**
     * Loaded from assets in onCreate. showFavoritesDialog reads it with !!, so it must be loaded
     * before that dialog can open.
     */
    private var gurmukhiTypeFace: Typeface? = null
    private lateinit var closeButton: Button
    private lateinit var resetButton: Button
    private lateinit var dayModeSwitch: Switch
    private lateinit var gurmukhiSwitch: Switch
    /**
     * Each switch and stepper pair controls one CSS class in the page. The switch shows or hides
     * the class and hides its stepper with it. The stepper sets the font size of that class.
     */
    private lateinit var gurmukhiStepper: CustomStepper
    private lateinit var transliterationSwitch: Switch
    private lateinit var transliterationStepper: CustomStepper
    private lateinit var englishSSKSwitch: Switch
    private lateinit var englishSSKStepper: CustomStepper
    private lateinit var englishBMSSwitch: Switch
    private lateinit var englishBMSStepper: CustomStepper
    private lateinit var sggsDarpanSwitch: Switch
    private lateinit var sggsDarpanStepper: CustomStepper
    private lateinit var punjabiBMSSwitch: Switch
    private lateinit var punjabiBMSStepper: CustomStepper
    private lateinit var faridkotTeekaSwitch: Switch
    private lateinit var faridkotTeekaStepper: CustomStepper
    private lateinit var santHariSinghSwitch: Switch
    private lateinit var santHariSinghStepper: CustomStepper
    /**
     * These two toggles are found in shabadNavBar, not in the options popup view.
     */
    private lateinit var gurmukhiVishraamButton: ToggleButton
    private lateinit var gurmukhiLarivaarButton: ToggleButton
    private lateinit var relativeLayout: RelativeLayout
    /**
     * Container above the WebView. Its height is set in several places: the pre-draw listener, the
     * 200 dp setting and the halving below API 35.
     */
    private var statusBarContainer: View? = null

    /**
     * Both injected fields are filled by appComponent.inject at the start of onCreate.
     */
    @Inject lateinit var databaseManager: DatabaseManager
    @Inject lateinit var favoriteVersesViewModel: FavoritesVersesViewModel

    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {

        // Injection runs first, so the injected fields are set before super.onCreate and
        // everything after it.
        val globals = applicationContext as GlobalVariables
        globals.appComponent.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shabad_display)
        relativeLayout = findViewById(R.id.activity_shabad_display)
        statusBarContainer = findViewById(R.id.status_bar_container)

        // Missing keys get the Bundle defaults: getInt returns 0, getString returns null and
        // getBoolean returns false. With no extras at all, the fields keep their initial values,
        // for example baniId null and fromReadVC false.
        val extras = intent.extras
        if (extras != null) {
            this.shabadId = extras.getInt("shabadId")
            this.sid = extras.getInt("sid")
            this.shabadUid = extras.getString("shabadUid")
            this.verseId = extras.getInt("verseId")
            this.verseUid = extras.getString("verseUid")
            this.fromReadVC = extras.getBoolean("fromReadVC")
            this.baniId = extras.getInt("baniId")
            this.baniName = extras.getString("baniName")
        }

        // fromReadVC can only be true when extras were present. In that case getInt has already
        // set baniId, so the !! uses below find a value.
        if(fromReadVC) {
            // Bani ids below 13 are read from GutkaRepositoryLocalStorage as an HTML file URL. All
            // other ids are read from SQLite as single verses.
            if(this.baniId!! < 13) {
                this.gutkaRepository = GutkaRepositoryLocalStorage()
                this.gutkaViewModel = GutkaViewModel(this.gutkaRepository!!)

                // The callback stores the URL in gutkaHtmlUrl. loadBani loads it only if the URL
                // is already set when loadBani runs.
                this.gutkaViewModel!!.getHTMLFileURL(this.baniId!!) { url ->
                    this.gutkaHtmlUrl = url
                }
            }
            else {
                this.gutkaRepository = GutkaRepositorySQLite()
                this.gutkaViewModel = GutkaViewModel(this.gutkaRepository!!)

                // Each result is converted and appended to shabadViewModel, so until the split
                // below the view model holds the whole bani.
                this.gutkaViewModel!!.getGutkaVerses(this.baniId!!) { results ->
                    for (verse in results) {
                        val convertedVerse: ShabadVerse = verse.toShabadVerse()
                        shabadViewModel.append(convertedVerse)
                    }

                    // Only banis with more than splitBaniThreshold verses are split. The full list
                    // goes to shabadVerses and the view model keeps only the first subsection. The
                    // min and max ids are read from the first and last verse, which assumes the
                    // verses arrive ordered by subsection id. Example: 600 verses in subsections 1
                    // to 8 give min 1, max 8, next 2, and only subsection 1 is shown.
                    if (shabadViewModel.shabadVerses.count() > this.splitBaniThreshold) {
                        this.shabadVerses = shabadViewModel.shabadVerses

                        this.minSubsectionId = this.shabadVerses[0].subsection.id
                        this.maxSubsectionId = this.shabadVerses[this.shabadVerses.count() - 1].subsection.id
                        // prevSubsectionId stays null here, so loadBani keeps the previous button
                        // disabled on the first subsection.
                        this.nextSubsectionId = this.minSubsectionId!! + 1
                        val verses: ArrayList<ShabadVerse> = ArrayList()
                        for (shabadVerse in this.shabadVerses) {
                            if (shabadVerse.subsection.id == this.minSubsectionId) {
                                verses.add(shabadVerse)
                            }
                        }

                        // From here on getShabad and the favorites dialog see only the verses of
                        // this subsection.
                        shabadViewModel.shabadVerses = verses
                    }
                }
            }
        }

        webView = findViewById(R.id.webview)
        // JavaScript must be on: every display option and the pageHasLoaded poll run as scripts in
        // the page.
        webView.settings.javaScriptEnabled = true

        // Full window height in pixels, taken from WindowMetrics on API 30 and above and from
        // DisplayMetrics below that. The pre-draw listener captures it and uses it to size the
        // WebView.
        var height: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = this.getSystemService(WindowManager::class.java).currentWindowMetrics.bounds
            height = bounds.height()
        }
        else {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            height = displayMetrics.heightPixels
        }

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false, so the content root only supplies layout params. The view is
        // shown later inside popupWindow.
        this.shabadDisplayOptionsView = inflater.inflate(R.layout.shabad_display_options, findViewById(android.R.id.content), false)

        // Action Bar set up
        actionBar = supportActionBar
        // supportActionBar must be present. This line and every later use go through actionBar!!.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        // xor flips the DISPLAY_SHOW_TITLE bit. The title starts out shown, so this hides it while
        // keeping the other display flags.
        actionBar!!.setDisplayOptions(actionBar!!.getDisplayOptions() xor ActionBar.DISPLAY_SHOW_TITLE)
        val backgroundColor = Color.parseColor("#666666")

        actionBar!!.setBackgroundDrawable(ColorDrawable(backgroundColor))

        // Zero elevation removes the bar's shadow over the content below.
        actionBar!!.elevation = 0f

        // Runs before every draw, not only once. Each pass sets the container to the action bar's
        // height and sizes the WebView to fill the rest of the window. Returning true lets the
        // draw go ahead.
        this.statusBarContainer?.viewTreeObserver?.addOnPreDrawListener {
            // Set the height of your element here
            val actionBarHeight = supportActionBar?.height ?: 0
            // ?: 0 handles a missing action bar. The container then gets zero height.
            statusBarContainer!!.layoutParams.height = actionBarHeight

            // Set your WebView's LayoutParams after the height has changed
            // Height of the status_bar_container
            val statusBarContainerHeight = statusBarContainer!!.height

            // Example: window height 2400 and container height 168 give a WebView 2232 pixels
            // tall.
            val remainingScreenHeight = (height - statusBarContainerHeight)

            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, remainingScreenHeight)

            // If the SDK is 35 or above, add the WebView below the status_bar_container
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // From API 35 the WebView is placed below the container instead of overlapping it.
                // Below that level no rule is added.
                params.addRule(RelativeLayout.BELOW, R.id.status_bar_container)
            }

            webView.layoutParams = params

            // Return true to tell Android to continue with the current pass of the layout pass.
            true
        }


        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Each new page clears scrolled, so invokeDisplayOptions will scroll to the
                // searched verse again. Any touch sets it back to true.
                scrolled = false

            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // A saved bundle exists only when the activity is recreated. The fraction stored
                // by onSaveInstanceState is turned back into a scroll offset.
                if (savedInstanceState != null) {
                    // A missing key gives 1, which is the end of the content.
                    val progression = savedInstanceState.getFloat("currentPosition", 1f)
                    val handler = Handler(Looper.getMainLooper())

                    // Waits 200 ms after onPageFinished before reading contentHeight and
                    // scrolling.
                    handler.postDelayed({
                        val contentHeight = webView.contentHeight
                        // Example: top 0, contentHeight 4000 and progression 0.25 give 0 + 4000 ×
                        // 0.25 = 1000.
                        val newScrollY =
                            (webView.top + (contentHeight - webView.top) * progression).roundToInt()
                        webView.scrollTo(0, newScrollY)
                    }, 200)
                }
            }
        }

        // fingerState tracks the current gesture. A fresh touch toggles the bars, and a drag shows
        // or hides them by direction.
        webView.setOnTouchListener(object : View.OnTouchListener {
            // Four gesture states. Only ACTION_DOWN, ACTION_UP and ACTION_MOVE change them; other
            // actions leave the state as it is.
            private val FINGER_RELEASED = 0
            private val FINGER_TOUCHED = 1
            private val FINGER_DRAGGING = 2
            private val FINGER_UNDEFINED = 3

            private var fingerState = FINGER_RELEASED

            // Returns false so the WebView still handles scrolling and taps itself.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Any touch marks the page as scrolled, so later polls no longer jump to the
                // searched verse.
                scrolled = true
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downXValue = event.x
                        downYValue = event.y

                        // Only a down that follows a release toggles the bars.
                        if (fingerState == FINGER_RELEASED) {
                            fingerState = FINGER_TOUCHED

                            hideNavigation()

                        } else {
                            // Reached when the last gesture ended without an ACTION_UP reaching
                            // this listener, for example after ACTION_CANCEL, which is not handled
                            // here.
                            fingerState = FINGER_UNDEFINED
                        }
                    }
                    // Both of the first two branches set RELEASED, so every up returns the state
                    // to released.
                    MotionEvent.ACTION_UP -> if (fingerState != FINGER_DRAGGING) {
                        fingerState = FINGER_RELEASED
                    } else if (fingerState == FINGER_DRAGGING) {
                        fingerState = FINGER_RELEASED
                    } else {
                        fingerState = FINGER_UNDEFINED
                    }
                    // A move counts only after a down this listener took, or during a drag. Moving
                    // the finger down shows the bars and moving it up hides them. Example: a down
                    // at y 500 followed by a move at y 620 shows them.
                    MotionEvent.ACTION_MOVE -> if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING) {
                        val currentY = event.y
                        fingerState = FINGER_DRAGGING
                        if (downYValue < currentY) {
                            shabadNavBar!!.visibility = View.VISIBLE
                            actionBar!!.show()
                            statusBarContainer!!.visibility = View.VISIBLE
                        }
                        if (downYValue > currentY) {
                            shabadNavBar!!.visibility = View.INVISIBLE
                            actionBar!!.hide()
                            statusBarContainer!!.visibility = View.INVISIBLE
                        }
                        println("Status bar height: " + statusBarContainer!!.height)
                    }
                }
                return false
            }


        })

        // Sets the container to 200 dp, so density 2.75 gives 550 px. Later runs of the pre-draw
        // listener replace this height with the action bar height.
        val layoutParams = statusBarContainer!!.layoutParams

        // Set the height in dp, converting it to pixels
        layoutParams.height = (200 * resources.displayMetrics.density).toInt()
        statusBarContainer!!.layoutParams = layoutParams


        // Bottom View
        shabadNavBar = findViewById(R.id.shabad_display_bottom_bar)
        prevShabadButton = shabadNavBar!!.findViewById(R.id.prevShabadButton)
        nextShabadButton = shabadNavBar!!.findViewById(R.id.nextShabadButton)


        // Gurmukhi font from the app's assets. It is used only by the favorites list adapter.
        this.gurmukhiTypeFace = Typeface.createFromAsset(assets, "fonts/GURAKH_H.otf")
        // Needs shabadNavBar and shabadDisplayOptionsView, so it runs after both are set. It ends
        // in setDefaults, and setting isChecked fires the listeners when a state changes, which
        // runs their scripts on the page that is still empty.
        this.initDisplayOptions()

        this.searchedLineFound = false
        // Reset before the first getShabad call so the count of verses before the searched one
        // starts at 0.
        this.searchedLineNum = 0
        if(fromReadVC) {
            loadBani()
        }
        else {
            this.loadShabad(shabadUid)
        }

        // Below API 35 the container is halved once, after its first layout pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val statusBarContainer = findViewById<View>(R.id.status_bar_container)
            statusBarContainer.post {
                val layoutParams = statusBarContainer.layoutParams
                layoutParams.height = statusBarContainer.height / 2
                statusBarContainer.layoutParams = layoutParams
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.display_shabad_activity_menu, menu)

        // Banis hide the add-to-favorites item. Only shabads reach showFavoritesDialog.
        if(this.fromReadVC) {
            val favoritesItem = menu.findItem(R.id.add_to_favorites_menu_item)
            favoritesItem.isVisible = false
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * True when the screen shows a bani rather than a shabad. Only the intent extras set it.
     */
    var fromReadVC: Boolean = false
    var baniId: Int? = null
    var baniName: String? = null
    /**
     * False until the user touches the page after it starts loading. While false,
     * invokeDisplayOptions and webViewHasLoaded scroll to the searched verse.
     */
    var scrolled: Boolean = false
    /**
     * Verse id from the extras. The scroll target is the element whose id is verseId - 1. Without
     * extras it stays -1.
     */
    private var verseId: Int
    /**
     * Number of verses before the one matching verseUid, counted by getShabad.
     */
    private var searchedLineNum: Int

    private var gutkaViewModel: GutkaViewModel? = null
    private var gutkaRepository: GutkaRepository? = null
    private var gutkaHtmlUrl: URL? = null

    /**
     * Banis with more verses than this are shown one subsection at a time.
     */
    private var splitBaniThreshold = 500
    /**
     * Full verse list of a split bani. It stays empty for shabads and short banis, and the checks
     * against splitBaniThreshold rely on that.
     */
    private var shabadVerses: ArrayList<ShabadVerse>
    /**
     * The four subsection ids are set only for a split bani. Nav buttons are enabled while prev is
     * at least min and next is at most max.
     */
    private var minSubsectionId: Int? = null
    private var maxSubsectionId: Int? = null
    private var prevSubsectionId: Int? = null
    private var nextSubsectionId: Int? = null

    /**
     * Cleaned Gurmukhi of each shown verse, in the same order as shabadViewModel.shabadVerses. The
     * favorites dialog uses the list position as an index into those verses.
     */
    private lateinit var gurbaniLinesArray: ArrayList<String>

    /**
     * Set either by loadBani's placeholder or by the fetch callback. getShabadInfo and the
     * favorites dialog read it, so it must be set before either runs.
     */
    private lateinit var shabadMetadata: ShabadMetadata
    /**
     * Verse quoted in the mistake report. getShabad sets it to the matched verse, or for shabads
     * to a fallback verse.
     */
    private lateinit var shabadVersesObject: ShabadVerse
    private var shabadRepository: ShabadRepository = ShabadRepositorySQLite()
    private var shabadViewModel: ShabadViewModel = ShabadViewModel(shabadRepository)

    private var sid: Int = -1

    private var actionBar: ActionBar? = null

    /**
     * Main-looper handler for the page poll. removeCallbacksAndMessages(null) drops every pending
     * poll, and onDestroy does the same.
     */
    internal var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Kotlin runs this block in declaration order after the property initializers above it. It
     * gives the three non-null fields that have no initializer their starting values.
     */
    init {
        this.verseId = -1
        this.searchedLineNum = -1
        this.shabadVerses = ArrayList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_to_favorites_menu_item -> {
                showFavoritesDialog()
                return true
            }

            R.id.displayOptionsItem -> {
                // Each menu tap builds a new popup around the same options view. The width wraps
                // its content and the height is set just below.
                this.popupWindow = PopupWindow(shabadDisplayOptionsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                this.popupWindow.setOutsideTouchable(true)

                // Half the height of the root layout, so the page stays visible above the popup.
                this.popupWindow.setHeight(this.relativeLayout.height / 2)

                // Anchored at the bottom centre of the root layout with no offset.
                this.popupWindow.showAtLocation(this.relativeLayout, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                return true
            }

            R.id.report_mistake_menu_item -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                // The subject names the bani for banis and the shabad uid for shabads. A null
                // value becomes Unknown.
                val hardcodedEmailSubject = if(this.fromReadVC) {
                    "[iGurbani ISSUE] (Android) - Report Bani Name: ${this.baniName ?: "Unknown"}]"
                }
                else {
                    "[iGurbani ISSUE] (Android) - Report Shabad Uid: ${this.shabadUid ?: "Unknown"}]"
                }

                // For shabads, shabadVersesObject must already be set by getShabad.
                // Transliteration is used first, then Gurmukhi, then an empty string.
                val shabadVerse: String = if(this.fromReadVC) {
                    this.baniName ?: ""
                } else {
                    this.shabadVersesObject.transliteration?.english ?: this.shabadVersesObject.gurmukhi ?: ""
                }

                // The OS name comes from reflection. The first static field of Build.VERSION_CODES
                // whose int value equals SDK_INT gives the name, and no match prints null. The
                // database version line has no value after it.
                val hardCodedBodyContents = if(this.fromReadVC) {
                    """
                    Bani Name: $shabadVerse
                    Device: ${Build.MANUFACTURER} ${Build.MODEL}
                    Android OS Info: 
                        Name: ${Build.VERSION_CODES::class.java.fields.firstOrNull { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }?.name} 
                        Version: ${Build.VERSION.RELEASE} 
                        API Level: ${Build.VERSION.SDK_INT}
                    iGurbani Version: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})
                    iGurbani Database Version: 
                    
                    Please describe the issue below:
                    
                    """.trimIndent()
                } else {
                    """
                    Shabad Uid: ${this.shabadUid ?: "Unknown"}
                    Shabad: $shabadVerse
                    Device: ${Build.MANUFACTURER} ${Build.MODEL}
                    Android OS Info: 
                        Name: ${Build.VERSION_CODES::class.java.fields.firstOrNull { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }?.name} 
                        Version: ${Build.VERSION.RELEASE} 
                        API Level: ${Build.VERSION.SDK_INT}
                    iGurbani Version: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})
                    iGurbani Database Version: 
                    
                    Please describe the issue below:
                    
                    """.trimIndent()
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, hardcodedEmailSubject)
                intent.putExtra(Intent.EXTRA_TEXT, hardCodedBodyContents)
                // This MIME type limits the chooser to apps that handle that message type.
                intent.type = "message/rfc822"
                startActivity(Intent.createChooser(intent, "Choose an email program:"))
            }

            // Up navigation goes back the same way as the system back button. The method then
            // falls through to return true.
            android.R.id.home -> super.onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the scroll fraction that onPageFinished turns back into an offset after
        // recreation.
        outState.putFloat("currentPosition", calculateProgression())
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the page polling, which would otherwise go on after the screen has closed.
        this.handler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns the fraction of the content scrolled past, which onSaveInstanceState stores. With
     * top 0, scrollY 1000 and contentHeight 4000 it returns 0.25; a page with no height yet gives 0.
     */
    private fun calculateProgression(): Float {
        val top = webView.top.toFloat()
        val contentHeight = webView.contentHeight.toFloat()
        if (contentHeight == 0f) return 0f
        return (webView.scrollY - top) / contentHeight
    }

    /**
     * shabadUid is null on the first load from onCreate. When paging through a split bani it is
     * the first verse uid of the new subsection. The method blanks the page, disables both nav
     * buttons, then either loads the local HTML file or renders the current verses, and always
     * finishes by starting the poll.
     */
    private fun loadBani(shabadUid: String? = null) {
        var shabadInfoHtml: String? = null
        var shabadHtml: String? = null
        var pageHtml: String? = null

        // Blanks the old page at once, so it does not stay on screen while the new content is
        // built.
        this.webView.loadData("","text/html; charset=UTF-8", "")
        // Both buttons start disabled. Only the verse-rendering branch below turns them back on,
        // within the subsection bounds.
        this.prevShabadButton.isEnabled = false
        this.nextShabadButton.isEnabled = false

        // At or below the threshold the page is the local HTML file, if one was found. Otherwise
        // the verses (above it, only the current subsection) are rendered through the page template.
        if(this.shabadVerses.count() <= this.splitBaniThreshold && this.gutkaHtmlUrl != null) {
            if(this.gutkaHtmlUrl != null) {
                this.webView.loadUrl(this.gutkaHtmlUrl.toString())
            }

            // For file-based banis the metadata is fetched only when a uid is given. On the first
            // load it is null, so shabadMetadata is not set on this path.
            GlobalScope.launch {
                if (shabadUid != null) {
                    shabadViewModel.fetchShabadWithShabadUid(shabadUid) {
                        shabadMetadata = shabadViewModel.shabadMetadata
                    }
                }
            }
        }
        else {
            // Banis built from verses have no shabad metadata, so a placeholder carrying only the
            // given uid is used. Its prev and next uids feed the nav fields.
            this.shabadMetadata = ShabadMetadata("", 0, shabadUid, "", "",
                ShabadSource(0, "", ""), ShabadSection(0, 0, "", ""),
                ShabadSubsection(0, 0, "", ""), ShabadWriter(0, "", ""))

            this.prevShabadUid = this.shabadMetadata.prevShabadUid
            this.nextShabadUid = this.shabadMetadata.nextShabadUid

            // The null check short-circuits first, so minSubsectionId!! is read only for a split
            // bani, where it was set. Example: ids 1 to 8 with prev 0 leave the button off; after
            // moving to subsection 2, prev is 1 and the button turns on.
            if(this.prevSubsectionId != null && this.prevSubsectionId!! >= this.minSubsectionId!!) {
                this.prevShabadButton.isEnabled = true
            }

            // Example: showing subsection 8 of 8 makes next 9, which is above max, so the next
            // button stays off.
            if(this.nextSubsectionId != null && this.nextSubsectionId!! <= this.maxSubsectionId!!) {
                this.nextShabadButton.isEnabled = true
            }

            // Reads the whole asset in one read, with the buffer sized by available(). Kotlin's
            // String(ByteArray) decodes the bytes as UTF-8.
            val inputStream: InputStream = this.assets.open("HTML5/index.html")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            val html = String(buffer)

            // Fill the page template with the shabad info and verses, then show it
            GlobalScope.async(Dispatchers.Main) {
                shabadInfoHtml = getShabadInfo()
                shabadHtml = getShabad()
                // Each placeholder is replaced by its part, and a null part becomes empty.
                pageHtml = html.replace("[[SHABAD-INFO]]", shabadInfoHtml ?: "").replace("[[SHABAD]]", shabadHtml ?: "")
                // The asset base URL lets relative references in the template resolve inside
                // assets/HTML5.
                webView.loadDataWithBaseURL("file:///android_asset/HTML5/", pageHtml ?: "", "text/html", "UTF-8", null)
            }

            // Logs a view event for the first shown verse together with every option value, but
            // only when there are verses.
            GlobalScope.launch{
                if (this@IGShabadDisplayActivity.shabadViewModel.shabadVerses.count() > 0) {
                    val analyticsManager: AnalyticsManager = AnalyticsManager(FirebaseAnalytics.getInstance(this@IGShabadDisplayActivity))
                    analyticsManager.eventViewShabad(this@IGShabadDisplayActivity.shabadViewModel.shabadVerses[0])
                    analyticsManager.eventShabadDisplayOptions(
                        this@IGShabadDisplayActivity.gurmukhiVishraamButton.isChecked,
                        this@IGShabadDisplayActivity.gurmukhiLarivaarButton.isChecked,
                        this@IGShabadDisplayActivity.dayModeSwitch.isChecked,
                        this@IGShabadDisplayActivity.gurmukhiSwitch.isChecked,
                        this@IGShabadDisplayActivity.gurmukhiStepper.value.toDouble(),
                        this@IGShabadDisplayActivity.transliterationSwitch.isChecked,
                        this@IGShabadDisplayActivity.transliterationStepper.value.toDouble(),
                        this@IGShabadDisplayActivity.englishSSKSwitch.isChecked,
                        this@IGShabadDisplayActivity.englishSSKStepper.value.toDouble(),
                        this@IGShabadDisplayActivity.englishBMSSwitch.isChecked,
                        this@IGShabadDisplayActivity.englishBMSStepper.value.toDouble(),
                        this@IGShabadDisplayActivity.sggsDarpanSwitch.isChecked,
                        this@IGShabadDisplayActivity.sggsDarpanStepper.value.toDouble(),
                        this@IGShabadDisplayActivity.punjabiBMSSwitch.isChecked,
                        this@IGShabadDisplayActivity.punjabiBMSStepper.value.toDouble(),
                        this@IGShabadDisplayActivity.faridkotTeekaSwitch.isChecked,
                        this@IGShabadDisplayActivity.faridkotTeekaStepper.value.toDouble(),
                        this@IGShabadDisplayActivity.santHariSinghSwitch.isChecked,
                        this@IGShabadDisplayActivity.santHariSinghStepper.value.toDouble()
                    )
                }
            }
        }

        // One direct check before the poll starts. If the page already reports loaded, the options
        // are applied now.
        this.invokeDisplayOptions()

        // Polls the page every 100 ms until it reports pageHasLoaded. invokeDisplayOptions then
        // applies all display options and ends the loop. A poll left from an earlier page stops.
        this.handler.removeCallbacksAndMessages(null)
        this.handler.post(object : Runnable {
            override fun run() {
                invokeDisplayOptions()
                handler.postDelayed(this,100)
            }
        })
    }

    /**
     * shabadUid must not be null, because the !! below throws on null. The method fetches the
     * shabad into shabadViewModel, enables the nav buttons from the metadata's neighbour uids,
     * renders the template, restarts the poll and logs analytics.
     */
    private fun loadShabad(shabadUid: String?) {
        var shabadInfoHtml: String? = null
        var shabadHtml: String? = null
        var pageHtml: String? = null

        // Blanks the old page and records the uid the mistake report names.
        this.webView.loadData("","text/html; charset=UTF-8", "")
        this.shabadUid = shabadUid

        // The lines after this read shabadMetadata right away. They rely on the callback having
        // run before fetchShabadWithShabadUid returns.
        this.shabadViewModel.fetchShabadWithShabadUid(shabadUid!!) {
            this.shabadMetadata = this.shabadViewModel.shabadMetadata
        }

        this.prevShabadUid = this.shabadMetadata.prevShabadUid
        this.nextShabadUid = this.shabadMetadata.nextShabadUid

        // A button is on only when its neighbour uid is neither null nor empty. Example: a first
        // shabad with an empty previous uid leaves the previous button off.
        this.prevShabadButton.isEnabled = this.prevShabadUid != null && this.prevShabadUid != ""
        this.nextShabadButton.isEnabled = this.nextShabadUid != null && this.nextShabadUid != ""

        // A missing or unreadable template is only logged, and the page then stays blank.
        try {
            val inputStream: InputStream = this.assets.open("HTML5/index.html")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            val html = String(buffer)

            // Fill the page template with the shabad info and verses, then show it
            GlobalScope.async(Dispatchers.Main) {
                shabadInfoHtml = getShabadInfo()
                shabadHtml = getShabad()
                pageHtml = html.replace("[[SHABAD-INFO]]", shabadInfoHtml ?: "").replace("[[SHABAD]]", shabadHtml ?: "")
                webView.loadDataWithBaseURL("file:///android_asset/HTML5/", pageHtml ?: "", "text/html", "UTF-8", null)
            }
        }
        catch (ex: IOException) {
            println("Could not set contexts of file $ex")
        }

        if (this.fromReadVC && this.shabadVerses.count() > this.splitBaniThreshold) {
            if (this.prevSubsectionId != null && this.prevSubsectionId!! >= this.minSubsectionId!!) {
                this.prevShabadButton.isEnabled = true
            }

            if (this.nextSubsectionId != null && this.nextSubsectionId!! <= this.maxSubsectionId!!) {
                this.nextShabadButton.isEnabled = true
            }
        }

        // Drops any poll left from the page before, then polls every 100 ms until
        // invokeDisplayOptions finds the new page loaded.
        this.handler.removeCallbacksAndMessages(null)
        this.handler.post(object : Runnable {
            override fun run() {
                invokeDisplayOptions()
                handler.postDelayed(this,100)
            }
        })

        // Logs the first verse of the fetched shabad and every current option value.
        GlobalScope.launch{
            val analyticsManager: AnalyticsManager = AnalyticsManager(FirebaseAnalytics.getInstance(this@IGShabadDisplayActivity))
            analyticsManager.eventViewShabad(this@IGShabadDisplayActivity.shabadViewModel.shabadVerses[0])
            analyticsManager.eventShabadDisplayOptions(
                this@IGShabadDisplayActivity.gurmukhiVishraamButton.isChecked,
                this@IGShabadDisplayActivity.gurmukhiLarivaarButton.isChecked,
                this@IGShabadDisplayActivity.dayModeSwitch.isChecked,
                this@IGShabadDisplayActivity.gurmukhiSwitch.isChecked,
                this@IGShabadDisplayActivity.gurmukhiStepper.value.toDouble(),
                this@IGShabadDisplayActivity.transliterationSwitch.isChecked,
                this@IGShabadDisplayActivity.transliterationStepper.value.toDouble(),
                this@IGShabadDisplayActivity.englishSSKSwitch.isChecked,
                this@IGShabadDisplayActivity.englishSSKStepper.value.toDouble(),
                this@IGShabadDisplayActivity.englishBMSSwitch.isChecked,
                this@IGShabadDisplayActivity.englishBMSStepper.value.toDouble(),
                this@IGShabadDisplayActivity.sggsDarpanSwitch.isChecked,
                this@IGShabadDisplayActivity.sggsDarpanStepper.value.toDouble(),
                this@IGShabadDisplayActivity.punjabiBMSSwitch.isChecked,
                this@IGShabadDisplayActivity.punjabiBMSStepper.value.toDouble(),
                this@IGShabadDisplayActivity.faridkotTeekaSwitch.isChecked,
                this@IGShabadDisplayActivity.faridkotTeekaStepper.value.toDouble(),
                this@IGShabadDisplayActivity.santHariSinghSwitch.isChecked,
                this@IGShabadDisplayActivity.santHariSinghStepper.value.toDouble()
            )
        }
    }

    /**
     * For a split bani, this narrows the view model to the verses of nextSubsectionId, moves both
     * ids around the new subsection and reloads through loadBani. Otherwise it loads nextShabadUid
     * as a shabad. Example: showing subsection 3, next is 4; after the call prev is 3 and next is
     * 5.
     */
    private fun loadNextShabad() {
        // Clears the search state, so the new page counts searchedLineNum from 0.
        this.searchedLineFound = false
        this.searchedLineNum = 0

        if (this.fromReadVC && this.shabadVerses.count() > this.splitBaniThreshold) {
            val verses: ArrayList<ShabadVerse> = ArrayList()
            for (shabadVerse in this.shabadVerses) {
                if (shabadVerse.subsection.id == this.nextSubsectionId) {
                    verses.add(shabadVerse)
                }
            }

            this.shabadViewModel.shabadVerses = verses
            // verses[0] needs the target subsection to hold at least one verse. The button bounds
            // keep nextSubsectionId between min and max.
            this.nextShabadUid = verses[0].shabadUid

            //  Update the common subsection ids
            this.prevSubsectionId = verses[0].subsection.id - 1
            this.nextSubsectionId = verses[0].subsection.id + 1

            // The uid is passed to loadBani, which puts it on the placeholder metadata.
            if(this.nextShabadUid != null) {
                this.loadBani(this.nextShabadUid!!)
            }
        }
        else {
            if(this.nextShabadUid != null) {
                this.loadShabad(this.nextShabadUid!!)
            }
        }
    }

    /**
     * Mirror of loadNextShabad, going backwards. Example: showing subsection 3, prev is 2; after
     * the call prev is 1 and next is 3.
     */
    private fun loadPreviousShabad() {
        this.searchedLineFound = false
        this.searchedLineNum = 0

        if (this.fromReadVC && this.shabadVerses.count() > this.splitBaniThreshold) {
            val verses: ArrayList<ShabadVerse> = ArrayList()
            for (shabadVerse in this.shabadVerses) {
                if (shabadVerse.subsection.id == this.prevSubsectionId) {
                    verses.add(shabadVerse)
                }
            }

            this.shabadViewModel.shabadVerses = verses
            this.prevShabadUid = verses[0].shabadUid

            //  Update the common subsection ids
            this.prevSubsectionId = verses[0].subsection.id - 1
            this.nextSubsectionId = verses[0].subsection.id + 1

            if(this.prevShabadUid != null) {
                this.loadBani(this.prevShabadUid)
            }
        }
        else {
            if(this.prevShabadUid != null) {
                this.loadShabad(this.prevShabadUid)
            }
        }

    }

    /**
     * Asks the page for window.pageHasLoaded. evaluateJavascript hands back the value as JSON, so
     * only a value set to true gives the string "true", and an unset value gives "null". On true
     * it reapplies every option, scrolls unless the user has touched the page, and stops the poll.
     */
    private fun invokeDisplayOptions() {
        this.webView.evaluateJavascript("(function() { return window.pageHasLoaded; })();"
        ) { response ->
            if (response == "true") {
                this.invokeSwitchStepperActions()

                if (!this.scrolled) {
                    // Verse element ids are one less than verseId. Example: verseId 12 scrolls to
                    // #11.
                    val strVerseId = (this.verseId - 1).toString()

                    // Runs jQuery from the page. Each \$ stops Kotlin from treating the dollar
                    // sign as a string template.
                    this.webView.loadUrl("javascript:\$(window).scrollTop(\$('#$strVerseId').offset().top);")
                }

                // The page is ready, stop polling it
                this.handler.post(Runnable {
                    this.handler.removeCallbacksAndMessages(null)
                })
            }
        }
    }

    /**
     * Does the same work as the loaded branch of invokeDisplayOptions without asking the page
     * first, and stops the poll directly.
     */
    fun webViewHasLoaded() {
        this.invokeSwitchStepperActions()

        if (!this.scrolled) {
            val strVerseId = (this.verseId - 1).toString()

            this.webView.loadUrl("javascript:\$(window).scrollTop(\$('#$strVerseId').offset().top);")
        }


        this.handler.removeCallbacksAndMessages(null)
    }

    /**
     * Fills HTML5/_shabad_info.html with the source name, the ang or vaar label, the ang, the
     * writer and the section name from shabadMetadata. If the template cannot be read, the result
     * is an empty string and the page gets no info block.
     */
    fun getShabadInfo(): String {
        val inputStream: InputStream
        var html: String
        try {
            inputStream = this.assets.open("HTML5/_shabad_info.html")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()

            html = String(buffer)
        } catch (e: IOException) {
            println("Cannot set Shabad Info HTML Template: $e")
            html = ""
        }

        val shabadSourceName: String
        val angvaarTitle: String
        // The source id picks the display name and the label. Every id outside 2 to 7, including
        // the placeholder's 0, falls to the default branch.
        when (this.shabadMetadata.source.id) {
            2 -> {
                shabadSourceName = "Sri Dasam Granth Sahib Ji"
                angvaarTitle = "Ang"
            }
            3 -> {
                shabadSourceName = "Other Dasam Bani"
                angvaarTitle = "Other Dasam Bani"
            }
            4 -> {
                shabadSourceName = "Sri Sarbloh Granth Sahib Ji"
                angvaarTitle = "Ang"
            }
            5 -> {
                shabadSourceName = "Bhai Gurdas Ji"
                angvaarTitle = "Vaar"
            }
            6 -> {
                shabadSourceName = "Bhai Nand Lal Ji"
                angvaarTitle = "Bani"
            }
            7 -> {
                shabadSourceName = "Rehatnamey"
                angvaarTitle = "Panna"
            }
            else -> {
                shabadSourceName = "Sri Guru Granth Sahib Ji"
                angvaarTitle = "Ang"
            }
        }

        html = html.replace("[[SOURCE]]", shabadSourceName)
        html = html.replace("[[ANGVAARTITLE]]", angvaarTitle)
        // A missing ang becomes empty, and a missing writer or section name becomes Unknown.
        html = html.replace("[[ANGVAAR]]", this.shabadMetadata.ang ?: "")
        html = html.replace("[[WRITER]]", this.shabadMetadata.writer.name ?: "Unknown")
        html = html.replace("[[RAAG]]", this.shabadMetadata.section.name ?: "Unknown")

        return html
    }

    /**
     * Builds one filled copy of HTML5/_shabad.html for each verse in shabadViewModel.shabadVerses
     * and joins them. Along the way it rebuilds gurbaniLinesArray, marks the verse matching
     * verseUid as active, counts searchedLineNum and sets shabadVersesObject.
     */
    fun getShabad(): String {
        // Rebuilt on every call, so the favorites list always matches the verses now shown.
        this.gurbaniLinesArray = ArrayList()

        val inputStream: InputStream
        var html: String
        try {

            inputStream = this.assets.open("HTML5/_shabad.html")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()

            html = String(buffer)
        } catch (e: IOException) {
            println("Cannot set Shabad Info HTML Template: $e")
            html = ""
        }

        var shabadLines = ""
        val verses = this.shabadViewModel.shabadVerses
        for (verseObj in verses) {
            var verseGurmukhi = verseObj.gurmukhi.toString()
            // Words are split on single spaces, so the markers below are checked word by word.
            var verseGurmukhiArray =
                verseGurmukhi.split(" ").toTypedArray()

            // wrap words marked with ; in an orange span and words marked with , in a green span
            for (i in verseGurmukhiArray.indices) {
                // ; is checked before , so a word holding both goes orange and keeps its comma.
                // Example: the word ab; becomes <span class="orange">ab</span>.
                if (verseGurmukhiArray[i].contains(";")) {
                    verseGurmukhiArray[i] = "<span class=\"orange\">" + verseGurmukhiArray[i].replace(";", "") + "</span>"
                } else if (verseGurmukhiArray[i].contains(",")) {
                    verseGurmukhiArray[i] = "<span class=\"green\">" + verseGurmukhiArray[i].replace(",", "") + "</span>"
                }
            }

            // The text kept for favorites is cleaned from the unmarked verse, so it has no spans.
            // The marked words are joined afterwards for the page.
            verseGurmukhi = Utils.cleanGurmukhi(verseGurmukhi)
            verseGurmukhi = CommonHelper.cleanGurmukhi(verseGurmukhi)

            // Keep the cleaned lines for the favorites dialog
            gurbaniLinesArray.add(verseGurmukhi)
            // The span-wrapped words replace the plain text for the page output.
            verseGurmukhi = verseGurmukhiArray.joinToString(" ")
            verseGurmukhi = CommonHelper.cleanGurmukhi(verseGurmukhi)

            var strGurmukhiLarivaar =
                verseGurmukhi.replace(" ", "\u200B")
            strGurmukhiLarivaar =
                strGurmukhiLarivaar.replace("<span\u200Bclass", "<span class")

            // Every placeholder is replaced, and a missing translation part becomes empty.
            var line: String = html.replace("[[SHABAD-VERSE-ID]]", verseObj.id.toString())
            line = line.replace("[[SHABAD-GURMUKHI]]", verseGurmukhi)
            line = line.replace("[[SHABAD-GURMUKHI-LARIVAAR]]", strGurmukhiLarivaar)
            line = line.replace("[[SHABAD-TRANSLITERATION]]", verseObj.transliteration?.english ?: "")
            line = line.replace("[[SHABAD-ENGLISH-SSK]]", verseObj.translation?.english?.santSinghKhalsa?.first ?: "")
            line = line.replace("[[SHABAD-ENGLISH-BMS]]", verseObj.translation?.english?.bhaiManmohanSingh?.first ?: "")
            // For sggsDarpan, placeholder 1 takes the second part, placeholder 2 the first part
            // and placeholder 3 the third part. The other translations use first, second and third
            // in order.
            line = line.replace("[[SHABAD-SGGS-DARPAN-1]]", verseObj.translation?.punjabi?.sggsDarpan?.second ?: "")
            line = line.replace("[[SHABAD-SGGS-DARPAN-2]]", verseObj.translation?.punjabi?.sggsDarpan?.first ?: "")
            line = line.replace("[[SHABAD-SGGS-DARPAN-3]]", verseObj.translation?.punjabi?.sggsDarpan?.third ?: "")
            line = line.replace("[[SHABAD-PUNJABI-BMS]]", verseObj.translation?.punjabi?.bhaiManmohanSingh?.first ?: "")
            line = line.replace("[[SHABAD-FARIDKOT-TEEKA-1]]", verseObj.translation?.punjabi?.faridkotTeeka?.first ?: "")
            line = line.replace("[[SHABAD-FARIDKOT-TEEKA-2]]", verseObj.translation?.punjabi?.faridkotTeeka?.second ?: "")
            line = line.replace("[[SHABAD-FARIDKOT-TEEKA-3]]", verseObj.translation?.punjabi?.faridkotTeeka?.third ?: "")
            line = line.replace("[[SHABAD-SANT-HARI-SINGH-1]]", verseObj.translation?.punjabi?.santHariSingh?.first ?: "")
            line = line.replace("[[SHABAD-SANT-HARI-SINGH-2]]", verseObj.translation?.punjabi?.santHariSingh?.second ?: "")
            line = line.replace("[[SHABAD-SANT-HARI-SINGH-3]]", verseObj.translation?.punjabi?.santHariSingh?.third ?: "")


            // The matched verse gets the active-line class, and the day mode snippet colours that
            // class.
            if (verseObj.uid == this.verseUid) {
                line = line.replace("class=\"shabad-display\"", "class=\"shabad-display active-line\"")

                this.shabadVersesObject = verseObj

                this.searchedLineFound = true
            }

            // Counts only the verses before the match, because the flag is set just above.
            // Example: a match at the fourth verse leaves searchedLineNum at 3.
            if(!this.searchedLineFound) {
                this.searchedLineNum++
            }

            line = CommonHelper.cleanGurmukhi(line)
            shabadLines += line
        }

        // Banis skip this fallback, so for them shabadVersesObject is set only when a verse
        // matched verseUid.
        if(!this.searchedLineFound && !this.fromReadVC) {
            // Default the verse object to the 3rd line of the shabad
            shabadVersesObject = if (this.shabadViewModel.shabadVerses.count() <= 2) this.shabadViewModel.shabadVerses[0] else this.shabadViewModel.shabadVerses[2]
        }

        return shabadLines
    }

  /**
   * Looks up every option control, attaches four shared listeners that choose their action by view
   * id, and ends with setDefaults. shabadDisplayOptionsView and shabadNavBar must already be set.
   */
  private fun initDisplayOptions() {

        this.closeButton = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_close_button)
        this.resetButton = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_reset_button)
        this.dayModeSwitch = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_day_mode_switch)
        this.gurmukhiSwitch = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_gurmukhi_switch)
        this.gurmukhiStepper = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_gurmukhi_stepper)
        this.transliterationSwitch = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_transliteration_switch)
        this.transliterationStepper = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_transliteration_stepper)
        this.englishSSKSwitch =  this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_english_ssk_switch)
        this.englishSSKStepper = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_english_ssk_stepper)
        this.englishBMSSwitch = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_english_bms_switch)
        this.englishBMSStepper = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_english_bms_stepper)
        this.sggsDarpanSwitch = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_sggs_darpan_switch)
        this.sggsDarpanStepper = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_sggs_darpan_stepper)
        this.punjabiBMSSwitch = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_punjabi_bms_switch)
        this.punjabiBMSStepper = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_punjabi_bms_stepper)
        this.faridkotTeekaSwitch = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_faridkot_teeka_switch)
        this.faridkotTeekaStepper = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_faridkot_teeka_stepper)
        this.santHariSinghSwitch = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_sant_hari_singh_switch)
        this.santHariSinghStepper = this.shabadDisplayOptionsView.findViewById(R.id.display_shabad_options_sant_hari_singh_stepper)
        this.gurmukhiVishraamButton = this.shabadNavBar!!.findViewById(R.id.vishraamButton)
        this.gurmukhiLarivaarButton = this.shabadNavBar!!.findViewById(R.id.larivaarButton)

        // Attached only to Switch views, so the cast holds.
        val compoundButtonClickListener = CompoundButton.OnCheckedChangeListener { compoundButton, _ ->
            val sw = compoundButton as Switch
            shabadOptionsSwitchChanged(sw)
        }

        // The clicked button's grandparent is taken as the CustomStepper, so the stepper layout
        // must nest its buttons two levels deep. Decrement stops at 1, and increment has no upper
        // limit. Example: value 1 stays 1 on decrement, and 22 becomes 23 on increment.
        val imageButtonClickListener = View.OnClickListener { view ->
            val stepper = view.parent.parent as CustomStepper
            val stepperValue = stepper.value
            when (view.id) {
                // Values of 1 or less are left unchanged, but the stepper handler still runs and
                // saves and applies the value.
                R.id.custom_stepper_decrement_button -> if (stepperValue > 1) {
                    stepper.value = stepperValue - 1
                }
                R.id.custom_stepper_increment_button -> stepper.value = stepperValue + 1
            }
            shabadOptionsStepperChanged(stepper)
        }

        // Prev and next page through shabads or subsections. Any other button given this listener,
        // such as reset or close, goes to shabadOptionsButtonPressed.
        val shabadNavButtonClickListener = View.OnClickListener { view ->
            when (view.id) {
                R.id.prevShabadButton -> loadPreviousShabad()
                R.id.nextShabadButton -> loadNextShabad()
                else -> shabadOptionsButtonPressed(view as Button)
            }
        }

        // Attached to the vishraam and larivaar toggles. Every check change goes to
        // shabadOptionsButtonPressed.
        val toggleButtonChangedListener = CompoundButton.OnCheckedChangeListener { compoundButton, _ ->
            val button = compoundButton as Button
            shabadOptionsButtonPressed(button)
        }

        this.resetButton.setOnClickListener(shabadNavButtonClickListener)
        this.closeButton.setOnClickListener(shabadNavButtonClickListener)
        this.prevShabadButton.setOnClickListener(shabadNavButtonClickListener)
        this.nextShabadButton.setOnClickListener(shabadNavButtonClickListener)

        this.dayModeSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.gurmukhiSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.gurmukhiStepper.findViewById<View>(R.id.custom_stepper_decrement_button).setOnClickListener(
            imageButtonClickListener
        )
        this.gurmukhiStepper.findViewById<View>(R.id.custom_stepper_increment_button).setOnClickListener(
            imageButtonClickListener
        )
        this.gurmukhiVishraamButton.setOnCheckedChangeListener(toggleButtonChangedListener)
        this.gurmukhiLarivaarButton.setOnCheckedChangeListener(toggleButtonChangedListener)
        this.transliterationSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.transliterationStepper.findViewById<View>(R.id.custom_stepper_decrement_button).setOnClickListener(
            imageButtonClickListener
        )
        this.transliterationStepper.findViewById<View>(R.id.custom_stepper_increment_button).setOnClickListener(
            imageButtonClickListener
        )
        this.englishSSKSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.englishSSKStepper.findViewById<View>(R.id.custom_stepper_decrement_button).setOnClickListener(
            imageButtonClickListener
        )
        this.englishSSKStepper.findViewById<View>(R.id.custom_stepper_increment_button).setOnClickListener(
            imageButtonClickListener
        )
        this.englishBMSSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.englishBMSStepper.findViewById<View>(R.id.custom_stepper_decrement_button).setOnClickListener(
            imageButtonClickListener
        )
        this.englishBMSStepper.findViewById<View>(R.id.custom_stepper_increment_button).setOnClickListener(
            imageButtonClickListener
        )
        this.sggsDarpanSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.sggsDarpanStepper.findViewById<View>(R.id.custom_stepper_decrement_button).setOnClickListener(
            imageButtonClickListener
        )
        this.sggsDarpanStepper.findViewById<View>(R.id.custom_stepper_increment_button).setOnClickListener(
            imageButtonClickListener
        )
        this.punjabiBMSSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.punjabiBMSStepper.findViewById<View>(R.id.custom_stepper_decrement_button).setOnClickListener(
            imageButtonClickListener
        )
        this.punjabiBMSStepper.findViewById<View>(R.id.custom_stepper_increment_button).setOnClickListener(
            imageButtonClickListener
        )
        this.faridkotTeekaSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.faridkotTeekaStepper.findViewById<View>(R.id.custom_stepper_decrement_button).setOnClickListener(
            imageButtonClickListener
        )
        this.faridkotTeekaStepper.findViewById<View>(R.id.custom_stepper_increment_button).setOnClickListener(
            imageButtonClickListener
        )
        this.santHariSinghSwitch.setOnCheckedChangeListener(compoundButtonClickListener)
        this.santHariSinghStepper.findViewById<View>(R.id.custom_stepper_decrement_button).setOnClickListener(
            imageButtonClickListener
        )
        this.santHariSinghStepper.findViewById<View>(R.id.custom_stepper_increment_button).setOnClickListener(
            imageButtonClickListener
        )

        // Listeners are attached before setDefaults, so loading the saved states fires them.
        this.setDefaults()
    }

    /**
     * Reads each option from the preferences file, using defaults for missing keys. Gurmukhi size
     * is 22, the english SSK size is 12 and every other size is 16. Gurmukhi, vishraam and english
     * SSK are on by default, and everything else is off. Setting a stepper value fires no
     * listener, so sizes reach the page only through invokeSwitchStepperActions.
     */
    private fun setDefaults() {
        val prefs = this.getSharedPreferences(PREFS_FILE, MODE_PRIVATE)
        this.dayModeSwitch.isChecked = prefs.getBoolean("dayModeSwitch", false)
        this.gurmukhiSwitch.isChecked = prefs.getBoolean("gurmukhiSwitch", true)
        this.gurmukhiStepper.value = prefs.getInt("gurmukhiStepper", 22)
        this.gurmukhiVishraamButton.isChecked = prefs.getBoolean("gurmukhiVishraamSwitch", true)
        this.gurmukhiLarivaarButton.isChecked = prefs.getBoolean("gurmukhiLarivaarSwitch", false)

        this.transliterationSwitch.isChecked = prefs.getBoolean("transliterationSwitch", false)
        this.transliterationStepper.value = prefs.getInt("transliterationStepper", 16)

        this.englishSSKSwitch.isChecked = prefs.getBoolean("englishSSKSwitch", true)
        this.englishSSKStepper.value = prefs.getInt("englishSSKStepper", 12)

        this.englishBMSSwitch.isChecked = prefs.getBoolean("englishBMSSwitch", false)
        this.englishBMSStepper.value = prefs.getInt("englishBMSStepper", 16)

        this.sggsDarpanSwitch.isChecked = prefs.getBoolean("sggsDarpanSwitch", false)
        this.sggsDarpanStepper.value = prefs.getInt("sggsDarpanStepper", 16)

        this.punjabiBMSSwitch.isChecked = prefs.getBoolean("punjabiBMSSwitch", false)
        this.punjabiBMSStepper.value = prefs.getInt("punjabiBMSStepper", 16)

        this.faridkotTeekaSwitch.isChecked = prefs.getBoolean("faridkotTeekaSwitch", false)
        this.faridkotTeekaStepper.value = prefs.getInt("faridkotTeekaStepper", 16)

        this.santHariSinghSwitch.isChecked = prefs.getBoolean("santHariSinghSwitch", false)
        this.santHariSinghStepper.value = prefs.getInt("santHariSinghStepper", 16)
    }

    /**
     * Reapplies every current option to the page, and each call also writes its value back to
     * preferences. The gurmukhi switch runs before the larivaar toggle, and both set which
     * Gurmukhi form shows, so the larivaar script runs last.
     */
    private fun invokeSwitchStepperActions() {
        this.shabadOptionsSwitchChanged(this.dayModeSwitch)
        this.shabadOptionsSwitchChanged(this.gurmukhiSwitch)
        this.shabadOptionsButtonPressed(this.gurmukhiVishraamButton)
        this.shabadOptionsButtonPressed(this.gurmukhiLarivaarButton)
        this.shabadOptionsSwitchChanged(this.transliterationSwitch)
        this.shabadOptionsSwitchChanged(this.englishSSKSwitch)
        this.shabadOptionsSwitchChanged(this.englishBMSSwitch)
        this.shabadOptionsSwitchChanged(this.sggsDarpanSwitch)
        this.shabadOptionsSwitchChanged(this.punjabiBMSSwitch)
        this.shabadOptionsSwitchChanged(this.faridkotTeekaSwitch)
        this.shabadOptionsSwitchChanged(this.santHariSinghSwitch)

        // Font sizes are applied after visibility, one stepper at a time.
        this.shabadOptionsStepperChanged(this.gurmukhiStepper)
        this.shabadOptionsStepperChanged(this.transliterationStepper)
        this.shabadOptionsStepperChanged(this.englishSSKStepper)
        this.shabadOptionsStepperChanged(this.englishBMSStepper)
        this.shabadOptionsStepperChanged(this.sggsDarpanStepper)
        this.shabadOptionsStepperChanged(this.punjabiBMSStepper)
        this.shabadOptionsStepperChanged(this.faridkotTeekaStepper)
        this.shabadOptionsStepperChanged(this.santHariSinghStepper)


    }

    /**
     * Maps a switch id to a show or hide script for its page class, hides or shows the matching
     * stepper, saves the state under its own key and runs the script. An unknown id only logs and
     * runs an empty script.
     */
    private fun shabadOptionsSwitchChanged(switchView: Switch?) {
        val prefs = this.getSharedPreferences(PREFS_FILE, MODE_PRIVATE).edit()
        val state = switchView!!.isChecked

        val javascriptFunction: String?
        when (switchView.id) {
            // Day mode sets the WebView background and the colours of the text, the active line
            // and the info block.
            R.id.display_shabad_options_day_mode_switch -> {
                if (state) {
                    this.webView.setBackgroundColor(0xFFE6E6E6.toInt())
                    javascriptFunction =
                        "$('.defaultcolor').css({ 'color': '#333333' }); $('.shabad .active-line').css({ 'background-color': '#CCCCCC' }); $('.shabad-info').css({ 'background-color': '#CCCCCC' });"
                } else {
                    this.webView.setBackgroundColor(0xFF272727.toInt())
                    javascriptFunction =
                        "$('.defaultcolor').css({ 'color': '#E6E6E6' }); $('.shabad .active-line').css({ 'background-color': '#333333' }); $('.shabad-info').css({ 'background-color': '#333333' });"
                }
                prefs.putBoolean("dayModeSwitch", state)
            }
            R.id.display_shabad_options_gurmukhi_switch -> {
                if (state) {
                    // With Gurmukhi on, the larivaar toggle picks which of the two Gurmukhi forms
                    // shows. With Gurmukhi off, both forms hide and the larivaar toggle is hidden
                    // too.
                    if (this.gurmukhiLarivaarButton.isChecked) {
                        // Larivar Style Gurmukhi
                        javascriptFunction =
                            "\$('.shabad-gurmukhi-line').hide(); \$('.shabad-larivaar').show();"
                    } else {
                        this.gurmukhiLarivaarButton.isChecked = false
                        javascriptFunction =
                            "\$('.shabad-gurmukhi-line').show(); \$('.shabad-larivaar').hide();"
                    }
                    // The gurmukhi stepper and the larivaar toggle follow the switch, so neither
                    // can be used while Gurmukhi is hidden.
                    this.gurmukhiStepper.isHidden = false
                    this.gurmukhiLarivaarButton.visibility = View.VISIBLE
                } else {
                    javascriptFunction =
                        "\$('.shabad-gurmukhi-line').hide(); \$('.shabad-larivaar').hide();"
                    this.gurmukhiStepper.isHidden = true
                    this.gurmukhiLarivaarButton.visibility = View.INVISIBLE
                }

                prefs.putBoolean("gurmukhiSwitch", state)
            }
            R.id.display_shabad_options_transliteration_switch -> {
                if (state) {
                    javascriptFunction = "$('.shabad-transliteration').show();"
                    this.transliterationStepper.isHidden = false
                } else {
                    javascriptFunction = "$('.shabad-transliteration').hide();"
                    this.transliterationStepper.isHidden = true
                }

                prefs.putBoolean("transliterationSwitch", state)
            }
            R.id.display_shabad_options_english_ssk_switch -> {
                if (state) {
                    this.englishSSKStepper.isHidden = false
                    javascriptFunction = "$('.shabad-english-ssk').show();"
                } else {
                    this.englishSSKStepper.isHidden = true
                    javascriptFunction = "$('.shabad-english-ssk').hide();"
                }

                prefs.putBoolean("englishSSKSwitch", state)
            }
            R.id.display_shabad_options_english_bms_switch -> {
                if (state) {
                    this.englishBMSStepper.isHidden = false
                    javascriptFunction = "$('.shabad-english-bms').show();"
                } else {
                    this.englishBMSStepper.isHidden = true
                    javascriptFunction = "$('.shabad-english-bms').hide();"
                }

                prefs.putBoolean("englishBMSSwitch", state)
            }
            R.id.display_shabad_options_sggs_darpan_switch -> {
                if (state) {
                    this.sggsDarpanStepper.isHidden = false
                    javascriptFunction = "$('.shabad-sggs-darpan').show();"
                } else {
                    this.sggsDarpanStepper.isHidden = true
                    javascriptFunction = "$('.shabad-sggs-darpan').hide();"
                }

                prefs.putBoolean("sggsDarpanSwitch", state)
            }
            R.id.display_shabad_options_punjabi_bms_switch -> {
                if (state) {
                    this.punjabiBMSStepper.isHidden = false
                    javascriptFunction = "$('.shabad-punjabi-bms').show();"
                } else {
                    this.punjabiBMSStepper.isHidden = true
                    javascriptFunction = "$('.shabad-punjabi-bms').hide();"
                }

                prefs.putBoolean("punjabiBMSSwitch", state)
            }
            R.id.display_shabad_options_faridkot_teeka_switch -> {
                if (state) {
                    this.faridkotTeekaStepper.isHidden = false
                    javascriptFunction = "$('.shabad-faridkot-teeka').show();"
                } else {
                    this.faridkotTeekaStepper.isHidden = true
                    javascriptFunction = "$('.shabad-faridkot-teeka').hide();"
                }

                prefs.putBoolean("faridkotTeekaSwitch", state)
            }
            R.id.display_shabad_options_sant_hari_singh_switch -> {
                if (state) {
                    this.santHariSinghStepper.isHidden = false
                    javascriptFunction = "$('.shabad-sant-hari-singh').show();"
                } else {
                    this.santHariSinghStepper.isHidden = true
                    javascriptFunction = "$('.shabad-sant-hari-singh').hide();"
                }

                prefs.putBoolean("santHariSinghSwitch", state)
            }
            else -> {
                Log.d(TAG, "Not sure of switch")
                javascriptFunction = ""
            }
        }
        // apply writes in the background, so the page update below does not wait for the
        // preferences to be saved.
        prefs.apply()
        // A javascript: URL runs the script inside the current page.
        this.webView.loadUrl("javascript:$javascriptFunction")
    }

    /**
     * Sets the font size of the stepper's page class to its value and saves it. The number is
     * passed to jQuery css, which adds px to plain numbers for font-size, so 22 becomes 22px. An
     * unknown id only logs.
     */
    private fun shabadOptionsStepperChanged(stepper: CustomStepper?) {
        val prefs = this.getSharedPreferences(PREFS_FILE, MODE_PRIVATE).edit()

        val javascriptFunction: String?

        when (stepper!!.id) {

            R.id.display_shabad_options_gurmukhi_stepper -> {
                // The value goes into the script unquoted, so it must stay an integer.
                javascriptFunction = "$('.shabad-gurmukhi').css({ 'font-size': " + stepper.value + " });"
                prefs.putInt("gurmukhiStepper", stepper.value)
            }
            R.id.display_shabad_options_transliteration_stepper -> {
                javascriptFunction = "$('.shabad-transliteration').css({ 'font-size': " + stepper.value + " });"
                prefs.putInt("transliterationStepper", stepper.value)
            }
            R.id.display_shabad_options_english_ssk_stepper -> {
                javascriptFunction = "$('.shabad-english-ssk').css({ 'font-size': " + stepper.value + " });"
                prefs.putInt("englishSSKStepper", stepper.value)
            }
            R.id.display_shabad_options_english_bms_stepper -> {
                javascriptFunction = "$('.shabad-english-bms').css({ 'font-size': " + stepper.value + " });"
                prefs.putInt("englishBMSStepper", stepper.value)
            }
            R.id.display_shabad_options_sggs_darpan_stepper -> {
                javascriptFunction = "$('.shabad-sggs-darpan').css({ 'font-size': " + stepper.value + " });"
                prefs.putInt("sggsDarpanStepper", stepper.value)
            }
            R.id.display_shabad_options_punjabi_bms_stepper -> {
                javascriptFunction = "$('.shabad-punjabi-bms').css({ 'font-size': " + stepper.value + " });"
                prefs.putInt("punjabiBMSStepper", stepper.value)
            }
            R.id.display_shabad_options_faridkot_teeka_stepper -> {
                javascriptFunction = "$('.shabad-faridkot-teeka').css({ 'font-size': " + stepper.value + " });"
                prefs.putInt("faridkotTeekaStepper", stepper.value)
            }
            R.id.display_shabad_options_sant_hari_singh_stepper -> {
                javascriptFunction = "$('.shabad-sant-hari-singh').css({ 'font-size': " + stepper.value + " });"
                prefs.putInt("santHariSinghStepper", stepper.value)
            }
            else -> {
                Log.d(TAG, "Not Sure of stepper")
                javascriptFunction = ""
            }
        }
        prefs.apply()
        this.webView.loadUrl("javascript:$javascriptFunction")
    }

    /**
     * Close dismisses the options popup. Reset restores defaults and reapplies them. Only the two
     * toggle branches save their own preference and run a script.
     */
    private fun shabadOptionsButtonPressed(button: Button) {
        val prefs = this.getSharedPreferences(PREFS_FILE, MODE_PRIVATE).edit()

        val javascriptFunction: String?
        when (button.id) {
            // Safe to use the lateinit popup here: the close button lives in the popup view, which
            // is visible only after the menu item created popupWindow.
            R.id.display_shabad_options_close_button -> this.popupWindow.dismiss()
            // CommonHelper.setDefaults runs on the application context. The screen then reloads
            // its controls from preferences and reapplies all of them to the page.
            R.id.display_shabad_options_reset_button -> {

                // Call Static Function
                CommonHelper.setDefaults(applicationContext)

                // Set Defaults Here
                this.setDefaults()

                // Add Default Styles to Shabad
                this.invokeSwitchStepperActions()
            }
            // When on, the inline colour overrides are removed so the page's own styles for the
            // orange and green spans apply again. When off, those spans inherit the text colour.
            R.id.vishraamButton -> {
                javascriptFunction = if (this.gurmukhiVishraamButton.isChecked) {
                    "$('.shabad-gurmukhi span.orange').removeAttr('style'); $('.shabad-gurmukhi span.green').removeAttr('style');"
                } else {
                    "$('.shabad-gurmukhi span.orange').css({'color':'inherit'}); $('.shabad-gurmukhi span.green').css({'color':'inherit'});"
                }

                prefs.putBoolean("gurmukhiVishraamSwitch", this.gurmukhiVishraamButton.isChecked)
                prefs.apply()
                this.webView.loadUrl("javascript:$javascriptFunction")
            }
            // Turning larivaar off brings back the word-spaced form only while the Gurmukhi switch
            // is on. Otherwise both forms stay hidden.
            R.id.larivaarButton -> {
                javascriptFunction = if (this.gurmukhiLarivaarButton.isChecked) {
                    // Larivar Style Gurmukhi
                    " \$('.shabad-gurmukhi-line').hide(); \$('.shabad-larivaar').show();"
                } else {
                    // Reads the switch state, so the result matches what
                    // shabadOptionsSwitchChanged would show for Gurmukhi.
                    if (this.gurmukhiSwitch.isChecked) {
                        // Shabad Line Style Gurmukhi
                        " \$('.shabad-larivaar').hide(); \$('.shabad-gurmukhi-line').show();"
                    } else {
                        " \$('.shabad-larivaar').hide(); \$('.shabad-gurmukhi-line').hide();"
                    }
                }

                prefs.putBoolean("gurmukhiLarivaarSwitch", this.gurmukhiLarivaarButton.isChecked)
                prefs.apply()
                this.webView.loadUrl("javascript:$javascriptFunction")
            }
            else -> {
                Log.d(TAG, "Not sure of button")
            }
        }
    }

    /**
     * Toggles the bars on each fresh touch. If the action bar is showing, it and the bottom bar
     * are hidden; otherwise both are shown. Unlike the drag handling, this leaves the status bar
     * container as it is.
     */
    private fun hideNavigation() {

        if (this.actionBar!!.isShowing) {
            this.shabadNavBar!!.visibility = View.INVISIBLE

            this.actionBar!!.hide()
        } else {
            this.shabadNavBar!!.visibility = View.VISIBLE

            this.actionBar!!.show()
        }
    }

    /**
     * Lists gurbaniLinesArray as a single-choice list in the Gurmukhi font. Add saves the chosen
     * verse with shabadMetadata through favoriteVersesViewModel and shows a toast. Cancel and a
     * tap outside both close the dialog without saving.
     */
    private fun showFavoritesDialog() {

        // The event is logged when the dialog opens, before the user makes a choice.
        val analyticsManager: AnalyticsManager = AnalyticsManager(FirebaseAnalytics.getInstance(this))
        analyticsManager.eventAddToFavorites()

        // set layout
        val layout = this.layoutInflater.inflate(R.layout.addfavoritesdialog_list, findViewById(android.R.id.content), false)

        // get layout components
        val lv = layout.findViewById<ListView>(R.id.list)
        lv.choiceMode = ListView.CHOICE_MODE_SINGLE
        lv.isTextFilterEnabled = true

        // Needs getShabad to have run, because gurbaniLinesArray is lateinit and is filled there.
        val listItems = this.gurbaniLinesArray.toTypedArray()
        // Set in onCreate, so the !! finds a value whenever the menu is reachable.
        val customFont = this.gurmukhiTypeFace!!

        // populate listview with custom array adaptor
        val arrayAdapter = IGAddFavoritesArrayAdapter(this, android.R.layout.simple_list_item_single_choice, listItems, customFont)
        lv.adapter = arrayAdapter

        // handle cancel and add buttons
        val builder = AlertDialog.Builder(this)
        builder
                .setTitle("Add to Favorites")
                .setView(layout)
                .setCancelable(true)
                .setPositiveButton(
                        "Add"
                ) { dialogInterface, _ ->
                    val position = lv.checkedItemPosition
                    // With nothing checked, checkedItemPosition is INVALID_POSITION (-1), so
                    // nothing is saved.
                    if (position >= 0) {
                        // The list position indexes the view model's verses. Both lists come from
                        // the same getShabad pass and keep the same order.
                        val verseToFavorite = this.shabadViewModel.shabadVerses[position]

                        // add favorite verse
                        this.favoriteVersesViewModel
                                .addItemToFavorites(verseToFavorite, this.shabadMetadata)

                        Utils.showToast(
                                applicationContext,
                                verseToFavorite.transliteration?.english + " saved successfully."
                        )
                    }
                    // Closes the dialog whether or not a verse was saved.
                    dialogInterface.cancel()
                }
                .setNegativeButton("Cancel", null)

        val dialog = builder.create()
        dialog.show()

    }

    /**
     * Every option read and write in this class uses PREFS_FILE as the preferences file. TAG
     * labels the log lines for unknown controls.
     */
    companion object {
        private const val PREFS_FILE = "iGurbaniPreferences"
        private const val TAG = "ShabadDisplayActivity"
    }
}
