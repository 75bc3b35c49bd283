/*
 * Function over File whose invoke does nothing, usable wherever a no-op file callback is required.
 */
package com.velneto.igurbani.utilities

import java.io.File

internal object ImportFavoritesFileIgnorer : Function1<File, Unit> {
    operator override fun invoke(file: File) {
        // Do nothing
    }
}
