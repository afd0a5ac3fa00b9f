package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer;

import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.mobile.assistant.modules.media.audio.AudioManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Share tab, music, choose all, preview, cast; then control it on the player.
 */
public class AudioCastTest extends MediaCast {
    @Test
    public void castsAudioAndControlsIt() {
        host.tap("llHomeMusic");
        host.pump(java.time.Duration.ofSeconds(1));
        host.tap("ivAudioListChooseAll");
        host.tap("tvPreviewPhoto");
        host.tap("btnStartShare");

        // newest first: tone2, tone1
        controlPlayback("tone2.wav", "tone1.wav");

        // with no media store to answer (no cursor), the audio list is empty
        ShadowContentResolver.reset();
        assertTrue(AudioManager.INSTANCE.loadAudioInfos(true).isEmpty());
    }
}
