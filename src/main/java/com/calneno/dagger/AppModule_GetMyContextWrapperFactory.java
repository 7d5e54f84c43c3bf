/*
 * Exposes the module's getMyContextWrapper method as a Dagger Factory. get() passes the stored
 * module to the static getMyContextWrapper, which calls the module afresh each time and throws
 * rather than return null.
 */
package com.calneno.dagger;

import com.calneno.utils.MyContextWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_GetMyContextWrapperFactory implements Factory<MyContextWrapper> {
  private final AppModule module;

  public AppModule_GetMyContextWrapperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public MyContextWrapper get() {
    return getMyContextWrapper(module);
  }

  public static AppModule_GetMyContextWrapperFactory create(AppModule module) {
    return new AppModule_GetMyContextWrapperFactory(module);
  }

  public static MyContextWrapper getMyContextWrapper(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getMyContextWrapper());
  }
}
