/*
 * Records 8 kHz mono 16-bit PCM from the microphone on its own thread and turns sustained loud
 * sound into a growing score. The constructor creates the recorder. run reads buffers until the
 * loop flag drops. A listener gets onProgress with the running score, and gets onComplete once
 * loud sound has occurred and then stopped for over a second. end may be called from another
 * thread to stop early, and the recorder is released when run exits.
 */
package com.seldato.blood.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class PulmonaryUtil extends Thread {
    private int frequency = 8000;
    private int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private AudioRecord audioRecord;
    private int recsize;
    private byte[] buffer;
    private volatile boolean ar_isruning = false;
    private long time1, time2;
    private boolean isFirstRun = true;

    public PulmonaryUtil() {
        recsize = AudioRecord.getMinBufferSize(frequency, channelConfiguration,
                audioEncoding);
        audioRecord = new AudioRecord(audioSource, frequency, channelConfiguration,
                audioEncoding, recsize);
        buffer = new byte[recsize];
        ar_isruning = true;
    }

    public void run() {
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e1) {
            audioRecord.release();
            return;
        }
        int r = 0;
        while (ar_isruning) {
            int bufferReadResult = audioRecord
                    .read(buffer, 0, recsize);
            Log.v("PulmonaryUtil", "收到的音字节数:" + bufferReadResult);
            // A read of zero bytes or a negative error code ends the loop, and the recorder is
            // still released below.
            if (bufferReadResult < 1) {
                break;
            }
            int v = 0;
            for (int i = 0; i < bufferReadResult; i++) {
                // Loudness is the mean absolute value of the raw bytes in this read, from 0 to
                // 128.
                v += Math.abs(buffer[i]);
            }
            v = v / bufferReadResult;
            // A mean of 40 or more counts as loud; for example a mean of 55 adds 25 to the score,
            // and time1 marks this last loud read.
            if (v >= 40) {
                //不小于40 视为符合条件的声音，累计超出30的部分
                r += v - 30;

                if (onPulmonaryListener != null) {
                    onPulmonaryListener.onProgress(r);
                }
                isFirstRun = false;
                time1 = System.currentTimeMillis();
            } else {
                time2 = System.currentTimeMillis();
                // time1 starts at 0, so before any loud read this branch runs at once; it resets
                // the score and keeps listening because isFirstRun is still true.
                if (time2 - time1 > 1000) {
                    //已经没有符合条件的声音了  1秒space，重新累计
                    if (!isFirstRun) {//只执行一次完成方法
                        if (onPulmonaryListener != null) {
                            onPulmonaryListener.onComplete();
                        }
                        ar_isruning = false;
                    }
                    r = 0;
                }
            }
        }
        audioRecord.release();
    }

    /**
     * The loop stops after its current read, and the thread then releases the recorder.
     */
    public void end() {
        ar_isruning = false;
    }

    protected OnPulmonaryListener onPulmonaryListener;

    public void setOnPulmonaryListener(OnPulmonaryListener onPulmonaryListener) {
        this.onPulmonaryListener = onPulmonaryListener;
    }

    public interface OnPulmonaryListener {
        void onComplete();

        void onProgress(int progress);
    }
}
