// A stand-in for net.zetetic.database.sqlcipher.SQLiteDatabase (sqlcipher-android), because its
// native library is built for Android only and can't be had here. It hands the database work to the
// SQLite inside org.xerial:sqlite-jdbc (which has FTS5) and returns android.database cursors: a
// MatrixCursor holding the rows, with each value in its SQLite storage class (INTEGER as Long, REAL
// as Double, TEXT as String, BLOB as byte[], NULL as null).
// The password is accepted and NOT used: this SQLite has no SQLCipher encryption, so only
// unencrypted database files open here.
package net.zetetic.database.sqlcipher

import android.database.Cursor
import android.database.DatabaseErrorHandler
import android.database.MatrixCursor
import java.sql.Connection
import org.sqlite.SQLiteConfig

class SQLiteDatabase private constructor(private val connection: Connection) {

    val isOpen: Boolean
        @Synchronized get() = !connection.isClosed

    /** Runs the query with [selectionArgs] bound as text, as Android binds them, and reads every row. */
    @Synchronized
    fun rawQuery(sql: String, selectionArgs: Array<out String?>?): Cursor {
        connection.prepareStatement(sql).use { statement ->
            selectionArgs?.forEachIndexed { i, arg -> statement.setString(i + 1, arg) }
            statement.executeQuery().use { rows ->
                val meta = rows.metaData
                val names = Array(meta.columnCount) { meta.getColumnLabel(it + 1) }
                val cursor = MatrixCursor(names)
                while (rows.next()) {
                    cursor.addRow(Array(names.size) { column ->
                        when (val value = rows.getObject(column + 1)) {
                            is Int, is Long, is Short, is Byte -> (value as Number).toLong()
                            is Float, is Double -> (value as Number).toDouble()
                            else -> value
                        }
                    })
                }
                return cursor
            }
        }
    }

    /** Leaves write-ahead logging: the journal goes back to SQLite's default rollback mode. */
    @Synchronized
    fun disableWriteAheadLogging() {
        connection.createStatement().use { it.execute("PRAGMA journal_mode=DELETE") }
    }

    @Synchronized
    fun close() {
        connection.close()
    }

    interface CursorFactory

    companion object {
        /**
         * Opens the database file at [path], creating it when it does not exist. The file is read
         * once here, so a file that is not an SQLite database fails at open, not at the first query.
         */
        @JvmStatic
        fun openOrCreateDatabase(
            path: String,
            password: String?,
            factory: CursorFactory?,
            errorHandler: DatabaseErrorHandler?,
            databaseHook: SQLiteDatabaseHook?
        ): SQLiteDatabase {
            val connection = SQLiteConfig().createConnection("jdbc:sqlite:$path")
            try {
                connection.createStatement().use { it.executeQuery("select count(*) from sqlite_master").close() }
            } catch (e: Exception) {
                connection.close()
                throw e
            }
            return SQLiteDatabase(connection)
        }
    }
}
