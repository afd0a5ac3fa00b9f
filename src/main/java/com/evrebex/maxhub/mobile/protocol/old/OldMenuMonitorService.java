/*
 * Registers one CommandHandlerListener on the command service in its constructor. Of that
 * listener's callbacks, only the disconnect is forwarded, to the MenuMonitor.Listener that init
 * set last; command responses and errors are ignored. The feature queries return fixed answers,
 * and the remote control and volume requests return without doing anything.
 */
package com.evrebex.maxhub.mobile.protocol.old;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.MenuMonitor;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandResponse;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * Old protocol: reports the receiver closing the command channel. An old receiver offers mirror,
 * photo and media but no remote control, so the remote control requests send nothing.
 */
public class OldMenuMonitorService implements MenuMonitor.Service {

    private static final String TAG = "OldMenuMonitorService";

    /**
     * Fetched from ClientManager when the field is initialised, so ClientManager's command service
     * must exist before this object is constructed.
     */
    private Command.Service mCommandService = ClientManager.getInstance().getCommandService();

    /**
     * Volatile because init writes it on the caller's thread while the disconnect callback reads
     * it on the channel's thread.
     */
    private volatile MenuMonitor.Listener mListener;

    private CommandHandlerListener mCommandHandlerListener = new CommandHandlerListener() {
        @Override
        public void onReceiveCommandResponse(CommandResponse response) {
        }

        @Override
        public void onError(String errorTip, int errorType) {
        }

        @Override
        public void onDisconnectServer() {
            RLog.i(TAG, "old connect monitor onDisconnectServer");
            // Read into a local once, so an init(null) arriving between the null check and the
            // call cannot cause a NullPointerException.
            MenuMonitor.Listener listener = mListener;
            if (listener != null) {
                listener.onDisconnectServer();
            }
        }
    };

    public OldMenuMonitorService() {
        // Registration happens here, before init, so a disconnect that comes before init finds
        // mListener null and is dropped.
        mCommandService.register(mCommandHandlerListener);
    }

    @Override
    public void init(MenuMonitor.Listener listener) {
        // Passing null detaches the listener, and later disconnects are then dropped.
        mListener = listener;
    }

    @Override
    public void requestRemoteControl() {
    }

    @Override
    public void requestForceRemoteControl() {
    }

    @Override
    public void requestRemoteControlVolumeSet(int percentage) {
    }

    @Override
    public void requestRemoteControlVolumeGet() {
    }

    @Override
    public boolean isServerSupportMirror() {
        return true;
    }

    @Override
    public boolean isServerSupportPhoto() {
        return true;
    }

    @Override
    public boolean isServerSupportMedia() {
        return true;
    }

    @Override
    public boolean isServerSupportRemoteController() {
        // The one feature reported as unsupported, which matches the remote control requests above
        // sending nothing.
        return false;
    }
}
