/*
 * Casts a local photo to the remote display. The image is compressed into a cache folder, bound to
 * a local HTTP server, and its address is sent through the protocol's photo browse service. When
 * session audit is supported and nothing is showing yet, the send waits until the audit request is
 * allowed. Service callbacks move mMediaStatus between IDLE and PLAYING, take or release the audit
 * lock on those transitions, and forward each event to the registered listener. Exiting, whether
 * started here or by the server, resets the state and deletes the cached images.
 */
package com.evrebex.maxhub.screensharesdk.photo;

import android.net.Uri;
import android.text.TextUtils;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.PhotoBrowse;
import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.SessionAuditManager;
import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.maxhub.screensharesdk.common.utils.FileUtils;
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.httpserver.HttpServerManager;
import com.evrebex.maxhub.screensharesdk.media.MediaStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.InputStreamAdapter;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 这个类是用来做图片投屏的
 */
public class PhotoCastManager implements PhotoBrowse.Listener {
	private static final String TAG = "PhotoCastManager";

	/**
	 * Computed once when the class loads, so ScreenShare must already hold a context by then. It
	 * ends with a separator so that files are written inside the folder.
	 */
	public final static String CACHE_PATH = ScreenShare.getInstance().getContext().getExternalCacheDir().getAbsolutePath()
			+ File.separator + "mirror/img/";
	/**
	 * Passed to Luban.ignoreBy, so images below this many kilobytes are not compressed.
	 */
	public final static int COMPRESS_IGNORE_SIZE_KB = 100;

	private OnPhotoCastManagerListener mOnPhotoCastManagerListener;
	private BaseFileInfo mCurrentShowPhoto;

	/**
	 * Starts as IDLE and becomes PLAYING only when the service reports success. The audit lock and
	 * unlock checks read this value.
	 */
	private volatile MediaStatus mMediaStatus = MediaStatus.IDLE;

	/**
	 * 构造方法
	 */
	public PhotoCastManager() {
		// mService is declared at the end of the class, but its field initializer runs before this
		// constructor body, so it is already set here.
		mService.init(this);
	}

	/**
	 * 设置图片投屏监听器（需要和{@link #requestPhotoShow(BaseFileInfo)}对应，这样才能对应上是那张图片的回调）
	 * @param listener 监听器
	 */
	public void setOnPhotoCastManagerListener(OnPhotoCastManagerListener listener) {
		mOnPhotoCastManagerListener = listener;
	}

	/**
	 * 压缩图片后给TV发送消息，请求展示该图片
	 *
	 * @param info 文件信息
	 */
	public void requestPhotoShow(final BaseFileInfo info) {
		// Makes sure Luban's target folder exists before compression writes into it.
		FileUtils.createOrExistsDir(CACHE_PATH);
		//进行图片压缩，压缩完毕后在回调中调用 onCompressSuccess(...)
		Luban.with(ScreenShare.getInstance().getContext())
				.ignoreBy(COMPRESS_IGNORE_SIZE_KB)
				.setFocusAlpha(true)
				.load(new MyInputStreamAdapter(info))
				.setTargetDir(CACHE_PATH)
				.filter(new CompressionPredicate() {
					@Override
					public boolean apply(String path) {
						// The path checked here is the display name returned by
						// MyInputStreamAdapter.getPath. For example, "clip.GIF" lowercases to
						// "clip.gif" and is left uncompressed, and an empty name is skipped too.
						return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
					}
				})
				.setCompressListener(new OnCompressListener() {
					@Override
					public void onStart() {
						RLog.d("compress onStart() ");
					}

					@Override
					public void onSuccess(File preFile) {
						BaseFileInfo tmpInfo = info;

						// If Luban produced a file, a new info pointing at the compressed copy is
						// sent. Otherwise the caller's original info is passed on unchanged.
						if (preFile != null && preFile.exists()) {
							tmpInfo = new BaseFileInfo();
							tmpInfo.setName(info.getName());
							tmpInfo.setUri(Uri.parse(preFile.getAbsolutePath()));
							tmpInfo.setSize(preFile.length());
							tmpInfo.setDate(info.getDate());
							//图片类型
							tmpInfo.setFileType(3);

							RLog.d("compress success " + preFile.getAbsolutePath());
						}

						onCompressSuccess(tmpInfo);
					}

					@Override
					public void onError(Throwable e) {
						RLog.d("compress onError，error msg : " + e.getMessage());
						// A compression failure goes through the same path as a service failure,
						// so the listener receives onPhotoFail.
						onPhotoFail();
					}
				}).launch();
	}

	/**
	 * 发送图片缩放信息
	 *
	 * @param scale  缩放系数
	 * @param focusX 以哪个坐标为中心点(X轴坐标)
	 * @param focusY 以哪个坐标为中心点(Y轴坐标)
	 */
	public void requestPhotoScaleChange(double scale, double focusX, double focusY) {
		mService.sendPhotoScaleCommand(scale, focusX, focusY);
	}

	/**
	 * 退出图片投屏(发送退出命令，并delete缓存)
	 */
	public void exitPhotoBrowse() {
		SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
		// The audit lock is taken only in onPhotoSuccess, which leaves the state non-IDLE, so it
		// is released only from that state.
		if (mMediaStatus != MediaStatus.IDLE && sessionAuditManager.isSessionAuditOn()) {
			RLog.i(TAG, "session audit do unlock " + sessionAuditManager.unlock());
		}

		mMediaStatus = MediaStatus.IDLE;
		// Cleared before the exit command, so later service callbacks no longer reach the old
		// listener.
		mOnPhotoCastManagerListener = null;

		mService.sendExitPhotoCommand();
		HttpServerManager.getInstance().stopServer();

		deleteCache();
	}

	private void sendPhotoShowCommand(BaseFileInfo info) {
		// The file address is the URI string plus "/file_name=" plus the name; for example
		// "/x/img/a.jpg" with the name "a.jpg" gives "/x/img/a.jpg/file_name=a.jpg". It is served
		// on this device's Wi-Fi IP at the server's port.
		mService.sendPhotoShowCommand(NetworkUtil.getWifiIpString(),
				HttpServerManager.getInstance().getListeningPort(),
				info.getUri().toString() + "/file_name=" + info.getName(), 0, 3.0);
	}

	private void onCompressSuccess(BaseFileInfo info) {
		//启动http服务，提供图片数据
		HttpServerManager serverManager = HttpServerManager.getInstance();
		// The server is started only if it is not already running. A start failure ends the
		// request through onPhotoFail, with nothing bound and no command sent.
		if (!serverManager.isServerAlive()) {
			try {
				serverManager.startServer();
			} catch (IOException e) {
				RLog.e(TAG, "Start server error, error message : " + e.getMessage());
				onPhotoFail();
				return;
			}
		}

		// Binding comes before any show command, so the image is registered with the server before
		// the display is told about it.
		serverManager.bindPlayObject(info);

		SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
		// Audit is applied for only when nothing is showing yet. While PLAYING, or when audit is
		// unsupported, each new photo is sent at once. mCurrentShowPhoto keeps the photo for
		// onRequestAllowed to send.
		if (mMediaStatus == MediaStatus.IDLE && sessionAuditManager.supportSessionAudit()) {
			//申请投递前，需要设置Listener，监听申请是否成功/是否被拒绝
			sessionAuditManager.setListener(mSessionAuditListener);
			mCurrentShowPhoto = info;
			sessionAuditManager.applyForShare();
		} else {
			sendPhotoShowCommand(info);
		}
	}

	/**
	 * 获取当前处于什么状态
	 *
	 * @return 当前处于什么状态
	 */
	public MediaStatus getMediaStatus() {
		return mMediaStatus;
	}

	@Override
	public void onPhotoSuccess() {
		SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
		// The lock is taken only on the step from IDLE to PLAYING, so later photos in the same
		// session do not lock again.
		if (mMediaStatus == MediaStatus.IDLE && sessionAuditManager.isSessionAuditOn()) {
			RLog.i(TAG, "session audit do lock " + sessionAuditManager.lock());
		}

		mMediaStatus = MediaStatus.PLAYING;

		if (mOnPhotoCastManagerListener != null) {
			mOnPhotoCastManagerListener.onPhotoSuccess();
		}
	}

	@Override
	public void onPhotoFail() {
		SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
		// Back to IDLE, so the lock taken for an earlier photo goes now: exit unlocks only when not IDLE.
		if (mMediaStatus != MediaStatus.IDLE && sessionAuditManager.isSessionAuditOn()) {
			RLog.i(TAG, "session audit do unlock " + sessionAuditManager.unlock());
		}
		mMediaStatus = MediaStatus.IDLE;

		if (mOnPhotoCastManagerListener != null) {
			mOnPhotoCastManagerListener.onPhotoFail();
		}
	}

	@Override
	public void onOutOfRange(int errorCode) {
		// Resets to IDLE and passes the error code on to the listener unchanged.
		mMediaStatus = MediaStatus.IDLE;

		if (mOnPhotoCastManagerListener != null) {
			mOnPhotoCastManagerListener.onOutOfRange(errorCode);
		}
	}

	@Override
	public void onScale(double scale, double focusX, double focusY) {
		if (mOnPhotoCastManagerListener != null) {
			mOnPhotoCastManagerListener.onScale(scale, focusX, focusY);
		}
	}

	@Override
	public void onExitPhotoByServer() {
		// A server-side exit resets the state and clears the cached files but keeps the listener,
		// unlike exitPhotoBrowse.
		mMediaStatus = MediaStatus.IDLE;

		if (mOnPhotoCastManagerListener != null) {
			mOnPhotoCastManagerListener.onExit();
		}

		deleteCache();
	}

	/**
	 * Static, so the cache can be cleared without an instance. It acts only when the folder
	 * exists, and the result of the deletion is only logged.
	 */
	public static void deleteCache() {
		if (FileUtils.isFileExists(CACHE_PATH)) {
			RLog.i(TAG, "delete files : " + FileUtils.deleteAllInDir(CACHE_PATH));
		}
	}

	/**
	 * 接口（用来监听图片投屏的回调的一些结果）
	 */
	public interface OnPhotoCastManagerListener {
		void onPhotoSuccess();

		void onPhotoFail();

		void onOutOfRange(int errorCode);

		void onScale(double scale, double focusX, double focusY);

		void onExit();

		/**
		 * 这个接口会在Session audit上锁失败的时候回调
		 */
		void onSessionAuditError();

		/**
		 * 这个接口会在Session audit申请被拒绝的时候回调
		 */
		void onRequestDenied();
	}

	/**
	 * Registered with SessionAuditManager just before applyForShare in onCompressSuccess.
	 */
	private SessionAudit.Listener mSessionAuditListener = new SessionAudit.Listener() {
		@Override
		public void onRequestAllowed() {
			RLog.i(TAG, "apply to share is allowed");
			// Sends the photo that was stored when the audit request was made.
			if (mCurrentShowPhoto != null) {
				sendPhotoShowCommand(mCurrentShowPhoto);
			}
		}

		@Override
		public void onRequestDenied() {
			RLog.i(TAG, "apply to share is rejected");
			if (mOnPhotoCastManagerListener != null) {
				mOnPhotoCastManagerListener.onRequestDenied();
			}
		}

		@Override
		public void onLocked(boolean success) {
			RLog.i(TAG, "session audit onLocked :" + success);
			// A failed lock turns session audit off through setSessionAuditStatus(false) and tells
			// the listener.
			if (!success) {
				ScreenShare.getInstance().getSessionAuditManager().setSessionAuditStatus(false);
				if (mOnPhotoCastManagerListener != null) {
					mOnPhotoCastManagerListener.onSessionAuditError();
				}
			}
		}

		@Override
		public void onUnlocked(boolean success) {
			RLog.i(TAG, "session audit onUnlocked :" + success);
		}
	};

	/**
	 * Supplies Luban with the image stream through the content resolver from the info's URI.
	 * getPath returns the display name, which is what the compression filter checks.
	 */
	private class MyInputStreamAdapter extends InputStreamAdapter {
		private BaseFileInfo mInfo;

		public MyInputStreamAdapter(BaseFileInfo info) {
			mInfo = info;
		}

		@Override
		public InputStream openInternal() throws IOException {
			return ScreenShare.getInstance().getContext().getContentResolver().openInputStream(mInfo.getUri());
		}

		@Override
		public String getPath() {
			return mInfo.getName();
		}
	}

	/**
	 * Fetched from the ClientManager singleton when each instance is created; every command this
	 * class sends goes through it.
	 */
	private PhotoBrowse.Service mService = ClientManager.getInstance().getPhotoBrowseService();
}
