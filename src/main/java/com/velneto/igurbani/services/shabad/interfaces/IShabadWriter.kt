/*
 * Declares the writer contract that ShabadWriterDTO implements: an id and two nullable names.
 */
package com.velneto.igurbani.services.shabad.interfaces

interface IShabadWriter {
    var id: Int
    var name: String?
    var nameGurmukhi: String?
}
