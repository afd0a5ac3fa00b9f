/*
 * Supplies the photo browser's presenter contract. Each get() takes a PhotoBrowserPresenter from
 * its provider and passes it through PhotoModule.providePhotoBrowserPresenter, whose result must
 * not be null. The factory keeps no instance, so whether callers share a presenter depends only on
 * the provider given to create.
 */
package com.evrebex.maxhub.launcher551.di.module;

import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserContract;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhotoModule_ProvidePhotoBrowserPresenterFactory implements Factory<PhotoBrowserContract.Presenter> {
  private final PhotoModule module;

  private final Provider<PhotoBrowserPresenter> presenterProvider;

  public PhotoModule_ProvidePhotoBrowserPresenterFactory(PhotoModule module,
      Provider<PhotoBrowserPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public PhotoBrowserContract.Presenter get() {
    // The provider is called on every get(); any reuse of one presenter is decided by the
    // provider.
    return providePhotoBrowserPresenter(module, presenterProvider.get());
  }

  public static PhotoModule_ProvidePhotoBrowserPresenterFactory create(PhotoModule module,
      Provider<PhotoBrowserPresenter> presenterProvider) {
    return new PhotoModule_ProvidePhotoBrowserPresenterFactory(module, presenterProvider);
  }

  /**
   * Static, so the binding can be applied to a module and a presenter without a factory instance;
   * a null result throws NullPointerException carrying this message.
   */
  public static PhotoBrowserContract.Presenter providePhotoBrowserPresenter(PhotoModule instance,
      PhotoBrowserPresenter presenter) {
    return Preconditions.checkNotNull(instance.providePhotoBrowserPresenter(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
