/*
 * Wraps the module's getCommonUtils method as a Dagger Factory. get() passes the stored module to
 * the static helper, which calls the module and throws if it returns null.
 */
package com.calneno.dagger;

import com.calneno.utils.CommonUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_GetCommonUtilsFactory implements Factory<CommonUtils> {
  private final AppModule module;

  public AppModule_GetCommonUtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CommonUtils get() {
    return getCommonUtils(module);
  }

  public static AppModule_GetCommonUtilsFactory create(AppModule module) {
    return new AppModule_GetCommonUtilsFactory(module);
  }

  public static CommonUtils getCommonUtils(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getCommonUtils());
  }
}
