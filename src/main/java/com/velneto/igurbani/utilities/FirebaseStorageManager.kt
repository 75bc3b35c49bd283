/*
 * Downloads a zipped database from Firebase Storage, checks it and puts it in place of the app's
 * live database while showing progress dialogs. downloadDB is the only entry point. It reads the
 * version config from FirestoreManager and asks Storage for the file's metadata to check free
 * space. It then downloads to a cache zip and works through nested callbacks: unzip, re-read the
 * config, test-open the cached copy with its key, replace the file in the databases folder, reopen
 * it and message the cached Flutter engine. Each failure branch dismisses the dialog and calls
 * completion(false). The dialog variable is shared by all these callbacks, and
 * Utils.progressAmount carries the download percentage.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A singleton, so TAG and the bucket prefix are shared by every caller.
 */
object FirebaseStorageManager {
    private val igBucketName = "igurbani-db"
    internal val TAG = FirebaseStorageManager::class.java.simpleName

    /**
     * Returns before the download ends, because the work runs in the config callback and
     * GlobalScope coroutines; the outcome arrives only through completion.
     */
    suspend fun downloadDB(context: Context, databaseManager: DatabaseManager, completion: (Boolean) -> Unit) {
        FirestoreManager.getDBVersionConfig { dbData ->
            GlobalScope.launch(Dispatchers.IO) {
                // The dialog is built on the main thread because it is a UI object. It is a var
                // because it is swapped for a second dialog once the download succeeds.
                var dialog = withContext(Dispatchers.Main) {
                    Utils.createHorizontalProgressBar(context, "Downloading Database...")
                }
                // Showing is launched as its own main-thread coroutine, so the IO coroutine goes
                // on without waiting for the dialog to appear.
                GlobalScope.launch(Dispatchers.Main) {
                    dialog.show()
                }
                // The config entry is used only if it is a String; a missing or non-string value
                // falls back to the fixed name.
                val fileName = dbData["filename"] as? String ?: "iGurbaniDB-3.0.0"
                val storage = Firebase.storage
                val majorVer = Utils.getMajorVersion("4.1.5")
                // The path is prefix, major version plus ".x", then file name. If getMajorVersion
                // returned "4", the fallback name would give "igurbani-db/4.x/iGurbaniDB-3.0.0".
                val fileRef = storage.getReference("$igBucketName/$majorVer.x/$fileName")
                val zipFile = File("${Utils.getCacheDirectory(context)}/iGurbaniDB.zip")
                val cacheDirectory = Utils.getCacheDirectory(context)
                val dbName = "iGurbaniDB.sqlite"
                // Metadata is fetched before downloading so the size can be checked against free
                // space first.
                fileRef.metadata.addOnSuccessListener { metaData ->
                    val expectedFileSize = metaData.sizeBytes
                    Utils.doesFileExist(zipFile.absolutePath) { fileExists ->
                        if (fileExists) {
                            // A leftover zip from an earlier run is removed so the download starts
                            // from an empty file.
                            zipFile.delete()
                        }
                        // The free space is in whole MB, so the file size is compared in MB too.
                        val diskStorageSpace = Utils.getAvailableStorageSpace(cacheDirectory)
                        // Integer division rounds down to whole MB. 52,428,800 bytes gives 50,
                        // which fails only if 49 MB or less is free; 52,428,799 bytes gives 49.
                        if (expectedFileSize / 1024 / 1024 > diskStorageSpace) {
                            // Not enough space on disk
                            GlobalScope.launch(Dispatchers.Main) { dialog.dismiss() }
                            completion(false)
                            // This leaves only the doesFileExist lambda, so nothing after it runs
                            // and no download starts.
                            return@doesFileExist
                        }
                        // Create new zip file
                        zipFile.createNewFile()

                        // Start downloading database
                        val downloadTask = fileRef.getFile(zipFile)
                        // No work is done on pause; the chained listeners below still get
                        // registered on the same task.
                        downloadTask.addOnPausedListener {
                        }.addOnProgressListener {
                            // Handle download progress updates
                            val percent = (100.0 * it.bytesTransferred) / it.totalByteCount
                            // With 25,000,000 of 100,000,000 bytes the value is 25.0, stored as
                            // 25. If both counts are 0 the double division gives NaN, and toInt
                            // turns that into 0.
                            Utils.progressAmount.value = percent.toInt()
                        }.addOnSuccessListener {
                            // The download dialog is swapped for an indeterminate install dialog
                            // on the main thread.
                            GlobalScope.launch(Dispatchers.Main) {
                                dialog.dismiss()
                                // Later dismiss calls read this variable, so they close whichever
                                // dialog it holds when they run.
                                dialog = Utils.createGenericProgressBar("Installing Update. Please Wait...", context)
                                dialog.show()
                            }
                            // The zip is unpacked into the same cache directory that the test-open
                            // and move steps read from.
                            Utils.unzip(zipFile.absolutePath, Utils.getCacheDirectory(context)) { unzipped ->
                                if (unzipped) {
                                    // The config is read again after unzipping, and this fresh
                                    // copy gives the version and encryption key.
                                    FirestoreManager.getDBVersionConfig {
                                        dbData ->
                                        if (dbData.count() > 1) {
                                            // The fresh config is stored on FirestoreManager
                                            // before the cached copy is checked.
                                            FirestoreManager.dbConfig = dbData
                                            // Firestore returns whole numbers as Long, so the
                                            // value is cast and then narrowed to Int.
                                            val version = (dbData["version"] as Long).toInt()
                                            val encryptionKey = dbData["encryptionKey"] as String
                                            val databaseJournalName = "iGurbaniDB.sqlite-journal"
                                            // The unpacked copy is opened from the cache with the
                                            // key first. This way, a bad download never leads to
                                            // deleting the working database.
                                            databaseManager.testCacheDataBase(encryptionKey, "${Utils.getCacheDirectory(context)}/$dbName") { cacheDatabaseOpened ->
                                                if (cacheDatabaseOpened) {
                                                    // The key and the version are saved only after the
                                                    // cached copy has opened.
                                                    FirestoreManager.storeDBEncryptionKey(context.applicationContext)
                                                    FirestoreManager.saveDBVersion(version) {
                                                        println("Version saved.")
                                                    }
                                                    // The parent of the database path is the app's
                                                    // databases folder, where the moved file must land.
                                                    val databasesFolder = context.getDatabasePath(dbName).parent as String
                                                    val cacheFolderPath = Utils.getCacheDirectory(context)

                                                    // Close the database
                                                    databaseManager.closeDatabase()

                                                    // Delete main db file and journal if they exist
                                                    Utils.deleteFile(context.getDatabasePath(dbName).absolutePath) {
                                                    }

                                                    Utils.deleteFile(context.getDatabasePath(databaseJournalName).absolutePath) {
                                                    }

                                                    // Archive metadata folders unpacked next to the
                                                    // database are removed from the cache.
                                                    Utils.doesFileExist("$cacheFolderPath/__MACOSX") {
                                                        Utils.deleteFile("$cacheFolderPath/__MACOSX") {}
                                                    }

                                                    // Reopening with the new key happens only inside the
                                                    // move callback, after the file is in place.
                                                    Utils.moveFile(dbName, cacheFolderPath, databasesFolder) {
                                                        // Re-open the moved database
                                                        databaseManager.openDataBase(encryptionKey) {
                                                            // Tell the cached Flutter engine to open the new database
                                                            if (it) {
                                                                // The engine is looked up by this cache key; if
                                                                // nothing is cached under it, no message is sent.
                                                                val flutterEngine =
                                                                        FlutterEngineCache.getInstance()
                                                                                .get("igurbani-flutter-engine")
                                                                if (flutterEngine != null && flutterEngine.dartExecutor != null) {
                                                                    val messageChannel = MethodChannel(
                                                                            flutterEngine.dartExecutor.binaryMessenger,
                                                                            "com.velneto.igurbani/data"
                                                                    )
                                                                    // The payload is a JSON string with a screen name
                                                                    // and the key, which the Dart side reads from the
                                                                    // argument.
                                                                    val jsonObject = JSONObject()
                                                                    jsonObject.put(
                                                                            "whichScreen",
                                                                            "openDatabaseScreen"
                                                                    )
                                                                    jsonObject.put("databaseEncryptionKey", encryptionKey)
                                                                    val jsonString = jsonObject.toString()
                                                                    // Sent on the main thread's message channel. The
                                                                    // host does not wait for a reply.
                                                                    messageChannel.invokeMethod(
                                                                            "fromHostToClient",
                                                                            jsonString
                                                                    )
                                                                }
                                                            }
                                                        }

                                                    }
                                                    // Delete zip file
                                                    Utils.deleteFile(zipFile.absolutePath) {
                                                    }
                                                    // If journal file is present in zip's contents,
                                                    // move journal from cache back to databases directory
                                                    Utils.doesFileExist("$cacheFolderPath/$databaseJournalName") { journalExists ->
                                                        if (journalExists) {
                                                            // The journal is moved only when the archive held
                                                            // one, keeping it next to the database file.
                                                            Utils.moveFile(databaseJournalName, cacheFolderPath, databasesFolder) {

                                                            }
                                                        }
                                                    }
                                                    // Set new database version
                                                    databaseManager.dbVersion = version
                                                    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                                                    val analyticsManager = AnalyticsManager(firebaseAnalytics)
                                                    // The update event is logged through a new
                                                    // AnalyticsManager for each successful install.
                                                    analyticsManager.triggerDBUpdatedEvent()
                                                    GlobalScope.launch(Dispatchers.Main) {
                                                        dialog.dismiss()
                                                        Utils.showToast(context, "Database Update Complete")
                                                    }
                                                    // This runs in the same pass as the moveFile call.
                                                    // It waits for the reopen callback only if moveFile
                                                    // runs its callback before returning.
                                                    completion(true)
                                                } else {
                                                    // The cached copy failed to open, so the old
                                                    // database is left as it was and only the dialog is
                                                    // closed.
                                                    GlobalScope.launch(Dispatchers.Main) { dialog.dismiss() }
                                                    Utils.showToast(context, "Something went wrong. Please re-download the database from the Settings screen.")
                                                    completion(false)
                                                }
                                            }

                                        } else {
                                            // Dismissing and the toast share one main-thread
                                            // coroutine here, unlike the branch above.
                                            GlobalScope.launch(Dispatchers.Main) {
                                                dialog.dismiss()
                                                Utils.showToast(context, "Something went wrong. Please re-download the database from the Settings screen.")
                                            }
                                            completion(false)
                                        }
                                    }
                                } else {
                                    // The unzip step reported failure, so the zip stays in the
                                    // cache and the live database is not touched.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        dialog.dismiss()
                                        Utils.showToast(context, "Something went wrong. Please re-download the database from the Settings screen.")
                                    }
                                    completion(false)
                                }
                            }
                        }.addOnFailureListener {
                            // A failed transfer logs the cause and reports false. The zip made
                            // earlier stays in the cache.
                            Log.e(TAG, "Database download failed.", it)
                            GlobalScope.launch(Dispatchers.Main) { dialog.dismiss() }
                            completion(false)
                        }
                    }

                }.addOnFailureListener {
                    // A failed metadata request ends the flow before any file is created or
                    // downloaded.
                    Log.e(TAG, "Something went wrong.")
                    GlobalScope.launch(Dispatchers.Main) { dialog.dismiss() }
                    completion(false)
                }
            }
        }
    }
}
