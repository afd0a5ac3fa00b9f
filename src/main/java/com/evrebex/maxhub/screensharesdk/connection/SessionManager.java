/*
 * Connects to a receiver by running each socket attempt on its own one-thread executor while the
 * caller blocks on a semaphore until an answer arrives, the deadline passes or the tries run out.
 * Socket callbacks record errors and decide whether another attempt starts. The Command.Listener
 * callbacks for acceptance, rejection, parse error and safe mode each release one permit. After a
 * safe-mode reply, blockToSafemodeResponse must be called to wait for the final accept or reject.
 * One shared instance holds all this state, and each connect that isn't already connected clears
 * it first.
 */
package com.evrebex.maxhub.screensharesdk.connection;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.config.Config;
import com.evrebex.maxhub.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionManager implements ISessionManager, Command.Listener {

    private static final String TAG = "SessionManager";

    private static final int RECEIVER_API_PORT = 7434;//接收端连接端口

    private static final int SAFEMODE_WAITING_TIME = 60;
    /**
     * At most two socket attempts per connect: a first failure with an ordinary code starts one
     * retry, and a second failure ends the loop.
     */
    private static final int TRY_MAX_TIMES = 2;
    /**
     * A socket failure with this code ends the loop at once by setting the try count to the
     * maximum, so no retry follows.
     */
    private static final int ERROR_CODE_CRCP_CONNECT_TIMEOUT = -12;

    private static final SessionManager ourInstance = new SessionManager();

    /**
     * Static and only read or written under the class lock, so getConnectionInfo sees the info
     * from the latest connect call.
     */
    private static ConnectionInfo mConnectionInfo;//接收端准入数据

    private AtomicBoolean mIsConnected = new AtomicBoolean();//已连接

    /**
     * Set by the connect loop for the first attempt and by a socket failure that asks for a retry;
     * the loop clears it as it submits each attempt.
     */
    private AtomicBoolean mNeedStartNextConnect = new AtomicBoolean(false);

    private AtomicInteger mTryTimes = new AtomicInteger(0);

    private volatile ErrorInfo mErrorInfo;//失败信息

    private AtomicBoolean mIsSafemodeWaiting = new AtomicBoolean();//安全模式等待标志位

    /**
     * Starts empty; each listener outcome adds one permit, and each blocking call takes one.
     */
    private Semaphore mSessionWaiter = new Semaphore(0);


    public static ISessionManager getInstance() {
        return ourInstance;
    }

    private SessionManager() {
    }

    /**
     * Draining drops any permit left over from an earlier session, which would otherwise end the
     * next wait at once.
     */
    private void resetStatus(){
        mErrorInfo = null;
        mSessionWaiter.drainPermits();
        mIsConnected.set(false);
        mIsSafemodeWaiting.set(false);
    }

    /**
     * 阻塞式连接接收端
     *
     * @param info        接收端准入数据
     * @param serverIp    接收端Ip
     * @param timeout     超时时间
     */
    @Override
    synchronized public void blockToConnectToServer(final ConnectionInfo info, final String serverIp, int timeout)
            throws SessionException, InterruptedException {
        // Returns without storing the new info or resetting, so a call made while connected keeps
        // the old session.
        if (mIsConnected.get()) {
            RLog.d(TAG, "Already connectted to Service");
            return;
        }
        synchronized (SessionManager.class){
            mConnectionInfo = info;
        }

        resetStatus();

        // Dividing nanoseconds by 10,000,000 counts in 10 ms ticks, so a timeout of 500 puts the
        // deadline 5 seconds away.
        long startTime = System.nanoTime()/10000000;
        long endTime = startTime + timeout;

        mNeedStartNextConnect.set(true);
        mTryTimes.set(0);

        //未超时且未达到最大尝试次数则循环
        while(System.nanoTime()/10000000 < endTime && mTryTimes.get() < TRY_MAX_TIMES) {

            // Only one attempt runs at a time: the flag is cleared here and set again only by a
            // socket failure that leaves a try to spare.
            if(mNeedStartNextConnect.get()) {
                mNeedStartNextConnect.set(false);

                // shutdown lets the pool's one thread finish the queued attempt and then end.
                ExecutorService executorService = Executors.newFixedThreadPool(1);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        doConnect(serverIp, info.getPort());
                    }
                };

                executorService.execute(runnable);
                executorService.shutdown();
            }

            // Any permit ends the wait, whether it came from connect success, rejection, a parse
            // error or safe-mode waiting. A rejection or parse error comes with its error and ends
            // the session; callers check isSafemodeWaiting() to tell the others apart.
            if (mSessionWaiter.tryAcquire(1000, TimeUnit.MILLISECONDS)) {
                if (mErrorInfo != null) {
                    ClientManager.getInstance().disconnect();
                    throw new SessionException(mErrorInfo);
                }
                // With no error, both acceptance and a safe-mode reply mark the session connected
                // here.
                onConnectToServerSuccess();
                return;
            }
        }

        // Reached when the deadline passes or both tries fail; the last recorded error, possibly
        // null, goes into the connect-fail error.
        onConnectToServerFailed();
    }

    private void onConnectToServerSuccess() {
        mIsConnected.set(true);
    }

    private void onConnectToServerFailed() throws SessionException {
        RLog.w(TAG, "fail, throw error connect timeout");
        ClientManager.getInstance().disconnect();
        ErrorInfo errorInfo = ErrorInfo.genConnectFailError(mErrorInfo);
        throw new SessionException(errorInfo);
    }

    @Override
    public void blockToSafemodeResponse() throws SessionException, InterruptedException {
        // Waits up to 60 seconds for the permit that the receiver's accept or reject releases; a
        // timeout disconnects and throws the timeout error.
        if (mSessionWaiter.tryAcquire(SAFEMODE_WAITING_TIME, TimeUnit.SECONDS)) {
            if (mErrorInfo != null) {
                RLog.i(TAG, "errorinfo not null safemode waiting");
                ClientManager.getInstance().disconnect();
                throw new SessionException(mErrorInfo);
            } else {
                mIsConnected.set(true);
            }
        } else {
            RLog.i(TAG, "fail, throw error safemode waiting timeout");
            ClientManager.getInstance().disconnect();
            throw new SessionException(ErrorInfo.ERROR_SAFEMODE_RESPONSE_TIMEOUT);
        }
    }

    @Override
    public boolean isSafemodeWaiting() {
        return mIsSafemodeWaiting.get();
    }

    private void doConnect(String serverIp, int serverPort) {

        RLog.i(TAG, "doConnect "  + serverIp + "/" + NetworkUtil.getWifiIpString() + "/" + serverPort);
        ClientManager.getInstance().getCommandService().connectToServer(serverIp, serverPort,
                new ConnectCallback() {
                    @Override
                    public void onConnectSuccess() {
                        RLog.i(TAG, "connect success");
                        // A failed earlier attempt is no error of this session.
                        mErrorInfo = null;
                        // The listener is registered before the ping-code check is sent, so the
                        // receiver's answer reaches the Command.Listener methods that release the
                        // semaphore.
                        ClientManager.getInstance().getCommandService().init(SessionManager.this);
                        ClientManager.getInstance().getCommandService().checkPingcode(
                                SystemUtil.getDeviceName(), SystemUtil.getAppVersionName(ScreenShare.getInstance().getContext()));

                        // The socket is up, so no retry starts even if an earlier failure asked
                        // for one.
                        mNeedStartNextConnect.set(false);
                    }

                    @Override
                    public void onConnectFail(int errorCode) {
                        mErrorInfo =  ErrorInfo.ERROR_CONNECT_FAIL;
                        mErrorInfo.setErrorCode(errorCode);
                        // Example: a first failure with another code makes tries 1 and asks for a
                        // retry; a second makes tries 2, asks for none, and the loop exits.
                        if(errorCode == ERROR_CODE_CRCP_CONNECT_TIMEOUT){
                            mTryTimes.set(TRY_MAX_TIMES);
                            mNeedStartNextConnect.set(false);
                            return;
                        }

                        mTryTimes.set(mTryTimes.get()+1);
                        if(mTryTimes.get() != TRY_MAX_TIMES){
                            mNeedStartNextConnect.set(true);
                        }
                    }
                });
    }

    @Override
    public void disconnect() {
        RLog.i(TAG, "disconnect");
        if (!mIsConnected.get()) {
            RLog.d(TAG, "Already Disconnect from server!");
            return;
        }
        ClientManager.getInstance().disconnect();
        mIsConnected.set(false);
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        synchronized (SessionManager.class){
            return mConnectionInfo;
        }
    }

    @Override
    public void onDisconnectServer() {
        RLog.i(TAG, "onDisconnectServer");
        // Only clears the flag, so the next connect call starts a new session.
        mIsConnected.set(false);
    }

    @Override
    public void onConnectSuccess(int platform, int maxWindowCount) {
        RLog.i(TAG, "onConnectSuccess");
        // The receiver's platform and window limit are stored before the waiting caller wakes.
        Config.setPlatform(platform);
        Config.setMaxWindowCount(maxWindowCount);
        mSessionWaiter.release();
    }

    @Override
    public void onConnectFail() {
        RLog.i(TAG, "onConnectFail");
        mErrorInfo = ErrorInfo.ERROR_REQUEST_MIRROR_REJECTED;
        mSessionWaiter.release();
    }

    @Override
    public void onParseError() {
        RLog.i(TAG, "onError");
        mErrorInfo = ErrorInfo.ERROR_PROTOCOL_BUFFER_EXCEPTION;
        mSessionWaiter.release();
    }

    @Override
    public void onSafemodeWaiting() {
        mIsSafemodeWaiting.set(true);
        mSessionWaiter.release();
    }

    @Override
    public boolean isConnected() {
        return mIsConnected.get();
    }

}
