/*
 * Produces a history verses view model whose only constructor argument is a user data service from
 * a provider.
 */
package com.velneto.igurbani.viewmodels;

import com.velneto.igurbani.services.userData.UserDataService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryVersesViewModel_Factory implements Factory<HistoryVersesViewModel> {
  private final Provider<UserDataService> userDataServiceProvider;

  public HistoryVersesViewModel_Factory(Provider<UserDataService> userDataServiceProvider) {
    this.userDataServiceProvider = userDataServiceProvider;
  }

  @Override
  public HistoryVersesViewModel get() {
    return newInstance(userDataServiceProvider.get());
  }

  public static HistoryVersesViewModel_Factory create(
      Provider<UserDataService> userDataServiceProvider) {
    return new HistoryVersesViewModel_Factory(userDataServiceProvider);
  }

  /**
   * Direct construction for a service the caller already holds.
   */
  public static HistoryVersesViewModel newInstance(UserDataService userDataService) {
    return new HistoryVersesViewModel(userDataService);
  }
}
