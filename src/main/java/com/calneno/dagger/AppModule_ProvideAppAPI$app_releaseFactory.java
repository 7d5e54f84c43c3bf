/*
 * Builds the API service binding from the module, taking its Gson and OkHttpClient dependencies
 * from providers supplied at construction.
 */
package com.calneno.dagger;

import com.google.gson.Gson;
import com.calneno.webservice.ApiServiceInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideAppAPI$app_releaseFactory implements Factory<ApiServiceInterface> {
  private final AppModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public AppModule_ProvideAppAPI$app_releaseFactory(
      AppModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ApiServiceInterface get() {
    // Both providers are resolved on every get() call, so whether the same Gson and client come
    // back depends on how those providers are scoped.
    return provideAppAPI$app_release(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static AppModule_ProvideAppAPI$app_releaseFactory create(
      AppModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideAppAPI$app_releaseFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static ApiServiceInterface provideAppAPI$app_release(
      AppModule instance,
      Gson gson,
      OkHttpClient okHttpClient) {
    // A null from the module's provider method raises an exception here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAppAPI$app_release(gson, okHttpClient));
  }
}
