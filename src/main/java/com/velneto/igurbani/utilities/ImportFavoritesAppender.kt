/*
 * Callback that adds each line it receives to a shared string reference, with no separator between
 * lines.
 */
package com.velneto.igurbani.utilities

import kotlin.jvm.internal.Ref

internal class ImportFavoritesAppender(private val jsonString: Ref.ObjectRef<String>) : Function1<String, Unit> {
    operator override fun invoke(line: String) {
        jsonString.element += line
    }
}
