/*
 * Sets the database manager and history view model fields on an existing search item fragment. The
 * constructor and create only store the two providers. injectMembers reads each provider when it
 * runs and hands the value to the matching static setter.
 */
package com.velneto.igurbani.fragments;

import com.velneto.igurbani.utilities.DatabaseManager;
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IGSearchItemFragment_MembersInjector implements MembersInjector<IGSearchItemFragment> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  private final Provider<HistoryVersesViewModel> historyVersesViewModelProvider;

  public IGSearchItemFragment_MembersInjector(Provider<DatabaseManager> databaseManagerProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.historyVersesViewModelProvider = historyVersesViewModelProvider;
  }

  public static MembersInjector<IGSearchItemFragment> create(
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<HistoryVersesViewModel> historyVersesViewModelProvider) {
    return new IGSearchItemFragment_MembersInjector(databaseManagerProvider, historyVersesViewModelProvider);
  }

  @Override
  public void injectMembers(IGSearchItemFragment instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectHistoryVersesViewModel(instance, historyVersesViewModelProvider.get());
  }

  public static void injectDatabaseManager(IGSearchItemFragment instance,
      DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectHistoryVersesViewModel(IGSearchItemFragment instance,
      HistoryVersesViewModel historyVersesViewModel) {
    instance.historyVersesViewModel = historyVersesViewModel;
  }
}
