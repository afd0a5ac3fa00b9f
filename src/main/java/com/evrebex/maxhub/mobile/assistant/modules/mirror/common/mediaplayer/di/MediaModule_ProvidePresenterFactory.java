/*
 * Adapts MediaModule.providePresenter into a Provider of MediaContract.Presenter. Each get() asks
 * the wrapped provider for a MediaPresenter, passes it to the module and returns the result, so
 * caching, if any, must come from whoever wraps this factory.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.di;

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaContract;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_ProvidePresenterFactory implements Factory<MediaContract.Presenter> {
  private final MediaModule module;

  private final Provider<MediaPresenter> presenterProvider;

  public MediaModule_ProvidePresenterFactory(MediaModule module,
      Provider<MediaPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MediaContract.Presenter get() {
    return providePresenter(module, presenterProvider.get());
  }

  public static MediaModule_ProvidePresenterFactory create(MediaModule module,
      Provider<MediaPresenter> presenterProvider) {
    return new MediaModule_ProvidePresenterFactory(module, presenterProvider);
  }

  public static MediaContract.Presenter providePresenter(MediaModule instance,
      MediaPresenter presenter) {
    // A null return from the module method is turned into a NullPointerException with this message
    // instead of being handed to the injected activity.
    return Preconditions.checkNotNull(instance.providePresenter(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
