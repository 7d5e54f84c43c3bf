/*
 * Implements the app component by wiring AppModule bindings into the classes that request them. A
 * Builder takes the module, and the constructor stores it and wraps five module factories in
 * DoubleCheck providers, so each of those objects is created once per component on first use. Each
 * inject method hands its target to a private helper that sets fields through the matching
 * MembersInjector, while four overloads do nothing. The API service is built fresh from the module
 * for each injection, reusing the cached Gson and OkHttpClient.
 */
package com.calneno.dagger;

import com.google.gson.Gson;
import com.calneno.MyApplication;
import com.calneno.base.BaseActivity;
import com.calneno.base.BaseActivity_MembersInjector;
import com.calneno.base.BaseFragment;
import com.calneno.base.BaseFragment_MembersInjector;
import com.calneno.fcm.MyFirebaseMessagingService;
import com.calneno.fcm.MyFirebaseMessagingService_MembersInjector;
import com.calneno.preferences.AppPreferenceManager;
import com.calneno.utils.CommonUtils;
import com.calneno.utils.MyContextWrapper;
import com.calneno.viewmodel.BaseViewModel;
import com.calneno.viewmodel.BaseViewModel_MembersInjector;
import com.calneno.webservice.ApiServiceInterface;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
  private final DaggerAppComponent appComponent = this;

  private Provider<CommonUtils> getCommonUtilsProvider;

  private Provider<MyContextWrapper> getMyContextWrapperProvider;

  private Provider<AppPreferenceManager> provideAppPreferenceManagerProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideOkHttpClient$app_releaseProvider;

  /**
   * The module is kept because the API service binding is rebuilt on each request and needs the
   * module directly rather than a cached provider.
   */
  private final AppModule appModule;

  private DaggerAppComponent(AppModule appModuleParam) {
    this.appModule = appModuleParam;
    // Providers must exist before any inject call reads them, and the constructor is the only way
    // to create a component, so initialize runs here.
    initialize(appModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Calls the module on every use, so the BaseViewModel, BaseFragment and
   * MyFirebaseMessagingService injections each get their own API service instance unless the
   * module itself reuses one.
   */
  private ApiServiceInterface apiServiceInterface() {
    return AppModule_ProvideAppAPI$app_releaseFactory.provideAppAPI$app_release(appModule, provideGsonProvider.get(), provideOkHttpClient$app_releaseProvider.get());
  }

  private void initialize(final AppModule appModuleParam) {
    // DoubleCheck memoizes the factory. The first get() calls the module and later calls return
    // that same object, with locking so that concurrent first calls still yield one instance.
    this.getCommonUtilsProvider = DoubleCheck.provider(AppModule_GetCommonUtilsFactory.create(appModuleParam));
    this.getMyContextWrapperProvider = DoubleCheck.provider(AppModule_GetMyContextWrapperFactory.create(appModuleParam));
    this.provideAppPreferenceManagerProvider = DoubleCheck.provider(AppModule_ProvideAppPreferenceManagerFactory.create(appModuleParam));
    this.provideGsonProvider = DoubleCheck.provider(AppModule_ProvideGsonFactory.create(appModuleParam));
    this.provideOkHttpClient$app_releaseProvider = DoubleCheck.provider(AppModule_ProvideOkHttpClient$app_releaseFactory.create(appModuleParam));
  }

  /**
   * No bindings are injected into the application, so this call is accepted and has no effect.
   */
  @Override
  public void inject(MyApplication app) {
  }

  @Override
  public void inject(BaseViewModel baseViewModel) {
    injectBaseViewModel(baseViewModel);
  }

  @Override
  public void inject(MyFirebaseMessagingService myFirebaseMessagingService) {
    injectMyFirebaseMessagingService(myFirebaseMessagingService);
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(AppPreferenceManager appPreferenceManager) {
  }

  @Override
  public void inject(CommonUtils commonUtils) {
  }

  @Override
  public void inject(BaseFragment baseFragment) {
    injectBaseFragment(baseFragment);
  }

  @Override
  public void inject(MyContextWrapper myContextWrapper) {
  }

  /**
   * Fields are set from the cached providers, so every activity injected by one component shares
   * the same CommonUtils, context wrapper and preference manager.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectCommonUtils(instance, getCommonUtilsProvider.get());
    BaseActivity_MembersInjector.injectMyContextWrapper(instance, getMyContextWrapperProvider.get());
    BaseActivity_MembersInjector.injectAppPreferenceManager(instance, provideAppPreferenceManagerProvider.get());
    return instance;
  }

  private BaseViewModel injectBaseViewModel(BaseViewModel instance) {
    BaseViewModel_MembersInjector.injectGson(instance, provideGsonProvider.get());
    BaseViewModel_MembersInjector.injectAppPreferenceManager(instance, provideAppPreferenceManagerProvider.get());
    BaseViewModel_MembersInjector.injectWebApiService(instance, apiServiceInterface());
    BaseViewModel_MembersInjector.injectCommonUtils(instance, getCommonUtilsProvider.get());
    return instance;
  }

  private BaseFragment injectBaseFragment(BaseFragment instance) {
    BaseFragment_MembersInjector.injectWebApiService(instance, apiServiceInterface());
    BaseFragment_MembersInjector.injectAppPreferenceManager(instance, provideAppPreferenceManagerProvider.get());
    return instance;
  }

  private MyFirebaseMessagingService injectMyFirebaseMessagingService(MyFirebaseMessagingService instance) {
    MyFirebaseMessagingService_MembersInjector.injectAppPreferenceManager(instance, provideAppPreferenceManagerProvider.get());
    MyFirebaseMessagingService_MembersInjector.injectWebApiService(instance, apiServiceInterface());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Rejects a null module at once instead of at build time.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Fails if appModule() was never called, because every binding depends on the module.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
