/*
 * Completes a database manager after construction by setting its user data service, favorites view
 * model and history view model from three providers. The injector keeps only the providers and
 * reads them inside injectMembers. The values are assigned through the three static setters, which
 * also let a caller set any single field by hand.
 */
package com.velneto.igurbani.utilities;

import com.velneto.igurbani.services.userData.UserDataService;
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DatabaseManager_MembersInjector implements MembersInjector<DatabaseManager> {
  private final Provider<UserDataService> userDataServiceProvider;

  private final Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider;

  private final Provider<HistoryVersesViewModel> historyVersesViewModelProvider;

  public DatabaseManager_MembersInjector(Provider<UserDataService> userDataServiceProvider,
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    this.userDataServiceProvider = userDataServiceProvider;
    this.favoritesVersesViewModelProvider = favoritesVersesViewModelProvider;
    this.historyVersesViewModelProvider = historyVersesViewModelProvider;
  }

  public static MembersInjector<DatabaseManager> create(
      Provider<UserDataService> userDataServiceProvider,
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    return new DatabaseManager_MembersInjector(userDataServiceProvider, favoritesVersesViewModelProvider, historyVersesViewModelProvider);
  }

  @Override
  public void injectMembers(DatabaseManager instance) {
    injectUserDataService(instance, userDataServiceProvider.get());
    injectFavoritesVersesViewModel(instance, favoritesVersesViewModelProvider.get());
    injectHistoryVersesViewModel(instance, historyVersesViewModelProvider.get());
  }

  /**
   * Plain field writes with no checks, so a null argument is stored and a null instance throws
   * NullPointerException.
   */
  public static void injectUserDataService(DatabaseManager instance,
      UserDataService userDataService) {
    instance.userDataService = userDataService;
  }

  public static void injectFavoritesVersesViewModel(DatabaseManager instance,
      FavoritesVersesViewModel favoritesVersesViewModel) {
    instance.favoritesVersesViewModel = favoritesVersesViewModel;
  }

  public static void injectHistoryVersesViewModel(DatabaseManager instance,
      HistoryVersesViewModel historyVersesViewModel) {
    instance.historyVersesViewModel = historyVersesViewModel;
  }
}
