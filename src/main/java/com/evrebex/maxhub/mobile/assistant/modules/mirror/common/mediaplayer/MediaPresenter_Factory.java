/*
 * Supplies MediaPresenter objects for dependency injection: get() and newInstance() each build a
 * new presenter, and create() returns one shared factory held in a class loaded on first use.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer;

import dagger.internal.Factory;

public final class MediaPresenter_Factory implements Factory<MediaPresenter> {
  @Override
  public MediaPresenter get() {
    return newInstance();
  }

  public static MediaPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MediaPresenter newInstance() {
    return new MediaPresenter();
  }

  private static final class InstanceHolder {
    private static final MediaPresenter_Factory INSTANCE = new MediaPresenter_Factory();
  }
}
