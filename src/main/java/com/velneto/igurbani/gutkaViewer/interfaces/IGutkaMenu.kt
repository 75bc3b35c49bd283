/*
 * Read-only bani menu entry: a numeric id and two nullable names.
 */
package com.velneto.igurbani.gutkaViewer.interfaces

interface IGutkaMenu {
    val baniId: Int
    val baniName: String?
    val baniNameGurmukhi: String?
}
