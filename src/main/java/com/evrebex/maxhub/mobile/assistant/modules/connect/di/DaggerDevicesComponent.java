/*
 * Component for the devices screen whose builder accepts the app and devices modules only to
 * reject null, keeps neither, and builds a component whose inject leaves the activity as it was.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.di;

import com.evrebex.maxhub.launcher551.di.module.AppModule;
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesActivity;

import dagger.internal.Preconditions;

public final class DaggerDevicesComponent implements DevicesComponent {
  private DaggerDevicesComponent() {

  }

  public static Builder builder() {
    return new Builder();
  }

  public static DevicesComponent create() {
    return new Builder().build();
  }

  /**
   * No field of the activity is assigned here, so nothing in DevicesActivity is filled through
   * this component.
   */
  @Override
  public void inject(DevicesActivity activity) {
  }

  public static final class Builder {
    private Builder() {
    }

    @Deprecated
    public Builder appModule(AppModule appModule) {
      // Throws on a null module; a non-null module is dropped once the check passes.
      Preconditions.checkNotNull(appModule);
      return this;
    }

    @Deprecated
    public Builder devicesModule(DevicesModule devicesModule) {
      Preconditions.checkNotNull(devicesModule);
      return this;
    }

    public DevicesComponent build() {
      return new DaggerDevicesComponent();
    }
  }
}
