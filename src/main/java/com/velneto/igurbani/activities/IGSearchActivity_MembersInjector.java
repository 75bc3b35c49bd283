/*
 * Supplies an IGSearchActivity with its DatabaseManager under Dagger's MembersInjector contract.
 * The provider is held until injectMembers, which fetches one value and passes it to the static
 * setter. DaggerAppComponent calls that setter itself, using its cached DatabaseManager.
 */
package com.velneto.igurbani.activities;

import com.velneto.igurbani.utilities.DatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IGSearchActivity_MembersInjector implements MembersInjector<IGSearchActivity> {
  private final Provider<DatabaseManager> databaseManagerProvider;

  public IGSearchActivity_MembersInjector(Provider<DatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<IGSearchActivity> create(
      Provider<DatabaseManager> databaseManagerProvider) {
    return new IGSearchActivity_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(IGSearchActivity instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectDatabaseManager(IGSearchActivity instance,
      DatabaseManager databaseManager) {
    // Plain field write; calling it again replaces the earlier manager.
    instance.databaseManager = databaseManager;
  }
}
