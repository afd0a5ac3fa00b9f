/*
 * Dagger member injector that sets the presenter field of a BaseDaggerActivity. injectMembers asks
 * the provider for a presenter on each call and hands it to injectPresenter, which assigns it.
 * Because the Provider is asked again for every activity, whether activities share one presenter
 * depends on how that binding is scoped.
 */
package com.evrebex.maxhub.mobile.assistant.base;

import com.hazz.kotlinmvp.base.IBaseView;
import com.hazz.kotlinmvp.base.IPresenter;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * desc:BaseActivity MVP注入
 */
public final class BaseDaggerActivity_MembersInjector<
        V extends IBaseView, T extends IPresenter<V>>
    implements MembersInjector<BaseDaggerActivity<V, T>> {
  private final Provider<T> presenterProvider;

  public BaseDaggerActivity_MembersInjector(Provider<T> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static <V extends IBaseView, T extends IPresenter<V>>
      MembersInjector<BaseDaggerActivity<V, T>> create(Provider<T> presenterProvider) {
    return new BaseDaggerActivity_MembersInjector<V, T>(presenterProvider);
  }

  @Override
  public void injectMembers(BaseDaggerActivity<V, T> instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity.presenter")
  public static <V extends IBaseView, T extends IPresenter<V>>
  void injectPresenter(BaseDaggerActivity<V, T> instance, T presenter) {
    // This is a direct field write, so presenter must not be private in BaseDaggerActivity.
    instance.presenter = presenter;
  }
}
