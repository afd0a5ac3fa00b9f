/*
 * Dagger factory for HomeAppInteractor. The factory is a lazily created shared instance, while
 * get() builds a new interactor on every call.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket;

import dagger.internal.Factory;

public final class HomeAppInteractor_Factory implements Factory<HomeAppInteractor> {
  @Override
  public HomeAppInteractor get() {
    return newInstance();
  }

  public static HomeAppInteractor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HomeAppInteractor newInstance() {
    return new HomeAppInteractor();
  }

  /**
   * Holder idiom: INSTANCE is created on the first call to create(), and class loading makes that
   * initialisation thread-safe.
   */
  private static final class InstanceHolder {
    private static final HomeAppInteractor_Factory INSTANCE = new HomeAppInteractor_Factory();
  }
}
