/*
 * Creates shabad verses view models around a database manager read from a provider.
 */
package com.velneto.igurbani.viewmodels;

import com.velneto.igurbani.utilities.DatabaseManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShabadVersesViewModel_Factory implements Factory<ShabadVersesViewModel> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  public ShabadVersesViewModel_Factory(Provider<DatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public ShabadVersesViewModel get() {
    return newInstance(databaseManagerProvider.get());
  }

  public static ShabadVersesViewModel_Factory create(
      Provider<DatabaseManager> databaseManagerProvider) {
    return new ShabadVersesViewModel_Factory(databaseManagerProvider);
  }

  /**
   * Single construction point shared by get and by callers that already hold a manager.
   */
  public static ShabadVersesViewModel newInstance(DatabaseManager databaseManager) {
    return new ShabadVersesViewModel(databaseManager);
  }
}
