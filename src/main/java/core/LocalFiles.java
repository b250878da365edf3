package core;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.Attachments;

/**
 * Attachment files kept on this device. A sticker message carries only the sticker's name: its
 * picture is this device's own copy, written once under files/stickers.
 */
public final class LocalFiles {
    private LocalFiles() {
    }

    /** A path on this device (absolute), as opposed to a server attachment path. */
    public static boolean isLocal(String path) {
        return path != null && path.startsWith("/");
    }

    public static byte[] read(Context context, String path) throws IOException {
        return Files.toByteArray(new File(path));
    }

    /** The local path of the named sticker's picture (written on first use), or null if unknown. */
    public static String forSticker(Context context, String name) {
        File file = new File(new File(context.getFilesDir(), "stickers"), name + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Attachments.stickerBitmap(context, name);
            if (bitmap == null || (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())) {
                return null;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }
}
