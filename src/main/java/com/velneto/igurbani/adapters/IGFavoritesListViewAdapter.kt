/*
 * Shows saved favorite shabads in a list and tracks which rows are highlighted for
 * multi-selection. A row is highlighted only when its position is a key in the selection map. Each
 * selection method calls notifyDataSetChanged so that getView repaints the rows with the new
 * state. getView fills a cached holder with the Gurmukhi line, the English text, an HTML-styled
 * source line and a localized saved-on date and time.
 */
package com.velneto.igurbani.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.velneto.igurbani.R
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesItem
import java.text.DateFormat
import java.util.Locale

class IGFavoritesListViewAdapter(context: Context?, items: List<ShabadFavoritesItem>?, private val gurmukhiTypeFace: Typeface) : ArrayAdapter<ShabadFavoritesItem>(context!!, R.layout.favorites_listitem, items!!) {

    /**
     * Keys are list positions, not items. A row counts as selected whenever its key is present,
     * whatever Boolean it holds, so setNewSelection(3, false) still highlights row 3.
     */
    private var selection = HashMap<Int, Boolean>()

    fun setNewSelection(position: Int, value: Boolean) {
        selection[position] = value
        notifyDataSetChanged()
    }

    fun getCurrentCheckedPosition(): Set<Int> {
        // Returns the map's live key view. clearSelection swaps in a new map, so a set taken
        // before that call keeps the old keys.
        return selection.keys
    }

    fun removeSelection(position: Int) {
        selection.remove(position)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selection = HashMap<Int, Boolean>()
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder

        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            convertView = layoutInflater.inflate(R.layout.favorites_listitem, parent, false)
            holder = ViewHolder()
            holder.gurmukhi = convertView.findViewById(R.id.favoritesitem_gurmukhi)
            holder.gurmukhi!!.setTypeface(gurmukhiTypeFace)
            holder.transliteration = convertView.findViewById(R.id.favoritesitem_transliteration)
            holder.englishSSK = convertView.findViewById(R.id.favoritesitem_english_ssk)
            holder.shabadInfo = convertView.findViewById(R.id.favoritesitem_shabad_info)
            holder.savedOn = convertView.findViewById(R.id.favoritesitem_saved_on)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        // The background is reset to transparent first because a recycled row may still carry the
        // highlight of the position it showed before.
        convertView!!.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        if (selection[position] != null) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_blue_dark))
        }

        val item = getItem(position)
        // Chooses the word before the number: sourceId "5" with angId 12 reads "on Vaar 12", and
        // any other source reads "on Ang 12".
        val bani = if (item?.sourceId == "5") "Vaar" else "Ang"

        holder.gurmukhi!!.text = item!!.gurmukhi
        holder.englishSSK!!.text = item.english

        holder.shabadInfo!!.text = HtmlCompat.fromHtml("By <b><font color=\"#F9690E\"> " + item.writerEnglish + " </font></b> in <b><font color=\"#F4D03F\"> " + item.raagEnglish + " </font></b> on <b> " + bani + " " + item.angId + "</b>", HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS)

        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        val timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())
        // Formats createdDate with medium date and time styles in the device locale and passes
        // both strings into the saveOnString template.
        holder.savedOn!!.text = context.getString(R.string.saveOnString, dateFormat.format(item.createdDate), timeFormat.format(item.createdDate))

        return convertView
    }

    private class ViewHolder {
        var gurmukhi: TextView? = null
        var transliteration: TextView? = null
        var englishSSK: TextView? = null
        var shabadInfo: TextView? = null
        var savedOn: TextView? = null
    }
}
