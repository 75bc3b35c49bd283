/*
 * Puts an encrypted SQLite database file in place, opens it with SQLCipher using a key built from
 * a passcode, and answers read-only queries through completion callbacks. dbFileExistCheck must
 * run first because it sets the shared file path; createDataBase and openDataBase then use that
 * path with !!. createDataBase copies the packaged asset when no file of sufficient size exists,
 * and openDataBase then stores the connection in mDatabase. Each query method runs synchronously
 * on the caller's thread and calls its completion exactly once from a finally block, with an empty
 * or default value when mDatabase is null or the SQL fails. importData loads the user's history
 * and favorites into the injected view models in the background, falling back to legacy data and
 * then to an older database.
 */
package com.velneto.igurbani.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.R
import com.velneto.igurbani.gutkaViewer.dtoModels.GutkaSectionDTO
import com.velneto.igurbani.gutkaViewer.dtoModels.GutkaVerseDTO
import com.velneto.igurbani.models.SearchVerse
import com.velneto.igurbani.models.Section
import com.velneto.igurbani.models.Writer
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadSection
import com.velneto.igurbani.services.shabad.models.ShabadSource
import com.velneto.igurbani.services.shabad.models.ShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.services.shabad.models.ShabadWriter
import com.velneto.igurbani.services.userData.UserDataService
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteOpenHelper

/**
 * Single holder of the open SQLCipher connection; other code reaches it through getInstance, which
 * openDataBase repoints at the instance that actually opened the file.
 */
@Singleton
class DatabaseManager(context: Context) :
    SQLiteOpenHelper(context, "iGurbaniDB.sqlite", null, DATABASE_VERSION)
{

    private val appContext: Context = context
    // Starts from the version saved after the last database download (IGSettingsActivity), else 4.
    var dbVersion: Int = context.getSharedPreferences("iGurbaniPreferences", Context.MODE_PRIVATE).getInt("databaseVersion", 4)
    var dbPackagedVersion: Int = 4
    val dbName = "iGurbaniDB.sqlite"
    private val TAG = "DatabaseManager"
    /**
     * Set only by openDataBase; while it is null, every rawQuery call yields null and each
     * completion receives an empty or default result.
     */
    private var mDatabase : SQLiteDatabase?    = null
    /**
     * Records whether the last openDataBase call succeeded.
     */
    private var isDBOpen: Boolean                    = false
    /**
     * These lateinit fields are filled by appComponent.inject(this) in onCreate or openDataBase;
     * importData reads them, so reading them before either call throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var userDataService: UserDataService
    @Inject lateinit var historyVersesViewModel: HistoryVersesViewModel
    @Inject lateinit var favoritesVersesViewModel: FavoritesVersesViewModel

    companion object {
        /**
         * Created lazily by getInstance, and replaced by openDataBase with the instance whose
         * connection is open.
         */
        private var shared : DatabaseManager? = null
        /**
         * Lives in the companion object, so all instances share it; it is null until
         * dbFileExistCheck runs, and copyDataBase, createDataBase and openDataBase then fail with
         * a NullPointerException.
         */
        private var DATABASE_PATH_WITH_FILENAME : String? = null

        /**
         * The first check runs without the lock; the second, inside synchronized, stops two racing
         * threads from each building an instance.
         */
        fun getInstance(context: Context): DatabaseManager {
            return shared ?: synchronized(this) {
                shared ?: DatabaseManager(context).also { shared = it }
            }
        }

        private fun buildDatabase(context: Context): DatabaseManager {
            return DatabaseManager(context.applicationContext)
        }
    }

    /**
     * Each filter is appended after the WHERE clause of searchVerseQuerySql and carries one
     * placeholder, so its argument must be added to args in the same order the text is appended.
     */
    private val searchSourceQuerySql = " and source_id = ?"
    private val searchSectionQuerySql = " and section_id = ?"
    private val searchWriterQuerySql = " and writer_id = ?"
    /**
     * These SQL strings come from string resources, and each binds one uid to its single
     * placeholder.
     */
    private val shabadUidVerseQuerySql: String = appContext.getString(R.string.shabadUidVerseQuerySql)
    private val verseUidVerseQuerySql: String = appContext.getString(R.string.verseUidVerseQuerySql)
    private val shabadMetadataQuerySql: String = appContext.getString(R.string.shabadMetadataQuerySql)
    /**
     * Returns the uid mapped to an integer verse id; verseIdToVerseUidQuery reads only the first
     * row.
     */
    private val verseIdToVerseUidMappingQuerySql: String = "select map.uid\n" +
            "from verses_v1_uid_mappings map\n" +
            "where map.id = ?"
    private val verseUidtoShabadUidMappingQuerySql: String = "select map.shabad_uid\n" +
            "from v_verses map\n" +
            "where uid = ?"
    /**
     * These three queries take no arguments and are run with a null argument array.
     */
    private val writerNames: String = appContext.getString(R.string.writerNames)
    private val sectionNames: String = appContext.getString(R.string.sectionNames)
    private val sectionNamesSubset: String = appContext.getString(R.string.sectionNamesSubset)
    private val baniSectionQuerySql: String = "select * from banisections where bani_section_id = ?"
    private val baniIdVerseQuerySql: String = "select * from v_bani_verses where bani_section_id = ?"
    /**
     * Removing the newlines joins the pieces into one line, ending in "where uid in"; verseRows
     * appends the placeholder list, so three uids give "... where uid in (?,?,?)".
     */
    private var getVerseUidsSql: String = ("select distinct \n" +
            "id\n" +
            ", uid\n" +
            ", shabad_id\n" +
            ", shabad_uid\n" +
            ", source_id\n" +
            ", ang\n" +
            ", ssk_english\n" +
            ", gurmukhi\n" +
            ", section_name\n" +
            ", writer_name \n" +
            "from v_verses \n" +
            "where uid in")
            .replace("\n", "")
    /**
     * The newlines are kept, which SQL treats as whitespace; every mapping column is selected, but
     * getUidsFromV1VerseIds reads only id and uid.
     */
    private val getUidsFromV1VerseIdsSql = "select map.*\n" +
            "from verses_v1_uid_mappings map\n" +
            "where map.id in"
    /**
     * The columns of getVerseUidsSql, looked up by verse id. getVersesFromIds appends the
     * placeholder list.
     */
    private val getVersesFromIdsSql = "select distinct id, uid, shabad_id, shabad_uid, source_id, ang, " +
            "ssk_english, gurmukhi, section_name, writer_name from v_verses where id in"
    /**
     * A line of Gurmukhi matches a verse's text with the vishraam marks (';' and ',') left out, or
     * its first letters.
     */
    private val verseIdFromGurmukhiQuerySql = "select id from v_verses " +
            "where replace(replace(gurmukhi, ';', ''), ',', '') = ? or first_letters_start = ? order by id"

    /**
     * Only injects dependencies and creates no tables; the schema arrives with the packaged or
     * downloaded file.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val app = appContext as GlobalVariables
        app.appComponent.inject(this)
    }

    /**
     * No migration steps run when the version changes.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * With write-ahead logging off, SQLite writes straight into the main database file instead of
     * a separate -wal file.
     */
    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        db.disableWriteAheadLogging()
    }

    // Copies the packaged database unless a full-size copy already exists.
    @Throws(IOException::class)
    fun createDataBase(completion: () -> Unit) {
        // dbFileExistCheck calls back synchronously, so the copy finishes before completion runs.
        // Its 10 MB threshold differs from the 20 MB one here: a 15 MB file reports true but still
        // gets copied over. The return leaves only the lambda, so completion still runs.
        dbFileExistCheck { dbFileExist ->
            if (dbFileExist && Utils.getFileSizeInMB(DATABASE_PATH_WITH_FILENAME!!) >= 20) {
                // close() here closes the helper's own connection, not mDatabase.
                this.close()
                return@dbFileExistCheck
            }
            try {
                copyDataBase()
                Log.i(TAG, "createDatabase database created")
            } catch (e: IOException) {
                Log.e(TAG, "Error when trying to copy database " + e.message)
                e.printStackTrace()
                // Throwing an Error from inside the lambda carries it out of createDataBase, so
                // completion never runs when the copy fails.
                throw Error("ERROR: File not found " + e.message)
            }
        }

        completion()
    }

    // Reports whether the database file exists with a usable size.
    fun dbFileExistCheck(completion: (Boolean) -> Unit) {
        // The path comes from the app's standard databases directory and is kept for the copy and
        // open steps that follow.
        DATABASE_PATH_WITH_FILENAME = appContext.getDatabasePath("iGurbaniDB.sqlite").absolutePath
        val dbFile = File(DATABASE_PATH_WITH_FILENAME!!)
        Log.i(TAG, dbFile.toString() + "  exists? " + dbFile.exists())

        if (dbFile.exists()) {
            // A file under 10 MB, such as one left by a partial copy, is reported as missing.
            if (Utils.getFileSizeInMB(DATABASE_PATH_WITH_FILENAME!!) < 10) {
                completion(false)
            } else {
                completion(true)
            }
        } else {
            // This branch always reports false.
            completion(dbFile.exists())
        }
    }

    // Copies the packaged database from the assets folder to the database path
    @Throws(IOException::class)
    private fun copyDataBase() {
        // FileOutputStream truncates any existing file, so a small or partial copy is overwritten
        // from the start.
        val os: OutputStream = FileOutputStream(DATABASE_PATH_WITH_FILENAME!!)
        val                         `is`: InputStream = appContext.assets.open("iGurbaniDB.sqlite")
        val buffer = ByteArray(1024)
        var length: Int
        try {
            // read returns -1 at end of stream; each pass writes only the bytes read into the 1 KB
            // buffer, so a short last chunk is not padded.
            while (`is`.read(buffer).also { length = it } > 0) {
                os.write(buffer, 0, length)
            }

            os.flush()
        } finally {
            os.close()
            `is`.close()
        }
    }

    @Throws(IOException::class)
    fun openDataBase(passcode: String, completion: (Boolean) -> Unit) {
        // Injecting here makes sure the lateinit fields are set even when the helper's onCreate
        // has not run.
        val app = appContext as GlobalVariables
        app.appComponent.inject(this)
        System.loadLibrary("sqlcipher")
        // The key is a fixed prefix followed by the passcode; any exception from the open is
        // reported as false, not thrown.
        val dbKey = "DB_KEY_PLACEHOLDER_" + passcode;

        try {
            System.loadLibrary("sqlcipher");
            mDatabase = SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH_WITH_FILENAME!!, dbKey, null, null, null)
            Log.i(TAG, "DB open: " + (DATABASE_PATH_WITH_FILENAME ?: "Unknown"))
            Log.i(TAG, "DB version: $dbVersion")
            // singleton instance of the database manager
            shared = this
            isDBOpen = true
            completion(true)
        } catch (e: Exception) {
            Log.e(TAG, "Unable to open database at " + (DATABASE_PATH_WITH_FILENAME ?: "Unknown") + " " + e.localizedMessage)
            isDBOpen = false
            completion(false)
        }
    }

    fun importData(context: Context) {
        // Runs on a global IO coroutine, so the caller returns at once and the import outlives any
        // screen; only IOException is caught and turned into a toast.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Both values must be non-null to count as existing user data.
                CommonHelper.importUserData(userDataService) { shabadHistoryItems, shabadFavoritesFolder ->
                    if (shabadHistoryItems != null && shabadFavoritesFolder != null) {
                        historyVersesViewModel.historyVersesLiveData.postValue(shabadHistoryItems)
                        favoritesVersesViewModel.favoritesVersesLiveData.postValue(shabadFavoritesFolder)
                    }
                    else {
                        //no user data, check for legacy data and convert it
                        val loadingAlertDialog = withContext(Dispatchers.Main) {
                            Utils.createGenericProgressBar("Importing Data. Please wait...", context)
                        }

                        GlobalScope.launch(Dispatchers.Main) {
                            loadingAlertDialog.show()
                        }

                        // success is true only when converted legacy history is non-empty; legacy
                        // favorites alone do not prevent the old-database check.
                        retrieveLegacyData { success ->
                            if (!success) {
                                //only check for an old database if no legacy data was found
                                checkForOldDatabase()
                            }

                            loadingAlertDialog.dismiss()
                        }
                    }
                }
            }
            catch (e: IOException) {
                GlobalScope.launch(Dispatchers.Main) {
                    Utils.showToast(context, "Could not retrieve user data")
                }
            }
        }
    }

    /**
     * Favorites are imported first, then history inside its callback; both legacy lists default to
     * empty when their LiveData is null before conversion.
     */
    private suspend fun retrieveLegacyData(completion: suspend (Boolean) -> Unit) {
        CommonHelper.importFavorites(appContext, favoritesVersesViewModel, this) {
            CommonHelper.importHistory(appContext, historyVersesViewModel, this) {
                val legacyHistory = historyVersesViewModel.historyVersesLegacy.value ?: arrayListOf()
                val legacyFavorites = favoritesVersesViewModel.favoriteVersesLegacy.value ?: arrayListOf()
                CommonHelper.convertLegacyData(
                    userDataService = userDataService,
                    legacyHistory = legacyHistory,
                    legacyFavorites = legacyFavorites)
                {
                    shabadHistoryItems,
                    shabadFavoritesFolder
                    ->

                    historyVersesViewModel.historyVersesLiveData.postValue(shabadHistoryItems)
                    favoritesVersesViewModel.favoritesVersesLiveData.postValue(shabadFavoritesFolder)

                    // Only history decides the result: one history item with no favorites gives
                    // true, while favorites with no history give false.
                    if (shabadHistoryItems.isNotEmpty()) {
                        completion(true)
                    }
                    else {
                        completion(false)
                    }
                }
            }
        }
    }

    /**
     * If DatabaseHelper reports an older database, its history is converted through this manager,
     * posted, and saved on the main thread; deleting the old database comes last, so an exception
     * before that leaves it in place.
     */
    private suspend fun checkForOldDatabase() {
        withContext(Dispatchers.IO) {
            val dbHelper = DatabaseHelper(appContext)
            if (dbHelper.checkDataBase()) {
                val historyItems = Utils.convertHistory(this@DatabaseManager, dbHelper)
                historyVersesViewModel.historyVersesLiveData.postValue(historyItems)
                withContext(Dispatchers.Main) {
                    historyVersesViewModel.saveToUserData()
                }
                dbHelper.deleteDatabase()
            }
        }
    }

    /**
     * mDatabase stays non-null after closing, so later queries throw inside their try blocks and
     * deliver empty results.
     */
    fun closeDatabase() {
        if (mDatabase != null) {
            if (mDatabase!!.isOpen) {
                mDatabase!!.close()
            }
        }
    }

    @Throws(IOException::class)
    fun testCacheDataBase(passcode: String, locationWithFilename: String, completion: (Boolean) -> Unit) {
        val app = appContext as GlobalVariables
        app.appComponent.inject(this)
        System.loadLibrary("sqlcipher")
        val dbKey = "DB_KEY_PLACEHOLDER_" + passcode;

        try {
            // openOrCreateDatabase would make an empty database where the unzip left none.
            if (!File(locationWithFilename).isFile) throw IOException("No database at $locationWithFilename")
            // A file that exists but cannot be decrypted or opened throws here and is reported as
            // false.
            var database = SQLiteDatabase.openOrCreateDatabase(locationWithFilename, dbKey, null, null, null)
            Log.i(TAG, "Cache DB open: " + locationWithFilename)
            database.close()

            completion(true)
        } catch (e: Exception) {
            Log.e(TAG, "Unable to open cache database at " + locationWithFilename + " " + e.localizedMessage)
            completion(false)
        }
    }

    /**
     * Both lookups share verseRows, with the same columns and row mapping, and differ only in
     * matching uid or id.
     */
    fun getVerseUids(idArray: ArrayList<String>, completion: (ArrayList<Map<String, Any>>) -> Unit) =
        verseRows(getVerseUidsSql, idArray, completion)

    fun getVersesFromIds(idArray: ArrayList<String>, completion: (ArrayList<Map<String, Any>>) -> Unit) =
        verseRows(getVersesFromIdsSql, idArray, completion)

    /**
     * Builds one placeholder per id, so two ids give "?,?" and "... in (?,?)". An empty list gives
     * "in ()", which SQLite accepts, and it matches nothing. An error still delivers whatever rows
     * were added before it.
     */
    private fun verseRows(sql: String, idArray: ArrayList<String>, completion: (ArrayList<Map<String, Any>>) -> Unit) {
        val result = ArrayList<Map<String, Any>>()
        val wildcards = "?,".repeat(idArray.size).removeSuffix(",")
        val finalQuery = "$sql ($wildcards)"
        var c: Cursor?= null
        try {
            c = mDatabase?.rawQuery(finalQuery, idArray.toTypedArray())
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast) {
                    // Each row becomes a map keyed by column name; integer columns are read with
                    // getInt and text columns with getString.
                    result.add(mapOf(
                        "id" to c.getInt(c.getColumnIndexOrThrow("id")),
                        "uid" to c.getString(c.getColumnIndexOrThrow("uid")),
                        "shabad_id" to c.getInt(c.getColumnIndexOrThrow("shabad_id")),
                        "shabad_uid" to c.getString(c.getColumnIndexOrThrow("shabad_uid")),
                        "source_id" to c.getInt(c.getColumnIndexOrThrow("source_id")),
                        "ang" to c.getInt(c.getColumnIndexOrThrow("ang")),
                        "ssk_english" to c.getString(c.getColumnIndexOrThrow("ssk_english")),
                        "gurmukhi" to c.getString(c.getColumnIndexOrThrow("gurmukhi")),
                        "section_name" to c.getString(c.getColumnIndexOrThrow("section_name")),
                        "writer_name" to c.getString(c.getColumnIndexOrThrow("writer_name"))
                    ))
                    c.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            c?.close()
            completion(result)
        }
    }

    /**
     * Same placeholder-building and cursor loop as verseRows, but each map holds only id and uid.
     */
    fun getUidsFromV1VerseIds(idArray: ArrayList<String>, completion: (ArrayList<Map<String, Any>>) -> Unit) {
        val result = ArrayList<Map<String, Any>>()
        val wildcards = "?,".repeat(idArray.size).removeSuffix(",")
        val finalQuery = "$getUidsFromV1VerseIdsSql ($wildcards)"
        var c: Cursor?= null
        try {
            c = mDatabase?.rawQuery(finalQuery, idArray.toTypedArray())
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast) {
                    result.add(mapOf(
                        "id" to c.getInt(c.getColumnIndexOrThrow("id")),
                        "uid" to c.getString(c.getColumnIndexOrThrow("uid"))
                    ))
                    c.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            c?.close()
            completion(result)
        }
    }

    /**
     * Finds the ids of the verses whose Gurmukhi (or first letters) is the given line, in verse
     * order. Word joiners, vishraam marks and surrounding spaces in the line are ignored. Nothing
     * found, or an error, gives Failed.
     */
    fun dbGetVerseIDFromFirstGurmukhi(gurmukhi: String, completion: (DbGetVerseIDFromFirstGurmukhiResult) -> Unit) {
        val result = ArrayList<Int>()
        // The word joiner U+2060 is removed before Utils.cleanGurmukhi runs, and the result is
        // trimmed.
        val text = Utils.cleanGurmukhi(gurmukhi.replace("\u2060", "")).trim()
        var c: Cursor?= null
        try {
            // The same cleaned text fills both placeholders: the full-text comparison and the
            // first_letters_start comparison.
            c = mDatabase?.rawQuery(verseIdFromGurmukhiQuerySql, arrayOf(text, text))
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast) {
                    result.add(c.getInt(c.getColumnIndexOrThrow("id")))
                    c.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            c?.close()
            // No match and a SQL error both produce Failed, so callers cannot tell them apart.
            completion(
                if (result.isEmpty()) DbGetVerseIDFromFirstGurmukhiResult.ResponseGetVerseIDFromFirstGurmukhiFailed
                else DbGetVerseIDFromFirstGurmukhiResult.ResponseGetVerseIDFromFirstGurmukhiSuccessful(result)
            )
        }
    }

    //search query
    @SuppressLint("Recycle")
    fun searchVerseQuery(
        searchText: String,
        searchSource: Int,
        searchSection: Int,
        searchWriter: Int,
        searchMode: Int,
        completion: (ArrayList<SearchVerse>) -> Unit ) {


        val result = ArrayList<SearchVerse>()
        var cursor: Cursor?= null
        val args = ArrayList<String>()
        // Base query by mode: 1 uses a glob on first letters, 2 an exact ang, 3 a glob on
        // gurmukhi, 4 a full-text match on translations, and any other value a first-letters glob.
        // For "abc", modes 1 and 3 bind "*abc*" (contains), modes 2 and 4 bind "abc" unchanged,
        // and the default binds "abc*" (prefix).
        var sql = searchVerseQuerySql(searchMode)
        // the search text is bound as the first argument
        args.add(
            when (searchMode) {
                1, 3 -> "*$searchText*"
                2, 4 -> searchText
                else -> "$searchText*"
            }
        )

        // A value of 0 means no filter, for source, section and writer alike.
        if (searchSource != 0) {
            sql += searchSourceQuerySql
            args.add(searchSource.toString())
        }

        if (searchSection != 0) {
            // these section ids select whole sources
            when(searchSection) {
                // These three branches add no argument, so args stays aligned with the
                // placeholders. With source 1 and section 48, the SQL reads "source_id = ? and
                // source_id in (2,3)" with args [text, "1"], which can match no row.
                48 -> {
                    sql += " and source_id in (2,3)"
                }
                49 -> {
                    sql += " and source_id = 5"
                }
                50 -> {
                    sql += " and source_id = 6"
                }
                else -> {
                    sql += searchSectionQuerySql
                    args.add(searchSection.toString())
                }
            }
        }

        if (searchWriter != 0) {
            sql += searchWriterQuerySql
            args.add(searchWriter.toString())
        }

        // Ordering is applied last, after all filters, so mode 4's inner order by rank does not
        // decide the order of the results.
        sql += " order by source_id, id"

        try {
            // Every matching row becomes a SearchVerse built from the cursor's current position.
            cursor = mDatabase?.rawQuery(sql, args.toTypedArray())
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    result.add(SearchVerse(cursor))
                    cursor.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            cursor?.close()
            completion(result)
        }
    }

    @SuppressLint("Recycle")
    fun shabadDataQuery(shabadUid: String, completion: (ArrayList<ShabadVerse>) -> Unit ) {

        // Gathers every row the shabad uid query returns, in the order the SQL gives them.
        val result = ArrayList<ShabadVerse>()
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(shabadUidVerseQuerySql, arrayOf(shabadUid))
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    result.add(ShabadVerse(cursor))
                    cursor.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            cursor?.close()
            completion(result)
        }
    }

    @SuppressLint("Recycle")
    fun shabadMetadataQuery(shabadUid: String, completion: (ShabadMetadata) -> Unit ) {
        // This placeholder carries only the requested uid, with zeros and empty strings elsewhere;
        // the callback receives it when mDatabase is null or when ShabadMetadata(cursor) throws.
        var result = ShabadMetadata(
            "", 0, shabadUid, "", "",
            ShabadSource(0, "", ""),
            ShabadSection(0, 0, "", ""),
            ShabadSubsection(0, 0,"", ""),
            ShabadWriter(0, "", "")
        )
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(shabadMetadataQuerySql, arrayOf(shabadUid))
            if (cursor != null) {
                // The result of moveToFirst is not checked; with no rows, any exception from
                // reading the cursor lands in the catch, and the callback gets the default.
                cursor.moveToFirst()
                result = ShabadMetadata(cursor)
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            cursor?.close()
            completion(result)
        }
    }

    @SuppressLint("Recycle")
    fun shabadVerseDataQuery(verseUid: String, completion: (ArrayList<ShabadVerse>) -> Unit) {
        // Holds at most one verse, built from the first row.
        val result = ArrayList<ShabadVerse>()
        var cursor: Cursor? = null

        try {
            cursor = mDatabase?.rawQuery(verseUidVerseQuerySql, arrayOf(verseUid))
            if (cursor != null) {
                cursor.moveToFirst()
                result.add(ShabadVerse(cursor))
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            cursor?.close()
            completion(result)
        }
    }

    /**
     * An empty result makes getString throw at position -1; the catch leaves "", and a NULL uid
     * also becomes "".
     */
    fun verseIdToVerseUidQuery(verseId: Int, completion: (String) -> Unit ) {
        var result = ""
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(verseIdToVerseUidMappingQuerySql, arrayOf(verseId.toString()))
            if (cursor != null) {
                cursor.moveToFirst()
                result = cursor.getString(cursor.getColumnIndexOrThrow("uid")) ?: ""
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            cursor?.close()
            completion(result)
        }

    }

    /**
     * Same pattern as verseIdToVerseUidQuery: the first row's shabad_uid, or "" when there are no
     * rows, on error, or when the column is NULL.
     */
    fun verseUidToShabadUidQuery(verseUid: String, completion: (String) -> Unit ) {
        var result = ""
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(verseUidtoShabadUidMappingQuerySql, arrayOf(verseUid))
            if (cursor != null) {
                cursor.moveToFirst()
                result = cursor.getString(cursor.getColumnIndexOrThrow("shabad_uid")) ?: ""
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            cursor?.close()
            completion(result)
        }

    }

    /**
     * On error the list is cleared, so callers get either every writer or none; the two section
     * queries behave the same way.
     */
    fun getWriters(completion: (ArrayList<Writer>) -> Unit ) {
        val result = ArrayList<Writer>()
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(writerNames, null)
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    result.add(Writer(cursor))
                    cursor.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
            result.clear()
        }
        finally {
            cursor?.close()
            completion(result)
        }
    }

    fun getSections(completion: (ArrayList<Section>) -> Unit ) {
        val result = ArrayList<Section>()
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(sectionNames, null)
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    result.add(Section(cursor))
                    cursor.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
            result.clear()
        }
        finally {
            cursor?.close()
            completion(result)
        }
    }

    /**
     * Same as getSections, but runs the sectionNamesSubset query instead.
     */
    fun getSectionsSubset(completion: (ArrayList<Section>) -> Unit ) {
        val result = ArrayList<Section>()
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(sectionNamesSubset, null)
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    result.add(Section(cursor))
                    cursor.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
            result.clear()
        }
        finally {
            cursor?.close()
            completion(result)
        }
    }

    @SuppressLint("Recycle")
    fun gutkaSectionsQuery(baniMenuId: Int, completion: (Array<GutkaSectionDTO>) -> Unit) {

        val result: ArrayList<GutkaSectionDTO> = ArrayList()
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(baniSectionQuerySql, arrayOf(baniMenuId.toString()))
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    result.add(GutkaSectionDTO(cursor))
                    cursor.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            cursor?.close()
            completion(result.toTypedArray())
        }
    }

    @SuppressLint("Recycle")
    fun baniDataQuery(baniId: Int, completion: (Array<GutkaVerseDTO>) -> Unit ) {

        val result = ArrayList<GutkaVerseDTO>()
        var cursor: Cursor?= null

        try {
            cursor = mDatabase?.rawQuery(baniIdVerseQuerySql, arrayOf(baniId.toString()))
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    result.add(GutkaVerseDTO(cursor))
                    cursor.moveToNext()
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "Error running sql " + ex.message)
            ex.printStackTrace()
        }
        finally {
            cursor?.close()
            completion(result.toTypedArray())
        }
    }

    /**
     * Every mode puts the search text in the first placeholder, which is why searchVerseQuery adds
     * it to args before any filter. In mode 4 the text goes to the full-text MATCH as query
     * syntax, so malformed input makes the SQL fail, and the search returns an empty list.
     */
    private fun searchVerseQuerySql(searchMode: Int): String {
        return when(searchMode) {
            1 -> "select * from v_verses where first_letters_start glob ?"
            2 -> "select * from v_verses where ang = ?"
            3 -> "select * from v_verses where gurmukhi glob ?"
            4 -> "select * from v_verses where uid in ( " +
                    "select uid from ig_sqlite_fts_translations where ssk_english MATCH ?" +
                    " order by rank )"
            else -> "select * from v_verses where first_letters_start glob ?"
        }
    }
}

/**
 * Callers must handle both outcomes: Successful holds one or more verse ids in ascending id order,
 * and Failed covers both no match and an error.
 */
sealed class DbGetVerseIDFromFirstGurmukhiResult {
    class ResponseGetVerseIDFromFirstGurmukhiSuccessful(val result: ArrayList<Int>) : DbGetVerseIDFromFirstGurmukhiResult()
    object ResponseGetVerseIDFromFirstGurmukhiFailed : DbGetVerseIDFromFirstGurmukhiResult()
}
