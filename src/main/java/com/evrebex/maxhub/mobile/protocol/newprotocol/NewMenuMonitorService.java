/*
 * Implements the menu monitor for the new protocol on top of EventManager and CrcpManager. Field
 * initialisers fetch the command service from ClientManager, and the constructor registers a
 * disconnect handler on it plus an event listener on EventManager. Requests go out as Events that
 * differ only in id and body. Incoming events with ids 200 and 201 are forwarded to the listener
 * set by init. Server capability checks test CrcpManager's server service list for exact names.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.MenuMonitor;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.Event;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandResponse;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.google.gson.JsonObject;

import java.util.List;

public class NewMenuMonitorService implements MenuMonitor.Service {

    private static final String TAG = "NewMenuMonitorServic";

    /**
     * Field initialisers run before the constructor body, so this is set when register is called.
     * Building this service also creates ClientManager's command service if none is cached.
     */
    private Command.Service mCommandService = ClientManager.getInstance().getCommandService();

    private MenuMonitor.Listener mListener;

    /**
     * Only disconnection is forwarded; errors and command responses are ignored here.
     */
    private CommandHandlerListener mCommandHandlerListener = new CommandHandlerListener() {
        @Override
        public void onError(String type, int error) {

        }

        @Override
        public void onReceiveCommandResponse(CommandResponse response) {

        }

        @Override
        public void onDisconnectServer() {
            RLog.i(TAG, "new connect monitor onDisconnectServcer");
            if (mListener != null) {
                mListener.onDisconnectServer();
            }
        }
    };

    private EventManager.OnEventListener mOnEventListener = new EventManager.OnEventListener() {
        @Override
        public void onEvent(Event event) {
            parseRemoteControlEvent(event);
        }
    };

    public NewMenuMonitorService() {
        mCommandService.register(mCommandHandlerListener);
        EventManager.getInstance().registerListener(mOnEventListener);
    }

    @Override
    public void init(MenuMonitor.Listener listener) {
        // Stays null until init is called, and every callback checks for null first.
        mListener = listener;
    }

    /**
     * These request methods send through EventManager and return nothing; any reply comes back as
     * an event handled by parseRemoteControlEvent.
     */
    @Override
    public void requestRemoteControl() {
        Event event = new Event(1, 1, 100, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestForceRemoteControl() {
        Event event = new Event(1, 1, 107, null);
        EventManager.getInstance().sendEvent(event);
    }

    /**
     * The body is a JSON object with one numeric field: 50 gives {"volume":50}.
     */
    @Override
    public void requestRemoteControlVolumeSet(int percentage) {
        JsonObject object = new JsonObject();
        object.addProperty("volume",percentage);
        String volumeStr = object.toString();
        RLog.i(TAG,"requestSetSysVolume volumeStr " + volumeStr);
        Event event = new Event(1, 1, 108, volumeStr);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestRemoteControlVolumeGet() {
        Event event = new Event(1, 1, 109, null);
        EventManager.getInstance().sendEvent(event);
    }

    /**
     * Each check is an exact, case-sensitive name match against the list from the last successful
     * connect.
     */
    @Override
    public boolean isServerSupportMirror() {
        return CrcpManager.getInstance().getServerServices().contains("video_mirror.c");
    }

    @Override
    public boolean isServerSupportPhoto() {
        return CrcpManager.getInstance().getServerServices().contains("photo_transfer.s");
    }

    @Override
    public boolean isServerSupportMedia() {
        return CrcpManager.getInstance().getServerServices().contains("media_transfer.s");
    }

    /**
     * Both names must be present: a list holding only "remote_input.s" gives false.
     */
    @Override
    public boolean isServerSupportRemoteController() {
        List<String> service = CrcpManager.getInstance().getServerServices();
        return service.contains("remote_input.s") && service.contains("video_mirror.s");
    }

    /**
     * Event ids other than the two handled here are ignored.
     */
    private void parseRemoteControlEvent(Event event) {
        switch (event.getId()) {
            // remote control granted
            case 200:
                if (mListener != null) {
                    mListener.onRemoteControlSuccess();
                }
                break;
            // remote control occupied by another client
            case 201:
                if (mListener != null) {
                    mListener.onRemoteControlOccupied(event.getBody());
                }
                break;
            default:
                break;
        }
    }
}
