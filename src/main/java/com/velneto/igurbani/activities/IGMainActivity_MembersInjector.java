/*
 * Sets three fields on an IGMainActivity: the favorites and history view models and a
 * DatabaseManager. injectMembers draws one value from each stored provider in a fixed order
 * (favorites, history, database) and passes each to its matching static setter. The component
 * calls those setters directly in the same order. The setters are independent of one another, so
 * the order matters only when a provider's get has side effects.
 */
package com.velneto.igurbani.activities;

import com.velneto.igurbani.utilities.DatabaseManager;
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IGMainActivity_MembersInjector implements MembersInjector<IGMainActivity> {
  private final Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider;

  private final Provider<HistoryVersesViewModel> historyVersesViewModelProvider;

  private final Provider<DatabaseManager> databaseManagerProvider;

  /**
   * Providers are kept unresolved, so nothing is created until injectMembers runs.
   */
  public IGMainActivity_MembersInjector(
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider,
      Provider<DatabaseManager> databaseManagerProvider) {
    this.favoritesVersesViewModelProvider = favoritesVersesViewModelProvider;
    this.historyVersesViewModelProvider = historyVersesViewModelProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<IGMainActivity> create(
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new IGMainActivity_MembersInjector(favoritesVersesViewModelProvider, historyVersesViewModelProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(IGMainActivity instance) {
    // Each get runs just before its assignment, so if a later provider throws, the earlier fields
    // are already set and the activity is left partly injected.
    injectFavoritesVersesViewModel(instance, favoritesVersesViewModelProvider.get());
    injectHistoryVersesViewModel(instance, historyVersesViewModelProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectFavoritesVersesViewModel(IGMainActivity instance,
      FavoritesVersesViewModel favoritesVersesViewModel) {
    instance.favoritesVersesViewModel = favoritesVersesViewModel;
  }

  public static void injectHistoryVersesViewModel(IGMainActivity instance,
      HistoryVersesViewModel historyVersesViewModel) {
    instance.historyVersesViewModel = historyVersesViewModel;
  }

  public static void injectDatabaseManager(IGMainActivity instance,
      DatabaseManager databaseManager) {
    // Same plain field write as the two setters above; calling it again overwrites the earlier
    // manager.
    instance.databaseManager = databaseManager;
  }
}
