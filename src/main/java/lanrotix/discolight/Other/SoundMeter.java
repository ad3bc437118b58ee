package lanrotix.discolight.Other;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records from the microphone into nowhere, only to read its level. getAmplitude returns the
 * highest level since the previous call, or 0 while not recording.
 */
public class SoundMeter {

    private MediaRecorder mRecorder;

    public void start() {
        if (mRecorder != null)
            return;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile("/dev/null");
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mRecorder.start();
    }

    public void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public double getAmplitude() {
        MediaRecorder recorder = mRecorder;
        return recorder != null ? recorder.getMaxAmplitude() : 0;
    }
}
