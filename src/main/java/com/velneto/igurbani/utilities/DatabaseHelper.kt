/*
 * Opens the old database file through SQLiteOpenHelper; its create and upgrade hooks do nothing,
 * so the file is used as found. checkDataBase reports whether a usable old file is present and
 * records its path. deleteDatabase relies on that recorded path, so checkDataBase has to be called
 * first. getAllFavorites and getAllHistory read rows newest first, close both the cursor and the
 * database on every return, and hand back whatever rows were collected before any failure.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.velneto.igurbani.models.Favorites
import com.velneto.igurbani.models.History
import dagger.Module
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

private const val OLD_DATABASE_NAME = "iGurbani_Android.sqlite"

private const val OLD_DATABASE_JOURNAL_NAME = "iGurbani_Android.sqlite-journal"

private var OLD_DATABASE_VERSION = 1

@Module
class DatabaseHelper(private val appContext: Context): SQLiteOpenHelper(appContext, OLD_DATABASE_NAME, null, OLD_DATABASE_VERSION) {
    private val consoleTag: String = "DatabaseManager"
    private var databasePathWithFilename : String? = null

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        // With write-ahead logging off, SQLite uses a rollback journal file, which is the -journal
        // file that deleteDatabase removes.
        db.disableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Nothing here for now
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Nothing here for now
    }

    /**
     * Returns true only when the file exists and Utils.getFileSizeInMB gives at least 10. For
     * example, a 4 MB file gives false, a missing file gives false and a 25 MB file gives true.
     * The recorded path is also set as a side effect.
     */
    fun checkDataBase(): Boolean {
        databasePathWithFilename = appContext.getDatabasePath(OLD_DATABASE_NAME).absolutePath
        val dbFile = File(databasePathWithFilename!!)

        Log.e("dbFile", dbFile.toString() + "  exists? " + dbFile.exists())

        return if ((dbFile.exists()) && (Utils.getFileSizeInMB(databasePathWithFilename!!) < 10)) {
            false
        } else {
            dbFile.exists()
        }
    }

    /**
     * Uses the path stored by checkDataBase; if that has not run, the !! throws
     * NullPointerException before anything is deleted.
     */
    fun deleteDatabase() {
        val file = File(databasePathWithFilename!!)
        // The journal is looked up in the same directory as the database file.
        val journal = File(appContext.getDatabasePath(OLD_DATABASE_NAME).parent + "/" + OLD_DATABASE_JOURNAL_NAME)

        if (file.exists()) {
            file.delete()
        }

        if (journal.exists()) {
            journal.delete()
        }
    }

    fun getAllFavorites(): ArrayList<Favorites> {
        val db = readableDatabase
        val returnArray = arrayListOf<Favorites>()
        var cursor: Cursor? = null

        try {
            // Ordering by datetime() compares parsed dates rather than raw text. Dates SQLite
            // cannot parse become NULL, and NULL sorts last in DESC order.
            cursor = db.rawQuery("SELECT *  FROM favorites ORDER BY datetime(created_date) DESC", null)

            if (cursor.moveToFirst()) {
                do {
                    val favorite = Favorites()

                    favorite.verseId = cursor.getInt(cursor.getColumnIndex("id"))
                    favorite.shabadId = cursor.getInt(cursor.getColumnIndex("sid"))
                    favorite.createdDate = cursor.getString(cursor.getColumnIndex("created_date"))

                    returnArray.add(favorite)
                } while (cursor.moveToNext())
            }
        } catch (exception: Exception) {
            Log.e(consoleTag, exception.message ?: "Could not get all favorites")
            exception.printStackTrace()
        } finally {
            cursor?.close()
            // The database is closed after every call, and readableDatabase opens it again on the
            // next call.
            db.close()
        }

        return returnArray
    }

    fun getAllHistory(): ArrayList<History> {
        val db = this.readableDatabase
        val returnArray = arrayListOf<History>()

        // The UTC formatter is used only to check that each row's date parses.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        var cursor: Cursor? = null

        try {
            cursor = db.rawQuery("SELECT *  FROM history ORDER BY datetime(created_date) DESC", null)

            if (cursor.moveToFirst()) {
                do {
                    // The parsed value is discarded; a row with a malformed date is skipped and
                    // the rest are still read.
                    cursor.getString(cursor.getColumnIndex("created_date"))?.let { Utils.tryOptional { sdf.parse(it) } ?: continue }

                    val history = History()

                    // History rows key the verse on _id, while favorites use id.
                    history.verseId = cursor.getInt(cursor.getColumnIndex("_id"))
                    history.createdDate = cursor.getString(cursor.getColumnIndex("created_date"))
                    history.shabadId = cursor.getInt(cursor.getColumnIndex("sid"))

                    returnArray.add(history)
                } while (cursor.moveToNext())
            }
        } catch (exception: Exception) {
            Log.e(consoleTag, exception.message ?: "Could not get all history")
            exception.printStackTrace()
        } finally {
            cursor?.close()
            db.close()
        }

        return returnArray
    }
}
