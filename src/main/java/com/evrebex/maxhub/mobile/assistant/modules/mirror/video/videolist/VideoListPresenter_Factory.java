/*
 * Dagger factory for VideoListPresenter, which needs no dependencies: get and newInstance build a
 * new presenter on every call. create returns one shared factory, held in a holder class that is
 * loaded on first use.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.video.videolist;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VideoListPresenter_Factory implements Factory<VideoListPresenter> {
  @Override
  public VideoListPresenter get() {
    return newInstance();
  }

  public static VideoListPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VideoListPresenter newInstance() {
    return new VideoListPresenter();
  }

  private static final class InstanceHolder {
    private static final VideoListPresenter_Factory INSTANCE = new VideoListPresenter_Factory();
  }
}
