/*
 * Dagger component that fills in the presenter of WirelessControlActivity. Building the component
 * takes a supplied ControlModule or creates a default one, and initialize wires the provider chain
 * once. Each inject call then passes the presenter from that chain to
 * BaseDaggerActivity_MembersInjector, which sets it on the activity.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.di;

import com.evrebex.maxhub.launcher551.di.module.AppModule;
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity_MembersInjector;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlActivity;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlContract;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlPresenter_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerControlComponent implements ControlComponent {
  private Provider<WirelessControlContract.Presenter> providePresenterProvider;

  private DaggerControlComponent(ControlModule controlModuleParam) {
    initialize(controlModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static ControlComponent create() {
    return new Builder().build();
  }

  private void initialize(final ControlModule controlModuleParam) {
    // DoubleCheck builds the presenter on the first get and returns that same instance for every
    // later injection by this component. A new component therefore yields a new presenter.
    this.providePresenterProvider = DoubleCheck.provider(ControlModule_ProvidePresenterFactory.create(controlModuleParam, WirelessControlPresenter_Factory.create()));
  }

  @Override
  public void inject(WirelessControlActivity activity) {
    injectWirelessControlActivity(activity);
  }

  private WirelessControlActivity injectWirelessControlActivity(WirelessControlActivity instance) {
    BaseDaggerActivity_MembersInjector.injectPresenter(instance, providePresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private ControlModule controlModule;

    private Builder() {
    }

    /**
     * The AppModule is only null-checked and then discarded, because no binding in this component
     * uses it; passing null still throws.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder controlModule(ControlModule controlModule) {
      this.controlModule = Preconditions.checkNotNull(controlModule);
      return this;
    }

    public ControlComponent build() {
      // When no module is supplied a default ControlModule is used, so builder().build() and
      // create() produce equivalent components.
      if (controlModule == null) {
        this.controlModule = new ControlModule();
      }
      return new DaggerControlComponent(controlModule);
    }
  }
}
