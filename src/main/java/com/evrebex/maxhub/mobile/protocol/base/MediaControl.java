package com.evrebex.maxhub.mobile.protocol.base;

/**
 * Service sends the media cast commands, and Listener reports the receiver's playback state.
 */
public class MediaControl {

    public interface Listener {
        void onMediaSuccess();

        void onMediaFail();

        void onOutOfRange();

        /**
         * @param time play position in milliseconds
         */
        void onMediaPlayTime(int time);

        void onMediaPlay();

        void onMediaPause();

        void onExitMediaByServer();
    }

    public interface Service {
        void init(Listener listener);

        void sendMediaShowCommand(String ip, int port, String uri, String name, int type);

        /**
         * @param volume +1 to raise the volume one step, -1 to lower it
         */
        void sendChangeVolumeCommand(int volume);

        void sendMediaStartCommand();

        void sendMediaPauseCommand();

        /**
         * @param progress position as a fraction of the duration, 0 to 1
         */
        void sendMediaProgressCommand(double progress);

        void sendExitMediaCommand();
    }
}
