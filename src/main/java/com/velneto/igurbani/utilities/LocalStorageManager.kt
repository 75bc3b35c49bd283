/*
 * Saves Serializable objects as JSON text files in the app's internal files or cache directory and
 * reads them back. Every operation turns a Directory into a base URI with getURI and resolves the
 * file name against it, so all methods agree on where a name lives. store writes on the IO
 * dispatcher and replaces any existing file. retrieve parses the same text with the class it is
 * given, and clear, remove and fileExists act on the same resolved paths.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class LocalStorageManager {

    enum class Directory {
        DOCUMENTS,
        CACHES,
        RECENTS
    }

    companion object {

        /**
         * RECENTS falls to the else branch, so RECENTS and DOCUMENTS share filesDir and the same
         * name under either is one file.
         */
        fun getURI(directory: Directory, context: Context) : URI {
            return when(directory) {
                Directory.DOCUMENTS -> context.filesDir.toURI()
                Directory.CACHES -> context.cacheDir.toURI()
                else -> {
                    context.filesDir.toURI()
                }
            }
        }

        /**
         * Only RECENTS reaches this from store, and the folder it ensures is filesDir, the base
         * that getURI also gives RECENTS.
         */
        private fun createDirectoryIfNotExists(directory: Directory, context: Context) {
            val url = when(directory) {
                Directory.DOCUMENTS -> getURI(Directory.DOCUMENTS, context = context)
                Directory.CACHES -> getURI(Directory.CACHES, context = context)
                else -> {
                    getURI(Directory.DOCUMENTS, context = context)
                }
            }

            val file = File(url.path, "")
            if (!file.exists()) {
                file.mkdir()
            }
        }

        suspend fun <T: Serializable> store (obj: T, directory: Directory, fileName: String, context: Context) {
            withContext(Dispatchers.IO) {
                // File.toURI ends a directory URI with a slash, so resolve appends the name:
                // ".../files/" with "a.json" gives ".../files/a.json".
                val url = getURI(directory, context = context).resolve(fileName)

                if (directory != Directory.CACHES && directory != Directory.DOCUMENTS) {
                    createDirectoryIfNotExists(directory, context)
                }

                try {
                    val gson: Gson = GsonBuilder().create()
                    // Passing the runtime class makes Gson write the fields of the actual object,
                    // including those of a subclass.
                    val json = gson.toJson(obj, obj.javaClass)

                    // Escape forward slashes in the serialized JSON
                    val escapedJson = json.replace("/", "\\/")

                    val file = File(url.path, "")
                    // Deleting first means the text is always written into a fresh, empty file.
                    if (file.exists()) {
                        file.delete()
                    }

                    val deferred = GlobalScope.async (Dispatchers.IO) {
                        file.createNewFile()
                    }
                    deferred.await()
                    file.writeText(escapedJson)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Throws IOException when the file is missing, and also when reading or parsing fails,
         * since those errors are caught, printed and followed by the throw below.
         */
        fun <T: Serializable> retrieve(fileName: String, directory: Directory, type: Class<T>, context: Context): T {
            val url = getURI(directory, context=context).resolve(fileName)

            val file = File(url.path,"")
            if (!file.exists()) {
                throw IOException("File at path ${url.path} does not exist!")
            }

            try {
                val data = file.readText()
                val gson: Gson = GsonBuilder().create()
                return gson.fromJson(data, type)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            throw IOException("No data at ${url.path}!")
        }

        /**
         * Deletes everything inside the directory but keeps the directory itself. For RECENTS this
         * empties filesDir, which also holds the DOCUMENTS files.
         */
        fun clear(directory: Directory, context: Context) {
            val url = getURI(directory, context)

            try {
                val file = File(url.path, "")
                if (file.exists()) {
                    file.listFiles()?.forEach { it.deleteRecursively() }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * A missing file is ignored, and the result of delete is not checked.
         */
        fun remove(fileName: String, directory: Directory, context: Context) {
            val url = getURI(directory, context=context).resolve(fileName)

            try {
                val file = File(url.path, "")
                if (file.exists()) {
                    file.delete()
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        fun fileExists(fileName: String, directory: Directory, context: Context): Boolean{
            val url = getURI(directory, context=context).resolve(fileName)

            val file = File(url.path, "")
            return file.exists()
        }

        /**
         * Builds the path without checking that the file exists.
         */
        fun getFileURI(fileName: String, directory: Directory, context: Context): URI {
            return getURI(directory, context=context).resolve(fileName)
        }
    }
}
