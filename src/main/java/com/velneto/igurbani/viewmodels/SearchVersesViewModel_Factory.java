/*
 * Creates search verses view models that wrap a database manager obtained from a provider.
 */
package com.velneto.igurbani.viewmodels;

import com.velneto.igurbani.utilities.DatabaseManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchVersesViewModel_Factory implements Factory<SearchVersesViewModel> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  public SearchVersesViewModel_Factory(Provider<DatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public SearchVersesViewModel get() {
    return newInstance(databaseManagerProvider.get());
  }

  public static SearchVersesViewModel_Factory create(
      Provider<DatabaseManager> databaseManagerProvider) {
    return new SearchVersesViewModel_Factory(databaseManagerProvider);
  }

  /**
   * Builds the view model straight from a given manager.
   */
  public static SearchVersesViewModel newInstance(DatabaseManager databaseManager) {
    return new SearchVersesViewModel(databaseManager);
  }
}
