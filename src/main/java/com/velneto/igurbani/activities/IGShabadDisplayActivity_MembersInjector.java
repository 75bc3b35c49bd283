/*
 * Gives an IGShabadDisplayActivity its DatabaseManager and a favorites view model. injectMembers
 * fetches from the two stored providers in that order and hands each value to a static setter.
 * DaggerAppComponent calls those setters directly with its cached providers. The field and setter
 * here use the singular name favoriteVersesViewModel, unlike the other injectors'
 * favoritesVersesViewModel, so a rename must keep the activity's field and these names in step.
 */
package com.velneto.igurbani.activities;

import com.velneto.igurbani.utilities.DatabaseManager;
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IGShabadDisplayActivity_MembersInjector implements MembersInjector<IGShabadDisplayActivity> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  private final Provider<FavoritesVersesViewModel> favoriteVersesViewModelProvider;

  public IGShabadDisplayActivity_MembersInjector(
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<FavoritesVersesViewModel> favoriteVersesViewModelProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.favoriteVersesViewModelProvider = favoriteVersesViewModelProvider;
  }

  public static MembersInjector<IGShabadDisplayActivity> create(
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<FavoritesVersesViewModel> favoriteVersesViewModelProvider) {
    return new IGShabadDisplayActivity_MembersInjector(databaseManagerProvider, favoriteVersesViewModelProvider);
  }

  @Override
  public void injectMembers(IGShabadDisplayActivity instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
    // Through DaggerAppComponent, this is the same instance given to the favorites, main and
    // settings activities and to DatabaseManager, since all of them read one DoubleCheck provider.
    injectFavoriteVersesViewModel(instance, favoriteVersesViewModelProvider.get());
  }

  public static void injectDatabaseManager(IGShabadDisplayActivity instance,
      DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectFavoriteVersesViewModel(IGShabadDisplayActivity instance,
      FavoritesVersesViewModel favoriteVersesViewModel) {
    instance.favoriteVersesViewModel = favoriteVersesViewModel;
  }
}
