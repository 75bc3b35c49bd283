/*
 * Shows the app and database version, and lets the user send feedback, open external pages,
 * re-download the database, and export or import the user data file. onCreate wires each button to
 * its handler, and two launch paths start work at once: an intent data URI starts an import, and a
 * true "updateDB" extra starts a database download. Import reads the chosen file through
 * CommonHelper, picks favorites, history or full user data by which keys the result holds, and
 * asks for confirmation before replacing anything. After a download, startFlutter sends the stored
 * database key to the cached Flutter engine and the new database version is saved to shared
 * preferences.
 */
package com.velneto.igurbani.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.lifecycle.LifecycleObserver
import com.velneto.igurbani.BuildConfig
import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.R
import com.velneto.igurbani.services.userData.UserDataService
import com.velneto.igurbani.utilities.CommonHelper
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.utilities.FirebaseStorageManager
import com.velneto.igurbani.utilities.LocalStorageManager
import com.velneto.igurbani.utilities.Utils
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.URI
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class IGSettingsActivity : AppCompatActivity(), LifecycleObserver {
    private lateinit var appVersionNumberTextView: TextView
    internal lateinit var databaseVersionNumberTextView: TextView
    private lateinit var sendFeedbackButton: Button
    private lateinit var privacyPolicyButton: Button
    private lateinit var rateUsButton: Button
    private lateinit var developerButton: Button
    private lateinit var acknowledgementsTextView: TextView
    private lateinit var acknowledgementsButton: Button
    private lateinit var importButton: Button
    private lateinit var exportButton: Button
    private lateinit var databaseDownloadButton: Button
    /**
     * Stays null when the launching intent has no extras; when extras exist but lack "updateDB",
     * getBoolean returns false, so only an explicit true starts a download.
     */
    var updateDB: Boolean? = null
    @Inject lateinit var databaseManager: DatabaseManager
    @Inject lateinit var historyVersesViewModel: HistoryVersesViewModel
    @Inject lateinit var favoritesVersesViewModel: FavoritesVersesViewModel
    @Inject lateinit var userDataService: UserDataService

    private lateinit var actionBar: ActionBar
    /**
     * Guard for downloadDatabase: set on the first tap and cleared only in the download completion
     * callback, so taps made while a download runs are ignored.
     */
    internal var isDownloadDatabasePressed = false
    var fileImportURL: URI? = null

    companion object {
        /**
         * Preferences file shared by the saved database version and the database key read in
         * startFlutter.
         */
        private const val PREFS_FILE = "iGurbaniPreferences"
    }

    /**
     * Name of the user data file that export appends to the user data directory URL; the full-file
     * import writes to the same name.
     */
    private val localFilename = "iGurbaniUserData.igb"

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as GlobalVariables).appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // When importing user data from 'share into iGurbani', check for incoming URI from intent prop
        val incomingIntentDataFileURL: Uri? = intent?.data
        // The import runs on an IO coroutine and shows its confirmation dialog later on the main
        // thread, so it can start before the views below are set up.
        if (incomingIntentDataFileURL !== null) {
            this.importUserDataFromDataFileUri(incomingIntentDataFileURL)
        }

        // Setup back button
        actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        // Setup action bar
        actionBar.title = "About iGurbani"
        actionBar.displayOptions = actionBar.displayOptions
        actionBar.elevation = 0f


        // Setup views
        appVersionNumberTextView = findViewById(R.id.appVersionNumber)
        databaseVersionNumberTextView = findViewById(R.id.databaseVersionNumber)
        databaseDownloadButton = findViewById(R.id.database_download_button)
        databaseDownloadButton.setOnClickListener { downloadDatabase() }

        importButton = findViewById(R.id.import_button)
        importButton.setOnClickListener { importUserData() }
        exportButton = findViewById(R.id.export_button)
        exportButton.setOnClickListener { exportUserData() }
        privacyPolicyButton = findViewById(R.id.privacyPolicyButton)
        privacyPolicyButton.setOnClickListener { privacyPolicy() }
        sendFeedbackButton = findViewById(R.id.sendFeedbackButton)
        sendFeedbackButton.setOnClickListener { sendFeedback() }
        rateUsButton = findViewById(R.id.rateUsButton)
        rateUsButton.setOnClickListener { rateUs() }
        developerButton = findViewById(R.id.velneToWebsiteButton)
        developerButton.setOnClickListener { velneToWebsite() }

        acknowledgementsTextView = findViewById(R.id.acknowledgmentsTextView)
        acknowledgementsButton = findViewById(R.id.acknowledgmentsButton)
        // Both acknowledgement views stay in the layout but are hidden.
        acknowledgementsTextView.visibility = View.GONE
        acknowledgementsButton.visibility = View.GONE

        appVersionNumberTextView.text = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
        // The label joins the major app version and the database version, for example a major
        // version of 3 and dbVersion 7 read as "3.7"; sendFeedback later copies this text.
        databaseVersionNumberTextView.text = "${Utils.getMajorVersion(BuildConfig.VERSION_NAME)}.${databaseManager.dbVersion}"

        val extra = intent.extras
        if (extra != null) {
            updateDB = extra.getBoolean("updateDB")
        }

        // A false or absent flag leaves the screen as is; only true starts the download.
        if (updateDB !== null) {
            if (updateDB!!) {
                downloadDatabase()
            }
        }
        if (fileImportURL !== null) {
            fileImportURL = null
        }
        // Below Android 15 the status bar color container is shrunk to half its height; post
        // defers this until after layout, so height holds the measured value, for example 48 px
        // becomes 24 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val statusBarColorContainer = findViewById<View>(R.id.status_bar_color_container)
            statusBarColorContainer.post {
                val params = statusBarColorContainer.layoutParams
                params.height = statusBarColorContainer.height / 2
                statusBarColorContainer.layoutParams = params
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow behaves like the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Builds a prefilled message with device, OS and app details and lets the user pick a mail
     * handler.
     */
    private fun sendFeedback() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "[iGurbani FEEDBACK] (Android)")

        // The OS name is found by reflection: the first static field of Build.VERSION_CODES whose
        // int value equals SDK_INT, or null in the text if none matches.
        var feedbackBody = """
                    Device: ${Build.MANUFACTURER} ${Build.MODEL}
                    Android OS Info:${" "}
                        Name: ${Build.VERSION_CODES::class.java.fields.firstOrNull { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }?.name}${" "}
                        Version: ${Build.VERSION.RELEASE}${" "}
                        API Level: ${Build.VERSION.SDK_INT}
                    iGurbani Version: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})
                    iGurbani Database Version: ${databaseVersionNumberTextView.text}
                    Please describe the issue below:
                    
                    """.trimIndent()

        intent.putExtra(Intent.EXTRA_TEXT, feedbackBody)
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.type = "message/rfc822"

        startActivity(Intent.createChooser(intent, "Choose an email program:"))
    }
    private fun privacyPolicy() {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse("https://www.studio.example/privacypolicy")
        startActivity(openURL)
    }
    /**
     * Opens the store page for this package through the market scheme; if no app handles that
     * scheme the exception is caught and only logged.
     */
    private fun rateUs() {
        val uri = Uri.parse("market://details?id=" + this.packageName)
        val rateUsIntent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(rateUsIntent)
        } catch (e: ActivityNotFoundException) {
            println("IGAboutActivity: Can't to find iGurbani on Google PlayStore")
        }
    }
    private fun velneToWebsite() {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse("https://www.studio.example")
        startActivity(openURL)
    }
    // Database Download
    private fun downloadDatabase() {
        if (!isDownloadDatabasePressed) {
            isDownloadDatabasePressed = true
            // The download runs in GlobalScope, so it is not cancelled when the activity is
            // destroyed.
            GlobalScope.launch {
                // The callback ignores success: it calls startFlutter, clears the guard, refreshes
                // the label and stores dbVersion whatever the result.
                FirebaseStorageManager.downloadDB(this@IGSettingsActivity, databaseManager) { success ->
                    startFlutter()
                    isDownloadDatabasePressed = false
                    databaseVersionNumberTextView.text = getString(R.string.about_database_version, Utils.getMajorVersion(BuildConfig.VERSION_NAME), databaseManager.dbVersion.toString())
                    val sharedPref = applicationContext.getSharedPreferences(
                        PREFS_FILE, Context.MODE_PRIVATE
                    )
                    // Stores the version now reported by databaseManager so it persists across
                    // launches.
                    with(sharedPref.edit()) {
                        putInt("databaseVersion", databaseManager.dbVersion)
                        apply()
                    }
                }
            }
        }
    }
    /**
     * Sends an "openDatabaseScreen" message with the stored database key to the Dart side; nothing
     * is sent when no engine is cached under the "igurbani-flutter-engine" id.
     */
    internal fun startFlutter() {
        val sharedPref = getSharedPreferences(
            PREFS_FILE, Context.MODE_PRIVATE
        )
        // The preference key name comes from string resources, so this read must use the same
        // resource as the code that writes the value.
        val key: String? = getString(R.string.shared_pref_db_file_key)
        val databaseEncryptionKey: String? = sharedPref.getString(key, "")

        val flutterEngine = FlutterEngineCache.getInstance().get("igurbani-flutter-engine")
        if (flutterEngine != null && flutterEngine.dartExecutor != null) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.velneto.igurbani/data")

            val obj = JSONObject()
            // The payload is a JSON string with whichScreen and databaseEncryptionKey, sent to the
            // Dart side as "fromHostToClient" on the com.velneto.igurbani/data channel.
            obj.put("whichScreen", "openDatabaseScreen")
            obj.put("databaseEncryptionKey", databaseEncryptionKey)
            channel.invokeMethod("fromHostToClient", obj.toString())
        }
    }
    // Export User Data as .igb file
    private fun exportUserData() {
        if (Utils.userDataFileExists(applicationContext)) {
            val localURLPath = Utils.getUserDataFilePathURL(applicationContext)
            // The path joins the directory URL string and the filename, then removes the "file:"
            // scheme, so "file:/x/docs/" becomes "/x/docs/iGurbaniUserData.igb"; this needs the
            // directory URL to end with a separator.
            val exportFilePath =
                (localURLPath.toString() + localFilename).replace("file:", "")
            val documentToShare = File(exportFilePath)

            // The authority packageName + ".provider" must match a FileProvider declared for this
            // app, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".provider", documentToShare)
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.type = "application/json"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            val chooser = Intent.createChooser(intent, null)
            // Besides the read flag on the intent, every app that can handle the chooser is
            // granted read and write access to the URI directly.
            val resInfoList =
                this.packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                this.grantUriPermission(
                    packageName,
                    uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            startActivity(chooser)
        } else {
            Utils.showToast(applicationContext, "Unable to export. User data file not found.")
        }
    }
    private fun importUserData() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/*"
        importUserDataFromIntent.launch(intent)
    }
    /**
     * As a property initializer this registration runs while the activity is constructed, which
     * meets the rule that registerForActivityResult is called before the activity is started.
     */
    private val importUserDataFromIntent =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val data: Intent? = result.data
            // A cancelled picker returns no data intent, so nothing is imported.
            if (data !== null) {
                val uri = Uri.parse(data.data.toString())
                importUserDataFromDataFileUri(uri)
            }
        }
    /**
     * Reads the file into a map and branches on its keys in a fixed order: "favorites" first, then
     * "history", then "shabadHistory"; a map with none of them gives a format error toast.
     */
    private fun importUserDataFromDataFileUri(fileUri: Uri) {
        CoroutineScope(Dispatchers.IO).launch {
            // Check import file
            val userData: Map<String, Any> =
                CommonHelper.getUserDataFileData(fileUri, applicationContext)

            // Check for error
            if (userData["Error"] is String) {
                Utils.showToastOnMainThread(applicationContext, "Import failed")
                return@launch
            }
            // The import itself uses the "fileUri" entry from the map, not fileUri the parameter;
            // the cast throws if that entry is missing.
            val uri : Uri = userData["fileUri"] as Uri
            // Handle custom array
            val favorites = userData["favorites"] as? ArrayList<*>
            if (favorites !== null) {
                val alertTitle = "Import " + favorites.size + " favorites?"
                val replaceMessage = "This action will replace existing favorites."
                // alert first holds the confirmation dialog and is reassigned to the progress
                // dialog when Import is tapped, so the completion callback dismisses the progress
                // dialog.
                lateinit var alert: AlertDialog
                val builder = AlertDialog.Builder(this@IGSettingsActivity)
                    .setTitle(alertTitle)
                    .setMessage(replaceMessage)
                    .setCancelable(false)
                    .setPositiveButton("Import", DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()

                        alert = Utils.createGenericProgressBar("Importing Data. Please wait...", this@IGSettingsActivity)
                        alert.show()
                        GlobalScope.launch(Dispatchers.IO) {
                            // saveUserData runs after the toast whether the favorites import
                            // succeeded or failed.
                            CommonHelper.importCustomFavorites(applicationContext, uri, userDataService, historyVersesViewModel, favoritesVersesViewModel, databaseManager, completion = { success -> // Handle result
                                alert.dismiss()
                                if (!success) {
                                    Utils.showToastOnMainThread(applicationContext, "Failed to Import Favorites")
                                } else {
                                    Utils.showToastOnMainThread(applicationContext, "Import Complete.")
                                }

                                userDataService.saveUserData()
                            })
                        }
                    })
                    .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                // The dialog is built and shown on the main thread because this block runs on an
                // IO dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    alert = builder.create()
                    Utils.showAlertDialogOnMainThread(alert)
                }
            } else {
                // Same confirm, progress and save flow as favorites, but through
                // importCustomHistory.
                val history = userData["history"] as? ArrayList<*>
                if (history !== null) {
                    val alertTitle = "Import " + history.size + " history items?"
                    val replaceMessage = "This action will replace existing history items."
                    lateinit var alert: AlertDialog
                    val builder = AlertDialog.Builder(this@IGSettingsActivity)
                        .setTitle(alertTitle)
                        .setMessage(replaceMessage)
                        .setCancelable(false)
                        .setPositiveButton("Import", DialogInterface.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()

                            alert = Utils.createGenericProgressBar("Importing Data. Please wait...", this@IGSettingsActivity)
                            alert.show()
                            GlobalScope.launch(Dispatchers.IO) {
                                CommonHelper.importCustomHistory(applicationContext, uri, userDataService, historyVersesViewModel, favoritesVersesViewModel, databaseManager, completion = { success -> // Handle result
                                    alert.dismiss()
                                    if (!success) {
                                        Utils.showToastOnMainThread(applicationContext, "Failed to Import History")
                                    } else {
                                        Utils.showToastOnMainThread(applicationContext, "Import Complete.")
                                    }
                                    userDataService.saveUserData()
                                })
                            }
                        })
                        .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                    GlobalScope.launch(Dispatchers.Main) {
                        alert = builder.create()
                        Utils.showAlertDialogOnMainThread(alert)
                    }
                } else {
                    // Handle full user data file (history and favorites)
                    val shabadHistory = userData["shabadHistory"] as? ArrayList<*>
                    // A "shabadHistory" entry marks a full user data file, which replaces history
                    // and favorites together.
                    if (shabadHistory !== null) {
                        val alertTitle = "Import User Data file?"
                        val replaceMessage = "This action will replace existing history and favorites."
                        lateinit var alert: AlertDialog
                        val builder = AlertDialog.Builder(this@IGSettingsActivity)
                            .setTitle(alertTitle)
                            .setMessage(replaceMessage)
                            .setCancelable(false)
                            .setPositiveButton("Import", DialogInterface.OnClickListener { dialogInterface, _ ->
                                dialogInterface.dismiss()

                                alert = Utils.createGenericProgressBar("Importing Data. Please wait...", this@IGSettingsActivity)
                                alert.show()
                                GlobalScope.launch(Dispatchers.IO) {
                                    // Existing data is cleared before the copy, so a failure later
                                    // in this block leaves it cleared; the catch only dismisses
                                    // the progress dialog and shows an error.
                                    try {
                                        // Clear existing data
                                        userDataService.clearUserData()

                                        // Copy file
                                        val directory = LocalStorageManager.Directory.DOCUMENTS
                                        val filename = "iGurbaniUserData.igb"

                                        // The copy goes to a fixed name in the DOCUMENTS
                                        // directory, and overwrite = true replaces any file
                                        // already there.
                                        val fileURI = LocalStorageManager.getFileURI(filename, directory, this@IGSettingsActivity)
                                        val destination = File(fileURI)
                                        // toFile accepts only URIs with a file scheme and throws
                                        // otherwise, which the catch below handles.
                                        uri.toFile().copyTo(destination, overwrite = true)
                                        // Reloads history and favorites from the copied file;
                                        // postValue can be called off the main thread, so the view
                                        // models update from this callback.
                                        userDataService.fetchUserData { historyItems, favoritesFolder ->
                                            // Load History
                                            historyVersesViewModel.historyVersesLiveData.postValue(historyItems)

                                            // Load Favorites
                                            favoritesVersesViewModel.favoritesVersesLiveData.postValue(favoritesFolder)

                                            // Saves only after both lists are posted, and the
                                            // toast follows the save.
                                            userDataService.saveUserData()

                                            alert.dismiss()
                                            Utils.showToastOnMainThread(applicationContext, "Import Complete.")
                                        }
                                    } catch (e: Exception) {
                                        alert.dismiss()
                                        Utils.showToastOnMainThread(applicationContext, "Error: Something went wrong during the import.")
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                        GlobalScope.launch(Dispatchers.Main) {
                            alert = builder.create()
                            Utils.showAlertDialogOnMainThread(alert)
                        }
                    } else {
                        // Reached when the map has no "Error", "favorites", "history" or
                        // "shabadHistory" entry.
                        Utils.showToastOnMainThread(applicationContext, "Import failed. This iGurbani data file has an incorrect format.")
                    }
                }
            }
        }
    }
}
