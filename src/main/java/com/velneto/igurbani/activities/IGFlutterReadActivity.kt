/*
 * Hosts a Flutter screen on a cached engine and serves it over one method channel. When the engine
 * is configured, the channel is opened, a JSON page flag naming the read screen is sent, and a
 * handler is installed that answers Flutter's calls. Those calls close the activity, return a
 * stored key, read or write display settings in one private preferences file, or open native
 * reading screens. The save methods and the settings reader use the same preference names, so a
 * value Flutter writes comes back under that name on the next read.
 */
package com.velneto.igurbani.activities

import android.content.Context
import android.content.Intent

import com.velneto.igurbani.R

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

class IGFlutterReadActivity: FlutterActivity() {

    /**
     * The key lookup, both save methods and the settings reader all open this file, so changing
     * the name here moves all of them together.
     */
    private val preferencesFile = "iGurbaniPreferences"
    /**
     * The Dart side must open a channel with this exact name for its calls to reach the handler
     * set in setupFlutter.
     */
    private val flutterCommunicationChannel = "com.velneto.igurbani/data"

    /**
     * Assigned only in configureFlutterEngine; calling sendDataToFlutter or setupFlutter before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var flutterMethodChannel: MethodChannel

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // The engine must already be stored in FlutterEngineCache under this exact id; otherwise
        // get returns null.
        return FlutterEngineCache.getInstance().get("igurbani-flutter-engine")
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Open the communication channel
        flutterMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, flutterCommunicationChannel)

        // Set up the Flutter side
        setupFlutter()
    }

    private fun sendDataToFlutter(flutterMethodName: String, jsonObject: JSONObject) {
        // The JSON is sent in its string form, so Flutter receives a String such as
        // {"whichScreen":"readScreen"} and must parse it itself.
        val stringUnaltered = jsonObject.toString()
        flutterMethodChannel.invokeMethod(flutterMethodName, stringUnaltered)
    }

    private fun setupFlutter() {
        // Build the page flag saying which screen is shown
        val pageName = JSONObject()
        // Sent before the handler is installed, so the first message Flutter gets on this channel
        // is the screen flag.
        pageName.put("whichScreen","readScreen")

        // Send page flag to flutter
        sendDataToFlutter("fromHostToClient",pageName)

        // Set the method call handler
        flutterMethodChannel.setMethodCallHandler{ call, result ->
            if (call.method == "back") {
                // End this activity (where we go back to, depends where we're coming from).
                this.finish()
                // The reply is still sent after finish, which only schedules the activity to
                // close.
                result.success(null)
            }
            else if(call.method == "getDBKey") {
                // Try to get the database key
                val sharedPrefKey: String = getString(R.string.shared_pref_db_file_key)

                // Open the shared preferences
                val sharedPref = this.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE)

                // Get the key for flutter, or ''
                result.success(sharedPref.getString(sharedPrefKey, "").toString())
            }
            else if(call.method == "getUserSettings") {
                // getUserSettings sends the reply itself, so this branch does not call result.
                getUserSettings(result)
            }
            else if(call.method == "saveBooleanUserSetting") {
                // Flutter sends a user setting to save
                val settingsFromFlutter: Map<String, Any> = call.arguments as Map<String, Any>

                // Get data from the map
                val settingName = settingsFromFlutter["setting_name"] as String
                // A missing setting_value, or one that is not a Boolean, makes the cast throw and
                // the setting is not saved.
                val settingValue = settingsFromFlutter["setting_value"] as Boolean

                // Save to shared preferences
                saveBooleanUserSetting(settingName, settingValue)
                result.success(null)
            }
            else if(call.method == "saveValueUserSetting") {
                // Flutter sends a user setting to save
                val settingsFromFlutter: Map<String, Any> = call.arguments as Map<String, Any>

                // Get data from the map
                val settingName = settingsFromFlutter["setting_name"] as String
                val settingValue = settingsFromFlutter["setting_value"].toString().toDouble()

                // Save to shared preferences
                saveValueUserSetting(settingName, settingValue.toInt())
                result.success(null)
            }
            else if(call.method == "readScripture") {
                // Expects verseId as an Int and verseUid and shabadUid as Strings; a missing key
                // or a different type makes the casts below throw.
                val dataMap: Map<String, Any> = call.arguments as Map<String, Any>

                this.runOnUiThread {
                    // Open the shabad display screen
                    val readIntent = Intent(this, IGShabadDisplayActivity::class.java)

                    // Pass the selected verse and shabad
                    readIntent.putExtra("verseId", dataMap["verseId"] as Int)
                    readIntent.putExtra("verseUid", dataMap["verseUid"] as String)
                    readIntent.putExtra("shabadUid", dataMap["shabadUid"] as String)

                    // This activity stays open underneath, so finishing the display screen returns
                    // here.
                    this.startActivity(readIntent)
                }
                // The reply does not wait for the new activity to open.
                result.success(null)
            }
            else if(call.method == "oldReadScreen") {
                this.runOnUiThread {
                    // Open the old read screen
                    val readIntent = Intent(this, IGReadActivity::class.java)
                    // The old read screen is started with no extras.
                    this.startActivity(readIntent)
                }
                result.success(null)
            }
            else {
                // Any call name not matched above falls through to here.
                result.notImplemented()
            }
        }
    }

    private fun saveBooleanUserSetting(settingName: String, boolValue: Boolean) {
        // Save the user settings to shared preferences
        val preferences = getSharedPreferences(preferencesFile, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(settingName,boolValue)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getUserSettings already sees the new value.
        editor.apply()
    }

    private fun saveValueUserSetting(settingName: String, intValue: Int) {
        // Save the user settings to shared preferences
        val preferences = getSharedPreferences(preferencesFile, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putInt(settingName,intValue)
        // A name stored with putInt must be read with getInt; the settings reader uses getInt only
        // for the stepper names, and reading a name stored with putBoolean as an Int would throw
        // ClassCastException.
        editor.apply()
    }

    /**
     * Each absent key falls back to its default, so on a fresh install Flutter gets, for example,
     * gurmukhiStepper 22, englishSSKStepper 12 and dayModeSwitch false.
     */
    private fun getUserSettings(result: MethodChannel.Result){
        // Open the shared preferences
        val preferences = getSharedPreferences(preferencesFile, Context.MODE_PRIVATE)

        // Read the stored display settings
        val dayModeSwitchValue = preferences.getBoolean("dayModeSwitch",false)
        val gurmukhiSwitchValue = preferences.getBoolean("gurmukhiSwitch",true)
        val gurmukhiStepperValue = preferences.getInt("gurmukhiStepper",22)
        val gurmukhiVishraamSwitchValue = preferences.getBoolean("gurmukhiVishraamSwitch",true)
        val gurmukhiLarivaarSwitchValue = preferences.getBoolean("gurmukhiLarivaarSwitch",false)
        val transliterationSwitchValue = preferences.getBoolean("transliterationSwitch",false)
        val transliterationStepperValue = preferences.getInt("transliterationStepper",16)
        val englishSSKSwitchValue = preferences.getBoolean("englishSSKSwitch",true)
        val englishSSKStepperValue = preferences.getInt("englishSSKStepper",12)
        val englishBMSSwitchValue = preferences.getBoolean("englishBMSSwitch",false)
        val englishBMSStepperValue = preferences.getInt("englishBMSStepper",16)
        val sggsDarpanSwitchValue = preferences.getBoolean("sggsDarpanSwitch",false)
        val sggsDarpanStepperValue = preferences.getInt("sggsDarpanStepper",16)
        val punjabiBMSSwitchValue = preferences.getBoolean("punjabiBMSSwitch",false)
        val punjabiBMSStepperValue = preferences.getInt("punjabiBMSStepper",16)
        val faridkotTeekaSwitchValue = preferences.getBoolean("faridkotTeekaSwitch",false)
        val faridkotTeekaStepperValue = preferences.getInt("faridkotTeekaStepper",16)
        val santHariSinghSwitchValue = preferences.getBoolean("santHariSinghSwitch",false)
        val santHariSinghStepperValue = preferences.getInt("santHariSinghStepper",16)

        // The map holds Booleans for the switches and Ints for the steppers, keyed by the same
        // names used in preferences, so Flutter can write a value back by the same name through
        // saveBooleanUserSetting or saveValueUserSetting.
        result.success(mapOf(
            "dayModeSwitch" to dayModeSwitchValue,
            "gurmukhiSwitch" to gurmukhiSwitchValue,
            "gurmukhiStepper" to gurmukhiStepperValue,
            "gurmukhiVishraamSwitch" to gurmukhiVishraamSwitchValue,
            "gurmukhiLarivaarSwitch" to gurmukhiLarivaarSwitchValue,
            "transliterationSwitch" to transliterationSwitchValue,
            "transliterationStepper" to transliterationStepperValue,
            "englishSSKSwitch" to englishSSKSwitchValue,
            "englishSSKStepper" to englishSSKStepperValue,
            "englishBMSSwitch" to englishBMSSwitchValue,
            "englishBMSStepper" to englishBMSStepperValue,
            "punjabiBMSSwitch" to punjabiBMSSwitchValue,
            "punjabiBMSStepper" to punjabiBMSStepperValue,
            "sggsDarpanSwitch" to sggsDarpanSwitchValue,
            "sggsDarpanStepper" to sggsDarpanStepperValue,
            "faridkotTeekaSwitch" to faridkotTeekaSwitchValue,
            "faridkotTeekaStepper" to faridkotTeekaStepperValue,
            "santHariSinghSwitch" to santHariSinghSwitchValue,
            "santHariSinghStepper" to santHariSinghStepperValue
        ))
    }
}
