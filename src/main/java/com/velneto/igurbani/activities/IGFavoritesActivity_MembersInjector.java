/*
 * Sets the favorites view model on an IGFavoritesActivity under Dagger's MembersInjector contract.
 * The instance path pulls a value from the stored provider on each injectMembers call. The static
 * injectFavoritesVersesViewModel lets a caller assign a value it already holds, which is how
 * DaggerAppComponent uses it.
 */
package com.velneto.igurbani.activities;

import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IGFavoritesActivity_MembersInjector implements MembersInjector<IGFavoritesActivity> {
  private final Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider;

  public IGFavoritesActivity_MembersInjector(
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider) {
    this.favoritesVersesViewModelProvider = favoritesVersesViewModelProvider;
  }

  public static MembersInjector<IGFavoritesActivity> create(
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider) {
    return new IGFavoritesActivity_MembersInjector(favoritesVersesViewModelProvider);
  }

  @Override
  public void injectMembers(IGFavoritesActivity instance) {
    // The provider is asked again on every call, so whether two activities share one view model
    // depends only on the provider passed to create.
    injectFavoritesVersesViewModel(instance, favoritesVersesViewModelProvider.get());
  }

  public static void injectFavoritesVersesViewModel(IGFavoritesActivity instance,
      FavoritesVersesViewModel favoritesVersesViewModel) {
    // Plain field write with no checks; a second call replaces the earlier view model.
    instance.favoritesVersesViewModel = favoritesVersesViewModel;
  }
}
