/*
 * Supplies DeviceInteractor objects for injection: one shared factory, created lazily through a
 * holder class, builds a new interactor with no arguments on every get call.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect;

import dagger.internal.Factory;

public final class DeviceInteractor_Factory implements Factory<DeviceInteractor> {
  @Override
  public DeviceInteractor get() {
    return newInstance();
  }

  public static DeviceInteractor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DeviceInteractor newInstance() {
    return new DeviceInteractor();
  }

  private static final class InstanceHolder {
    private static final DeviceInteractor_Factory INSTANCE = new DeviceInteractor_Factory();
  }
}
