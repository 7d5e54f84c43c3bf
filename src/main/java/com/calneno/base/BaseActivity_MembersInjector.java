/*
 * Dagger members injector that sets the commonUtils, myContextWrapper and appPreferenceManager
 * fields of an existing BaseActivity. create or the constructor captures one provider per field.
 * injectMembers then asks each provider for a value and passes it to the matching static setter.
 * The setters assign the fields directly, so those fields cannot be private, and any earlier value
 * is overwritten.
 */
package com.calneno.base;

import com.calneno.preferences.AppPreferenceManager;
import com.calneno.utils.CommonUtils;
import com.calneno.utils.MyContextWrapper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<CommonUtils> commonUtilsProvider;

  private final Provider<MyContextWrapper> myContextWrapperProvider;

  private final Provider<AppPreferenceManager> appPreferenceManagerProvider;

  public BaseActivity_MembersInjector(
      Provider<CommonUtils> commonUtilsProvider,
      Provider<MyContextWrapper> myContextWrapperProvider,
      Provider<AppPreferenceManager> appPreferenceManagerProvider) {
    this.commonUtilsProvider = commonUtilsProvider;
    this.myContextWrapperProvider = myContextWrapperProvider;
    this.appPreferenceManagerProvider = appPreferenceManagerProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<CommonUtils> commonUtilsProvider,
      Provider<MyContextWrapper> myContextWrapperProvider,
      Provider<AppPreferenceManager> appPreferenceManagerProvider) {
    return new BaseActivity_MembersInjector(
        commonUtilsProvider, myContextWrapperProvider, appPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Each call fetches values from the providers in this fixed order. Whether they are new or
    // shared objects depends on each provider's binding.
    injectCommonUtils(instance, commonUtilsProvider.get());
    injectMyContextWrapper(instance, myContextWrapperProvider.get());
    injectAppPreferenceManager(instance, appPreferenceManagerProvider.get());
  }

  /**
   * Usable on its own to set one field without the other providers.
   */
  public static void injectCommonUtils(BaseActivity instance, CommonUtils commonUtils) {
    instance.commonUtils = commonUtils;
  }

  public static void injectMyContextWrapper(
      BaseActivity instance, MyContextWrapper myContextWrapper) {
    instance.myContextWrapper = myContextWrapper;
  }

  public static void injectAppPreferenceManager(
      BaseActivity instance, AppPreferenceManager appPreferenceManager) {
    instance.appPreferenceManager = appPreferenceManager;
  }
}
