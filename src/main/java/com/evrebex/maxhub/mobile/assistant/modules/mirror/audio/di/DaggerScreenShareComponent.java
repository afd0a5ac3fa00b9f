package com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.di;

import com.evrebex.maxhub.launcher551.di.module.AppModule;
import com.evrebex.maxhub.launcher551.di.module.ScreenShareModule;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare.ScreenShareActivity;

import dagger.internal.Preconditions;

public final class DaggerScreenShareComponent implements ScreenShareComponent {
  private DaggerScreenShareComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * This is the same as builder().build() with no modules supplied.
   */
  public static ScreenShareComponent create() {
    return new Builder().build();
  }

  /**
   * ScreenShareActivity gets no fields set here, so calling inject has no effect.
   */
  @Override
  public void inject(ScreenShareActivity screenShareActivity) {
  }

  public static final class Builder {
    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      // A null module throws here, but a non-null one is dropped. The built component never sees
      // it.
      Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component.
     */
    @Deprecated
    public Builder screenShareModule(ScreenShareModule screenShareModule) {
      Preconditions.checkNotNull(screenShareModule);
      return this;
    }

    public ScreenShareComponent build() {
      return new DaggerScreenShareComponent();
    }
  }
}
