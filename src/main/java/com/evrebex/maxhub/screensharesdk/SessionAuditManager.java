/*
 * Wraps the protocol session-audit service with a local on/off switch. Turning the switch on locks
 * the share right and turning it off unlocks it, while the service answers share requests through
 * the listener set here.
 */
package com.evrebex.maxhub.screensharesdk;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;

/**
 * 即答即开管理类
 */
public class SessionAuditManager {

    /**
     * Local switch that starts off and changes only through setSessionAuditStatus.
     */
    private boolean sessionAuditSwitch = false;
    /**
     * 即答即开服务接口
     */
    private SessionAudit.Service mService = ClientManager.getInstance().getSessionAuditService();

    /**
     * 获取即答即开开关状态
     *
     * @return true 开
     */
    public boolean isSessionAuditOn() {
        return sessionAuditSwitch;
    }

    /**
     * 设置即答即开开关状态
     *
     * @param switchOn 开关状态
     */
    public void setSessionAuditStatus(boolean switchOn) {
        // The switch is stored before lock or unlock runs, and the result of that service call is
        // discarded.
        sessionAuditSwitch = switchOn;
        // 处理锁定与解锁
        if (sessionAuditSwitch) {
            lock();
        } else {
            unlock();
        }
    }

    /**
     * 设置即答即开监听器，监听器要及时释放，防止内存泄露
     *
     * @param listener 即答即开监听器
     */
    public void setListener(SessionAudit.Listener listener) {
        // With no service the listener is not set, and supportSessionAudit then also reports
        // false.
        if (mService != null) {
            mService.setListener(listener);
        }
    }

    /**
     * 检查白板是否支持即答即开协议
     */
    public boolean supportSessionAudit() {
        return mService != null && mService.supportSessionAudit();
    }


    /**
     * 申请即答即开共享权，申请结果在拿到白板回复后回调
     *
     * @return 申请指令是否成功
     */
    public boolean applyForShare() {
        return mService.applyForShare();
    }

    /**
     * 申请锁定白板即答即开的权限
     *
     * @return 申请结果
     */
    public boolean lock() {
        return mService.lock();
    }

    /**
     * 解除功能使用权限
     *
     * @return 解锁结果
     */
    public boolean unlock() {
        return mService.unlock();
    }
}
