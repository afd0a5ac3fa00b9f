/*
 * Adapts DevicesModule.provideInteractor to the Factory interface: each get calls that method on
 * the module held since construction and returns its interactor.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.di;

import com.evrebex.maxhub.mobile.assistant.modules.connect.DeviceInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DevicesModule_ProvideInteractorFactory implements Factory<DeviceInteractor> {
  private final DevicesModule module;

  public DevicesModule_ProvideInteractorFactory(DevicesModule module) {
    this.module = module;
  }

  @Override
  public DeviceInteractor get() {
    return provideInteractor(module);
  }

  public static DevicesModule_ProvideInteractorFactory create(DevicesModule module) {
    return new DevicesModule_ProvideInteractorFactory(module);
  }

  public static DeviceInteractor provideInteractor(DevicesModule instance) {
    // A null result from the module throws with this message instead of passing null on to
    // whatever depends on the interactor.
    return Preconditions.checkNotNull(instance.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
