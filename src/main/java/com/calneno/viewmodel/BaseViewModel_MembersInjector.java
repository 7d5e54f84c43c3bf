/*
 * Fills the four dependency fields of a BaseViewModel from Dagger providers. The constructor and
 * create only store one provider per dependency. injectMembers then asks each provider for a value
 * and hands it to the matching static setter, which writes the field. The setters can also be
 * called on their own with a ready value.
 */
package com.calneno.viewmodel;

import com.google.gson.Gson;
import com.calneno.preferences.AppPreferenceManager;
import com.calneno.utils.CommonUtils;
import com.calneno.webservice.ApiServiceInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<Gson> gsonProvider;

  private final Provider<AppPreferenceManager> appPreferenceManagerProvider;

  private final Provider<ApiServiceInterface> webApiServiceProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  public BaseViewModel_MembersInjector(
      Provider<Gson> gsonProvider,
      Provider<AppPreferenceManager> appPreferenceManagerProvider,
      Provider<ApiServiceInterface> webApiServiceProvider,
      Provider<CommonUtils> commonUtilsProvider) {
    this.gsonProvider = gsonProvider;
    this.appPreferenceManagerProvider = appPreferenceManagerProvider;
    this.webApiServiceProvider = webApiServiceProvider;
    this.commonUtilsProvider = commonUtilsProvider;
  }

  /**
   * Builds the same injector as the constructor, so callers can hold it as a plain
   * MembersInjector.
   */
  public static MembersInjector<BaseViewModel> create(
      Provider<Gson> gsonProvider,
      Provider<AppPreferenceManager> appPreferenceManagerProvider,
      Provider<ApiServiceInterface> webApiServiceProvider,
      Provider<CommonUtils> commonUtilsProvider) {
    return new BaseViewModel_MembersInjector(
        gsonProvider, appPreferenceManagerProvider, webApiServiceProvider, commonUtilsProvider);
  }

  @Override
  public void injectMembers(BaseViewModel instance) {
    // Each get() runs once per call, so whether two view models share a value depends on how each
    // provider is bound. Fields are filled in this order: gson, preferences, web API, utilities.
    injectGson(instance, gsonProvider.get());
    injectAppPreferenceManager(instance, appPreferenceManagerProvider.get());
    injectWebApiService(instance, webApiServiceProvider.get());
    injectCommonUtils(instance, commonUtilsProvider.get());
  }

  /**
   * Writes the field directly with no null check, so a null value is stored as is.
   */
  public static void injectGson(BaseViewModel instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectAppPreferenceManager(
      BaseViewModel instance, AppPreferenceManager appPreferenceManager) {
    instance.appPreferenceManager = appPreferenceManager;
  }

  public static void injectWebApiService(
      BaseViewModel instance, ApiServiceInterface webApiService) {
    instance.webApiService = webApiService;
  }

  public static void injectCommonUtils(BaseViewModel instance, CommonUtils commonUtils) {
    instance.commonUtils = commonUtils;
  }
}
