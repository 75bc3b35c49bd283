/*
 * Supplies an existing local-storage user data repository with its favorites and history view
 * models. Both come from providers held since construction and queried only when injectMembers
 * runs. Unlike the legacy repository's injector, this one sets no database manager.
 */
package com.velneto.igurbani.services.userData;

import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserDataRepositoryLocalStorage_MembersInjector implements MembersInjector<UserDataRepositoryLocalStorage> {
  private final Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider;

  private final Provider<HistoryVersesViewModel> historyVersesViewModelProvider;

  public UserDataRepositoryLocalStorage_MembersInjector(
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    this.favoritesVersesViewModelProvider = favoritesVersesViewModelProvider;
    this.historyVersesViewModelProvider = historyVersesViewModelProvider;
  }

  public static MembersInjector<UserDataRepositoryLocalStorage> create(
      Provider<FavoritesVersesViewModel> favoritesVersesViewModelProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    return new UserDataRepositoryLocalStorage_MembersInjector(favoritesVersesViewModelProvider, historyVersesViewModelProvider);
  }

  @Override
  public void injectMembers(UserDataRepositoryLocalStorage instance) {
    injectFavoritesVersesViewModel(instance, favoritesVersesViewModelProvider.get());
    injectHistoryVersesViewModel(instance, historyVersesViewModelProvider.get());
  }

  /**
   * Writes straight to the package-visible field with no null check, so a null view model is
   * stored as given.
   */
  public static void injectFavoritesVersesViewModel(UserDataRepositoryLocalStorage instance,
      FavoritesVersesViewModel favoritesVersesViewModel) {
    instance.favoritesVersesViewModel = favoritesVersesViewModel;
  }

  public static void injectHistoryVersesViewModel(UserDataRepositoryLocalStorage instance,
      HistoryVersesViewModel historyVersesViewModel) {
    instance.historyVersesViewModel = historyVersesViewModel;
  }
}
