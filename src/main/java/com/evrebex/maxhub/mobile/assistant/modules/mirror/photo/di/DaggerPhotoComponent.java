/*
 * Builds the dependency graph for the photo screens, giving MediaListActivity and
 * PhotoBrowserActivity their presenters. The builder settles on a PhotoModule, defaulting one if
 * needed, and initialize() wraps each of the module's two provider methods in its own caching
 * provider. Each inject() overload reads the matching provider and passes the presenter to the
 * base activity's injector. Because each provider caches, every list activity injected by one
 * component gets the same list presenter, and every browser activity gets the same browser
 * presenter. The two are created independently, so the order of the assignments in initialize()
 * does not matter.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.di;

import com.evrebex.maxhub.launcher551.di.module.AppModule;
import com.evrebex.maxhub.launcher551.di.module.PhotoModule;
import com.evrebex.maxhub.launcher551.di.module.PhotoModule_ProvidePhotoBrowserPresenterFactory;
import com.evrebex.maxhub.launcher551.di.module.PhotoModule_ProvidePhotoPresenterFactory;
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity_MembersInjector;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserActivity;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserContract;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserPresenter_Factory;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaContract;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaListActivity;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaPresenter_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPhotoComponent implements PhotoComponent {
  private Provider<PhotoBrowserContract.Presenter> providePhotoBrowserPresenterProvider;

  private Provider<MediaContract.Presenter> providePhotoPresenterProvider;

  private DaggerPhotoComponent(PhotoModule photoModuleParam) {
    initialize(photoModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static PhotoComponent create() {
    return new Builder().build();
  }

  private void initialize(PhotoModule photoModuleParam) {
    // Both providers share the one module object but use separate presenter factories; DoubleCheck
    // makes each module method run at most once per component, on the first inject() that needs
    // it.
    this.providePhotoPresenterProvider = DoubleCheck.provider(PhotoModule_ProvidePhotoPresenterFactory.create(photoModuleParam, MediaPresenter_Factory.create()));
    this.providePhotoBrowserPresenterProvider = DoubleCheck.provider(PhotoModule_ProvidePhotoBrowserPresenterFactory.create(photoModuleParam, PhotoBrowserPresenter_Factory.create()));
  }

  @Override
  public void inject(MediaListActivity mediaListActivity) {
    injectMediaListActivity(mediaListActivity);
  }

  @Override
  public void inject(PhotoBrowserActivity photoBrowserActivity) {
    injectPhotoBrowserActivity(photoBrowserActivity);
  }

  private MediaListActivity injectMediaListActivity(MediaListActivity instance) {
    // This MediaContract comes from the photolist package, so the presenter injected here is the
    // photo list one.
    BaseDaggerActivity_MembersInjector.injectPresenter(instance, providePhotoPresenterProvider.get());
    return instance;
  }

  private PhotoBrowserActivity injectPhotoBrowserActivity(PhotoBrowserActivity instance) {
    BaseDaggerActivity_MembersInjector.injectPresenter(instance, providePhotoBrowserPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private PhotoModule photoModule;

    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      // Only a null check is made; the passed module is discarded and has no effect on the graph.
      Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder photoModule(PhotoModule photoModule) {
      this.photoModule = Preconditions.checkNotNull(photoModule);
      return this;
    }

    public PhotoComponent build() {
      if (photoModule == null) {
        // A default PhotoModule is built when photoModule() was not called, so builder().build()
        // and create() give the same result.
        this.photoModule = new PhotoModule();
      }
      return new DaggerPhotoComponent(photoModule);
    }
  }
}
