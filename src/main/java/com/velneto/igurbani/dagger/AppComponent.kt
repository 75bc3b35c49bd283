/*
 * Declares the app-wide Dagger component that builds objects from PresenterModule and fills the
 * injected members of the listed activities, view models, fragment, database manager and user-data
 * repository. Each inject overload only fills members for an instance that calls it. The Singleton
 * scope means PresenterModule's singleton providers give one shared instance per component.
 */
package com.velneto.igurbani.dagger

import com.velneto.igurbani.activities.IGFavoritesActivity
import com.velneto.igurbani.activities.IGHistoryActivity
import com.velneto.igurbani.activities.IGMainActivity
import com.velneto.igurbani.activities.IGSearchActivity
import com.velneto.igurbani.activities.IGSettingsActivity
import com.velneto.igurbani.activities.IGShabadDisplayActivity
import com.velneto.igurbani.fragments.IGSearchItemFragment
import com.velneto.igurbani.services.userData.UserDataRepository
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel

import dagger.Component

import javax.inject.Singleton

/**
 * Marked Singleton so the Singleton-scoped bindings in PresenterModule can belong to it.
 */
@Singleton
@Component(modules = [PresenterModule::class])
interface AppComponent {
    /**
     * Like the other inject methods, this is members injection and creates no instance.
     */
    fun inject(activity: IGMainActivity)
    fun inject(activity: IGSettingsActivity)
    fun inject(activity: IGSearchActivity)
    fun inject(activity: IGShabadDisplayActivity)
    fun inject(activity: IGHistoryActivity)
    fun inject(activity: IGFavoritesActivity)
    fun inject(viewModel: HistoryVersesViewModel)
    fun inject(viewModel: FavoritesVersesViewModel)
    fun inject(fragment: IGSearchItemFragment)
    fun inject(utility: DatabaseManager)
    fun inject(userDataRepository: UserDataRepository)
}
