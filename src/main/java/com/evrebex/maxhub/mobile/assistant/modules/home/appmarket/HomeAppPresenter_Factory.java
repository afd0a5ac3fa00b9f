/*
 * Dagger factory for HomeAppPresenter. A single shared factory comes from create(), and each call
 * to get() or newInstance() returns a fresh presenter.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket;

import dagger.internal.Factory;

public final class HomeAppPresenter_Factory implements Factory<HomeAppPresenter> {
  @Override
  public HomeAppPresenter get() {
    return newInstance();
  }

  public static HomeAppPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HomeAppPresenter newInstance() {
    return new HomeAppPresenter();
  }

  private static final class InstanceHolder {
    private static final HomeAppPresenter_Factory INSTANCE = new HomeAppPresenter_Factory();
  }
}
