/*
 * Connects the phone with one instance of each client service and checks, service by service, that
 * a call on one end arrives as the expected callback on the other. addPhoneServices builds the
 * mirror sender and the reverse-video receiver from the base class's recording source and decoder
 * factory, then registers all eight before the session opens. Each test installs recorders as
 * listeners, drives one end and reads the shared log in order. Display handlers captured inside
 * init callbacks are kept in AtomicReferences, so the test thread can reply through them
 * afterwards.
 */
package com.evrebex.maxhub.crcp;

import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.crcp.audit.client.IAuditClientListener;
import com.evrebex.maxhub.crcp.audit.client.SessionAuditClient;
import com.evrebex.maxhub.crcp.input.client.ITouchClientListener;
import com.evrebex.maxhub.crcp.input.client.RemoteTouchClient;
import com.evrebex.maxhub.crcp.input.client.TouchEncoder;
import com.evrebex.maxhub.crcp.media.receiver.MediaReceiverHandler;
import com.evrebex.maxhub.crcp.media.receiver.OnMediaPlayListener;
import com.evrebex.maxhub.crcp.media.sender.MediaPlaySender;
import com.evrebex.maxhub.crcp.media.sender.MediaPlaySenderListener;
import com.evrebex.maxhub.crcp.notify.receiver.EventNotifyListener;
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

import java.lang.reflect.Proxy;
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
    /**
     * Set in addPhoneServices: a sender over the phone's recording data source, and a receiver
     * decoding at 1080x2340.
     */
    private MirrorSender mirror;
    private MirrorReceiver remoteVideo;

    @Override
    protected void addPhoneServices() {
        mirror = new MirrorSender(source("phone"));
        remoteVideo = new MirrorReceiver(decoders("phone", 1080, 2340));
        remoteVideo.inClientUse();
        // All services are added before connect() opens the session.
        for (Service s : new Service[]{media, photo, audit, touch, events, eventsIn, mirror, remoteVideo}) {
            phone.addService(s);
        }
    }

    @Test
    public void mediaCommandsAndReplies() throws Exception {
        AtomicReference<MediaReceiverHandler> playing = new AtomicReference<>();
        // On a show command the display records the handler, registers a recording play listener
        // for that handler's session and logs the URL and title.
        display.mediaReceiver.init((handler, url, title, duration) -> {
            playing.set(handler);
            display.mediaReceiver.addMediaPlayListener(handler.getSessionId(),
                    recorder(OnMediaPlayListener.class, "display"));
            log.add("display show " + url + " " + title);
        });
        media.setListener(recorder(MediaPlaySenderListener.class, "phone"));
        media.sendMediaShowCommand("127.0.0.1", 8080, "/v/a.mp4/file_name=a.mp4", "a.mp4", 1);
        expect("display show http://127.0.0.1:8080/v/a.mp4/file_name=a.mp4 a.mp4");
        // The display's replies reach the phone listener in the order they were sent.
        playing.get().sendMediaPlaySuccess();
        playing.get().sendMediaPlayTime(1500);
        expect("phone onMediaSuccess", "phone onMediaPlayTime 1500");
        media.sendMediaStartCommand();
        media.sendMediaProgressCommand(0.25);
        media.sendChangeVolumeCommand(-1);
        expect("display onMediaStart", "display onMediaProgressCommand 0.25", "display onChangeVolume -1");
        // An exit started by the display is reported to the phone as onExitMediaByServer.
        playing.get().sendExitMediaPlay();
        expect("phone onExitMediaByServer");
    }

    @Test
    public void photoShowScaleAndExit() throws Exception {
        AtomicReference<PhotoReceiverHandler> shown = new AtomicReference<>();
        display.photoReceiver.init((handler, url, scale) -> {
            shown.set(handler);
            display.photoReceiver.addPhotoBrowseListener(handler.getSessionId(),
                    recorder(OnPhotoBrowseListener.class, "display"));
            log.add("display show " + url + " max " + scale);
            // The reply goes out from within the show callback, so the phone's onPhotoSuccess is
            // logged after the display's show line.
            handler.sendPhotoSuccess();
        });
        photo.setListener(recorder(PhotoBrowserSenderListener.class, "phone"));
        photo.sendPhotoShowCommand("127.0.0.1", 8080, "/p/a.jpg", 3.0);
        expect("display show http://127.0.0.1:8080/p/a.jpg max 3.0", "phone onPhotoSuccess");
        // The display receives the scale first: (0.2, 0.3, 2.0) is logged as "onScale 2.0 0.2
        // 0.3". The way back puts it last: sendScale(1.5, 0.4, 0.6) is logged as "onScale 0.4 0.6
        // 1.5".
        photo.sendPhotoScaleCommand(0.2, 0.3, 2.0);
        expect("display onScale 2.0 0.2 0.3");
        shown.get().sendScale(1.5, 0.4, 0.6);
        expect("phone onScale 0.4 0.6 1.5");
        photo.sendExitPhotoCommand();
        expect("display onStop");
    }

    @Test
    public void mirrorReachesDisplayAndDisplayEndsIt() throws Exception {
        mirror.setListener(recorder(VideoSenderListener.class, "phone"));
        // The display picks h264 and asks its decoder for the resolution; the phone's encoder is
        // then given the sender and capped at the display's 1920x1080 before it starts.
        mirror.getController(sid).play(0);
        expect("display requestMirrorVideo h264", "display getResolution", "phone setSender sender",
                "phone beginConfguration", "phone setMaxOutputSize 1920 1080", "phone commitConfiguration",
                "phone start", "phone onPlay sid");
        // Only five of the seven bytes reach the display, logged as 5B, and 40000 arrives
        // unchanged.
        dataSenders.get("phone").sendData(new byte[]{9, 0, 0, 0, 1, 0x67, 9}, 1, 5, 40000);
        expect("display receiveData 5B 40000");
        // A teardown started on the display stops both ends and is reported to the phone listener.
        display.mirrorReceiver.getController().teardownFrom(sid);
        expect("display teardown", "phone teardown", "phone onTeardown sid");
    }

    @Test
    public void reverseVideoAndTouch() throws Exception {
        remoteVideo.setListener(recorder(VideoReceiverListener.class, "phone"));
        display.mirrorSender.setOnRequestMirrorVideoListener(
                recorder(MirrorSender.OnRequestMirrorVideoListener.class, "display"));
        // Reverse direction: the phone decodes and the display encodes, capped at the phone's
        // 1080x2340.
        remoteVideo.getController().playFrom(sid, 0);
        expect("display onRequestMirrorVideo sid", "phone requestMirrorVideo h264", "phone getResolution");
        // These lines come from both ends in no fixed order, so only their set is checked.
        expectAnyOrder("phone onPlay sid", "display setSender sender", "display beginConfguration",
                "display setMaxOutputSize 1080 2340", "display commitConfiguration", "display start");
        remoteVideo.getController().requestKeyFrameFrom(sid);
        expect("display requestKeyFrame");
        // The display's sender, stored by its recorder during setSender, carries 5 bytes back,
        // logged as "5B 7".
        dataSenders.get("display").sendData(new byte[]{0, 0, 0, 1, 0x65}, 0, 5, 7);
        expect("phone receiveData 5B 7");

        assertTrue(touch.isOldVersionRemote(sid));
        touch.setListener(recorder(ITouchClientListener.class, "phone"));
        TouchEncoder encoder = touch.getEncoder(sid);
        // A touch encoded before start(sid) leaves no display line: the line expected after start
        // is the display's open.
        encoder.absPointDownMT(0.5f, 0.5f, 0);
        touch.start(sid);
        expect("display open", "phone onStart sid true");
        encoder.absPointDownMT(0.5f, 0.25f, 0);
        encoder.absPointMoveMT(0.75f, 0.25f, 0);
        touch.stop(sid);
        // Normalised points are scaled to the 1920x1080 touch server: 0.5×1920=960, 0.25×1080=270,
        // 0.75×1920=1440. stop() ends the touch at its last point before closing.
        expect("display onTouchDown 960 270 0", "display onTouchMove 1440 270 0", "display onTouchUp 1440 270 0",
                "display close", "phone onStop sid");
    }

    @Test
    public void eventsBothWays() throws Exception {
        display.eventReceiver.setListener(recorder(EventNotifyListener.class, "display"));
        eventsIn.setListener(recorder(EventNotifyListener.class, "phone"));
        // Events pass unchanged in both directions and name the session.
        events.sendEvent(sid, "{\"id\":100}");
        expect("display onRecvEvent sid {\"id\":100}");
        display.eventSender.sendEvent(sid, "{\"id\":200}");
        expect("phone onRecvEvent sid {\"id\":200}");
    }

    @Test
    public void sessionAuditAllowsAndLocks() throws Exception {
        audit.setListener(recorder(IAuditClientListener.class, "phone"));
        // applyForShare is allowed because the display's AuditServer predicate accepts everything;
        // lock reports true and unlock false.
        assertTrue(audit.supportSessionAudit(sid));
        assertTrue(audit.applyForShare(sid));
        expect("phone onRequestAllowed sid");
        assertTrue(audit.lock(sid));
        expect("phone onLocked sid true");
        assertTrue(audit.unlock(sid));
        expect("phone onUnlocked sid false");
    }

    @Test
    public void listenersLeaveOnExit() throws Exception {
        // No show handler; the listeners below are added directly for the session.
        display.photoReceiver.init(null);
        display.mediaReceiver.init(null);
        // as the receivers' docs ask: each listener removes itself when told of the exit
        display.photoReceiver.addPhotoBrowseListener(sid, leaving(OnPhotoBrowseListener.class,
                () -> display.photoReceiver.removePhotoBrowseListener(sid)));
        display.mediaReceiver.addMediaPlayListener(sid, leaving(OnMediaPlayListener.class,
                () -> display.mediaReceiver.removeMediaPlayListener(sid)));
        ((Service) display.photoReceiver).onMessage(sid, "exit", new Object[0]);
        ((Service) display.mediaReceiver).onMessage(sid, "exit", new Object[0]);
        expect("display onStop", "display onExitMedia");
    }

    /** A display recorder that runs remove when called. */
    private <T> T leaving(Class<T> type, Runnable remove) {
        T recorder = recorder(type, "display");
        // Every call first runs remove, then forwards to the display recorder, which logs it.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            remove.run();
            return method.invoke(recorder, args);
        }));
    }
}
