/*
 * Holds one process-wide hub that hands out protocol service objects built by whichever
 * ServiceFactory is current. The private constructor probes the classpath once to set three
 * feature flags, init stores the context and installs the new-protocol factory, and
 * initServiceFactory may later swap factories by version string. Each getter creates its service
 * from the current factory on first use and caches it. disconnect tears down the
 * connection-holding services and clears every cache, so the next getter call rebuilds from
 * whichever factory is current at that moment.
 */
package com.evrebex.maxhub.mobile.protocol;

import android.content.Context;

import com.evrebex.maxhub.aircode.AirCodeManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.MediaControl;
import com.evrebex.maxhub.mobile.protocol.base.MenuMonitor;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.base.MirrorDataSender;
import com.evrebex.maxhub.mobile.protocol.base.PhotoBrowse;
import com.evrebex.maxhub.mobile.protocol.base.PhotoMonitor;
import com.evrebex.maxhub.mobile.protocol.base.RemoteControl;
import com.evrebex.maxhub.mobile.protocol.base.ServiceFactory;
import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;
import com.evrebex.maxhub.mobile.protocol.newprotocol.NewServiceFactory;
import com.evrebex.maxhub.mobile.protocol.old.OldServiceFactory;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

public class ClientManager {
    private static final String TAG = "ClientManager";

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile ClientManager sInstance;

    /**
     * Cached services stay tied to the factory that built them until disconnect nulls them, even
     * if this field is replaced in between.
     */
    private ServiceFactory mServiceFactory;
    private Command.Service mCommandService;

    private MirrorDataSender.Sender mMirrorDataSender;

    private Mirror.Service mMirrorService;

    private MediaControl.Service mMediaControlService;

    private MenuMonitor.Service mMenuMonitorService;

    private RemoteControl.Service mRemoteTouchService;

    private PhotoBrowse.Service mPhotoBrowseService;

    private PhotoMonitor.Service mPhotoMonitorService;

    private SessionAudit.Service mSessionAuditService;

    /**
     * These three flags are written only by the constructor's probes and never change for the life
     * of the singleton.
     */
    private boolean mIsSupportMirror = false;

    private boolean mIsSupportFileShow = false;

    private boolean mIsSupportRemoteControl = false;

    private Context mContext;

    /**
     * Starts false, which matches the new-protocol factory that init installs.
     */
    private boolean mIsFirstVersion = false;

    public static ClientManager getInstance() {
        if (sInstance == null) {
            synchronized (ClientManager.class) {
                if (sInstance == null) {
                    sInstance = new ClientManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The probes run once, when the singleton is first created, so the flags reflect the classes
     * loadable at that moment.
     */
    private ClientManager() {
        checkSupportMirror();
        checkSupportFileShow();
        checkSupportRemoteControl();

        RLog.i(TAG, "isSupportMirror:" + mIsSupportMirror);
        RLog.i(TAG, "isSupportFileShow:" + mIsSupportFileShow);
        RLog.i(TAG, "isSupportRemoteControl:" + mIsSupportRemoteControl);
    }

    /**
     * Must run before any get*Service call, since every getter builds through mServiceFactory.
     * CrcpManager also reads the context stored here. The new protocol is the default until
     * initServiceFactory picks otherwise.
     */
    public void init(Context context) {
        mContext = context;
        mServiceFactory = new NewServiceFactory();
    }

    public boolean isSupportMirror() {
        return mIsSupportMirror;
    }

    public boolean isSupportFileShow() {
        return mIsSupportFileShow;
    }

    public boolean isSupportRemoteControl() {
        return mIsSupportRemoteControl;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only the context is released; the factory, the cached services and the open connection are
     * left as they are.
     */
    public void destroy() {
        mContext = null;
    }

    public boolean isConnected() {
        return mCommandService.isConnected();
    }

    /**
     * Safe to repeat: each step either null-checks or just assigns null. Only the command service
     * and mirror sender are told to disconnect, while the other services are simply dropped.
     */
    public void disconnect() {
        RLog.i(TAG, "client disconnect");
        if (mCommandService != null) {
            mCommandService.disconnect();
            mCommandService = null;
        }

        if (mMirrorDataSender != null) {
            mMirrorDataSender.disconnect();
            mMirrorDataSender = null;
        }

        mMirrorService = null;
        mMediaControlService = null;
        mPhotoBrowseService = null;
        mPhotoMonitorService = null;
        mRemoteTouchService = null;
        // init(null) and setListener(null) hand null to the methods that take these services'
        // listeners before the references are dropped; NewMenuMonitorService's init just stores
        // its argument, and its callbacks skip a null listener.
        if (mMenuMonitorService != null) {
            mMenuMonitorService.init(null);
            mMenuMonitorService = null;
        }
        if (mSessionAuditService != null) {
            mSessionAuditService.setListener(null);
            mSessionAuditService = null;
        }
    }

    /**
     * Null or first-version strings select the old protocol and second-version strings the new
     * one. Any other value leaves both factory and flag unchanged. Services cached for the other
     * protocol are dropped, as disconnect() drops them.
     */
    public void initServiceFactory(String protocolVersion) {
        RLog.i(TAG, "potocoal version:" + protocolVersion);
        // The old flag is kept to detect a switch. Example: flag false, version null, so the old
        // factory is installed, the flag becomes true, and disconnect runs. A second-version
        // string while the flag is already false installs a fresh new factory but triggers no
        // disconnect.
        boolean firstVersion = mIsFirstVersion;
        if (protocolVersion == null
            || AirCodeManager.isFirstVersion(protocolVersion)) {
            mServiceFactory = new OldServiceFactory();
            mIsFirstVersion = true;
        } else if (AirCodeManager.isSecondVersion(protocolVersion)) {
            mServiceFactory = new NewServiceFactory();
            mIsFirstVersion = false;
        }
        if (firstVersion != mIsFirstVersion) {
            disconnect();
        }
    }

    /**
     * Pattern shared by every getter below: the first call builds from the current factory, and
     * later calls return the same object until disconnect nulls the field.
     */
    public Command.Service getCommandService() {
        if (mCommandService == null) {
            mCommandService = mServiceFactory.createCommandService();
        }
        return mCommandService;
    }

    public Mirror.Service getMirrorService() {
        if (mMirrorService == null) {
            mMirrorService = mServiceFactory.createMirrorService();
        }
        return mMirrorService;
    }

    public MediaControl.Service getMediaControlService() {
        if (mMediaControlService == null) {
            mMediaControlService = mServiceFactory.createMediaControlService();
        }
        return mMediaControlService;
    }

    public PhotoBrowse.Service getPhotoBrowseService() {
        if (mPhotoBrowseService == null) {
            mPhotoBrowseService = mServiceFactory.createPhotoBrowseService();
        }
        return mPhotoBrowseService;
    }

    public PhotoMonitor.Service getPhotoMonitorService() {
        if (mPhotoMonitorService == null) {
            mPhotoMonitorService = mServiceFactory.createPhotoMonitorService();
        }
        return mPhotoMonitorService;
    }

    public MenuMonitor.Service getMenuMonitorService() {
        if (mMenuMonitorService == null) {
            mMenuMonitorService = mServiceFactory.createConnetMonitorService();
        }
        return mMenuMonitorService;
    }

    public MirrorDataSender.Sender getMirrorDataSender() {
        if (mMirrorDataSender == null) {
            mMirrorDataSender = mServiceFactory.createMirrorDataSender();
        }

        return mMirrorDataSender;
    }

    public RemoteControl.Service getRemoteTouchService() {
        if (mRemoteTouchService == null) {
            mRemoteTouchService = mServiceFactory.createRemoteTouchService();
        }

        return mRemoteTouchService;
    }

    public SessionAudit.Service getSessionAuditService() {
        // Unlike the other getters, this one makes its check-then-create under the instance lock,
        // so concurrent first calls produce a single session audit service.
        synchronized (this) {
            if (mSessionAuditService == null) {
                mSessionAuditService = mServiceFactory.createSessionAuditService();
            }
        }
        return mSessionAuditService;
    }

    public boolean isFirstVersion() {
        return mIsFirstVersion;
    }

    /**
     * Support is decided by whether the named class can be loaded, so including or leaving out
     * that library switches the feature.
     */
    private void checkSupportMirror() {
        try {
            Class.forName("com.evrebex.maxhub.crcp.video.sender.MirrorSender");
            mIsSupportMirror = true;
        } catch (ClassNotFoundException e) {
            mIsSupportMirror = false;
        }
    }

    private void checkSupportFileShow() {
        try {
            Class.forName("com.evrebex.maxhub.crcp.photo.sender.PhotoBrowseSender");
            mIsSupportFileShow = true;
        } catch (ClassNotFoundException e) {
            mIsSupportFileShow = false;
        }
    }

    /**
     * All four classes must load. The first one that is missing throws, skips the remaining
     * lookups, and leaves the flag false.
     */
    private void checkSupportRemoteControl() {
        try {
            Class.forName("com.evrebex.maxhub.crcp.video.receiver.MirrorReceiver");
            Class.forName("com.evrebex.maxhub.crcp.notify.receiver.EventNotifyReceiver");
            Class.forName("com.evrebex.maxhub.crcp.notify.sender.EventNotifySender");
            Class.forName("com.evrebex.maxhub.crcp.input.client.RemoteTouchClient");
            mIsSupportRemoteControl = true;
        } catch (ClassNotFoundException e) {
            mIsSupportRemoteControl = false;
        }
    }
}
