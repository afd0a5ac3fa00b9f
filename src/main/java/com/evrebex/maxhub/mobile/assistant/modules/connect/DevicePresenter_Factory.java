/*
 * Builds DevicePresenter objects in two steps: it constructs one with no arguments, then sets its
 * interactor field from the provider through the members injector's static helper, once per get
 * call.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DevicePresenter_Factory implements Factory<DevicePresenter> {
  private final Provider<DeviceInteractor> deviceInteractorProvider;

  public DevicePresenter_Factory(Provider<DeviceInteractor> deviceInteractorProvider) {
    this.deviceInteractorProvider = deviceInteractorProvider;
  }

  @Override
  public DevicePresenter get() {
    DevicePresenter instance = newInstance();
    // The field is assigned only after the no-argument constructor returns, so the presenter's
    // constructor always sees it unset.
    DevicePresenter_MembersInjector.injectDeviceInteractor(instance, deviceInteractorProvider.get());
    return instance;
  }

  public static DevicePresenter_Factory create(Provider<DeviceInteractor> deviceInteractorProvider) {
    return new DevicePresenter_Factory(deviceInteractorProvider);
  }

  public static DevicePresenter newInstance() {
    return new DevicePresenter();
  }
}
