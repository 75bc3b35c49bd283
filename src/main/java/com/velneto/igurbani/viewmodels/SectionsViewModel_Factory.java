/*
 * Creates sections view models, each wrapping a database manager supplied by a provider.
 */
package com.velneto.igurbani.viewmodels;

import com.velneto.igurbani.utilities.DatabaseManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SectionsViewModel_Factory implements Factory<SectionsViewModel> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  public SectionsViewModel_Factory(Provider<DatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public SectionsViewModel get() {
    return newInstance(databaseManagerProvider.get());
  }

  public static SectionsViewModel_Factory create(Provider<DatabaseManager> databaseManagerProvider) {
    return new SectionsViewModel_Factory(databaseManagerProvider);
  }

  /**
   * Construction without a provider, from a manager already in hand.
   */
  public static SectionsViewModel newInstance(DatabaseManager databaseManager) {
    return new SectionsViewModel(databaseManager);
  }
}
