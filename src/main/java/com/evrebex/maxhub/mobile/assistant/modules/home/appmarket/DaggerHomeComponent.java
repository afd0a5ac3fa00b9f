/*
 * Dagger component for the home app screen, built through its nested Builder or through create().
 * The Builder's module setters reject null arguments and return the same builder for chaining, and
 * build() produces the component.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket;

import com.evrebex.maxhub.launcher551.di.module.AppModule;

import dagger.internal.Preconditions;

public final class DaggerHomeComponent implements HomeComponent {
  private DaggerHomeComponent(Builder builder) {  }


  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same result as builder().build(), with no modules supplied.
   */
  public static HomeComponent create() {
    return new Builder().build();
  }

  @Override
  public void inject(HomeAppFragment fragment) {
  }

  public static final class Builder {
    private Builder() {
    }

    @Deprecated
    public Builder homeModule(HomeModule homeModule) {
      // Throws NullPointerException when homeModule is null, so a missing module fails at build
      // time.
      Preconditions.checkNotNull(homeModule);
      return this;
    }

    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }

    public HomeComponent build() {
      return new DaggerHomeComponent(this);
    }
  }
}
