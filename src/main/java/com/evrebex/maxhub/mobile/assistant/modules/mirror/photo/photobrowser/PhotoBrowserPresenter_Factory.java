/*
 * Supplies Dagger with PhotoBrowserPresenter objects: create always returns one shared factory,
 * held in a holder class that is loaded on first use, while get and newInstance build a new
 * presenter on each call.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser;

import dagger.internal.Factory;

public final class PhotoBrowserPresenter_Factory implements Factory<PhotoBrowserPresenter> {
  @Override
  public PhotoBrowserPresenter get() {
    return newInstance();
  }

  public static PhotoBrowserPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PhotoBrowserPresenter newInstance() {
    return new PhotoBrowserPresenter();
  }

  private static final class InstanceHolder {
    private static final PhotoBrowserPresenter_Factory INSTANCE = new PhotoBrowserPresenter_Factory();
  }
}
