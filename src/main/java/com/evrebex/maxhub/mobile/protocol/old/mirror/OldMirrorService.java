/*
 * Controls remote screen mirroring over the command service shared through ClientManager and turns
 * mirror responses into Mirror.Listener callbacks. The constructor registers a handler right away,
 * while init supplies the listener, so init must come before any type 6 response. Requests use
 * command type 6 with an id per action. Responses of type 6 are switched on command id, and their
 * protobuf bodies are parsed for the mirror result, the video port and resolution changes.
 */
package com.evrebex.maxhub.mobile.protocol.old.mirror;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandResponse;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.CameraInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ProjectionResponseInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ResolutionInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ScreenDisplayInfo;
import com.evrebex.maxhub.mobile.protocol.old.utils.CommandUtil;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Description: 老协议远端屏幕控制服务端实现
 */

public class OldMirrorService implements Mirror.Service {
    private static final String TAG = "OldMirrorService";

    private Command.Service mCommandService;

    private Mirror.Listener mListener;

    private CommandHandlerListener mCommandHandlerListener = new CommandHandlerListener() {
        @Override
        public void onReceiveCommandResponse(CommandResponse commandResponse) {
            // Only type 6 is handled; the media and photo services filter the same shared command
            // service on types 8 and 9.
            if (commandResponse.getCommandType() == 6) {
                onHandleProjectionCommand(commandResponse);
            }
        }

        @Override
        public void onDisconnectServer() {

        }

        @Override
        public void onError(String errorMsg, int errorCode) {

        }
    };


    public OldMirrorService() {
        mCommandService = ClientManager.getInstance().getCommandService();
        mCommandService.register(mCommandHandlerListener);
    }


    @Override
    public void init(Mirror.Listener listener) {
        mListener = listener;
    }

    @Override
    public void sendStartMirrorCommand() {
        // Id 2 starts mirroring with display mode fixed at 0.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 6, (byte) 2,
                ScreenDisplayInfo.ScreenDisplayBody.newBuilder()
                        .setDisplayMode(0).build()
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void sendStopMirrorCommand() {
        // Id 3 stops mirroring and sends no body.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 6, (byte) 3
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void sendOrientationChangeCommand(int screenWidth, int screenHeight) {
        // Id 4 sends the screen size with orientation always 1, whatever the width and height;
        // 1080 by 1920 and 1920 by 1080 both go out with orientation 1.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 6, (byte) 4,
                CameraInfo.WindowBody.newBuilder()
                        .setOrientation(1)
                        .setScreenWidth(screenWidth)
                        .setScreenHeight(screenHeight)
                        .build()
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void keepAspectRatio(boolean isKeep) {

    }

    private void onHandleProjectionCommand(CommandResponse response) {
        // Ids 104 and 105 share one handler because both carry a resolution body; other ids are
        // ignored.
        switch (response.getCommandId()) {
            case 102:
                onHandleProjectionResponse(response);
                break;
            case 103:
                mListener.onMirrorExitByServer();
                break;
            case 104:
            case 105:
                onChangeResolution(response);
                break;
            default:
                //do nothing
                break;
        }
    }

    private void onChangeResolution(CommandResponse commandResponse) {
        try {
            ResolutionInfo.ResolutionBody body = ResolutionInfo.ResolutionBody.parseFrom(commandResponse.getBody());
            // A zero width or height is treated as no change: a body of 1920 by 0 makes no
            // callback, and neither does an empty body, whose fields parse as 0.
            if (body.getScreenWidth() != 0 && body.getScreenHeight() != 0) {
                mListener.onResolutionChange(body.getScreenWidth(), body.getScreenHeight());
            }
        } catch (InvalidProtocolBufferException e) {
            // a malformed body is ignored
        }
    }

    private void onHandleProjectionResponse(CommandResponse commandResponse) {
        try {
            ProjectionResponseInfo.ResponseBody returnBody =
                    ProjectionResponseInfo.ResponseBody.parseFrom(commandResponse.getBody());
            // Result 1 passes the video port from the same body to onMirrorSuccess; -101 and -100
            // map to out of range and failure; other values make no callback.
            switch (returnBody.getResuleType()) {
                case 1:
                    mListener.onMirrorSuccess(returnBody.getVideoPort());
                    break;
                case -101:
                    mListener.onOutOfRange();
                    break;
                case -100:
                    mListener.onMirrorFail();
                    break;
                default:
                    //do nothing
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // An unparseable body counts as a mirror failure, whereas an unparseable resolution
            // body is dropped silently.
            mListener.onMirrorFail();
        }
    }
}
