/*
 * Builds the dependency graph that gives MediaPlayerActivity its presenter. The builder settles on
 * a MediaModule, defaulting one if none was given, and initialize() wires the module to
 * MediaPresenter_Factory through a caching provider. Each inject() call then reads that provider
 * and hands the result to the base activity's presenter injector. The provider is created once per
 * component, so all activities injected by the same component share a single presenter.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.di;

import com.evrebex.maxhub.launcher551.di.module.AppModule;
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity_MembersInjector;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaContract;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPlayerActivity;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPresenter_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMediaComponent implements MediaComponent {
  private Provider<MediaContract.Presenter> providePresenterProvider;

  private DaggerMediaComponent(MediaModule mediaModuleParam) {
    initialize(mediaModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static MediaComponent create() {
    return new Builder().build();
  }

  private void initialize(MediaModule mediaModuleParam) {
    // DoubleCheck caches the first value, so MediaModule.providePresenter runs at most once per
    // component; without it every inject() would build a new presenter.
    this.providePresenterProvider = DoubleCheck.provider(MediaModule_ProvidePresenterFactory.create(mediaModuleParam, MediaPresenter_Factory.create()));
  }

  @Override
  public void inject(MediaPlayerActivity mediaPlayerActivity) {
    injectMediaPlayerActivity(mediaPlayerActivity);
  }

  private MediaPlayerActivity injectMediaPlayerActivity(MediaPlayerActivity instance) {
    // The first call here triggers creation of the presenter; later calls reuse the cached one.
    BaseDaggerActivity_MembersInjector.injectPresenter(instance, providePresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private MediaModule mediaModule;

    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      // Only the null check happens; the module object is dropped and never reaches the component.
      Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder mediaModule(MediaModule mediaModule) {
      this.mediaModule = Preconditions.checkNotNull(mediaModule);
      return this;
    }

    public MediaComponent build() {
      if (mediaModule == null) {
        // A module is created with its no-argument constructor when mediaModule() was never
        // called, so build() works on a bare builder.
        this.mediaModule = new MediaModule();
      }
      return new DaggerMediaComponent(mediaModule);
    }
  }
}
