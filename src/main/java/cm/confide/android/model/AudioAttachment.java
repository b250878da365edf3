/*
 * Holds recorded audio as a byte array that must not be null, and hands it out in three forms. The
 * first is the same array, for both data and upload. The second is a MediaDataSource that reads
 * from the array in memory. The third is a fresh temp file in the app cache. Each of getTempFile
 * and getDataSource builds a new file or source per call.
 */
package cm.confide.android.model;

import android.annotation.TargetApi;
import android.media.MediaDataSource;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cm.confide.android.App;

public class AudioAttachment extends Attachment<byte[]> {
    private final byte[] sourceAudio;

    public AudioAttachment(byte[] sourceAudio) {
        if (sourceAudio == null) {
            // Every other method reads sourceAudio without a check, so null is refused here.
            throw new NullPointerException();
        } else {
            this.sourceAudio = sourceAudio;
            this.type = Type.AUDIO;
        }
    }

    /**
     * Returns null when there is no cache directory, or when creating or writing the file fails;
     * those failures are logged through Crashlytics.
     */
    private File createAudioFile(byte[] sourceAudio) {
        File dir = App.getInstance().getCacheDir();
        if (dir == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            // A null suffix makes createTempFile use ".tmp", and the name starts with "recording"
            // plus a unique part, so calls never overwrite each other.
            File audioFile = File.createTempFile("recording", null, dir);
            // Asks the JVM to remove the file when it exits normally.
            audioFile.deleteOnExit();
            fos = new FileOutputStream(audioFile);
            fos.write(sourceAudio);
            return audioFile;
        } catch (IOException e) {
            Crashlytics.logException(e);
        } finally {
            // Closing sits in finally so the stream is released whether the write succeeded or
            // threw; a close failure is logged but does not change the result.
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
        return null;
    }

    @Override
    public byte[] getData() {
        return this.sourceAudio;
    }

    @Override
    public byte[] getBytesForUpload() {
        return this.sourceAudio;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public AudioDataSource getDataSource() {
        return new AudioDataSource();
    }

    public File getTempFile() {
        return createAudioFile(this.sourceAudio);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public class AudioDataSource extends MediaDataSource {
        AudioDataSource() {
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) {
            int arrayLength = sourceAudio.length;
            // A position at or past the end returns -1, which MediaDataSource treats as end of
            // stream.
            if (position >= arrayLength) {
                return -1;
            } else {
                if (position + size > arrayLength) {
                    // Trims the read to what remains, which reduces to length minus position. With
                    // 100 bytes, position 90 and size 20, this gives 20 - (90 + 20 - 100) = 10
                    // bytes copied and returned.
                    size = (int) (size - (position + size - arrayLength));
                }

                System.arraycopy(sourceAudio, (int) position, buffer, offset, size);
                return size;
            }
        }

        @Override
        public long getSize() {
            return sourceAudio.length;
        }

        @Override
        public void close() {
        }
    }
}
