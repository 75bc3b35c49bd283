/*
 * Loads all writers from DatabaseManager into LiveData and derives their names, headed by All, for
 * selection; initWritersStringArrayList must run after fetchAll's result reaches the LiveData.
 */
package com.velneto.igurbani.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velneto.igurbani.models.Writer
import com.velneto.igurbani.utilities.DatabaseManager
import javax.inject.Inject

class WritersViewModel @Inject constructor(
    private val databaseManager: DatabaseManager,
) : ViewModel() {

    lateinit var writersStringArrayList: ArrayList<String>

    val writersLiveData = MutableLiveData<ArrayList<Writer>>()
    val writers: LiveData<ArrayList<Writer>> get() = writersLiveData


    fun fetchAll() {
        databaseManager.getWriters { results ->
            writersLiveData.postValue(results)
        }
    }

    fun initWritersStringArrayList() {
        writersStringArrayList = ArrayList()
        writersStringArrayList.add("All")
        writersLiveData.value?.forEach {
            // The list is rebuilt from scratch on each call, and a writer whose writerName is null
            // throws a NullPointerException here.
            writersStringArrayList.add(it.writerName!!)
        }
    }
}
