/*
 * Supplies the old-protocol implementation for each service that ServiceFactory asks for, and
 * builds a new instance on every call. Callers that need one shared service must keep the instance
 * they receive. Remote touch and session audit have no old-protocol implementation here and return
 * null, so callers must check for null before using either.
 */
package com.evrebex.maxhub.mobile.protocol.old;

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
import com.evrebex.maxhub.mobile.protocol.old.command.OldCommandService;
import com.evrebex.maxhub.mobile.protocol.old.control.OldMediaControlService;
import com.evrebex.maxhub.mobile.protocol.old.mirror.OldMirrorService;
import com.evrebex.maxhub.mobile.protocol.old.photo.OldPhotoBrowseService;
import com.evrebex.maxhub.mobile.protocol.old.photo.OldPhotoMonitorService;
import com.evrebex.maxhub.mobile.protocol.old.projection.OldMirrorDataSender;

/**
 * @description: 老协议服务工厂类
 */

public class OldServiceFactory implements ServiceFactory {

    @Override
    public Command.Service createCommandService() {
        // Each call builds a command service with its own channel, retry count and sequence
        // counter, so two calls give two independent connections.
        return new OldCommandService();
    }

    @Override
    public Mirror.Service createMirrorService() {
        return new OldMirrorService();
    }

    @Override
    public MediaControl.Service createMediaControlService() {
        return new OldMediaControlService();
    }

    @Override
    public PhotoBrowse.Service createPhotoBrowseService() {
        return new OldPhotoBrowseService();
    }

    @Override
    public PhotoMonitor.Service createPhotoMonitorService() {
        return new OldPhotoMonitorService();
    }

    @Override
    public MenuMonitor.Service createConnetMonitorService() {
        // The connection-monitor slot is filled by a menu monitor service; the method name and the
        // returned type differ.
        return new OldMenuMonitorService();
    }

    @Override
    public MirrorDataSender.Sender createMirrorDataSender() {
        return new OldMirrorDataSender();
    }

    @Override
    public RemoteControl.Service createRemoteTouchService() {
        // Any caller of this method under the old protocol gets no remote touch service.
        return null;
    }

    @Override
    public SessionAudit.Service createSessionAuditService() {
        return null;
    }
}
