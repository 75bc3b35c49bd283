/*
 * Shows the home screen and, in the background, prepares the encrypted Gurbani database before
 * handing its key to a cached Flutter engine. onCreate starts a background chain: anonymous
 * sign-in, a Firestore config fetch, then a check for the database file. A new install copies the
 * packaged file and stores the key fetched for it. An existing install either reopens the file
 * with its stored key or copies and keys it again. The key is kept in one private preferences
 * file, along with version flags that decide which path the next launch takes. Button listeners
 * bound after the layout is inflated open the search, favorites, settings and read screens.
 */
package com.velneto.igurbani.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.R
import com.velneto.igurbani.utilities.AnalyticsManager
import com.velneto.igurbani.utilities.AuthManager
import com.velneto.igurbani.utilities.CommonHelper
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.utilities.FirestoreManager
import com.velneto.igurbani.utilities.Utils
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Home activity; its database and view-model fields are filled by the app component's inject call,
 * which runs at the start of onCreate.
 */
class IGMainActivity : AppCompatActivity(), LifecycleObserver {

    /**
     * The view fields below are lateinit and bound only in addListenersOnButtons, so reading one
     * before setContentView and that call would throw.
     */
    private lateinit var gurbaniSearchButton: ImageButton
    private lateinit var favoritesButton: ImageButton
    private lateinit var aboutButton: ImageButton
    private lateinit var readButton: ImageButton

    private lateinit var updateDBButton: Button
    private lateinit var updateDBButtonRow: View

    /**
     * Injected before super.onCreate, so these are set before any lifecycle work or background
     * callback uses databaseManager.
     */
    @Inject lateinit var databaseManager: DatabaseManager
    @Inject lateinit var historyVersesViewModel: HistoryVersesViewModel
    @Inject lateinit var favoritesVersesViewModel: FavoritesVersesViewModel


    /**
     * Used only for its runtime class, which becomes the read-button intent target. startFlutter
     * replaces it on every call, and the read button creates it lazily if it is still null.
     */
    private var flutterReadActivity: IGFlutterReadActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as GlobalVariables).appComponent.inject(this )
        super.onCreate(savedInstanceState)

        // Hide status bar (API >= 30) and pad the content below where it was
        val view = findViewById<View>(android.R.id.content)
        // The status bar height is used as top padding, so content starts where the bar was. The
        // home background is also set here, on each inset dispatch.
        view.setOnApplyWindowInsetsListener {
                v: View, insets: WindowInsets ->
            if (insets.isConsumed) return@setOnApplyWindowInsetsListener insets
            val top: Int
            // Only on API 30 and later are the bar's real height and the insets controller read;
            // the bar is then hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                top = insets.getInsets(WindowInsets.Type.statusBars()).top
                val insetsController =  this.window.insetsController
                insetsController?.hide(WindowInsets.Type.statusBars())
            } else top = 0
            view.setBackgroundResource(R.drawable.home_bg)
            v.setPadding(0, top, 0, 0)
            insets
        }
        // The native library is loaded before any database open in the chain below, since
        // openDataBase runs later on a background thread.
        System.loadLibrary("sqlcipher")

        // The dialog is built now but shown only when a database copy is needed, so launches that
        // reopen an existing file show no progress UI.
        val dialog: AlertDialog = Utils.createGenericProgressBar("Initializing database. Please wait...", this@IGMainActivity)

        // All network, file and database work runs on the IO dispatcher. Every UI change inside it
        // goes through runOnUiThread, but the toasts are called directly from these callbacks.
        CoroutineScope(Dispatchers.IO).launch {
            // If the config is already initialized, this whole chain is skipped, including the
            // open and startFlutter.
            if (FirestoreManager.dbConfigInitialized() == false) {
              // Each later step sits inside this callback, so a failed sign-in stops the chain
              // with no dialog and no message.
              AuthManager.signInAnonymous { authSuccessful ->
                  if (authSuccessful) {
                    // The fetched config is not read in this callback; the file check runs once
                    // the fetch answers.
                    FirestoreManager.getDBVersionConfig { dbConfig ->
                        databaseManager.dbFileExistCheck { dbFileExists: Boolean ->
                            if (!dbFileExists) {
                                // The dialog is shown only for a fresh copy.
                                runOnUiThread {
                                    //We use runOnUIThread here because dialog.show cannot be called within the coroutine.
                                    //The show is being called somewhere other than the main thread.
                                    dialog.show()
                                }

                                //Database doesn't exist. Likely new install
                                Utils.copyFilesFromAssetsToDatabasesFolderWith(applicationContext, databaseManager.dbName) { done ->
                                    if (!done) {
                                        runOnUiThread {
                                            dialog.dismiss()
                                            Utils.showToast(applicationContext, "Something went wrong. There is a problem adding the database to your device. This is likely caused by low space on your device.")
                                        }
                                    } else {

                                        // The config is fetched for the packaged version, so the
                                        // key matches the file just copied from assets.
                                        FirestoreManager.getDBVersionConfig(databaseManager.dbPackagedVersion) { dbVersionConfig ->
                                            if (dbVersionConfig.size > 1) {
                                                // A config holding one entry or fewer counts as a
                                                // failure: the key is not stored and the database
                                                // stays closed.
                                                FirestoreManager.dbConfig = dbVersionConfig
                                                val sharedDBFileKey: String =
                                                    getString(R.string.shared_pref_db_file_key)
                                                // The cast throws if encryptionKey is missing or not
                                                // a String, even when the map has more than one
                                                // entry.
                                                val databaseEncryptionKey: String =
                                                    dbVersionConfig.get("encryptionKey") as String

                                                val settings: SharedPreferences =
                                                    getSharedPreferences(
                                                        PREFS_FILE,
                                                        Context.MODE_PRIVATE
                                                    )
                                                // The key is saved before the open, so startFlutter,
                                                // which reads it back from preferences, sends this
                                                // same key.
                                                val editor : SharedPreferences.Editor = settings.edit()
                                                editor.putString(
                                                    sharedDBFileKey,
                                                    databaseEncryptionKey
                                                )
                                                editor.apply()
                                                // startFlutter runs before success is checked, so
                                                // Flutter gets the stored key on both outcomes; a
                                                // failure also shows a toast.
                                                databaseManager.openDataBase(databaseEncryptionKey) {success ->
                                                    startFlutter()
                                                    if (!success) Utils.showToast(
                                                        applicationContext,
                                                        ("Something went wrong. Please re-download the database from the " + "Settings screen.")
                                                    )

                                                    runOnUiThread {
                                                        dialog.dismiss()
                                                    }

                                                    editor.putBoolean("IGVersion4.0", true)
                                                    editor.putBoolean("IGVersion4.1.1", true)
                                                    editor.putBoolean("IGVersion4.1.3", true)
                                                    editor.putBoolean("IGVersion4.1.5", true)
                                                    editor.apply()
                                                }

                                            } else {
                                                // On a bad config, the dialog is closed and the user
                                                // is told to download the database from Settings.
                                                runOnUiThread {
                                                    dialog.dismiss()
                                                }
                                                Utils.showToast(applicationContext, "Something went wrong. Please re-download the database from the Settings screen.")
                                            }

                                        }
                                    }
                                }

                            } else {
                                //Database already exists. Likely an upgrade.
                                val sharedDBFileKey: String = getString(R.string.shared_pref_db_file_key)
                                // This is the same private file the new-install path wrote, so the
                                // key and flags saved there are read back here.
                                val sp = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                                // If no key was ever stored, the default empty string is what gets
                                // passed on.
                                val databaseEncryptionKey: String? = sp.getString(sharedDBFileKey, "")

                                // Each flag defaults to false, so an install that never wrote them
                                // is sent down the recopy path.
                                val version40 = sp.getBoolean("IGVersion4.0", false)
                                val version411 = sp.getBoolean("IGVersion4.1.1", false)
                                val version413 = sp.getBoolean("IGVersion4.1.3", false)
                                sp.getBoolean("IGVersion4.1.4", false)

                                var databaseUpgraded = false
                                // All three flags must be true. If any one is false, for example
                                // version413, the packaged file is copied and keyed again.
                                if (version40 && version411 && version413) {
                                    databaseUpgraded = true
                                }
                                if (databaseUpgraded) {
                                    // The file is reopened with the stored key, and Flutter starts
                                    // only when the open succeeds.
                                    databaseManager.openDataBase(databaseEncryptionKey ?: "empty") { success ->
                                        if (!success) Utils.showToast(applicationContext, "Something went wrong. Please re-download the database from the Settings screen.")
                                        else {
                                            startFlutter()
                                            }
                                        runOnUiThread {
                                            dialog.dismiss()
                                        }
                                    }

                                } else {
                                    // The recopy path shows progress, just as a fresh install
                                    // does.
                                    runOnUiThread {
                                        dialog.show()
                                    }

                                    // The packaged database is copied from assets again before the
                                    // new key is fetched and stored.
                                    Utils.copyFilesFromAssetsToDatabasesFolderWith(applicationContext, databaseManager.dbName) { copyComplete ->
                                        if (!copyComplete) {
                                            runOnUiThread {
                                                dialog.dismiss()
                                            }
                                            Utils.showToast(
                                                applicationContext,
                                                ("Something went wrong. " +
                                                        "There is a problem adding the database to your device. " +
                                                        "This is likely caused by low space on your device.")
                                            )
                                        }
                                        else {

                                            // The key must belong to the packaged file just
                                            // copied, so, as on a new install, the config of the
                                            // packaged version is fetched for it.
                                            FirestoreManager.getDBVersionConfig(databaseManager.dbPackagedVersion) { dbVersionConfig ->
                                                val databaseEncryptionKey =
                                                    dbVersionConfig["encryptionKey"] as? String ?: ""

                                                // The new key replaces the stored one before the
                                                // open, so startFlutter reads the key that matches
                                                // the recopied file.
                                                val editor: SharedPreferences.Editor = sp.edit()
                                                editor.putString(
                                                    sharedDBFileKey,
                                                    databaseEncryptionKey
                                                )
                                                editor.apply()
                                                // Unlike the new-install path, here startFlutter and
                                                // the flags both depend on a successful open, so a
                                                // failed open is retried on the next launch.
                                                databaseManager.openDataBase(databaseEncryptionKey) { success ->
                                                    if (!success) Utils.showToast(
                                                        applicationContext,
                                                        ("Something went wrong. Please re-download " + "the database from the Settings screen.")
                                                    )
                                                    else {
                                                        startFlutter()
                                                        editor.putBoolean("IGVersion4.0", true)
                                                        editor.putBoolean("IGVersion4.1.1", true)
                                                        editor.putBoolean("IGVersion4.1.3", true)
                                                        editor.apply()
                                                    }
                                                    runOnUiThread {
                                                        dialog.dismiss()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                //Now import user data.
                                databaseManager.importData(this@IGMainActivity)
                            }
                        }
                    }
                }
              }
            }
        }

        // The double-bang throws if the theme provides no action bar.
        supportActionBar!!.hide()

        FirebaseAnalytics.getInstance(this).logEvent("ig_app_launch", null)
        //Set default settings values if they have never been set.
        val sharedPreferences : SharedPreferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // The value 999 is the default getInt returns when the key is absent, so defaults are
        // written only when the stepper value was never stored.
        val gurmukhiSize: Int = sharedPreferences.getInt("gurmukhiStepper", 999)
        if (gurmukhiSize == 999) {
            CommonHelper.setDefaults(applicationContext)
        }

        // The layout must be inflated before resizeLogo and the button binding, because both look
        // up views by id.
        setContentView(R.layout.activity_main)

        this.resizeLogo()
        this.addListenersOnButtons()
    }

    /**
     * Coming back to this stopped activity relaunches it with its own intent and finishes this
     * instance, so onCreate, and the database chain, runs again.
     */
    override fun onRestart() {
        super.onRestart()
        startActivity(intent)
        finish()
    }

    /**
     * Sends Flutter the key most recently saved in preferences, rather than one passed as an
     * argument. Callers therefore save the key before calling this.
     */
    internal fun startFlutter() {
        val sp = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val sharedDBFileKey = getString(R.string.shared_pref_db_file_key)
        val databaseEncryptionKey = sp.getString(sharedDBFileKey, "")

        // A fresh instance is created on every call; only its class is used, by the read button.
        flutterReadActivity = IGFlutterReadActivity()

        // If no engine is cached under this id, nothing is sent and the database screen gets no
        // key.
        val flutterEngine = FlutterEngineCache.getInstance().get("igurbani-flutter-engine")
        flutterEngine?.dartExecutor?.let {
            val CHANNEL = "com.velneto.igurbani/data"
            val methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            // The message is a JSON string that names the target screen and carries the key; an
            // absent key is sent as an empty string.
            val json = JSONObject()
            json.put("whichScreen", "openDatabaseScreen")
            json.put("databaseEncryptionKey", databaseEncryptionKey)
            // The message is sent without a result callback, so this method gets no word on
            // whether the Flutter side handled it.
            methodChannel.invokeMethod("fromHostToClient", json.toString())
        }
    }

    /**
     * The logo height is 40% of the display height plus 20 pixels. For example, a 2000-pixel-tall
     * display gives 800 + 20 = 820.
     */
    private fun resizeLogo() {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val logoImageView = findViewById<ImageView>(R.id.logo_imageView)
        val height = size.y.toDouble()
        // Changing layoutParams.height in place relies on the layout pass that follows onCreate,
        // since requestLayout is not called.
        logoImageView.layoutParams.height = (height * .40).toInt() + 20
    }

    /**
     * Binds each button to its view, then attaches a listener that logs an analytics event, where
     * one applies, before starting the next screen.
     */
    private fun addListenersOnButtons() {

        gurbaniSearchButton = findViewById(R.id.GurbaniSearchBtn)
        favoritesButton = findViewById(R.id.FavoritesBtn)
        aboutButton = findViewById(R.id.AboutBtn)
        readButton = findViewById(R.id.ReadBtn)
        updateDBButton = findViewById(R.id.UpdateDBBtn)
        updateDBButtonRow = findViewById(R.id.home_tableRow2)

        gurbaniSearchButton.setOnClickListener {
            val intent = Intent(this@IGMainActivity, IGSearchActivity::class.java)
            // An empty Bundle is attached, so the search screen gets no extras.
            val b = Bundle()
            intent.putExtras(b)
            startActivity(intent)
        }

        favoritesButton.setOnClickListener {
            FirebaseAnalytics.getInstance(this).let {
                val analyticsManager = AnalyticsManager(it)
                analyticsManager.eventFavoritesFromMainScreen()
            }
            val intent = Intent(this@IGMainActivity, IGFavoritesActivity::class.java)
            startActivity(intent)
        }

        aboutButton.setOnClickListener {
            FirebaseAnalytics.getInstance(this).let {
                val analyticsManager = AnalyticsManager(it)
                analyticsManager.eventAboutButtonTapped()
            }
            val intent = Intent(this@IGMainActivity, IGSettingsActivity::class.java)
            startActivity(intent)
        }

        // The read screen is started by its runtime class, which comes from flutterReadActivity.
        readButton.setOnClickListener {
            FirebaseAnalytics.getInstance(this).let {
                val analyticsManager = AnalyticsManager(it)
                analyticsManager.eventReadFromMainScreen()
            }
            if (flutterReadActivity == null) {
                flutterReadActivity = IGFlutterReadActivity()
            }
            // Only the class is passed; Android creates its own instance, and the object held here
            // is never the one shown.
            val intent = Intent(this@IGMainActivity, flutterReadActivity!!.javaClass)
            startActivity(intent)
        }

        // The extra tells the settings screen that the user came here to update the database.
        updateDBButton.setOnClickListener {
        val intent = Intent()
        intent.setClass(this@IGMainActivity, IGSettingsActivity::class.java)
        intent.putExtra("updateDB", true)
        startActivity(intent)

            // The update row is hidden once tapped, but only for this instance, since onRestart
            // relaunches the activity and inflates the layout again.
            updateDBButtonRow.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Every preference read and write in this activity uses this one private file, so the key
         * and flags stay together.
         */
        private const val PREFS_FILE = "iGurbaniPreferences"
    }
}
