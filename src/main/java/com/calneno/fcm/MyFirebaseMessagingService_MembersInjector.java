package com.calneno.fcm;

import com.calneno.preferences.AppPreferenceManager;
import com.calneno.webservice.ApiServiceInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<AppPreferenceManager> appPreferenceManagerProvider;

  private final Provider<ApiServiceInterface> webApiServiceProvider;

  public MyFirebaseMessagingService_MembersInjector(
      Provider<AppPreferenceManager> appPreferenceManagerProvider,
      Provider<ApiServiceInterface> webApiServiceProvider) {
    this.appPreferenceManagerProvider = appPreferenceManagerProvider;
    this.webApiServiceProvider = webApiServiceProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<AppPreferenceManager> appPreferenceManagerProvider,
      Provider<ApiServiceInterface> webApiServiceProvider) {
    return new MyFirebaseMessagingService_MembersInjector(appPreferenceManagerProvider, webApiServiceProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    injectAppPreferenceManager(instance, appPreferenceManagerProvider.get());
    injectWebApiService(instance, webApiServiceProvider.get());
  }

  public static void injectAppPreferenceManager(
      MyFirebaseMessagingService instance, AppPreferenceManager appPreferenceManager) {
    instance.appPreferenceManager = appPreferenceManager;
  }

  public static void injectWebApiService(
      MyFirebaseMessagingService instance, ApiServiceInterface webApiService) {
    instance.webApiService = webApiService;
  }
}
