/*
 * Supplies RemoteControlContract.Presenter. Each get() takes a RemoteControlPresenter from its
 * provider and hands it to RemoteControlModule.providePresenter, whose result must not be null.
 * The factory holds only the module and the provider, so whether one presenter is shared comes
 * from the provider passed to create.
 */
package com.evrebex.maxhub.launcher551.di.module;

import com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.RemoteControlContract;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.RemoteControlPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteControlModule_ProvidePresenterFactory implements Factory<RemoteControlContract.Presenter> {
  private final RemoteControlModule module;

  private final Provider<RemoteControlPresenter> presenterProvider;

  public RemoteControlModule_ProvidePresenterFactory(RemoteControlModule module,
      Provider<RemoteControlPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public RemoteControlContract.Presenter get() {
    // A fresh provider call each time; nothing is cached in this factory.
    return providePresenter(module, presenterProvider.get());
  }

  public static RemoteControlModule_ProvidePresenterFactory create(RemoteControlModule module,
      Provider<RemoteControlPresenter> presenterProvider) {
    return new RemoteControlModule_ProvidePresenterFactory(module, presenterProvider);
  }

  /**
   * Applies the module's binding directly, without a factory instance; a null result throws
   * NullPointerException carrying this message.
   */
  public static RemoteControlContract.Presenter providePresenter(RemoteControlModule instance,
      RemoteControlPresenter presenter) {
    return Preconditions.checkNotNull(instance.providePresenter(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
