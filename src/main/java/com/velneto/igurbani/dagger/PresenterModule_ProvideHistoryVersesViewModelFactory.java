/*
 * Builds a HistoryVersesViewModel through PresenterModule, passing in a UserDataService. get
 * resolves the service from the stored provider, then calls the static
 * provideHistoryVersesViewModel, the entry point DaggerAppComponent uses with its own cached
 * service. A null result from the module becomes an exception through checkNotNullFromProvides.
 * Instances are not cached here.
 */
package com.velneto.igurbani.dagger;

import com.velneto.igurbani.services.userData.UserDataService;
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvideHistoryVersesViewModelFactory implements Factory<HistoryVersesViewModel> {
  private final PresenterModule module;

  private final Provider<UserDataService> userDataServiceProvider;

  public PresenterModule_ProvideHistoryVersesViewModelFactory(PresenterModule module,
      Provider<UserDataService> userDataServiceProvider) {
    this.module = module;
    this.userDataServiceProvider = userDataServiceProvider;
  }

  @Override
  public HistoryVersesViewModel get() {
    return provideHistoryVersesViewModel(module, userDataServiceProvider.get());
  }

  public static PresenterModule_ProvideHistoryVersesViewModelFactory create(PresenterModule module,
      Provider<UserDataService> userDataServiceProvider) {
    return new PresenterModule_ProvideHistoryVersesViewModelFactory(module, userDataServiceProvider);
  }

  public static HistoryVersesViewModel provideHistoryVersesViewModel(PresenterModule module,
      UserDataService userDataService) {
    // Any sharing of the service between the two view models comes from the caller's provider, not
    // from this factory.
    return Preconditions.checkNotNullFromProvides(module.provideHistoryVersesViewModel(userDataService));
  }
}
