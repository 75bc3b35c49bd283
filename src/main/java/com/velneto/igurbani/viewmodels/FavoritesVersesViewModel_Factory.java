/*
 * Produces a favorites verses view model backed by a user data service taken from a provider.
 */
package com.velneto.igurbani.viewmodels;

import com.velneto.igurbani.services.userData.UserDataService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritesVersesViewModel_Factory implements Factory<FavoritesVersesViewModel> {
  private final Provider<UserDataService> userDataServiceProvider;

  public FavoritesVersesViewModel_Factory(Provider<UserDataService> userDataServiceProvider) {
    this.userDataServiceProvider = userDataServiceProvider;
  }

  @Override
  public FavoritesVersesViewModel get() {
    return newInstance(userDataServiceProvider.get());
  }

  public static FavoritesVersesViewModel_Factory create(
      Provider<UserDataService> userDataServiceProvider) {
    return new FavoritesVersesViewModel_Factory(userDataServiceProvider);
  }

  /**
   * Bypasses the provider for callers that already hold a service.
   */
  public static FavoritesVersesViewModel newInstance(UserDataService userDataService) {
    return new FavoritesVersesViewModel(userDataService);
  }
}
