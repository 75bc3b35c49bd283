/*
 * Wraps PresenterModule.provideUserDataService in Dagger's Factory interface. The static method
 * takes no other dependency and throws through checkNotNullFromProvides if the module returns
 * null. DaggerAppComponent calls it once per component through a cached provider, while get here
 * calls the module every time.
 */
package com.velneto.igurbani.dagger;

import com.velneto.igurbani.services.userData.UserDataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PresenterModule_ProvideUserDataServiceFactory implements Factory<UserDataService> {
  private final PresenterModule module;

  public PresenterModule_ProvideUserDataServiceFactory(PresenterModule module) {
    this.module = module;
  }

  @Override
  public UserDataService get() {
    return provideUserDataService(module);
  }

  public static PresenterModule_ProvideUserDataServiceFactory create(PresenterModule module) {
    return new PresenterModule_ProvideUserDataServiceFactory(module);
  }

  public static UserDataService provideUserDataService(PresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideUserDataService());
  }
}
