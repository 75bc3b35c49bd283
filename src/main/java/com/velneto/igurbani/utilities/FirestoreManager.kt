package com.velneto.igurbani.utilities

import android.content.Context
import com.velneto.igurbani.R
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.firestore.ktx.firestoreSettings
import com.google.firebase.ktx.Firebase

object FirestoreManager {
    private const val PREFS_FILE = "iGurbaniPreferences"
    lateinit var dbConfig: Map<String, Any?>
    lateinit var userConfig: Map<String, Any?>
    /**
     * Lets callers check before touching dbConfig, which throws if read unset.
     */
    fun dbConfigInitialized(): Boolean {return this::dbConfig.isInitialized}
    private val db = Firebase.firestore
    var dbVersion: Int = 4 // Default value, overwritten in saveDBVersion.
    var encryptionKey: String = ""

    init {
        val settings = firestoreSettings {
            isPersistenceEnabled = true
        }
        // Firestore settings only take effect if applied before any other use of this instance.
        db.firestoreSettings = settings
    }

    /**
     * If the version is not provided, it gets the current version. It sets the value to [dbConfig].
     * It only gets the the configuration for current major app version, not minor or build.
     * @param version is a nullable Int used if provided it gets the database configured for that
     * version. If it is not provided it gets the very latest.
     * @param completion: callback function to return the results.
     */
    fun getDBVersionConfig(version:Int? = null,completion: (Map<String, Any?>) -> Unit)  {
        //If not logged in, report an empty config
        if(AuthManager.userId == null ){
            completion(emptyMap<String, Any?>())
            return
        }

        // Configs are grouped per major version under "<major>.x", so minor and build releases
        // share one config.
        val appMajorVersion = Utils.getMajorVersion("4.1.5")
        var query: Query = if(version == null) {
            // Descending order with limit(1) yields only the document with the highest version.
            db.collection("config").document("database").collection("$appMajorVersion.x").orderBy("version", Query.Direction.DESCENDING).limit(1)
        } else {
            db.collection("config").document("database").collection("$appMajorVersion.x").whereEqualTo("version", version)
        }

        val docRef = query.get()
        docRef.addOnSuccessListener { querySnapshot ->
            // No matching document is reported as an empty config.
            if (querySnapshot.none()) completion(emptyMap<String, Any?>())
            for(document in querySnapshot){
                dbConfig = document.data
                completion(document.data)
            }
        }.addOnFailureListener { exception ->
            println("Error getting documents: $exception")
            completion(emptyMap<String, Any?>())
        }
    }

    /**
     * Reads dbConfig, so getDBVersionConfig must have succeeded first or the lateinit access
     * throws.
     */
    fun storeDBEncryptionKey(context: Context) {
        //Get the encryption key from firestore
        if(dbConfig["encryptionKey"] != null) {
            // The cast throws if the stored value is not a String.
            encryptionKey = dbConfig["encryptionKey"] as String
            //Store database encryption key in shared preferences
            val sharedPrefDBKey = context.getString(R.string.shared_pref_db_file_key)
            val sharedPref = context.getSharedPreferences(
                PREFS_FILE, Context.MODE_PRIVATE
            )
            with(sharedPref.edit()) {
                putString(sharedPrefDBKey, encryptionKey)
                apply()
            }
        } else {
            print("Error no encryption key.")
        }
    }

    /**
     * Gets the user's configuration and sets it to [userConfig].
     */
    fun getUserConfig(completion: (Map<String, Any?>) -> Unit) {
        val userId = AuthManager.userId

        if(userId==null){
            completion(emptyMap<String, Any?>())
            return
        }

        val docRef = db.collection("users")
            .document(userId)
            .collection("settings")
            .document("userConfig")

        docRef.get().addOnSuccessListener { document ->
            val data = document.data
            // A missing document gives null data; an empty map is reported and userConfig is left
            // as it was.
            if(data != null) {
                userConfig = data
                completion(data)
            } else {
                completion(emptyMap<String, Any?>())
            }
        }.addOnFailureListener { exception ->
            println("Error getting user config: $exception")
            completion(emptyMap<String, Any?>())
        }
    }

    /**
     * Saves the [version] of the database that is being used after successful download is verified.
     * @param version The database version that has been confirmed to work
     */
    fun saveDBVersion(version: Int, completion: (Boolean) -> Unit) {
        // Set before the sign-in check, so the in-memory version changes even when nothing is
        // written to Firestore.
        dbVersion = version
        //If not logged in, do nothing
        val userId = AuthManager.userId
        if(userId==null){
            completion(false)
            return
        }
        val appMajorVersion: Int = Utils.getMajorVersion("4.1.5").toInt()

        // Merge keeps any other fields already in the userConfig document; only dbVersion and
        // appMajorVersion are overwritten.
        db.collection("users")
            .document(userId)
            .collection("settings")
            .document("userConfig")
            .set(mapOf("dbVersion" to version, "appMajorVersion" to appMajorVersion), SetOptions.merge())
            .addOnSuccessListener { completion(true) }
            .addOnFailureListener { exception ->
                println("Error updating document: $exception")
                completion(false)
            }
    }
}
