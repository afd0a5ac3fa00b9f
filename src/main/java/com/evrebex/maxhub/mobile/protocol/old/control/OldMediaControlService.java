/*
 * Sends remote media playback commands over the shared command service and turns its responses
 * into calls on a MediaControl.Listener. The constructor takes the command service from the
 * ClientManager singleton and registers a handler at once, so responses can arrive as soon as the
 * object exists, while init supplies the listener they are forwarded to. Each send method builds a
 * request with command type 8 and a per-action id, sometimes with a protobuf body, and hands it to
 * sendRequest. Incoming responses of type 8 are dispatched by command id, either straight to a
 * listener call or through a protobuf parse of the body.
 */
package com.evrebex.maxhub.mobile.protocol.old.control;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.MediaControl;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandResponse;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.MovieInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ResponseInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.VideoPlayTimeInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.VideoProgressInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.VideoVolumeInfo;
import com.evrebex.maxhub.mobile.protocol.old.utils.CommandUtil;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Description: 远端媒体播放控制的服务端实现
 */

public class OldMediaControlService implements MediaControl.Service {
    private static final String TAG = "OldMediaControlService";

    /**
     * Shared command service obtained in the constructor; every request from this class goes
     * through it, and it delivers responses back through mCommandHandlerListener.
     */
    private Command.Service mCommandService;
    /**
     * Set by init; the response handlers call it without a null check, so init must run before any
     * type 8 response arrives.
     */
    private MediaControl.Listener mListener;
    private CommandHandlerListener mCommandHandlerListener = new CommandHandlerListener() {
        @Override
        public void onReceiveCommandResponse(CommandResponse commandResponse) {
            // The mirror and photo services register with the same command service and filter on
            // types 6 and 9, so only type 8 is handled here.
            if (commandResponse.getCommandType() == 8) {
                parseVideoCommand(commandResponse);
            }
        }

        @Override
        public void onDisconnectServer() {

        }

        @Override
        public void onError(String errorMsg, int errorCode) {

        }
    };

    public OldMediaControlService() {
        mCommandService = ClientManager.getInstance().getCommandService();
        mCommandService.register(mCommandHandlerListener);
    }

    @Override
    public void init(MediaControl.Listener listener) {
        mListener = listener;
    }

    @Override
    public void sendMediaShowCommand(String ip, int port, String mediaUrl, String name, int fileType) {
        // Protobuf builders throw NullPointerException on null strings. A null mediaUrl or
        // name is therefore reported through onMediaFail rather than thrown to the caller.
        // This path also needs init to have been called.
        try {
            // Type 8, id 1, with a Movie body carrying port, uri, name and file type.
            CommandRequest request = CommandUtil.initCommandRequest(
                    (byte) 8, (byte) 1,
                    MovieInfo.Movie.newBuilder().setPort(port)
                            .setUri(mediaUrl)
                            .setName(name)
                            .setType(fileType)
                            .build()
            );
            mCommandService.sendRequest(request);
        } catch (NullPointerException e) {
            mListener.onMediaFail();
        }
    }


    @Override
    public void sendChangeVolumeCommand(int volume) {
        // Id 4 carries the volume value as given; no range check is done here, so any int is sent.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 8, (byte) 4,
                VideoVolumeInfo.VolumeBody.newBuilder()
                        .setVolumeValue(volume).build()
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void sendMediaStartCommand() {
        // Start (id 7) and pause (id 6) send only the type and id, with no body.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 8, (byte) 7
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void sendMediaPauseCommand() {
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 8, (byte) 6
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void sendMediaProgressCommand(double progress) {
        // Id 3 sends the progress double as given, with no clamping.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 8, (byte) 3,
                VideoProgressInfo.ProgressBody.newBuilder()
                        .setProgress(progress)
                        .build()
        );
        mCommandService.sendRequest(request);
    }

    @Override
    public void sendExitMediaCommand() {
        // Id 8 sends no body.
        CommandRequest request = CommandUtil.initCommandRequest(
                (byte) 8, (byte) 8
        );
        mCommandService.sendRequest(request);
    }

    private void parseVideoCommand(CommandResponse commandResponse) {
        // Ids 101 and 102 carry a protobuf body to parse; 111, 112 and 113 are notices whose body
        // is not read; any other id matches no case and is dropped.
        switch (commandResponse.getCommandId()) {
            case 101:
                parseVideoResponse(commandResponse.getBody());
                break;
            case 102:
                parseVideoPlayTime(commandResponse.getBody());
                break;
            case 111:
                mListener.onMediaPause();
                break;
            case 112:
                mListener.onMediaPlay();
                break;
            case 113:
                mListener.onExitMediaByServer();
                break;
        }
    }

    private void parseVideoResponse(byte[] body) {
        try {
            ResponseInfo.ResponseBody responseBody = ResponseInfo.ResponseBody.parseFrom(body);
            int result = responseBody.getResultType();
            // Result 1 maps to success, -100 to failure and -101 to out of range; any other value,
            // for example 0, makes no callback at all.
            if (result == 1) {
                mListener.onMediaSuccess();
            } else if (result == -100) {
                mListener.onMediaFail();
            } else if (result == -101) {
                mListener.onOutOfRange();
            }
        } catch (InvalidProtocolBufferException e) {
            // A body that cannot be parsed is reported as a failure, the same as result -100.
            mListener.onMediaFail();
            e.printStackTrace();
        }
    }

    private void parseVideoPlayTime(byte[] body) {
        try {
            VideoPlayTimeInfo.PlayTimeBody returnBody = VideoPlayTimeInfo.PlayTimeBody.parseFrom(body);
            // The play time is passed on unchanged; a parse failure only prints the stack trace
            // and makes no callback.
            mListener.onMediaPlayTime(returnBody.getPlayTime());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
