/*
 * Supplies the photo list's MediaContract.Presenter. Each get() takes a MediaPresenter from its
 * provider and passes it through PhotoModule.providePhotoPresenter, whose result must not be null.
 * No instance is kept here, so whether callers share a presenter depends on the provider.
 */
package com.evrebex.maxhub.launcher551.di.module;

import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaContract;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhotoModule_ProvidePhotoPresenterFactory implements Factory<MediaContract.Presenter> {
  private final PhotoModule module;

  private final Provider<MediaPresenter> presenterProvider;

  public PhotoModule_ProvidePhotoPresenterFactory(PhotoModule module,
      Provider<MediaPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MediaContract.Presenter get() {
    // The provider is asked again on every call; this factory does no caching.
    return providePhotoPresenter(module, presenterProvider.get());
  }

  public static PhotoModule_ProvidePhotoPresenterFactory create(PhotoModule module,
      Provider<MediaPresenter> presenterProvider) {
    return new PhotoModule_ProvidePhotoPresenterFactory(module, presenterProvider);
  }

  /**
   * Usable without a factory instance; a null result from the module throws NullPointerException
   * with this message.
   */
  public static MediaContract.Presenter providePhotoPresenter(PhotoModule instance,
      MediaPresenter presenter) {
    return Preconditions.checkNotNull(instance.providePhotoPresenter(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
