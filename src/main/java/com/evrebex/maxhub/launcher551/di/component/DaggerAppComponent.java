/*
 * Builds the application component from an AppModule that must be given. The builder rejects a
 * null module at once and refuses to build without one, and getContext returns the module's
 * context, throwing rather than returning null.
 */
package com.evrebex.maxhub.launcher551.di.component;

import android.content.Context;

import com.evrebex.maxhub.launcher551.di.module.AppModule;
import com.evrebex.maxhub.mobile.assistant.modules.app.App;

import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
  private final AppModule appModule;

  private DaggerAppComponent(AppModule appModuleParam) {
    this.appModule = appModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Context getContext() {
    return Preconditions.checkNotNull(appModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The body is empty, so this component injects nothing into the App.
   */
  @Override
  public void inject(App application) {
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // A null module fails here, at the call, not later at build time.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // AppModule takes the App, so there is no default one to fall back on.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
