/*
 * Supplies Dagger with RemoteControlPresenter objects: create always returns the same factory,
 * held in a holder class that is loaded on first use, while get and newInstance build a new
 * presenter on each call.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol;

import dagger.internal.Factory;

public final class RemoteControlPresenter_Factory implements Factory<RemoteControlPresenter> {
  @Override
  public RemoteControlPresenter get() {
    return newInstance();
  }

  public static RemoteControlPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RemoteControlPresenter newInstance() {
    return new RemoteControlPresenter();
  }

  private static final class InstanceHolder {
    private static final RemoteControlPresenter_Factory INSTANCE = new RemoteControlPresenter_Factory();
  }
}
