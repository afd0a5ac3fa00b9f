/*
 * Dagger factory that turns a HomeAppPresenter into the HomeAppContract.Presenter binding. get()
 * asks presenterProvider for a presenter on every call, then passes it through the module's
 * providePresenter method. The result is required to be non-null.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HomeModule_ProvidePresenterFactory implements Factory<HomeAppContract.Presenter> {
  private final HomeModule module;

  private final Provider<HomeAppPresenter> presenterProvider;

  public HomeModule_ProvidePresenterFactory(HomeModule module,
      Provider<HomeAppPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public HomeAppContract.Presenter get() {
    // presenterProvider is consulted on each get(), so whether presenters are shared depends on
    // that provider, not on this factory.
    return providePresenter(module, presenterProvider.get());
  }

  public static HomeModule_ProvidePresenterFactory create(HomeModule module,
      Provider<HomeAppPresenter> presenterProvider) {
    return new HomeModule_ProvidePresenterFactory(module, presenterProvider);
  }

  public static HomeAppContract.Presenter providePresenter(HomeModule instance,
      HomeAppPresenter presenter) {
    // A null result from the module raises NullPointerException with this message instead of
    // injecting null.
    return Preconditions.checkNotNull(instance.providePresenter(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
