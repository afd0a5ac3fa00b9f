/*
 * Drives remote photo display over the shared command service and relays photo responses to a
 * PhotoBrowse.Listener. As in the media and mirror services, the constructor registers the
 * response handler and init sets the listener, so init has to come first. Requests use command
 * type 9: the show command uses id 1, scale uses id 4 and exit uses id 2. Responses of type 9 are
 * switched on command id, with result and scale bodies decoded from protobuf.
 */
package com.evrebex.maxhub.mobile.protocol.old.photo;

import android.util.Log;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.PhotoBrowse;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandResponse;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.PhotoPlayInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.PhotoScaleInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ResponseInfo;
import com.evrebex.maxhub.mobile.protocol.old.utils.CommandUtil;
import com.google.protobuf.InvalidProtocolBufferException;

public class OldPhotoBrowseService implements PhotoBrowse.Service {
    private static final String TAG = "OldPhotoBrowseService";
    private PhotoBrowse.Listener mListener;
    private Command.Service mCommandService;
    private CommandHandlerListener mCommandHandlerListener = new CommandHandlerListener() {
        @Override
        public void onReceiveCommandResponse(CommandResponse commandResponse) {
            // Type 9 only; types 6 and 8 on the same command service belong to the mirror and
            // media services.
            if (commandResponse.getCommandType() == 9) {
                parsePhotoCommand(commandResponse);
            }
        }

        @Override
        public void onDisconnectServer() {

        }

        @Override
        public void onError(String errorMsg, int errorCode) {
        }
    };

    public OldPhotoBrowseService() {
        mCommandService = ClientManager.getInstance().getCommandService();
        mCommandService.register(mCommandHandlerListener);
    }

    @Override
    public void init(PhotoBrowse.Listener listener) {
        mListener = listener;
    }

    @Override
    public void sendPhotoShowCommand(String ip, int port, String uri, int animation, double maxZoomIn) {
        // The body holds port, uri, animation and maximum zoom; a null uri makes the protobuf
        // builder throw, and here that exception reaches the caller.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 9, (byte) 1,
                PhotoPlayInfo.PlayBody.newBuilder()
                        .setPort(port).setUri(uri)
                        .setAnimation(animation)
                        .setMaxZoomIn(maxZoomIn)
                        .build()
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void sendPhotoScaleCommand(double xRatio, double yRatio, double scale) {
        // xRatio and yRatio go into the centre fields unchanged, beside the scale factor.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 9, (byte) 4,
                PhotoScaleInfo.ScaleBody.newBuilder()
                        .setCenterX(xRatio).setCenterY(yRatio).setScale(scale).build()
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void sendExitPhotoCommand() {
        Log.i(TAG, "sendExitPhotoCommand");
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 9, (byte) 2
        );
        mCommandService.sendRequest(request);
    }

    private void parsePhotoCommand(CommandResponse commandResponse) {
        // Ids 101 and 104 have bodies to decode; 102 is a bare notice handled without reading the
        // body.
        switch (commandResponse.getCommandId()) {
            case 101:
                onHandlePhotoBrowseResponse(commandResponse);
                break;
            case 102:
                mListener.onExitPhotoByServer();
                break;
            case 104:
                parsePhotoScaleResponse(commandResponse.getBody());
                break;
            default:
                //do nothing
                break;
        }
    }


    private void onHandlePhotoBrowseResponse(CommandResponse commandResponse) {
        // Starts at 0 so that a body that fails to parse falls to the default case and no callback
        // is made.
        int result = 0;
        try {
            ResponseInfo.ResponseBody responseBody = ResponseInfo.ResponseBody.parseFrom(commandResponse.getBody());
            result = responseBody.getResultType();
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        switch (result) {
            case 1:
                mListener.onPhotoSuccess();
                break;
            case -101:
                // Out of range always passes -1; no value is read from the body for it.
                mListener.onOutOfRange(-1);
                break;
            case -100:
                mListener.onPhotoFail();
                break;
            default:
                //do nothing
                break;
        }
    }

    private void parsePhotoScaleResponse(byte[] body) {
        try {
            PhotoScaleInfo.ScaleBody scaleResponse = PhotoScaleInfo.ScaleBody.parseFrom(body);
            // The centre and scale from the server are passed to the listener as received; a parse
            // error is only printed.
            mListener.onScale(scaleResponse.getCenterX(), scaleResponse.getCenterY(), scaleResponse.getScale());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
