/*
 * Sets four collaborators on an IGSettingsActivity: a DatabaseManager, the history and favorites
 * view models, and a UserDataService. The four providers are stored at construction and read only
 * inside injectMembers, which fetches one value from each and writes it through one static setter
 * per field. DaggerAppComponent skips the providers held here and calls the static setters with
 * its own cached providers, in the same order. In that component both view models are built from
 * the same cached UserDataService, so the activity shares that service with them.
 */
package com.velneto.igurbani.activities;

import com.velneto.igurbani.services.userData.UserDataService;
import com.velneto.igurbani.utilities.DatabaseManager;
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IGSettingsActivity_MembersInjector implements MembersInjector<IGSettingsActivity> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  private final Provider<HistoryVersesViewModel> historyVersesViewModelProvider;

  private final Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider;

  private final Provider<UserDataService> userDataServiceProvider;

  /**
   * The constructor only stores references and calls no provider, so a dependency that cannot be
   * built fails only at injection time.
   */
  public IGSettingsActivity_MembersInjector(Provider<DatabaseManager> databaseManagerProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider,
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<UserDataService> userDataServiceProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.historyVersesViewModelProvider = historyVersesViewModelProvider;
    this.favoritesVersesViewModelProvider = favoritesVersesViewModelProvider;
    this.userDataServiceProvider = userDataServiceProvider;
  }

  public static MembersInjector<IGSettingsActivity> create(
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider,
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<UserDataService> userDataServiceProvider) {
    return new IGSettingsActivity_MembersInjector(databaseManagerProvider, historyVersesViewModelProvider, favoritesVersesViewModelProvider, userDataServiceProvider);
  }

  @Override
  public void injectMembers(IGSettingsActivity instance) {
    // Fields are filled one at a time; an exception from a later provider leaves the earlier
    // fields already assigned.
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectHistoryVersesViewModel(instance, historyVersesViewModelProvider.get());
    injectFavoritesVersesViewModel(instance, favoritesVersesViewModelProvider.get());
    injectUserDataService(instance, userDataServiceProvider.get());
  }

  public static void injectDatabaseManager(IGSettingsActivity instance,
      DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectHistoryVersesViewModel(IGSettingsActivity instance,
      HistoryVersesViewModel historyVersesViewModel) {
    instance.historyVersesViewModel = historyVersesViewModel;
  }

  public static void injectFavoritesVersesViewModel(IGSettingsActivity instance,
      FavoritesVersesViewModel favoritesVersesViewModel) {
    instance.favoritesVersesViewModel = favoritesVersesViewModel;
  }

  public static void injectUserDataService(IGSettingsActivity instance,
      UserDataService userDataService) {
    // The service is stored as passed, and repeated calls overwrite it.
    instance.userDataService = userDataService;
  }
}
