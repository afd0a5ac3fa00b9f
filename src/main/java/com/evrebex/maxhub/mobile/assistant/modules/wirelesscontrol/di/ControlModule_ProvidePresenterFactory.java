/*
 * Dagger factory that converts a concrete WirelessControlPresenter into the
 * WirelessControlContract.Presenter returned by ControlModule.providePresenter. On each get it
 * pulls a presenter from the injected provider and passes it through the module. The static
 * providePresenter performs the same call without a provider, so generated component code can call
 * it directly.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.di;

import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlContract;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ControlModule_ProvidePresenterFactory implements Factory<WirelessControlContract.Presenter> {
  private final ControlModule module;

  private final Provider<WirelessControlPresenter> presenterProvider;

  public ControlModule_ProvidePresenterFactory(ControlModule module,
      Provider<WirelessControlPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WirelessControlContract.Presenter get() {
    // Whether this returns a new presenter each time depends entirely on presenterProvider; this
    // factory adds no caching.
    return providePresenter(module, presenterProvider.get());
  }

  public static ControlModule_ProvidePresenterFactory create(ControlModule module,
      Provider<WirelessControlPresenter> presenterProvider) {
    return new ControlModule_ProvidePresenterFactory(module, presenterProvider);
  }

  public static WirelessControlContract.Presenter providePresenter(ControlModule module,
      WirelessControlPresenter presenter) {
    // checkNotNull throws with the given message if the module returns null, which enforces the
    // non-null @Provides contract at injection time.
    return Preconditions.checkNotNull(module.providePresenter(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
