/*
 * Supplies the DatabaseManager, the UserDataService and the two verse-list view models to the
 * Dagger graph, each as a singleton within its component. Both view models receive the same
 * UserDataService instance, so history and favorites work on one shared service.
 */
package com.velneto.igurbani.dagger

import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.services.userData.UserDataRepositoryLocalStorage
import com.velneto.igurbani.services.userData.UserDataService
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class PresenterModule {
    @Provides
    @Singleton
    fun provideDatabaseManager(): DatabaseManager {
        // The application context comes from GlobalVariables, so it must already be set when this
        // binding is first requested.
        return DatabaseManager(GlobalVariables.getAppContext())
    }

    @Provides
    @Singleton
    fun provideUserDataService(): UserDataService {
        // The repository is built here, not provided, so only the service holding it can reach it
        // through the graph.
        val userDataRepository = UserDataRepositoryLocalStorage()

        return UserDataService(GlobalVariables.getAppContext(), userDataRepository)
    }

    @Provides
    @Singleton
    fun provideHistoryVersesViewModel(userDataService: UserDataService): HistoryVersesViewModel {
        return HistoryVersesViewModel(userDataService)
    }

    @Provides
    @Singleton
    fun provideFavoritesVersesViewModel(userDataService: UserDataService): FavoritesVersesViewModel {
        return FavoritesVersesViewModel(userDataService)
    }
}
