/*
 * Declares a source's id, and its full and short names, both nullable.
 */
package com.velneto.igurbani.services.shabad.interfaces

interface IShabadSource {
    var id: Int
    var name: String?
    var nameShort: String?
}
