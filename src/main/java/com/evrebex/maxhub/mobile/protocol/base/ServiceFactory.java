/*
 * Builds one protocol's service objects; ClientManager picks an implementation by protocol version
 * and calls each method lazily, once per cached service until disconnect clears it.
 */
package com.evrebex.maxhub.mobile.protocol.base;

public interface ServiceFactory {
    Command.Service createCommandService();

    MirrorDataSender.Sender createMirrorDataSender();

    Mirror.Service createMirrorService();

    MediaControl.Service createMediaControlService();

    MenuMonitor.Service createConnetMonitorService();

    RemoteControl.Service createRemoteTouchService();

    PhotoBrowse.Service createPhotoBrowseService();

    PhotoMonitor.Service createPhotoMonitorService();

    SessionAudit.Service createSessionAuditService();
}
