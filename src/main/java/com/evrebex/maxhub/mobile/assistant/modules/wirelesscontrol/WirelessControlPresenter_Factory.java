/*
 * Dagger factory for WirelessControlPresenter, which has no dependencies: get and newInstance
 * build a new presenter on every call. create returns a single shared factory instance, held in a
 * holder class that is loaded on first use.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WirelessControlPresenter_Factory implements Factory<WirelessControlPresenter> {
  @Override
  public WirelessControlPresenter get() {
    return newInstance();
  }

  public static WirelessControlPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WirelessControlPresenter newInstance() {
    return new WirelessControlPresenter();
  }

  private static final class InstanceHolder {
    private static final WirelessControlPresenter_Factory INSTANCE = new WirelessControlPresenter_Factory();
  }
}
