/*
 * Dagger factory for HomePresenter. A single holder-created factory instance is returned by
 * create(), and each get() returns a new HomePresenter.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket;

import dagger.internal.Factory;

public final class HomePresenter_Factory implements Factory<HomePresenter> {
  @Override
  public HomePresenter get() {
    return newInstance();
  }

  public static HomePresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HomePresenter newInstance() {
    return new HomePresenter();
  }

  private static final class InstanceHolder {
    private static final HomePresenter_Factory INSTANCE = new HomePresenter_Factory();
  }
}
