/*
 * Builds an analytics manager around a Firebase Analytics instance obtained from a provider when
 * get runs.
 */
package com.velneto.igurbani.utilities;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsManager_Factory implements Factory<AnalyticsManager> {
  private final Provider<FirebaseAnalytics> analyticsProvider;

  public AnalyticsManager_Factory(Provider<FirebaseAnalytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public AnalyticsManager get() {
    return newInstance(analyticsProvider.get());
  }

  public static AnalyticsManager_Factory create(Provider<FirebaseAnalytics> analyticsProvider) {
    return new AnalyticsManager_Factory(analyticsProvider);
  }

  /**
   * Direct construction path used by get, also callable with an analytics instance the caller
   * already has.
   */
  public static AnalyticsManager newInstance(FirebaseAnalytics analytics) {
    return new AnalyticsManager(analytics);
  }
}
