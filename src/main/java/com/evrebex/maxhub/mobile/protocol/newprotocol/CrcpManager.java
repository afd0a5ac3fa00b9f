/*
 * Wraps one process-wide Crcp instance for the new protocol. The constructor builds the Crcp with
 * a persisted client id, then registers the protocol services allowed by ClientManager's support
 * flags. connectToServer stores the session id and the server's service names, then initialises
 * EventManager. Disconnect and error notifications from Crcp fan out to registered
 * OnCrcpManagerListeners. ClientManager.init must already have stored a context before the first
 * getInstance, because initCrcp reads it to load or save the client id.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol;

import android.text.TextUtils;

import com.evrebex.maxhub.crcp.ConnectCallback;
import com.evrebex.maxhub.crcp.Crcp;
import com.evrebex.maxhub.crcp.ICrcpListener;
import com.evrebex.maxhub.crcp.audit.client.SessionAuditClient;
import com.evrebex.maxhub.crcp.info.DeviceInfoOffer;
import com.evrebex.maxhub.crcp.input.client.RemoteTouchClient;
import com.evrebex.maxhub.crcp.media.sender.MediaPlaySender;
import com.evrebex.maxhub.crcp.notify.receiver.EventNotifyReceiver;
import com.evrebex.maxhub.crcp.notify.sender.EventNotifySender;
import com.evrebex.maxhub.crcp.photo.sender.PhotoBrowseSender;
import com.evrebex.maxhub.crcp.video.receiver.MirrorReceiver;
import com.evrebex.maxhub.crcp.video.sender.MirrorSender;
import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.helpers.SharedPreferenceHelper;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.DataSource;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.mirror.DecoderFactory;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrcpManager {

    public interface OnCrcpConnectCallback {
        void onConnectSuccess();

        void onConnectFail(int errorCode);
    }

    public interface OnCrcpManagerListener {
        void onDisconnected(String sessionId);

        void onError(String type, int error);
    }

    private static final String TAG = "CrcpManager";

    private static volatile CrcpManager sInstance;

    private DeviceInfoOffer mDeviceInfoOffer;

    private SessionAuditClient mSessionAuditClient;

    private Crcp mCrcp;

    /**
     * volatile because it is written in the connect callback and read by getters that may run on
     * other threads.
     */
    private volatile String mSessionId;

    private MirrorSender mMirrorSender;

    private PhotoBrowseSender mPhotoBrowseSender;

    private MirrorReceiver mMirrorReceiver;

    private RemoteTouchClient mRemoteTouchClient;

    private MediaPlaySender mMediaPlaySender;

    private EventNotifyReceiver mEventNotifyReceiver;

    private EventNotifySender mEventNotifySender;

    /**
     * Relays each Crcp notification to every registered listener in registration order, after
     * logging it.
     */
    private ICrcpListener mCrcpListener = new ICrcpListener() {
        @Override
        public void onDisconnected(String sessionId) {
            RLog.i(TAG, "crcp has disconnected:" + sessionId);
            for (OnCrcpManagerListener listener : mOnCrcpManagerListeners) {
                listener.onDisconnected(sessionId);
            }
        }

        @Override
        public void onError(String type, int error) {
            RLog.e(TAG, "crcp has error:" + type + ", code:" + error);
            for (OnCrcpManagerListener listener : mOnCrcpManagerListeners) {
                listener.onError(type, error);
            }
        }
    };

    /**
     * A CopyOnWriteArrayList is iterated over a snapshot, so listeners can add or remove
     * themselves during dispatch without a ConcurrentModificationException.
     */
    private List<OnCrcpManagerListener> mOnCrcpManagerListeners;

    /**
     * Replaced in place on each successful connect and empty before the first one, so every
     * service-name check reads false until a connection succeeds.
     */
    private List<String> mServerServices;

    public static CrcpManager getInstance() {
        if (sInstance == null) {
            synchronized (CrcpManager.class) {
                if (sInstance == null) {
                    sInstance = new CrcpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * initClientServices needs mCrcp, so initCrcp has to run first.
     */
    private CrcpManager() {
        initCrcp();
        initClientServices();
        mOnCrcpManagerListeners = new CopyOnWriteArrayList<>();
        mServerServices = new ArrayList<>();
    }

    /**
     * The client id is persisted: the first run generates a random UUID and saves it, and every
     * later run reuses the stored value, so the id stays stable across restarts.
     */
    private void initCrcp() {
        String clientId = SharedPreferenceHelper.getUUID(ClientManager.getInstance().getContext());
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString();
            SharedPreferenceHelper.saveUUID(ClientManager.getInstance().getContext(), clientId);
        }
        mCrcp = new Crcp(clientId);
        RLog.i(TAG, "clientId: " + clientId );
    }

    public void addCrcpManagerListener(OnCrcpManagerListener listener) {
        mOnCrcpManagerListeners.add(listener);
    }

    public void removeCrcpManagerListener(OnCrcpManagerListener listener) {
        mOnCrcpManagerListeners.remove(listener);
    }

    public String getSessionId() {
        RLog.d(TAG, "mSessionId =" + mSessionId);
        return mSessionId;
    }

    public String[] getAvailableServices() {
        return mCrcp.getAvailableServices(mSessionId);
    }

    /**
     * A null or empty key is ignored, so a previously set key stays in effect.
     */
    public void setAuthKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            mCrcp.setAuthKey(key);
        }
    }

    /**
     * The callback may be null; both outcomes check for that before reporting.
     */
    public void connectToServer(String ip, int port,  final OnCrcpConnectCallback callback) {
        RLog.i(TAG, "start connect，ip:" + ip + ",port:" + port);

        // Bad input fails synchronously with -100 and no connect attempt, for example an empty ip
        // or port 0.
        if (TextUtils.isEmpty(ip) || port <= 0) {
            if (callback != null) {
                callback.onConnectFail(-100);
            }
            return;
        }
        // The heartbeat timeout is reapplied before every connect attempt.
        mCrcp.setHeartBeatTimeout(13000);
        mCrcp.connect(ip, port, new ConnectCallback() {
            @Override
            public void onConnected(String sessionId, String[] services) {
                // A new session replaces the old id and service list. EventManager is initialised
                // only after both are filled and before onConnectSuccess, so the success callback
                // runs against the new session's state.
                mSessionId = sessionId;
                mServerServices.clear();
                RLog.i(TAG, "[CONNECT]crcp callback connect succuess, session id:" + sessionId + ",support service:");
                for (String service : services) {
                    RLog.i(TAG, "service:" + service);
                    mServerServices.add(service);
                }
                EventManager.getInstance().init();
                if (callback != null) {
                    callback.onConnectSuccess();
                }
            }

            @Override
            public void onError(int reason) {
                // On failure the previous session id and service list are kept.
                RLog.e(TAG, "crcp callback connect error, code:" + reason);
                if (callback != null) {
                    callback.onConnectFail(reason);
                }
            }
        });
    }

    /**
     * Does nothing without a session id. After closing, the stored id stays set.
     */
    public void closeSession() {
        if(TextUtils.isEmpty(mSessionId)) {
            return;
        }
        RLog.i(TAG,"close session:" + mSessionId);
        mCrcp.closeSession(mSessionId);
    }

    /**
     * Returns the live list that connectToServer refills, not a copy.
     */
    public List<String> getServerServices() {
        return mServerServices;
    }

    /**
     * This and the following sender and client getters return null when the matching ClientManager
     * support flag was false at construction, because those fields are only assigned inside the
     * gated branches.
     */
    public MirrorSender getMirrorSender() {
        return mMirrorSender;
    }

    public PhotoBrowseSender getPhotoBrowseSender() {
        return mPhotoBrowseSender;
    }

    public RemoteTouchClient getRemoteTouchClient() {
        return mRemoteTouchClient;
    }

    public MirrorReceiver getMirrorReceiver() {
        return mMirrorReceiver;
    }

    public MediaPlaySender getMediaPlaySender() {
        return mMediaPlaySender;
    }

    public EventNotifyReceiver getEventNotifyReceiver() {
        return mEventNotifyReceiver;
    }

    public EventNotifySender getEventNotifySender() {
        return mEventNotifySender;
    }

    public DeviceInfoOffer getDeviceInfoOffer() {
        return mDeviceInfoOffer;
    }

    public SessionAuditClient getSessionAuditClient() {
        return mSessionAuditClient;
    }

    /**
     * The Crcp listener is attached before any service is added. Device info and session audit are
     * always registered, and each group after them only when its support flag is true.
     */
    private void initClientServices() {
        mDeviceInfoOffer = new DeviceInfoOffer();
        mCrcp.setListener(mCrcpListener);
        mCrcp.addService(mDeviceInfoOffer);
        mSessionAuditClient = new SessionAuditClient();
        mCrcp.addService(mSessionAuditClient);
        if (ClientManager.getInstance().isSupportMirror()) {
            mMirrorSender = new MirrorSender(DataSource.getInstance());
            mCrcp.addService(mMirrorSender);
        }
        if (ClientManager.getInstance().isSupportFileShow()) {
            mPhotoBrowseSender = new PhotoBrowseSender();
            mMediaPlaySender = new MediaPlaySender();
            mCrcp.addService(mPhotoBrowseSender);
            mCrcp.addService(mMediaPlaySender);
        }
        if (ClientManager.getInstance().isSupportRemoteControl()) {
            mRemoteTouchClient = new RemoteTouchClient();
            mEventNotifySender = new EventNotifySender();
            mEventNotifyReceiver = new EventNotifyReceiver();
            mMirrorReceiver = new MirrorReceiver(DecoderFactory.getInstance());
            // inClientUse is called on the receiver before it is registered with Crcp.
            mMirrorReceiver.inClientUse();
            mCrcp.addService(mRemoteTouchClient);
            mCrcp.addService(mMirrorReceiver);
            mCrcp.addService(mEventNotifySender);
            mCrcp.addService(mEventNotifyReceiver);
        }
    }

    /**
     * Delegates to the remote touch client, which exists only when remote-control support was
     * detected.
     */
    public boolean isOldVersionRemote(String deviceId) {
        return mRemoteTouchClient.isOldVersionRemote(deviceId);
    }
}
