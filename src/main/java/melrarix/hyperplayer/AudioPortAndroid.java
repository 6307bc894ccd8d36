/*
 * Connects 16-bit PCM audio between native code and Android through two rings of 8 frames each. A
 * record thread fills the input ring from the microphone, and the caller drains it with in_lock
 * and in_unlock. The caller fills the output ring with out_lock and out_unlock, and a play thread
 * writes it to an AudioTrack. init sizes the frames and starts the threads that sound_dir asks
 * for, and close stops and joins them.
 */
package melrarix.hyperplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class AudioPortAndroid {
    static final int BUF_SIZE = 8;	//must be exponential of 2
    static final int IDX_MASK = BUF_SIZE - 1;
    static final int SOUND_DIR_IN=1;					/* Sound capture */
    static final int SOUND_DIR_OUT=2;					/* Sound play */

    volatile boolean m_terminate;
    int m_sample_rate;
    int m_channel_config;
    volatile int m_in_get, m_in_put;
    volatile int m_out_get, m_out_put;
    byte m_in_buf[][];
    byte m_out_buf[][];
    Thread m_in_thread;
    Thread m_out_thread;

    /**
     * The threads check m_terminate once per loop, so join waits at most about one read, write or
     * 10 ms sleep. Exceptions from join are ignored.
     */
    int close() {
        DeviceUtil.logError("AudioPortAndroid.close");
        m_terminate=true;
        try {
            if (m_out_thread!= null) {
                m_out_thread.join();
                m_out_thread = null;
            }

            if (m_in_thread!= null) {
                m_in_thread.join();
                m_in_thread = null;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    //in
    byte[] in_lock() {
        // Returns the oldest captured frame or null. The recorder reuses this same array once
        // in_unlock is called, so copy it before unlocking.
        if (m_in_put == m_in_get) return null;
        return m_in_buf[m_in_get & IDX_MASK];
    }

    int in_unlock() {
        m_in_get++;
        return 0;
    }

    int init(int channel, int sample_rate, int frame_size, int sound_dir) {
        String errorString = "AudioPortAndroid.init, channels = " + channel + ", sample_rate = "+ sample_rate + ", frame_size = "+ frame_size  + ", dir = "+ sound_dir;
        DeviceUtil.logError(errorString);

        m_in_buf = new byte[BUF_SIZE][frame_size];
        m_out_buf = new byte[BUF_SIZE][frame_size];

        m_sample_rate = sample_rate;
        // A channel count of 2 selects stereo, and any other value selects mono.
        m_channel_config = ((channel==2) ?
                AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO);

        // With m_out_get at 0 this marks all 8 zero-filled frames as queued, so playback starts
        // with silence. out_lock returns null until the player has used one frame.
        m_out_put = BUF_SIZE;  //start with a full buffer of silence
        if ((sound_dir & SOUND_DIR_OUT) != 0) {
            m_out_thread = new PlayThread();
            m_out_thread.start();
        }

        if ((sound_dir & SOUND_DIR_IN) != 0) {
            m_in_thread = new RecordThread();
            m_in_thread.start();
        }
        return 0;
    }

    class RecordThread extends Thread {
        @Override
        public void run() {
            try {
                int bufferSize = AudioRecord.getMinBufferSize(m_sample_rate,
                        m_channel_config, AudioFormat.ENCODING_PCM_16BIT);

                AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, m_sample_rate,
                        m_channel_config,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                try {
                    audio.startRecording();
                    while (!m_terminate) {
                        // When the ring is full the recorder waits 10 ms instead of overwriting
                        // unread frames.
                        if (m_in_put - m_in_get >= BUF_SIZE) {
                            sleep(10);
                            continue;
                        }
                        byte[] buf = m_in_buf[m_in_put & IDX_MASK];
                        // Audio is read directly into the ring slot, and the slot is published
                        // only by the increment that follows.
                        audio.read(buf, 0, buf.length);

                        m_in_put++;
                    }
                } finally {
                    // The nested finally makes sure release runs even if stop throws.
                    try {
                        audio.stop();
                    } finally {
                        audio.release();
                    }
                }
            } catch (Exception e) {}
        }
    }

    //out
    byte[] out_lock() {
        //check buffer overflow
        if (m_out_put - m_out_get >= BUF_SIZE)
            return null;
        // Returns the next free output slot to fill, or null when all 8 are queued.
        return m_out_buf[m_out_put & IDX_MASK];
    }

    /**
     * Publishes the frame written into the slot from out_lock so the play thread can send it.
     */
    int out_unlock() {
        m_out_put++;
        return 0;
    }

    class PlayThread extends Thread {
        @Override
        public void run() {
            try {
                int bufferSize = AudioTrack.getMinBufferSize(m_sample_rate,
                        m_channel_config, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack audio = new AudioTrack(AudioManager.STREAM_MUSIC, m_sample_rate,
                        m_channel_config,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

                try {
                    audio.play();
                    while (!m_terminate) {
                        // An empty ring makes the player wait 10 ms and check again.
                        if (m_out_get == m_out_put) {
                            sleep(10);
                            continue;	//empty buffer
                        }
                        byte[] buf = m_out_buf[m_out_get & IDX_MASK];

                        audio.write(buf, 0, buf.length);

                        m_out_get++;

                    }
                } finally {
                    try {
                        audio.stop();
                    } finally {
                        audio.release();
                    }
                }
            } catch (Exception e) {}
        }
    }
}
