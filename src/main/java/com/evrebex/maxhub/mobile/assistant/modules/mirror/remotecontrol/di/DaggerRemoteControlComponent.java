/*
 * Wires the remote-control presenter into RemoteControlActivity. The Builder takes an optional
 * RemoteControlModule and makes a new one if none is given. The constructor builds one provider
 * chain from that module and the presenter factory. inject then hands that provider's presenter to
 * the activity through the base activity's member injector. Because the chain is wrapped in
 * DoubleCheck, every activity injected by the same component instance gets the same presenter.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.di;

import com.evrebex.maxhub.launcher551.di.module.AppModule;
import com.evrebex.maxhub.launcher551.di.module.RemoteControlModule;
import com.evrebex.maxhub.launcher551.di.module.RemoteControlModule_ProvidePresenterFactory;
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity_MembersInjector;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.RemoteControlContract;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.RemoteControlActivity;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.RemoteControlPresenter_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerRemoteControlComponent implements RemoteControlComponent {
  private Provider<RemoteControlContract.Presenter> providePresenterProvider;

  private DaggerRemoteControlComponent(RemoteControlModule remoteControlModuleParam) {

    initialize(remoteControlModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static RemoteControlComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final RemoteControlModule remoteControlModuleParam) {
    // DoubleCheck caches the first value it produces, so the module's provide method runs at most
    // once per component; the factory passed in is the shared one from
    // RemoteControlPresenter_Factory.create.
    this.providePresenterProvider = DoubleCheck.provider(RemoteControlModule_ProvidePresenterFactory.create(remoteControlModuleParam, RemoteControlPresenter_Factory.create()));
  }

  @Override
  public void inject(RemoteControlActivity remoteControlActivity) {
    injectRemoteControlActivity(remoteControlActivity);
  }

  private RemoteControlActivity injectRemoteControlActivity(RemoteControlActivity instance) {
    // Each call fetches the presenter from the cached provider, so injecting a second activity
    // reuses the presenter the first one received.
    BaseDaggerActivity_MembersInjector.injectPresenter(instance, providePresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private RemoteControlModule remoteControlModule;

    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder remoteControlModule(RemoteControlModule remoteControlModule) {
      this.remoteControlModule = Preconditions.checkNotNull(remoteControlModule);
      return this;
    }

    public RemoteControlComponent build() {
      // A default module lets the Builder work with no setup, which is what create relies on.
      if (remoteControlModule == null) {
        this.remoteControlModule = new RemoteControlModule();
      }
      return new DaggerRemoteControlComponent(remoteControlModule);
    }
  }
}
