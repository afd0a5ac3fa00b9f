/*
 * Supplies the new-protocol implementation of each ServiceFactory interface, so callers obtain
 * every service through one factory and never construct the concrete classes themselves. Each
 * create method builds a fresh instance on every call. The factory holds no state and does no
 * caching, so two calls give two independent objects. A service that registers with a shared
 * singleton in its constructor, as the command service does with CrcpManager, does so once per
 * create call.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol;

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
import com.evrebex.maxhub.mobile.protocol.newprotocol.command.NewCommandService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.control.NewMediaControlService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.NewMirrorService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.NewPhotoMonitorService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.NewMirrorDataSender;
import com.evrebex.maxhub.mobile.protocol.newprotocol.photo.NewPhotoBrowseService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.RemoteControlService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.sessionaudit.NewSessionAuditService;

/**
 * 新共享协议接口具体实现工厂实现类
 */
public class NewServiceFactory implements ServiceFactory {
    @Override
    public Command.Service createCommandService() {
        return new NewCommandService();
    }

    @Override
    public Mirror.Service createMirrorService() {
        return new NewMirrorService();
    }

    @Override
    public MediaControl.Service createMediaControlService() {
        return new NewMediaControlService();
    }

    @Override
    public PhotoBrowse.Service createPhotoBrowseService() {
        return new NewPhotoBrowseService();
    }

    @Override
    public PhotoMonitor.Service createPhotoMonitorService() {
        return new NewPhotoMonitorService();
    }

    @Override
    public MenuMonitor.Service createConnetMonitorService() {
        // The connection-monitor slot is filled with NewMenuMonitorService, returned through the
        // MenuMonitor.Service type.
        return new NewMenuMonitorService();
    }

    @Override
    public MirrorDataSender.Sender createMirrorDataSender() {
        return new NewMirrorDataSender();
    }

    @Override
    public RemoteControl.Service createRemoteTouchService() {
        return new RemoteControlService();
    }

    @Override
    public SessionAudit.Service createSessionAuditService() {
        return new NewSessionAuditService();
    }
}
