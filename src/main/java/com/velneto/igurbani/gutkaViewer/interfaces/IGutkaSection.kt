/*
 * Read-only section data: its id, menu id, nullable names and uid.
 */
package com.velneto.igurbani.gutkaViewer.interfaces

interface IGutkaSection {

    val baniId: Int
    val baniNameGurmukhi: String?
    val baniName: String?
    val baniMenuId: Int
    val baniUid: String?
}
