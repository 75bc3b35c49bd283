/*
 * Creates shabad metadata view models that depend only on a database manager supplied by a
 * provider.
 */
package com.velneto.igurbani.viewmodels;

import com.velneto.igurbani.utilities.DatabaseManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShabadMetadataViewModel_Factory implements Factory<ShabadMetadataViewModel> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  public ShabadMetadataViewModel_Factory(Provider<DatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public ShabadMetadataViewModel get() {
    return newInstance(databaseManagerProvider.get());
  }

  public static ShabadMetadataViewModel_Factory create(
      Provider<DatabaseManager> databaseManagerProvider) {
    return new ShabadMetadataViewModel_Factory(databaseManagerProvider);
  }

  /**
   * Lets callers skip the provider and pass a manager directly.
   */
  public static ShabadMetadataViewModel newInstance(DatabaseManager databaseManager) {
    return new ShabadMetadataViewModel(databaseManager);
  }
}
