/*
 * Fills the deviceInteractor field of an already built DevicePresenter, either through an instance
 * that holds a provider or through the static helper that DevicePresenter_Factory calls directly.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class DevicePresenter_MembersInjector implements MembersInjector<DevicePresenter> {
  private final Provider<DeviceInteractor> deviceInteractorProvider;

  public DevicePresenter_MembersInjector(Provider<DeviceInteractor> deviceInteractorProvider) {
    this.deviceInteractorProvider = deviceInteractorProvider;
  }

  public static MembersInjector<DevicePresenter> create(Provider<DeviceInteractor> deviceInteractorProvider) {
    return new DevicePresenter_MembersInjector(deviceInteractorProvider);
  }

  @Override
  public void injectMembers(DevicePresenter instance) {
    // Asks the provider again on each call, so injecting the same presenter twice may assign a
    // different interactor each time, depending on the provider.
    injectDeviceInteractor(instance, deviceInteractorProvider.get());
  }

  @InjectedFieldSignature("com.evrebex.maxhub.mobile.assistant.modules.connect.DevicePresenter.deviceInteractor")
  public static void injectDeviceInteractor(DevicePresenter instance,
      DeviceInteractor deviceInteractor) {
    // Plain field write, which only compiles if the field is not private in DevicePresenter.
    instance.deviceInteractor = deviceInteractor;
  }
}
