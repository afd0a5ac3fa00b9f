/*
 * Supplies Dagger with MediaPresenter objects: create returns one shared factory, held in a holder
 * class that is loaded on first use, and get and newInstance build a new presenter on every call.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist;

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
