/*
 * Builds a user data service from an Android context and a user data repository. Each one is taken
 * from its provider only when get is called.
 */
package com.velneto.igurbani.services.userData;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserDataService_Factory implements Factory<UserDataService> {
  private final Provider<Context> contextProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  public UserDataService_Factory(Provider<Context> contextProvider,
      Provider<UserDataRepository> userDataRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
  }

  @Override
  public UserDataService get() {
    return newInstance(contextProvider.get(), userDataRepositoryProvider.get());
  }

  public static UserDataService_Factory create(Provider<Context> contextProvider,
      Provider<UserDataRepository> userDataRepositoryProvider) {
    return new UserDataService_Factory(contextProvider, userDataRepositoryProvider);
  }

  /**
   * Lets callers build the service directly from a context and repository they already hold,
   * skipping the providers.
   */
  public static UserDataService newInstance(Context context,
      UserDataRepository userDataRepository) {
    return new UserDataService(context, userDataRepository);
  }
}
