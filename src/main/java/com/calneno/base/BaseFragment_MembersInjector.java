/*
 * Dagger members injector that fills the webApiService and appPreferenceManager fields of a
 * BaseFragment. The providers are captured at construction and read on each injectMembers call.
 */
package com.calneno.base;

import com.calneno.preferences.AppPreferenceManager;
import com.calneno.webservice.ApiServiceInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<ApiServiceInterface> webApiServiceProvider;

  private final Provider<AppPreferenceManager> appPreferenceManagerProvider;

  public BaseFragment_MembersInjector(
      Provider<ApiServiceInterface> webApiServiceProvider,
      Provider<AppPreferenceManager> appPreferenceManagerProvider) {
    this.webApiServiceProvider = webApiServiceProvider;
    this.appPreferenceManagerProvider = appPreferenceManagerProvider;
  }

  public static MembersInjector<BaseFragment> create(
      Provider<ApiServiceInterface> webApiServiceProvider,
      Provider<AppPreferenceManager> appPreferenceManagerProvider) {
    return new BaseFragment_MembersInjector(webApiServiceProvider, appPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // Values are fetched once per call, the API service first. The fields are assigned directly,
    // replacing whatever the fragment already held.
    injectWebApiService(instance, webApiServiceProvider.get());
    injectAppPreferenceManager(instance, appPreferenceManagerProvider.get());
  }

  /**
   * Static setters let a single field be injected without building the injector, as long as the
   * field is visible within this package.
   */
  public static void injectWebApiService(
      BaseFragment instance, ApiServiceInterface webApiService) {
    instance.webApiService = webApiService;
  }

  public static void injectAppPreferenceManager(
      BaseFragment instance, AppPreferenceManager appPreferenceManager) {
    instance.appPreferenceManager = appPreferenceManager;
  }
}
