/*
 * Shows each search-result verse as a list row with its Gurmukhi text, English transliteration,
 * first Sant Singh Khalsa translation and an HTML line naming writer, section and Ang or Vaar.
 * Rows are recycled through a ViewHolder kept in the view's tag. Each getView call builds its own
 * ShabadViewModel over ShabadRepositorySQLite and asks it for the verse's shabad metadata by
 * callback, then reads whatever that callback has stored into the local variable.
 */
package com.velneto.igurbani.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.velneto.igurbani.R
import com.velneto.igurbani.services.shabad.ShabadRepositorySQLite
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.shabadViewer.ShabadViewModel

/**
 * The non-null assertions on context and items throw at construction if either is null.
 */
class IGSearchListViewAdapter(
        context: Context?,
        items: List<ShabadVerse?>?,
        gurmukhiTypeFace: Typeface
) : ArrayAdapter<ShabadVerse?>(context!!, R.layout.searchitemlistview_item, items!!) {

    /**
     * Applied only when a row is first inflated, because recycled rows keep the typeface already
     * set on their Gurmukhi view.
     */
    private val gurmukhiTypeFace: Typeface

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val shabadVerse = getItem(position)

        var view = convertView
        val vh: ViewHolder

        // A null convertView means no row is available to reuse, so a new row is inflated and its
        // views are looked up once and cached in the ViewHolder.
        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            view = layoutInflater.inflate(R.layout.searchitemlistview_item, parent, false)
            vh = ViewHolder()
            vh.gurmukhi = view.findViewById(R.id.searchitem_gurmukhi)
            vh.gurmukhi!!.typeface = gurmukhiTypeFace
            vh.transliteration = view.findViewById(R.id.searchitem_transliteration)
            vh.englishSSK = view.findViewById(R.id.searchitem_english_ssk)
            vh.shabadInfo = view.findViewById(R.id.searchitem_shabad_info)
            view.tag = vh
        } else {
            vh = view!!.tag as ViewHolder
        }
        // Any field missing from the metadata falls back to "Unknown", and a missing source id
        // becomes -1, which labels the row "Ang".
        var shabadMetadata: ShabadMetadata? = null
        val shabadViewModel = ShabadViewModel(ShabadRepositorySQLite())
        shabadVerse?.shabadUid?.let { shabadViewModel.getShabadMetadata(it) {metadata->
            shabadMetadata = metadata
        } }

        // Source id 5 is labelled by Vaar instead of Ang
        val type = shabadMetadata?.source?.id ?: -1
        val srcType = if (type == 5) "Vaar" else "Ang"

        // The item at this position is asserted non-null here, so a null entry in the list throws.
        vh.gurmukhi!!.text = shabadVerse!!.gurmukhi
        vh.transliteration!!.setText(
                shabadVerse.transliteration?.english ?: ""
        )
        // Takes the first Sant Singh Khalsa entry and shows empty text when any step of the chain
        // is null.
        vh.englishSSK!!.text = shabadVerse.translation?.english?.santSinghKhalsa?.first?: ""
        // The writer and section are wrapped in font colours that HtmlCompat renders as CSS
        // colours, giving text like "By X in Y on Ang 5".
        vh.shabadInfo!!.setText(HtmlCompat.fromHtml("By <b><font color=\"#F9690E\"> " + (shabadMetadata?.writer?.name?:"Unknown")
                + " </font></b> in <b>" + "<font color=\"#F4D03F\"> "
                + (shabadMetadata?.section?.name?:"Unknown") + " </font></b> on <b> " + srcType + " " + shabadMetadata?.ang + "</b>", HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS))
        return view!!
    }

    private class ViewHolder {
        var gurmukhi: TextView? = null
        var transliteration: TextView? = null
        var englishSSK: TextView? = null
        var shabadInfo: TextView? = null
    }

    init {
        this.gurmukhiTypeFace = gurmukhiTypeFace
    }
}
