/*
 * Fetches update information with a GET request and reports the result through the fetch callbacks
 * inherited from DefaultFetchInfoImpl. prepare builds an OkHttp client, then a Retrofit instance
 * on top of it, then a fixed query map. startFetch sends the request using those objects. Gson
 * turns the reply into MengyouUpdateInfo, which is wrapped in a FetchInfoBean and passed to
 * onFetchUpdateInfo; HTTP failures and stream errors go to fetchFail instead. The subscription is
 * kept in one CompositeDisposable that destroy disposes, so prepare must run before startFetch or
 * destroy.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evrebex.maxhub.mobile.assistant.BuildConfig;
import com.evrebex.maxhub.mobile.assistant.modules.app.App;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch.DefaultFetchInfoImpl;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch.FetchInfoBean;
import com.evrebex.maxhub.mobile.assistant.utils.EquipmentUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * desc:萌优标准版本升级(get)
 */
public class MengyouFetchInfoImpl extends DefaultFetchInfoImpl {
    private static final String TAG                      = "FetchInfoProxy";
    //指明当前升级的是Android版本
    private static final String ANDROID_PLATFORM         = "android_app";

    private static final String URL_UPDATE               = "https://update.example/";
    /**
     * Name of the manifest meta-data entry whose string value is sent as the appKey parameter.
     */
    private static final String KEY_APPKEY               = "MENGYOU_APPKEY";

    /**
     * Query parameter names sent with every update request.
     */
    private static final String KEY_PLATFORM             = "platform";
    private static final String KEY_APP_KEY              = "appKey";
    private static final String KEY_MAC                  = "deviceMac";
    private static final String KEY_VERSION              = "versionCode";

    /**
     * Holds the request subscription so destroy can cancel a call still in flight; it is created
     * in prepare.
     */
    private CompositeDisposable  mCompositeDisposable;

    private OkHttpClient         mClient;
    private Retrofit             mRetrofit;
    private HashMap<String, Object> mQueryMap;


    @Override
    public void prepare() {
        super.prepare();
        // The client must exist before createRetrofit passes it to the builder. The query map is
        // built only once here, so its values stay fixed for the life of this object.
        createCline();
        createRetrofit();
        createQueryMap();
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void startFetch() {
        requestUpdateInfo();
    }

    private void requestUpdateInfo(){
        // Returns without reporting anything when prepare has not built the client or the query
        // map.
        if (mClient == null || mQueryMap == null) {
            return;
        }
        MenyouUpdateApi updateApi = mRetrofit.create(MenyouUpdateApi.class);
        // subscribeOn(Schedulers.io()) is used with no observeOn, so the network call and every
        // callback below, including onFetchUpdateInfo and fetchFail, run on an RxJava io thread.
        updateApi.getUpdateInfo(mQueryMap).subscribeOn(Schedulers.io())
            .subscribe(new Observer<Response<MengyouUpdateInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                }

                @Override
                public void onNext(Response<MengyouUpdateInfo> xivosUpdateInfoResponse) {
                    // isSuccessful holds only for HTTP 2xx. A 2xx reply with no body is logged but
                    // triggers neither the success callback nor the failure callback.
                    if (xivosUpdateInfoResponse.isSuccessful()) {
                        MengyouUpdateInfo info = xivosUpdateInfoResponse.body();
                        if (info != null) {
                            RLog.d(TAG, "update info ：" + info);
                            FetchInfoBean<MengyouUpdateInfo> fetchInfoBean = new FetchInfoBean<>();
                            fetchInfoBean.setFetchInfo(info);
                            onFetchUpdateInfo(fetchInfoBean);
                        } else {
                            RLog.d(TAG, "has no update info");
                        }
                    } else {
                        fetchFail();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Network errors, timeouts and Gson conversion failures all arrive here and
                    // are reported as a failed fetch.
                    fetchFail();
                    RLog.e(TAG, "fetch error " + e);
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Disposing cancels any request that is still running; the check keeps a second destroy
        // from disposing again.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    private void createQueryMap() {

        Context context = App.Companion.getInstance();
        HashMap<String, Object> queryString = new HashMap<>();
        mQueryMap = queryString;
        // If the lookup throws, for example because metaData is null when the manifest has no
        // meta-data, appKey is left out and the other three parameters are still added.
        try {
            PackageManager packageManager = context.getPackageManager();
            int flags = PackageManager.GET_META_DATA;
            String appKey = packageManager
                    .getApplicationInfo(context.getPackageName(), flags).metaData
                    .getString(KEY_APPKEY);
            queryString.put(KEY_APP_KEY, appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // versionCode carries this build's VERSION_CODE, 328, and deviceMac is filled from
        // EquipmentUtil.getAndroidId.
        queryString.put(KEY_VERSION, BuildConfig.VERSION_CODE);
        queryString.put(KEY_PLATFORM, ANDROID_PLATFORM);
        queryString.put(KEY_MAC, EquipmentUtil.getAndroidId(context));
    }

    private void createCline() {
        // BODY level sends the headers and full bodies of every request and reply to RLog. Both
        // the read timeout and the connect timeout are 10 seconds.
        mClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(@NotNull String message) {
                        RLog.i("RetrofitLog", "retrofitBack = " + message);
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY))
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();

    }

    private void createRetrofit() {
        // The base URL is read only once here, so a value returned by getFetchBaseUrl after
        // prepare has no effect on this instance.
        mRetrofit = new Retrofit.Builder()
                //设置服务器路径
                .baseUrl(getFetchBaseUrl())
                //添加转化库，默认是Gson
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mClient)
                .build();
    }

    @Override
    public String getFetchBaseUrl() {
        // The system property "update.base.url" points the check at another server (e.g. a loopback stand-in).
        return System.getProperty("update.base.url", URL_UPDATE);
    }
}
