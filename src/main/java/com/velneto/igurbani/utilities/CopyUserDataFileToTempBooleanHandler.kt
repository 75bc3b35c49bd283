package com.velneto.igurbani.utilities

/**
 * A callback that ignores the boolean result passed to it.
 */
internal object CopyUserDataFileToTempBooleanHandler : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {}
}
