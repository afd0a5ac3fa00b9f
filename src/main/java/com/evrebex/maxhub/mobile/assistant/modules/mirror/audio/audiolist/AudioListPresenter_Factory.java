/*
 * Supplies AudioListPresenter objects for dependency injection: get() and newInstance() each build
 * a new presenter with no arguments, while create() returns one factory shared through a lazily
 * loaded holder class.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.audiolist;

import dagger.internal.Factory;

public final class AudioListPresenter_Factory implements Factory<AudioListPresenter> {
  @Override
  public AudioListPresenter get() {
    return newInstance();
  }

  public static AudioListPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AudioListPresenter newInstance() {
    return new AudioListPresenter();
  }

  private static final class InstanceHolder {
    private static final AudioListPresenter_Factory INSTANCE = new AudioListPresenter_Factory();
  }
}
