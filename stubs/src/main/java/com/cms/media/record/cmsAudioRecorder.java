// Stand-in for the camera vendor SDK's com.cms.media.record.cmsAudioRecorder (not served by any
// registry): records 8 kHz mono PCM from the microphone into a talk channel and keeps the level.
package com.cms.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fenvavel.bdchannel;

public class cmsAudioRecorder {

    private static final int RATE = 8000;

    private final bdchannel channel;
    private volatile boolean recording;
    private volatile double strength;

    public cmsAudioRecorder(bdchannel channel) {
        this.channel = channel;
    }

    public void startRecord() {
        final int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 640);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (RuntimeException e) {
            return;
        }
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[size];
                while (recording) {
                    int n = record.read(buf, 0, buf.length);
                    if (n <= 0 || channel.SendData(buf, n) < 0) {
                        break;
                    }
                    strength = level(buf, n);
                }
                record.stop();
                record.release();
                recording = false;
            }
        }, "cmsAudioRecorder").start();
    }

    /** The level of 16-bit little-endian samples in dB above one step, 0 to about 90. */
    private static double level(byte[] buf, int n) {
        double sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            int s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / Math.max(1, n / 2));
        return rms < 1 ? 0 : 20 * Math.log10(rms);
    }

    public void stopRecord() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /** The last level, scaled to 0-40. */
    public double getAudioStrength() {
        return Math.min(40, strength * 40 / 90);
    }
}
