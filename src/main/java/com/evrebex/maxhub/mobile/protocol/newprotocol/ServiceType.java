/*
 * Holds the fixed service-name strings of the new protocol; as interface fields they are
 * implicitly public static final compile-time constants, shared by any class that refers to them.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol;

public interface ServiceType {
    /**
     * 远程控制服务器建立的Service
     */
    String SERVICE_REMOTE_CONTROLLER = "remote_input.s";
    /**
     * 镜像推流的service
     */
    String SERVICE_MIRROR = "video_mirror.c";
    /**
     * 远程视频服务端Service
     */
    String SERVICE_REMOTE_VIDEO = "video_mirror.s";
    /**
     * 图片浏览的Service
     */
    String SERVICE_PHOTO = "photo_transfer.s";
    /**
     * 视频播放的Service
     */
    String SERVICE_MEDIA = "media_transfer.s";
    /**
     * 会话审计的Service
     */
    String SERVICE_SESSION_AUDIT = "session_audit.client";
}
