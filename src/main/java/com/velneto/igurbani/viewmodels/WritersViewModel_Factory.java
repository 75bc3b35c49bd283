/*
 * Creates writers view models that wrap a database manager supplied by a provider.
 */
package com.velneto.igurbani.viewmodels;

import com.velneto.igurbani.utilities.DatabaseManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WritersViewModel_Factory implements Factory<WritersViewModel> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  public WritersViewModel_Factory(Provider<DatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public WritersViewModel get() {
    return newInstance(databaseManagerProvider.get());
  }

  public static WritersViewModel_Factory create(Provider<DatabaseManager> databaseManagerProvider) {
    return new WritersViewModel_Factory(databaseManagerProvider);
  }

  /**
   * Direct construction from an existing manager, skipping the provider.
   */
  public static WritersViewModel newInstance(DatabaseManager databaseManager) {
    return new WritersViewModel(databaseManager);
  }
}
