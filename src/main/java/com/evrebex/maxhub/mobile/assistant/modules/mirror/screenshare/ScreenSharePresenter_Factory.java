package com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare;

import dagger.internal.Factory;

/**
 * Stateless factory. create() always returns one shared factory, while get() builds a new
 * presenter on every call.
 */
public final class ScreenSharePresenter_Factory implements Factory<ScreenSharePresenter> {
  @Override
  public ScreenSharePresenter get() {
    return newInstance();
  }

  public static ScreenSharePresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScreenSharePresenter newInstance() {
    return new ScreenSharePresenter();
  }

  private static final class InstanceHolder {
    private static final ScreenSharePresenter_Factory INSTANCE = new ScreenSharePresenter_Factory();
  }
}
