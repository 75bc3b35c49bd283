/*
 * Holds one bani's names alongside its shabad and verse identifiers.
 */
package com.velneto.igurbani.models

class CompiledBani {

    var baniId = 0
    var baniNameGurmukhi = ""
    var baniName= ""
    var shabadId = 0
    var sid= 0
    var verseUid = ""
    var shabadUid = ""
}
