/*
 * Wraps PresenterModule.provideDatabaseManager in Dagger's Factory interface. get delegates to the
 * static provideDatabaseManager, which DaggerAppComponent calls directly. If the module returns
 * null, checkNotNullFromProvides throws rather than passing null on. Nothing is cached here, so
 * each call asks the module again.
 */
package com.velneto.igurbani.dagger;

import com.velneto.igurbani.utilities.DatabaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PresenterModule_ProvideDatabaseManagerFactory implements Factory<DatabaseManager> {
  private final PresenterModule module;

  public PresenterModule_ProvideDatabaseManagerFactory(PresenterModule module) {
    this.module = module;
  }

  @Override
  public DatabaseManager get() {
    return provideDatabaseManager(module);
  }

  public static PresenterModule_ProvideDatabaseManagerFactory create(PresenterModule module) {
    return new PresenterModule_ProvideDatabaseManagerFactory(module);
  }

  public static DatabaseManager provideDatabaseManager(PresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideDatabaseManager());
  }
}
