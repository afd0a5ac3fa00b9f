package com.evrebex.maxhub.crcp;

import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.crcp.audit.client.IAuditClientListener;
import com.evrebex.maxhub.crcp.audit.client.SessionAuditClient;
import com.evrebex.maxhub.crcp.input.client.ITouchClientListener;
import com.evrebex.maxhub.crcp.input.client.RemoteTouchClient;
import com.evrebex.maxhub.crcp.input.client.TouchEncoder;
import com.evrebex.maxhub.crcp.media.receiver.OnMediaPlayListener;
import com.evrebex.maxhub.crcp.media.sender.MediaPlaySender;
import com.evrebex.maxhub.crcp.media.sender.MediaPlaySenderListener;
import com.evrebex.maxhub.crcp.notify.receiver.EventNotifyReceiver;
import com.evrebex.maxhub.crcp.notify.sender.EventNotifySender;
import com.evrebex.maxhub.crcp.photo.receiver.OnPhotoBrowseListener;
import com.evrebex.maxhub.crcp.photo.receiver.PhotoReceiverHandler;
import com.evrebex.maxhub.crcp.photo.sender.PhotoBrowseSender;
import com.evrebex.maxhub.crcp.photo.sender.PhotoBrowserSenderListener;
import com.evrebex.maxhub.crcp.video.receiver.MirrorReceiver;
import com.evrebex.maxhub.crcp.video.receiver.VideoReceiverListener;
import com.evrebex.maxhub.crcp.video.sender.MirrorSender;
import com.evrebex.maxhub.crcp.video.sender.VideoSenderListener;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Each service's phone end against the display's end, over a real session.
 */
public class ServicesTest extends LoopbackTest {

    private final MediaPlaySender media = new MediaPlaySender();
    private final PhotoBrowseSender photo = new PhotoBrowseSender();
    private final SessionAuditClient audit = new SessionAuditClient();
    private final RemoteTouchClient touch = new RemoteTouchClient();
    private final EventNotifySender events = new EventNotifySender();
    private final EventNotifyReceiver eventsIn = new EventNotifyReceiver();
    private MirrorSender mirror;
    private MirrorReceiver remoteVideo;

    @Override
    protected void addPhoneServices() {
        mirror = new MirrorSender(source("phone"));
        remoteVideo = new MirrorReceiver(decoders("phone", 1080, 2340));
        remoteVideo.inClientUse();
        for (Service s : new Service[]{media, photo, audit, touch, events, eventsIn, mirror, remoteVideo}) {
            phone.addService(s);
        }
    }

    @Test
    public void mediaCommandsAndReplies() throws Exception {
        display.mediaReceiver.init((handler, url, title, duration) -> {
            log.add("show " + url + " " + title);
            display.mediaReceiver.addMediaPlayListener(handler.getSessionId(), new OnMediaPlayListener() {
                @Override
                public void onMediaStart() {
                    log.add("start");
                    handler.sendStartMediaPlay();
                    handler.sendMediaPlayTime(1500);
                }

                @Override
                public void onMediaPause() {
                }

                @Override
                public void onMediaProgressCommand(double progress) {
                    log.add("seek " + progress);
                }

                @Override
                public void onExitMedia() {
                }

                @Override
                public void onChangeVolume(int volume) {
                    log.add("volume " + volume);
                }
            });
            handler.sendMediaPlaySuccess();
        });
        media.setListener(new MediaPlaySenderListener() {
            @Override
            public void onMediaSuccess() {
                log.add("success");
            }

            @Override
            public void onMediaFail() {
            }

            @Override
            public void onOutOfRange(int duration) {
            }

            @Override
            public void onMediaPlayTime(int timeInMillis) {
                log.add("time " + timeInMillis);
            }

            @Override
            public void onMediaPlay() {
                log.add("playing");
            }

            @Override
            public void onMediaPause() {
            }

            @Override
            public void onExitMediaByServer() {
            }
        });
        media.sendMediaShowCommand("127.0.0.1", 8080, "/v/a.mp4/file_name=a.mp4", "a.mp4", 1);
        expect("show http://127.0.0.1:8080/v/a.mp4/file_name=a.mp4 a.mp4", "success");
        media.sendMediaStartCommand();
        expect("start", "playing", "time 1500");
        media.sendMediaProgressCommand(0.25);
        media.sendChangeVolumeCommand(-1);
        expect("seek 0.25", "volume -1");
    }

    @Test
    public void photoShowScaleAndExit() throws Exception {
        AtomicReference<PhotoReceiverHandler> shown = new AtomicReference<>();
        display.photoReceiver.init((handler, url, scale) -> {
            log.add("show " + url + " max " + scale);
            shown.set(handler);
            display.photoReceiver.addPhotoBrowseListener(handler.getSessionId(), new OnPhotoBrowseListener() {
                @Override
                public void onStop() {
                    log.add("stop");
                }

                @Override
                public void onScale(double scale, double pivotX, double pivotY) {
                    log.add("scale " + scale + " at " + pivotX + "," + pivotY);
                }
            });
            handler.sendPhotoSuccess();
        });
        photo.setListener(new PhotoBrowserSenderListener() {
            @Override
            public void onPhotoSuccess() {
                log.add("success");
            }

            @Override
            public void onPhotoFail() {
            }

            @Override
            public void onOutOfRange(int direction) {
            }

            @Override
            public void onScale(double centerX, double centerY, double scale) {
                log.add("phone scale " + scale + " at " + centerX + "," + centerY);
            }

            @Override
            public void onExitPhotoByServer() {
                log.add("exit by display");
            }

            @Override
            public void onLoadProgress(int progress) {
            }
        });
        photo.sendPhotoShowCommand("127.0.0.1", 8080, "/p/a.jpg", 3.0);
        expect("show http://127.0.0.1:8080/p/a.jpg max 3.0", "success");
        photo.sendPhotoScaleCommand(0.2, 0.3, 2.0);
        expect("scale 2.0 at 0.2,0.3");
        shown.get().sendScale(1.5, 0.4, 0.6);
        expect("phone scale 1.5 at 0.4,0.6");
        shown.get().sendExitPhoto();
        expect("exit by display");
        photo.sendExitPhotoCommand();
        expect("stop");
    }

    @Test
    public void mirrorReachesDisplayAndDisplayEndsIt() throws Exception {
        mirror.setListener(senderListener("phone"));
        mirror.getController(sid).play(0);
        expect("display decoder for h264", "phone setSender", "phone size 1920x1080", "phone start",
                "phone onPlay");
        phoneDataSender.sendData(new byte[]{9, 0, 0, 0, 1, 0x67, 9}, 1, 5, 40000);
        expect("display data 5 @40000");
        display.mirrorReceiver.getController().teardownFrom(sid);
        expect("display decoder teardown", "phone teardown", "phone onTeardown");
    }

    @Test
    public void reverseVideoAndTouch() throws Exception {
        remoteVideo.setListener(new VideoReceiverListener() {
            @Override
            public void onPlay(String sessionId) {
                log.add("phone onPlay");
            }

            @Override
            public void onPause(String sessionId) {
            }

            @Override
            public void onError(String sessionId, int error) {
            }

            @Override
            public void onTeardown(String sessionId) {
            }
        });
        display.mirrorSender.setOnRequestMirrorVideoListener(sessionId -> log.add("display asked"));
        remoteVideo.getController().playFrom(sid, 0);
        expect("display asked", "phone decoder for h264");
        expectAnyOrder("phone onPlay", "display setSender", "display size 1080x2340", "display start");
        remoteVideo.getController().requestKeyFrameFrom(sid);
        expect("display keyframe");
        displayDataSender.sendData(new byte[]{0, 0, 0, 1, 0x65}, 0, 5, 7);
        expect("phone data 5 @7");

        assertTrue(touch.isOldVersionRemote(sid));
        touch.setListener(new ITouchClientListener() {
            @Override
            public void onStart(String sessionId, boolean isSucceed) {
                log.add("touch started " + isSucceed);
            }

            @Override
            public void onStop(String sessionId) {
                log.add("touch stopped");
            }

            @Override
            public void onError(String sessionId, int error) {
            }
        });
        TouchEncoder encoder = touch.getEncoder(sid);
        encoder.absPointDownMT(0.5f, 0.5f, 0);
        touch.start(sid);
        expect("touch open", "touch started true");
        encoder.absPointDownMT(0.5f, 0.25f, 0);
        encoder.absPointMoveMT(0.75f, 0.25f, 0);
        touch.stop(sid);
        expect("touch down 960,270 #0", "touch move 1440,270 #0", "touch up 1440,270 #0", "touch close",
                "touch stopped");
    }

    @Test
    public void eventsBothWays() throws Exception {
        display.eventReceiver.setListener((sessionId, event) -> log.add("display got " + event));
        eventsIn.setListener((sessionId, event) -> log.add("phone got " + event));
        events.sendEvent(sid, "{\"id\":100}");
        expect("display got {\"id\":100}");
        display.eventSender.sendEvent(sid, "{\"id\":200}");
        expect("phone got {\"id\":200}");
    }

    @Test
    public void sessionAuditAllowsAndLocks() throws Exception {
        audit.setListener(new IAuditClientListener() {
            @Override
            public void onRequestAllowed(String sessionId) {
                log.add("allowed");
            }

            @Override
            public void onRequestDenied(String sessionId) {
                log.add("denied");
            }

            @Override
            public void onLocked(String sessionId, boolean isLocked) {
                log.add("locked " + isLocked);
            }

            @Override
            public void onUnlocked(String sessionId, boolean isLocked) {
                log.add("unlocked " + isLocked);
            }
        });
        assertTrue(audit.supportSessionAudit(sid));
        assertTrue(audit.applyForShare(sid));
        expect("allowed");
        assertTrue(audit.lock(sid));
        expect("locked true");
        assertTrue(audit.unlock(sid));
        expect("unlocked false");
    }

    private VideoSenderListener senderListener(String side) {
        return new VideoSenderListener() {
            @Override
            public void onError(String sessionId, int error) {
                log.add(side + " onError " + error);
            }

            @Override
            public void onPlay(String sessionId) {
                log.add(side + " onPlay");
            }

            @Override
            public void onResume(String sessionId) {
            }

            @Override
            public void onPause(String sessionId) {
            }

            @Override
            public void onTeardown(String sessionId) {
                log.add(side + " onTeardown");
            }

            @Override
            public void onTcpInfoNotify(String sessionId, int rtt, int congestion, int protocolType, int wrongType) {
            }
        };
    }
}
