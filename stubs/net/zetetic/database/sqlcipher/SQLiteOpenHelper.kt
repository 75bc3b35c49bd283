// A stand-in for net.zetetic.database.sqlcipher.SQLiteOpenHelper, because sqlcipher-android can't be
// had here. The base the code's database manager extends. The code opens its database itself, with
// SQLiteDatabase.openOrCreateDatabase, and never asks this helper for one, so the helper holds no
// database: close() has nothing to release, and the callbacks are the subclass's to define.
package net.zetetic.database.sqlcipher

import android.content.Context

abstract class SQLiteOpenHelper(
    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) {
    abstract fun onCreate(db: SQLiteDatabase)

    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    open fun onOpen(db: SQLiteDatabase) {}

    @Synchronized
    open fun close() {}
}
