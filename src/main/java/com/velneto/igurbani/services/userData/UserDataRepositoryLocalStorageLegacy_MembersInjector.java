/*
 * Fills three fields of an existing legacy local-storage user data repository: a database manager,
 * a favorites view model and a history view model. The three providers are stored at construction
 * and read only inside injectMembers. That method passes each fetched value to its own static
 * setter in a fixed order.
 */
package com.velneto.igurbani.services.userData;

import com.velneto.igurbani.utilities.DatabaseManager;
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserDataRepositoryLocalStorageLegacy_MembersInjector implements MembersInjector<UserDataRepositoryLocalStorageLegacy> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  private final Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider;

  private final Provider<HistoryVersesViewModel> historyVersesViewModelProvider;

  public UserDataRepositoryLocalStorageLegacy_MembersInjector(
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.favoritesVersesViewModelProvider = favoritesVersesViewModelProvider;
    this.historyVersesViewModelProvider = historyVersesViewModelProvider;
  }

  public static MembersInjector<UserDataRepositoryLocalStorageLegacy> create(
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    return new UserDataRepositoryLocalStorageLegacy_MembersInjector(databaseManagerProvider, favoritesVersesViewModelProvider, historyVersesViewModelProvider);
  }

  @Override
  public void injectMembers(UserDataRepositoryLocalStorageLegacy instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectFavoritesVersesViewModel(instance, favoritesVersesViewModelProvider.get());
    injectHistoryVersesViewModel(instance, historyVersesViewModelProvider.get());
  }

  /**
   * The static setters write the field directly, so a caller can also use one alone with an object
   * it built itself. The target fields must be visible from this package, and a null instance
   * throws NullPointerException.
   */
  public static void injectDatabaseManager(UserDataRepositoryLocalStorageLegacy instance,
      DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectFavoritesVersesViewModel(UserDataRepositoryLocalStorageLegacy instance,
      FavoritesVersesViewModel favoritesVersesViewModel) {
    instance.favoritesVersesViewModel = favoritesVersesViewModel;
  }

  public static void injectHistoryVersesViewModel(UserDataRepositoryLocalStorageLegacy instance,
      HistoryVersesViewModel historyVersesViewModel) {
    instance.historyVersesViewModel = historyVersesViewModel;
  }
}
