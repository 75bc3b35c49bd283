/*
 * Matches verse rows from a lookup against stored history entries by verse uid and builds a
 * ShabadHistoryItem for each match. The class is called as a function with the list of rows. For
 * each row, every history entry whose verseUid equals the row's "uid" adds one item to the
 * caller-owned historyItems list. So a uid shared by two entries adds two items, and a row with no
 * match adds nothing.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.models.History
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class AddUidsAction(
    private val historyItemsArrayList: ArrayList<History>,
    private val historyItems: ArrayList<ShabadHistoryItem>
) : Function1<ArrayList<Map<String, Any>>, Unit> {
    override fun invoke(uidArray: ArrayList<Map<String, Any>>) {
        uidArray.forEach { verseRow ->
            val uid = verseRow["uid"] as String
            // Indices are used rather than elements so that the matched entry's createdDate and
            // displayOrder can be read back for each hit.
            historyItemsArrayList.indices
                .filter { historyItemsArrayList[it].verseUid == uid }
                .forEach {
                    val gurmukhi = verseRow["gurmukhi"] as String
                    val cleanGurmukhi = Utils.cleanGurmukhi(gurmukhi)
                    // Only the leading number of the ang value is used
                    val ang = verseRow["ang"].toString().split(" ")[0]
                    val dateFormat =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    // Stored createdDate text in the yyyy-MM-dd HH:mm:ss pattern is read as a UTC
                    // time, not in the device's zone.
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    // An entry with no createdDate gets the current time instead.
                    val parsedDate =
                        historyItemsArrayList[it].createdDate?.let { createdDate ->
                            dateFormat.parse(
                                createdDate
                            )
                        } ?: Date()

                    // angId takes the leading token of the ang value, so "245 x" gives 245.
                    // Missing text columns default to "Unknown". Both shabadId and sID take
                    // shabad_id, and displayOrder is copied from the matched history entry.
                    val shabadHistoryItem = ShabadHistoryItem(
                        angId = ang.toInt(),
                        createdDate = parsedDate,
                        english = verseRow["ssk_english"] as String? ?: "Unknown",
                        gurmukhi = cleanGurmukhi ?: "Unknown",
                        raagEnglish = verseRow["section_name"] as String? ?: "Unknown",
                        shabadUid = verseRow["shabad_uid"] as String? ?: "Unknown",
                        verseUid = verseRow["uid"] as String,
                        shabadId = verseRow["shabad_id"] as Int,
                        verseId = verseRow["id"] as Int,
                        sourceId = verseRow["source_id"].toString(),
                        sID = verseRow["shabad_id"] as Int,
                        writerEnglish = verseRow["writer_name"] as String? ?: "Unknown",
                        displayOrder = historyItemsArrayList[it].displayOrder
                    )

                    historyItems.add(shabadHistoryItem)
                }
        }
    }
}
