/*
 * A process-wide singleton that captures mono 16-bit PCM from the voice-recognition source and
 * hands fixed-size chunks to one listener on a background thread. The intended order is to set the
 * listener, call startAudioRecord, which builds the recorder, raises the flag and queues a
 * RecordTask, and then call stopAudioRecord, which notifies the listener, lowers the flag and
 * releases the recorder. The caller's thread and the worker share the flag, the recorder and the
 * listener.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.evrebex.maxhub.mobile.common.utils.RLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecord {
    private static final String TAG = AudioRecord.class.getSimpleName();
    /**
     * This flag is read by the worker loop and written by start and stop. Clearing it is what ends
     * the read loop.
     */
    private final AtomicBoolean mStartRecord = new AtomicBoolean(false);
    private android.media.AudioRecord mAudioRecord;
    private int mRecordSize = 320; // 每次读取的pcm 数据量(字节)，这里以10ms为间隔，所以是320(16000/1000*10*2)
    private int mFrequency = 16000; // 采样率
    private int mRecordTime = 10; //10毫秒
    private OnRecordListener mOnPcmUpdateListener;
    /**
     * A single-thread executor runs RecordTasks one after another, never in parallel.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    private AudioRecord() {
    }

    private static class AudioRecordHolder {
        /**
         * The holder class is loaded on the first getInstance call, which creates the one instance
         * lazily.
         */
        private static AudioRecord sAudioRecord = new AudioRecord();
    }

    public static AudioRecord getInstance() {
        return AudioRecordHolder.sAudioRecord;
    }

    private void initRecord(int frequency, int recordTime) throws AudioInitFailException {
        RLog.d(TAG, "initRecord..." + frequency + " " + recordTime);
        mFrequency = frequency;
        mRecordTime = recordTime;
        // Each chunk is sample rate per millisecond, times duration, times 2 bytes per sample. For
        // example, 8000 Hz and 20 ms give 8 × 20 × 2 = 320 bytes, and 48000 Hz and 10 ms give 960.
        // The division by 1000 happens first in integer arithmetic.
        mRecordSize = mFrequency / 1000 * mRecordTime * 2; //byte
        // The recorder's internal buffer is set to twice the platform minimum for this rate and
        // format.
        int buffSize = android.media.AudioRecord.getMinBufferSize(mFrequency, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
        mAudioRecord = new android.media.AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, mFrequency, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffSize);
        // When the recorder fails to initialize, the exception is thrown before startAudioRecord
        // sets the flag or queues a task.
        if (mAudioRecord == null || mAudioRecord.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
            throw new AudioInitFailException("registerListener audio fail");
        }
    }

    public void setAudioRecordListener(OnRecordListener onRecordListener) {
        mOnPcmUpdateListener = onRecordListener;
    }

    public void startAudioRecord(int frequency, int recordTime) throws AudioInitFailException {
        initRecord(frequency, recordTime);
        mStartRecord.set(true);
        mSingleThreadExecutor.execute(new RecordTask());
        RLog.d(TAG, "startAudioRecord");
    }

    public void stopAudioRecord() {
        RLog.d(TAG, "stopAudioRecord");
        // onRecordStop runs on the caller's thread, before the flag is cleared and before the
        // recorder is stopped.
        if (null != mOnPcmUpdateListener) {
            mOnPcmUpdateListener.onRecordStop();
        }
        mStartRecord.set(false);
        if (mAudioRecord != null) {
            // stop() is called only while the recorder is recording. Any exception it throws is
            // logged, and release still runs.
            if (mAudioRecord.getRecordingState() == android.media.AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    mAudioRecord.stop();
                } catch (Exception e) {
                    RLog.d(TAG, e.getMessage() + "");
                }
            }
            mAudioRecord.release();
            // Nulling the field means the next startAudioRecord has to build a fresh recorder in
            // initRecord.
            mAudioRecord = null;
        }
    }

    public interface OnRecordListener {
        void onRecordStart();

        void onPcmData(byte[] data, int len);

        void onRecordStop();
    }

    class RecordTask implements Runnable {
        @Override
        public void run() {
            int rcvLen;
            byte[] aBuffer;
            try {
                if (null != mOnPcmUpdateListener) {
                    mOnPcmUpdateListener.onRecordStart();
                }
                // One buffer is allocated per task and reused for every read. A listener that
                // needs the bytes after onPcmData returns must copy them, because the next read
                // overwrites them.
                aBuffer = new byte[mRecordSize];
                mAudioRecord.startRecording();
                while (mStartRecord.get()) {
                    rcvLen = mAudioRecord.read(aBuffer, 0, mRecordSize);
                    // A read returning zero or a negative error code is skipped, and the loop
                    // simply reads again while the flag is set.
                    if (rcvLen > 0) //将采集到的数据通过回调传出
                    {
                        if (mOnPcmUpdateListener != null)
                            mOnPcmUpdateListener.onPcmData(aBuffer, rcvLen);
                    }
                }
            } catch (Exception e) {
                // Any exception ends this task after being logged, without calling onRecordStop.
                RLog.d(TAG, e.toString() + "  RecordTask " + e.toString());
            }
        }
    }
}
