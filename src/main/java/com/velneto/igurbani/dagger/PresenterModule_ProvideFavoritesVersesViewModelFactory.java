/*
 * Builds a FavoritesVersesViewModel from PresenterModule, feeding it a UserDataService. get asks
 * the stored provider for the service, then calls the static provideFavoritesVersesViewModel,
 * which DaggerAppComponent also calls directly with its cached service. checkNotNullFromProvides
 * throws if the module returns null. No caching happens here; each get returns whatever the module
 * gives for that call.
 */
package com.velneto.igurbani.dagger;

import com.velneto.igurbani.services.userData.UserDataService;
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvideFavoritesVersesViewModelFactory implements Factory<FavoritesVersesViewModel> {
  private final PresenterModule module;

  private final Provider<UserDataService> userDataServiceProvider;

  public PresenterModule_ProvideFavoritesVersesViewModelFactory(PresenterModule module,
      Provider<UserDataService> userDataServiceProvider) {
    this.module = module;
    this.userDataServiceProvider = userDataServiceProvider;
  }

  @Override
  public FavoritesVersesViewModel get() {
    // The service is fetched first, so an error from its provider stops the call before the module
    // runs.
    return provideFavoritesVersesViewModel(module, userDataServiceProvider.get());
  }

  public static PresenterModule_ProvideFavoritesVersesViewModelFactory create(
      PresenterModule module, Provider<UserDataService> userDataServiceProvider) {
    return new PresenterModule_ProvideFavoritesVersesViewModelFactory(module, userDataServiceProvider);
  }

  public static FavoritesVersesViewModel provideFavoritesVersesViewModel(PresenterModule module,
      UserDataService userDataService) {
    return Preconditions.checkNotNullFromProvides(module.provideFavoritesVersesViewModel(userDataService));
  }
}
