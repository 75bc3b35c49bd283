/*
 * Names the SQLite database file and keeps its version number in a mutable top-level variable.
 */
package com.velneto.igurbani.utilities

const val DATABASE_NAME = "iGurbaniDB.sqlite"

var DATABASE_VERSION = 3
