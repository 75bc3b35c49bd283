package com.velneto.igurbani.utilities

import java.io.File

/**
 * A callback that ignores the File passed to it.
 */
internal object CopyUserDataFileToTempFileHandler : Function1<File, Unit> {
    override fun invoke(it: File) {}
}
