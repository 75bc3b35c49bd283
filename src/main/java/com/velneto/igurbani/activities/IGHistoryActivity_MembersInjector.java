/*
 * Assigns the history view model to an IGHistoryActivity through Dagger's MembersInjector
 * contract. injectMembers asks the stored provider for a value on every call and hands it to the
 * static setter. DaggerAppComponent calls that same setter directly, with values from its own
 * cached providers.
 */
package com.velneto.igurbani.activities;

import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IGHistoryActivity_MembersInjector implements MembersInjector<IGHistoryActivity> {
  private final Provider<HistoryVersesViewModel> historyVersesViewModelProvider;

  public IGHistoryActivity_MembersInjector(
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    this.historyVersesViewModelProvider = historyVersesViewModelProvider;
  }

  public static MembersInjector<IGHistoryActivity> create(
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    return new IGHistoryActivity_MembersInjector(historyVersesViewModelProvider);
  }

  @Override
  public void injectMembers(IGHistoryActivity instance) {
    // Each call consults the provider anew, so any sharing of the view model comes from the
    // provider, not from this class.
    injectHistoryVersesViewModel(instance, historyVersesViewModelProvider.get());
  }

  public static void injectHistoryVersesViewModel(IGHistoryActivity instance,
      HistoryVersesViewModel historyVersesViewModel) {
    instance.historyVersesViewModel = historyVersesViewModel;
  }
}
