/*
 * Turns app actions into Firebase Analytics events. Each method builds a Bundle of named
 * parameters from its arguments and logs it once under a fixed event name starting with "ig_".
 * Events without parameters are logged with a null bundle. The injected FirebaseAnalytics instance
 * is the only state, so the methods can be called in any order. Only eventViewShabad can skip
 * logging, when the verse has no shabad UID.
 */
package com.velneto.igurbani.utilities

import android.os.Bundle

import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Locale

import javax.inject.Inject

class AnalyticsManager @Inject constructor(private val analytics: FirebaseAnalytics) {

    fun eventViewShabad(shabad: ShabadVerse) {
        // Verses without a shabad UID log nothing, so every ig_view_shabad event carries a
        // non-null shabad_uid.
        shabad.shabadUid ?: return
        val params = Bundle()
        params.putString("shabad_uid", shabad.shabadUid)
        params.putInt("verse_id", shabad.id)
        // The title is lowercased with a fixed Canadian locale, so the result does not vary with
        // the device locale. A null transliteration or null English text still sends the key, with
        // an empty string as its value.
        params.putString("verse_title", shabad.transliteration?.english?.lowercase(Locale.CANADA) ?: "")

        analytics.logEvent("ig_view_shabad", params)
    }

    fun eventViewBani(shabadUid: String, baniId: Int) {
        val params = Bundle()
        params.putString("shabad_uid", shabadUid)
        params.putInt("bani_id", baniId)

        analytics.logEvent("ig_view_bani", params)
    }

    /**
     * The search text and the four mode strings are logged exactly as given, with no trimming or
     * validation here.
     */
    fun eventSearchExecuted(searchString: String, searchMode: String, scriptureMode: String, writerMode: String, sectionMode: String) {
        val params = Bundle()
        params.putString("search_text", searchString)
        params.putString("search_mode", searchMode)
        params.putString("search_scripture_mode", scriptureMode)
        params.putString("search_writer_mode", writerMode)
        params.putString("search_section_mode", sectionMode)

        analytics.logEvent("ig_search_executed", params)
    }

    /**
     * Records every display setting in one event. Each text source gets a Boolean for whether it
     * is shown and a Double for its font size, and the vishram, larivaar and day toggles are added
     * alongside.
     */
    fun eventShabadDisplayOptions(vishramMode: Boolean, larivaarMode: Boolean, dayMode: Boolean,
                                  gurmukhiMode: Boolean, gurmukhiFontSize: Double,
                                  transliterationMode: Boolean, transliterationFontSize: Double,
                                  sskEnglishMode: Boolean, sskEnglishFontSize: Double,
                                  bmsEnglishMode: Boolean, bmsEnglishFontSize: Double,
                                  sggsDarpanMode: Boolean, sggsDarpanFontSize: Double,
                                  bmsPunjabiMode: Boolean, bmsPunjabiFontSize: Double,
                                  faridkotTeekaMode: Boolean, faridkotTeekaFontSize: Double,
                                  santHariSinghMode: Boolean, santHariSinghFontSize: Double) {
        val params = Bundle()
        params.putBoolean("vishram_mode", vishramMode)
        params.putBoolean("larivaar_mode", larivaarMode)
        params.putBoolean("day_mode", dayMode)
        params.putBoolean("gurmukhi_mode", gurmukhiMode)
        params.putDouble("gurmukhi_font_size", gurmukhiFontSize)
        params.putBoolean("transliteration_mode", transliterationMode)
        params.putDouble("transliteration_font_size", transliterationFontSize)
        params.putBoolean("ssk_english_mode", sskEnglishMode)
        params.putDouble("ssk_english_font_size", sskEnglishFontSize)
        params.putBoolean("bms_english_mode", bmsEnglishMode)
        params.putDouble("bms_english_font_size", bmsEnglishFontSize)
        params.putBoolean("sggs_darpan_mode", sggsDarpanMode)
        params.putDouble("sggs_darpan_font_size", sggsDarpanFontSize)
        params.putBoolean("bms_punjabi_mode", bmsPunjabiMode)
        params.putDouble("bms_punjabi_font_size", bmsPunjabiFontSize)
        params.putBoolean("faridkot_teeka_mode", faridkotTeekaMode)
        params.putDouble("faridkot_teeka_font_size", faridkotTeekaFontSize)
        params.putBoolean("sant_hari_singh_mode", santHariSinghMode)
        params.putDouble("sant_hari_singh_font_size", santHariSinghFontSize)

        analytics.logEvent("ig_shabad_display_options", params)
    }

    fun eventBaniTapped(baniName: String) {
        val params = Bundle()
        params.putString("bani_name", baniName)

        // This event name spells "baani", unlike the other bani events, so queries must match it
        // as written.
        analytics.logEvent("ig_baani_tapped_in_read_screen", params)
    }

    fun triggerDBUpdatedEvent() {
        // A null bundle means the event carries no custom parameters, and the same holds for the
        // screen and tap events below.
        analytics.logEvent("ig_database_updated_successfully", null)
    }

    fun eventAboutButtonTapped() {
        // The event recorded here is the settings-screen event, whatever the method name suggests.
        analytics.logEvent("ig_screen_settings_from_main", null)
    }

    fun eventAddToFavorites() {
        analytics.logEvent("ig_add_to_favorites_tapped", null)
    }

    fun eventFavoritesFromSearchScreen() {
        analytics.logEvent("ig_screen_favorites_from_search", null)
    }

    fun eventHistoryFromSearchScreen() {
        analytics.logEvent("ig_screen_history_from_search", null)
    }

    fun eventFavoritesFromMainScreen() {
        analytics.logEvent("ig_screen_favorites_from_main", null)
    }

    fun eventReadFromMainScreen() {
        analytics.logEvent("ig_screen_read_from_main", null)
    }
}
