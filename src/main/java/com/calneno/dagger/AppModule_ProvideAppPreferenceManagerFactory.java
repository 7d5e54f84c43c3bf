/*
 * Turns the module's provideAppPreferenceManager method into a Dagger Factory. Both get() and the
 * static method call the module on each invocation with no caching of their own, and they reject a
 * null result.
 */
package com.calneno.dagger;

import com.calneno.preferences.AppPreferenceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppPreferenceManagerFactory implements Factory<AppPreferenceManager> {
  private final AppModule module;

  public AppModule_ProvideAppPreferenceManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppPreferenceManager get() {
    return provideAppPreferenceManager(module);
  }

  public static AppModule_ProvideAppPreferenceManagerFactory create(AppModule module) {
    return new AppModule_ProvideAppPreferenceManagerFactory(module);
  }

  public static AppPreferenceManager provideAppPreferenceManager(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppPreferenceManager());
  }
}
