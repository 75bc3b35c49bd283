/*
 * Describes a shabad's identity, neighbour links, ang, and its source, section, subsection and
 * writer as interface-typed parts.
 */
package com.velneto.igurbani.services.shabad.interfaces

interface IShabadMetadata {
    var shabadId: Int
    var shabadUid: String?
    var prevShabadUid: String?
    var nextShabadUid: String?
    var ang: String?
    var source: IShabadSource
    var section: IShabadSection
    var subsection: IShabadSubsection
    var writer: IShabadWriter
}
