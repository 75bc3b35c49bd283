/*
 * Collects app-wide helpers in one singleton: toasts and styled dialogs posted to the main thread,
 * and file and zip handling across internal, app-specific external and shared storage. It also
 * copies the bundled asset database into the databases folder and offers small string, version and
 * network utilities. Most file helpers report through a completion callback that runs on the
 * caller's thread before the method returns, so callers can chain them like ordinary calls. The
 * only shared state is the progress LiveData and its observer. createHorizontalProgressBar must
 * run before anything posts to progressAmount, and each call replaces both.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.net.URL
import java.nio.charset.Charset
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject
import org.json.JSONTokener

/**
 * Being an object, every caller shares the single progressAmount and progressAmountObserver pair
 * below.
 */
object Utils: LifecycleObserver {
    /**
     * Created anew by each createHorizontalProgressBar call. Reading or posting before the first
     * call throws, because the property is lateinit. Posted values from 0 to 100 drive the bar,
     * whose max is 100.
     */
    lateinit var progressAmount: MutableLiveData<Int>
    /**
     * Kept as a field so the observer lambda can refer to itself and detach once the bar reaches
     * 99.
     */
    private lateinit var progressAmountObserver: Observer<Int>

//****** Custom Toast
    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    fun showToastOnMainThread(context: Context, text: String) {
        // Launched in GlobalScope on the main dispatcher, so background threads can call this. The
        // coroutine is not tied to any screen lifecycle and still runs after the caller returns.
        GlobalScope.launch (Dispatchers.Main) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }

//****** File System Helpers
    fun getCacheDirectory(context: Context): String {
        return context.cacheDir.absolutePath
    }

    /**
     * Extracts every entry of the archive under location, creating directories as needed. It
     * passes true to completion only when all entries were written. completion runs once from the
     * finally block, whether extraction succeeds or fails. A null zipFile or an archive that
     * cannot be opened throws before the try, so completion is not called in those cases.
     */
    fun unzip(zipFile: String?, location: String, completion: (Boolean) -> Unit) {
        Log.e("MSH", "Unzip Start")

        val fileStream = FileInputStream(zipFile!!)
        val stream = BufferedInputStream(fileStream)
        val zis = ZipInputStream(stream)

        var ze: ZipEntry?
        var unzipped = true

        try {
            // Entries are copied in 1024-byte chunks through this reused buffer.
            val buffer = ByteArray(1024)

            ze = zis.nextEntry

            while (ze != null) {
                val fileName = ze.name
                val newFile = File(location, fileName)

                // An entry whose path resolves outside location, such as one named with leading
                // ../ segments, aborts the whole extraction with false. Files written for earlier
                // entries are left in place.
                if (!isInsideDirectory(File(location, ""), newFile))
                    throw IOException("Entry is outside of the target directory: $fileName")

                // Directory entries need the entry itself created, while file entries need only
                // their parent.
                val dir = if (ze.isDirectory) newFile else newFile.parentFile

                if (!dir.isDirectory && !dir.mkdirs())
                    throw FileNotFoundException("Failed to ensure directory: " + dir.absolutePath)

                // Directory entries carry no data, so the loop advances here. The inner finally
                // block below runs only for file entries.
                if (ze.isDirectory) {
                    ze = zis.nextEntry
                    continue
                }

                val fos = FileOutputStream(newFile)

                try {
                    while (true) {
                        // read returns -1 at the end of the current entry, which ends this entry's
                        // copy.
                        val count = zis.read(buffer)
                        if (count <= 0)
                            break

                        fos.write(buffer, 0, count)
                    }
                } finally {
                    // Advancing to the next entry sits in finally, so the loop moves on only after
                    // this entry's stream is flushed and closed. If the write failed, the outer
                    // catch records false.
                    fos.flush()
                    fos.close()
                    zis.closeEntry()
                    ze = zis.nextEntry
                }
            }
        } catch (e: Exception) {
            // Any exception, including the outside-directory check above, is turned into a false
            // result here instead of propagating.
            Log.e("MSH", "Error unzip: ${e.localizedMessage}")
            unzipped = false

        } finally {
            Log.e("MSH", "Unzip Done.")
            zis.close()
            completion(unzipped)
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The separator is
     * appended to the prefix so that a base of /a/docs does not accept /a/docsX, while the base
     * itself still matches through the equality test.
     */
    private fun isInsideDirectory(baseDir: File, target: File): Boolean {
        val basePath = baseDir.canonicalPath
        val targetPath = target.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath == basePath || targetPath.startsWith(prefix)
    }

    /**
     * Reports true when nothing remains at the path afterwards, which includes a path that never
     * existed. Directories are removed together with their contents.
     */
    fun deleteFile(filePath: String, completion: (Boolean) -> Unit) {
        val file = File(filePath, "")

        if (file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }

        if (file.exists()) {
            completion(false)
        } else {
            completion(true)
        }
    }

    fun doesFileExist(filePath: String, completion: (Boolean) -> Unit) {
        val file = File(filePath, "")
        completion(file.exists())
    }

    /**
     * Returns free space in whole megabytes, truncated: 5,368,709,120 available bytes divide down
     * to 5120. StatFs throws if the path is not on a mounted file system.
     */
    fun getAvailableStorageSpace(path: String): Int {
        return (StatFs(path).availableBytes / 1024 / 1024).toInt()
    }

    /**
     * Also truncates, so a 1,572,864-byte file reports 1. A missing file reports 0, because
     * length() is 0 then.
     */
    fun getFileSizeInMB(filePath: String): Int {
        val file = File(filePath, "")

        val fileSize = file.length()
        return (fileSize / 1024 / 1024).toInt()
    }

    /**
     * Resolves where filename should be read from. It prefers the internal Documents folder, then
     * the app's external Documents folder, then sharedDirPath, and moves the file into app storage
     * when it is found elsewhere and space allows. When the file is found nowhere, it returns the
     * internal path even though no file exists there yet. An empty string means the file sits in
     * the shared folder but neither internal nor external storage has requiredMBSpace free.
     */
    fun getAvailableDirectory(
        context: Context,
        filename: String,
        sharedDirPath: String?,
        requiredMBSpace: Int?
    ): String {
        val internalFile = File(context.filesDir, "/Documents/$filename")
        if (internalFile.exists()) {
            return internalFile.toString()
        } else {
            val externalFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), filename)
            if (externalFile.exists()) {
                // Check if we have enough storage space.
                val devicesInternalStorage = context.filesDir.path

                val availableStorage = getAvailableStorageSpace(devicesInternalStorage)
                // The file moves inward only when a requirement is given and internal free space
                // strictly exceeds it. With a null requiredMBSpace, the external copy is used
                // where it is.
                if (requiredMBSpace != null && availableStorage > requiredMBSpace) {

                    val parentPath = externalFile.parent

                    parentPath ?: return externalFile.toString()

                    val devicesDocumentsStorage = File(context.filesDir, "Documents").path
                    var movedExternalFile = externalFile

                    // moveFile calls its callback before returning, so movedExternalFile already
                    // holds the new location at the return below.
                    moveFile(filename, parentPath, devicesDocumentsStorage) {
                        movedExternalFile = it
                    }

                    return movedExternalFile.toString()
                }

                return externalFile.toString()
            } else {
                // File doesn't exist.
                // Check if the sharedDirPath contains the file.
                if (sharedDirPath != null) {
                    val sharedFile = File(sharedDirPath, filename)
                    if (sharedFile.exists()) {
                        // Check if we have enough storage space.
                        val devicesInternalStorage = context.filesDir.path

                        val availableStorage = getAvailableStorageSpace(devicesInternalStorage)

                        var movedSharedFile = sharedFile

                        // Picks internal storage when it has at least the required megabytes, and
                        // external storage otherwise. For example, with 200 MB required, 150 MB
                        // free internally and 500 MB externally, the file moves to external
                        // Documents. When requiredMBSpace is null, the elvis branch returns the
                        // internal path and the file stays in the shared folder.
                        requiredMBSpace?.let {
                            if (availableStorage < it) {

                                // Switch to storing in external directory
                                val availableExternalStorageSpace = getAvailableStorageSpace(
                                    context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.path)

                                if (availableExternalStorageSpace < it) {
                                    showToast(context, "Insufficient storage space")
                                    return ""
                                }

                                val devicesDocumentsStorage = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.path

                                moveFile(filename, sharedDirPath, devicesDocumentsStorage) {
                                    movedSharedFile = it
                                }
                            } else {
                                val devicesDocumentsStorage = File(context.filesDir, "Documents").path

                                moveFile(filename, sharedDirPath, devicesDocumentsStorage) {
                                    movedSharedFile = it
                                }
                            }
                        } ?: return File(context.filesDir, "/Documents/$filename").toString()

                        return movedSharedFile.toString()
                    } else {
                        return File(context.filesDir, "/Documents/$filename").toString()
                    }
                } else {
                    return File(context.filesDir, "/Documents/$filename").toString()
                }
            }
        }
    }

    /**
     * The folder dirName in shared storage (see getAbsoluteDir), created if missing. Null when
     * there is no external storage or the folder can't be made.
     */
    fun createDir(context: Context, dirName: String): File? {
        // getAbsoluteDir throws when external storage is unavailable, and tryOptional turns that
        // into null here.
        val dir = tryOptional { File(getAbsoluteDir(context, dirName)) } ?: return null
        return if (dir.isDirectory || dir.mkdirs()) dir else null
    }

    /**
     * A null or empty optionalPath selects the app's external files root instead of a named
     * subfolder. getExternalFilesDir returns null when external storage is unavailable, which
     * makes the !! throw.
     */
    fun getAbsoluteDir(ctx: Context, optionalPath: String?): String {
        val devicesExternalStorage: String

        if (optionalPath != null && optionalPath != "") {
            devicesExternalStorage = ctx.getExternalFilesDir(optionalPath)!!.absolutePath
        } else {
            devicesExternalStorage = ctx.getExternalFilesDir(null)!!.absolutePath
        }

        val relativeAppPath =  "Android/data/com.velneto.igurbani" + File.separator + "files" + File.separator

        // Stripping the app-specific segment maps the app directory back to the shared storage
        // root. For example, ".../0/Android/data/com.velneto.igurbani/files/Documents" becomes
        // ".../0/Documents".
        return devicesExternalStorage.replace(relativeAppPath, "")
    }

    /**
     * Deletes the fixed-name database and its -shm and -wal companion files, then copies the asset
     * named fullFilename into the databases folder under that same name. Each deletion is a nested
     * callback that fires synchronously, and the copy goes ahead whether or not each file existed.
     * completion receives whether the copied file exists afterwards. An exception while opening or
     * copying the asset escapes instead of reaching completion.
     */
    fun copyFilesFromAssetsToDatabasesFolderWith(
        context: Context,
        fullFilename: String,
        completion: (Boolean) -> Unit
    ) {
        var datbaseFileExists = false

    //** Remove shared contents initially
        val pathToDbFile = context.getDatabasePath("iGurbaniDB.sqlite").absolutePath
        removeCoreDataSqlite(pathToDbFile) {
            val pathToShmFile = context.getDatabasePath("iGurbaniDB.sqlite-shm").absolutePath
            removeCoreDataSqlite(pathToShmFile) {
                val pathToWalFile = context.getDatabasePath("iGurbaniDB.sqlite-wal").absolutePath
                removeCoreDataSqlite(pathToWalFile) {
                    val assetsDB = context.assets.open(fullFilename)
                    val newDB = FileOutputStream(context.getDatabasePath(fullFilename).absolutePath)

                    val databaseFile = File(context.getDatabasePath(fullFilename).absolutePath)

                    val buffer = ByteArray(1024)
                    var length = assetsDB.read(buffer)
                    while ( length > 0) {
                        newDB.write(buffer, 0, length)
                        length = assetsDB.read(buffer)
                    }
                    newDB.flush()
                    newDB.close()
                    assetsDB.close()

                    datbaseFileExists = databaseFile.exists()

                    completion(datbaseFileExists)
                }
            }
        }
    }

    /**
     * Passes true only when the file existed and is gone afterwards. A missing file yields false,
     * which the chain above ignores.
     */
    private fun removeCoreDataSqlite(fullFilename: String, completion: (Boolean) -> Unit) {
        doesFileExist(fullFilename) {
            if (it) {
                deleteFile(fullFilename) {
                    if (it){
                        completion(true)
                    } else {
                        completion(false)
                    }
                }
            } else {
                completion(false)
            }
        }

    }

    /**
     * Returns the text before the first dot only when there is at least one dot: "4.1" gives "4",
     * while "4" has a single component and gives "0".
     */
    fun getMajorVersion(versionString: String): String {
        val components = versionString.split(".")

        if (components.size > 1) {
            return components[0]
        }

        return "0"
    }

    /**
     * Copies with overwrite, so an existing file at the destination is replaced, then deletes the
     * source. copyTo throws if the source is missing. completion runs synchronously with the
     * destination file.
     */
    fun moveFile(filename: String, oldFilePath: String, newFilePath: String, completion: (File) -> Unit) {
        val currentFile = File(oldFilePath, filename)
        val newFile = File(newFilePath, filename)
        currentFile.copyTo(newFile, true)
        currentFile.delete()
        completion(newFile)
    }

    /**
     * withContext waits for the child launched inside it, so the copy has finished when this
     * returns and the returned Job is already complete. The source is deleted by treating its URI
     * path as a plain file path, and the File handed to completion is built the same way. When no
     * output stream can be opened, the coroutine returns without calling completion.
     */
    suspend fun renameFile(oldFileUri: Uri, newFileUri: Uri, context: Context, completion: (File) -> Unit): Job  = withContext(
        Dispatchers.IO) {
        launch(Dispatchers.IO) {
            context.contentResolver.openOutputStream(newFileUri).use {
                it ?: return@launch
                val outputStream = it as FileOutputStream

                context.contentResolver.openInputStream(oldFileUri).use { input ->
                    input?.copyTo(outputStream)
                }
                File(oldFileUri.path.toString()).delete()

                completion(File(newFileUri.path.toString()))
            }
        }
    }

    /**
     * Follows the same flow as renameFile but keeps the source. completion is skipped when the
     * destination stream cannot be opened.
     */
    suspend fun copyFile(oldFileUri: Uri, newFileUri: Uri, context: Context, completion: (File) -> Unit): Job  = withContext(
        Dispatchers.IO) {
        launch(Dispatchers.IO) {
            context.contentResolver.openOutputStream(newFileUri).use {
                it ?: return@launch
                val outputStream = it as FileOutputStream

                context.contentResolver.openInputStream(oldFileUri).use { input ->
                    input?.copyTo(outputStream)
                }

                completion(File(newFileUri.path.toString()))
            }
        }
    }

    /**
     * Builds a local-time stamp of the form year-MM-dd HH:mm:ss, padding each field after the year
     * to two digits. Calendar.MONTH is zero-based, hence the +1: March is 2 and prints as 03.
     */
    fun getCurrentFormattedDate(): String {
        val currentDate = Calendar.getInstance()
        val currentYear = currentDate.get(Calendar.YEAR)
        val currentMonth = String.format("%02d", currentDate.get(Calendar.MONTH) + 1)
        val currentDay = String.format("%02d", currentDate.get(Calendar.DAY_OF_MONTH))
        val currentHour = String.format("%02d", currentDate.get(Calendar.HOUR_OF_DAY))
        val currentMinute = String.format("%02d", currentDate.get(Calendar.MINUTE))
        val currentSecond = String.format("%02d", currentDate.get(Calendar.SECOND))

        return "$currentYear-$currentMonth-$currentDay $currentHour:$currentMinute:$currentSecond"
    }

    fun showAlertDialogOnMainThread(alertDialog: AlertDialog) {
        // Dispatch on main thread
        GlobalScope.launch (Dispatchers.Main) {
            val alertDialogBackgroundColor = Color.rgb(40, 40, 40)

            // The dialog's buttons exist only once it has been shown, so show() must come before
            // the button colouring below.
            alertDialog.show()

            val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton.setTextColor(Color.rgb(89, 148, 247))
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                Color.rgb(
                    222,
                    81,
                    66
                )
            )

            alertDialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    alertDialogBackgroundColor
                )
            )
        }
    }

//***** Progress bars
    fun createHorizontalProgressBar(context: Context, message: String): AlertDialog {
        // Creates a new LiveData per dialog. Observers attached to an earlier instance stay on
        // that one.
        progressAmount = MutableLiveData()

        val horizontalProgressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            isIndeterminate = false
        }

        // Updates the bar from each posted value and detaches itself once progress reaches 99, so
        // later posts no longer move the bar. ProgressBar clamps values above max to 100.
        progressAmountObserver = Observer {
            horizontalProgressBar.progress = it

            if (horizontalProgressBar.progress >= 99) {
                progressAmount.removeObserver(progressAmountObserver)
            }
        }

        // observeForever ignores any lifecycle, so this observer stays attached until the removal
        // above runs.
        progressAmount.observeForever(progressAmountObserver)

        return createGenericProgressBar(message, context, horizontalProgressBar, false)
    }

    /**
     * Builds a non-cancelable dialog with the progress bar above a white message on a dark
     * background, so the caller must dismiss it. A supplied externalProgressBar is reused;
     * otherwise a default spinner is created.
     */
    fun createGenericProgressBar(
        message: String,
        context: Context,
        externalProgressBar: ProgressBar? = null,
        isIndeterminant: Boolean = true
    ): AlertDialog {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.setPadding(30, 30, 30, 30)
        linearLayout.gravity = Gravity.CENTER

        var linearLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        linearLayoutParams.gravity = Gravity.CENTER
        linearLayout.layoutParams = linearLayoutParams

        val progressBar = externalProgressBar ?: ProgressBar(context)

        progressBar.isIndeterminate = isIndeterminant
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = linearLayoutParams

        progressBar.layoutParams.width = 350

        // A fresh params object for the text keeps the 350-pixel width set above away from the
        // message.
        linearLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        linearLayoutParams.gravity = Gravity.CENTER

        val tvText = TextView(context)
        tvText.text = message
        tvText.setTextColor(Color.parseColor("#FFFFFF"))
        tvText.textSize = 16f
        tvText.layoutParams = linearLayoutParams

        linearLayout.addView(progressBar)
        linearLayout.addView(tvText)

        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setView(linearLayout)

        val progressAlertDialog = builder.create()

        // Window sizing is applied only when the dialog already has a window. The wrap-content
        // width and height shrink the dialog to fit the bar and message.
        progressAlertDialog.window?.let {
            val alertDialogBackgroundColor = Color.rgb(40, 40, 40)

            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(progressAlertDialog.window?.attributes)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            progressAlertDialog.window?.attributes = layoutParams

            it.setBackgroundDrawable(
                ColorDrawable(
                    alertDialogBackgroundColor
                )
            )
        }

        return progressAlertDialog
    }

    fun convertHistory(databaseManager: DatabaseManager, databaseHelper: DatabaseHelper): ArrayList<ShabadHistoryItem> {
        val history = databaseHelper.getAllHistory()
        return CommonHelper.addUids(history, databaseManager)
    }

    fun getUserDataFileName(): String {
        return "iGurbaniUserData.igb"
    }

    /**
     * The URI comes from the documents directory alone; the user data file name is not appended
     * here.
     */
    fun getUserDataFilePathURL(context: Context): URI {
        return LocalStorageManager.getURI(LocalStorageManager.Directory.DOCUMENTS, context)
    }

    fun userDataFileExists(context: Context): Boolean {
        return LocalStorageManager.fileExists(getUserDataFileName(), LocalStorageManager.Directory.DOCUMENTS, context)
    }

    /**
     * Drops every semicolon and comma: "a;b,c" becomes "abc".
     */
    fun cleanGurmukhi(inputText: String): String {
        return inputText.replace(";", "").replace(",", "")
    }

    /**
     * Catches Throwable, so errors as well as exceptions become null. A null result also arises
     * when the expression itself returns null.
     */
    fun <T> tryOptional(expression: () -> T): T? {
        return try {
            expression.invoke()
        } catch (e: Throwable) {
            null
        }
    }

    fun getCombinedAppVersion(): String {
        return "4.1.5.46"
    }

    /**
     * Performs a blocking network request on the calling thread, reads only the first response
     * line as JSON and returns its ip field. Only an IOException yields the empty string;
     * malformed JSON raises JSONException to the caller.
     */
    fun getPublicIpAddress(): String {
        var address: String
        try {
            val url = URL("https://api.ipify.org?format=json")
            val urlConnection = url.openConnection()
            val line = urlConnection.getInputStream().bufferedReader(Charset.forName("UTF-8")).readLine()
            address = JSONObject(JSONTokener(line)).get("ip").toString()
        } catch (e: IOException) {
            e.printStackTrace()
            address = ""
        }

        return address
    }

    fun createFileUriFromStringPath(path: String): Uri {
        return Uri.fromFile(File(path))
    }

    fun getTempDirectory(): Uri {
        // Each call creates a new, uniquely named directory in the system temp location.
        return Uri.fromFile(createTempDir())
    }

    /**
     * The returned URI points at a file inside a freshly created temporary directory; the file
     * itself is not created.
     */
    fun getTempFileUri(filename: String): Uri {
        val tempDirectory = createTempDir()
        return Uri.fromFile(File(tempDirectory, filename))
    }
}
