/*
 * Lists compiled banis by their Gurmukhi and English names. Each row is inflated from
 * read_listitem, and the Gurmukhi typeface is set once when the row is first created. A holder
 * stored in the row's tag lets recycled rows reuse the looked-up TextViews. The constructor throws
 * if the context or the list is null.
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
import com.velneto.igurbani.R
import com.velneto.igurbani.models.CompiledBani

class IGReadListViewAdapter(context: Context?, items: List<CompiledBani>?, private val gurmukhiTypeFace: Typeface) : ArrayAdapter<CompiledBani>(context!!, R.layout.read_listitem, items!!) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder

        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            convertView = layoutInflater.inflate(R.layout.read_listitem, parent, false)
            holder = ViewHolder()
            holder.baniNameGurmukhi = convertView.findViewById(R.id.readitem_baniname_gurmukhi)
            holder.baniNameGurmukhi!!.setTypeface(gurmukhiTypeFace)
            holder.baniName = convertView.findViewById(R.id.readitem_baniname_english)
            convertView.setTag(holder)
        } else {
            holder = convertView.tag as ViewHolder
        }

        // Every row is reset to transparent, since this adapter keeps no selection and never
        // highlights a row.
        convertView!!.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

        val item = getItem(position)

        // A null item at this position throws here because of the !! assertion.
        holder.baniNameGurmukhi!!.text = item!!.baniNameGurmukhi
        holder.baniName!!.text = item.baniName

        return convertView
    }

    private class ViewHolder {
        var baniNameGurmukhi: TextView? = null
        var baniName: TextView? = null
    }

}
