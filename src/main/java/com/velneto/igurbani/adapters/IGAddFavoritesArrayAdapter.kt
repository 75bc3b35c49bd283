/*
 * Feeds a dialog list of plain strings, each shown in a row inflated from
 * addfavoritesdialog_listitem with the Gurmukhi typeface. A holder kept in the row's tag lets
 * recycled rows skip the view lookup. The constructor throws if the context or the array is null,
 * because both are forced with !!.
 */
package com.velneto.igurbani.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.velneto.igurbani.R

class IGAddFavoritesArrayAdapter(context: Context?, textViewResourceId: Int, items: Array<String>?, gurmukhiTypeFace: Typeface) : ArrayAdapter<String>(context!!, textViewResourceId, items!!) {

    private val gurmukhiTypeFace: Typeface

    init {
        this.gurmukhiTypeFace = gurmukhiTypeFace
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder

        // The lookup and the typeface call happen only when a row is first inflated, so a recycled
        // row keeps its typeface through the holder in its tag.
        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            convertView = layoutInflater.inflate(R.layout.addfavoritesdialog_listitem, parent, false)
            holder = ViewHolder()
            holder.itemView = convertView!!.findViewById(R.id.favoritesGurmukhi)
            holder.itemView?.setTypeface(gurmukhiTypeFace)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val favoriteName = getItem(position)
        if (favoriteName != null) {
            holder.itemView?.setText(favoriteName)
        }

        return convertView

    }

    private class ViewHolder {
        var itemView: TextView? = null
    }

}
