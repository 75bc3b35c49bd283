// A stand-in for net.zetetic.database.sqlcipher.SQLiteDatabaseHook, because sqlcipher-android can't be
// had here. The type of the hook argument of SQLiteDatabase.openOrCreateDatabase; the code passes
// none, so it has no members.
package net.zetetic.database.sqlcipher

interface SQLiteDatabaseHook
