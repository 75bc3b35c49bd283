/*
 * Bridges callback-style callers to ShabadRepository: every method runs the matching repository
 * call inside runBlocking and passes its result straight to the caller's completion, holding the
 * calling thread until the block's coroutine work ends.
 */
package com.velneto.igurbani.services

import com.velneto.igurbani.services.shabad.ShabadRepository
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import kotlinx.coroutines.runBlocking

class ShabadService(private var shabadRepository: ShabadRepository) {

    fun fetchShabadMetadata(shabadUid: String, completion: (ShabadMetadata) -> Unit) {
        // Completion runs before this method returns only if the repository invokes its callback
        // within this blocking scope.
        runBlocking {
            shabadRepository.fetchShabadMetadata(shabadUid) { results ->
                completion(results)
            }
        }
    }

    fun fetchShabadWithShabadUid(shabadUid: String, completion: (ArrayList<ShabadVerse>) -> Unit) {
        runBlocking {
            shabadRepository.fetchShabadWithShabadUid(shabadUid) { results ->
                completion(results)
            }
        }
    }

    /**
     * Declared for Java callers, since runBlocking throws InterruptedException when the waiting
     * thread is interrupted.
     */
    @Throws(InterruptedException::class)
    fun fetchShabadWithVerseUid(verseUid: String, completion: (ArrayList<ShabadVerse>) -> Unit) {
        runBlocking {
            shabadRepository.fetchShabadWithVerseUid(verseUid) { results ->
                completion(results)
            }
        }
    }

    @Throws(InterruptedException::class)
    fun mapVerseIdToShabadUid(verseId: Int, completion: (String) -> Unit) {
        runBlocking {
            shabadRepository.mapVerseIdToShabadUid(verseId) { results ->
                completion(results)
            }
        }
    }

    @Throws(InterruptedException::class)
    fun mapVerseUidToShabadUid(verseUid: String, completion: (String) -> Unit) {
        runBlocking {
            shabadRepository.mapVerseUidToShabadUid(verseUid) { results ->
                completion(results)
            }
        }
    }

}
