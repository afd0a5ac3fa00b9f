/*
 * Supplies the contract-typed presenter for the devices screen: each get first takes a
 * DevicePresenter from the provider, then passes it to DevicesModule.providePresenter and returns
 * that method's result.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.di;

import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicePresenter;
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DevicesModule_ProvidePresenterFactory implements Factory<DevicesContract.Presenter> {
  private final DevicesModule module;

  private final Provider<DevicePresenter> presenterProvider;

  public DevicesModule_ProvidePresenterFactory(DevicesModule module,
      Provider<DevicePresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public DevicesContract.Presenter get() {
    // The concrete presenter is fetched before the module method runs, so the module only decides
    // what to expose for an already built presenter.
    return providePresenter(module, presenterProvider.get());
  }

  public static DevicesModule_ProvidePresenterFactory create(DevicesModule module,
      Provider<DevicePresenter> presenterProvider) {
    return new DevicesModule_ProvidePresenterFactory(module, presenterProvider);
  }

  public static DevicesContract.Presenter providePresenter(DevicesModule instance,
      DevicePresenter presenter) {
    // If the module returns null, this throws with the given message, so callers never receive a
    // null presenter.
    return Preconditions.checkNotNull(instance.providePresenter(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
