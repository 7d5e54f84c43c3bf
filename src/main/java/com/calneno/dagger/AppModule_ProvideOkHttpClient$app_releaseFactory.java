/*
 * Makes the module's OkHttpClient method a Dagger Factory. Each get() goes through the static
 * method, which asks the module for a client and throws if the module returns null, so any caching
 * is left to a wrapping provider.
 */
package com.calneno.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideOkHttpClient$app_releaseFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public AppModule_ProvideOkHttpClient$app_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient$app_release(module);
  }

  public static AppModule_ProvideOkHttpClient$app_releaseFactory create(AppModule module) {
    return new AppModule_ProvideOkHttpClient$app_releaseFactory(module);
  }

  public static OkHttpClient provideOkHttpClient$app_release(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient$app_release());
  }
}
