package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;

import cm.confide.android.model.Attachment;
import cm.confide.android.model.OutgoingPhotoAttachment;
import cm.confide.android.model.VideoAttachment;
import core.MimeTypes;

/**
 * The attachment store: picked and recorded files become attachments here, and attachments are
 * handed between screens by an int key (the key survives in an Intent or a saved state; the
 * attachment itself stays in memory).
 */
public final class Attachments {
    /** Document types that the document picker offers besides images. */
    public static final Collection<String> documentMimeTypes = Arrays.asList("application/pdf");

    /** The longest side a picture keeps; larger ones are scaled down when loaded. */
    public static final int MAX_SIDE = 2048;

    private static final Map<Integer, Attachment> keys = new HashMap<>();
    private static int lastKey;
    private static final ListeningExecutorService loader = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

    private Attachments() {
    }

    /** The attachment stored under key, or null (0 is never a key). */
    public static synchronized Attachment attachmentForKey(int key) {
        return keys.get(key);
    }

    /** Stores the attachment (once) and returns its key. */
    public static synchronized int keyOf(Attachment attachment) {
        for (Entry<Integer, Attachment> entry : keys.entrySet()) {
            if (entry.getValue() == attachment) {
                return entry.getKey();
            }
        }
        keys.put(++lastKey, attachment);
        return lastKey;
    }

    /** A new empty file for the camera to write a photo into, or null when none can be made. */
    public static File createPhotoFile(Context context) {
        return createFile(context, ".jpg");
    }

    public static File createVideoFile(Context context) {
        return createFile(context, ".mp4");
    }

    private static File createFile(Context context, String suffix) {
        File dir = new File(context.getCacheDir(), "attachments");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            return File.createTempFile("attachment", suffix, dir);
        } catch (IOException e) {
            return null;
        }
    }

    /** A photo from a picture file (the camera's). */
    public static OutgoingPhotoAttachment fromFile(File file) throws InvalidFormatException, IOException {
        return new OutgoingPhotoAttachment(decode(Files.toByteArray(file), 0), Attachment.Type.PHOTO);
    }

    /** A photo from a picked or shared picture. */
    public static OutgoingPhotoAttachment loadFromUri(ContentResolver resolver, Uri uri) throws InvalidFormatException, IOException {
        return new OutgoingPhotoAttachment(decode(read(resolver, uri), 0), Attachment.Type.PHOTO);
    }

    /**
     * Loads a document (a picture, or the first page of a PDF) as a DOCUMENT attachment. With
     * allowSoftFail a document larger than MAX_SIDE fails with a FileSizeException instead of being
     * scaled down, so that the caller can choose.
     */
    public static ListenableFuture<Attachment> load(final Context context, final Uri uri, final boolean allowSoftFail) {
        return loader.submit(() -> {
            ContentResolver resolver = context.getContentResolver();
            Bitmap bitmap;
            if ("application/pdf".equals(typeOf(resolver, uri))) {
                bitmap = renderFirstPage(resolver, uri);
            } else {
                bitmap = decode(read(resolver, uri), allowSoftFail ? MAX_SIDE : 0);
            }
            return new OutgoingPhotoAttachment(bitmap, Attachment.Type.DOCUMENT);
        });
    }

    /**
     * Loads a video with its first frame and length. A video longer than the plan's duration limit
     * or larger than its size limit fails (it can't be shortened, so allowSoftFail changes nothing).
     */
    public static ListenableFuture<Attachment> loadVideo(final Context context, final Uri uri, final boolean allowSoftFail) {
        return loader.submit(() -> {
            Subscription.Limits limits = Plans.plan.limits;
            byte[] bytes = read(context.getContentResolver(), uri);
            if (bytes.length > limits.maxSizeBytes()) {
                throw new FileSizeException(bytes.length);
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationMs = duration == null ? 0 : Long.parseLong(duration);
                if (durationMs > limits.durationLimit * 1000L) {
                    throw new DurationException(durationMs);
                }
                Bitmap thumbnail = retriever.getFrameAtTime(0);
                if (thumbnail == null) {
                    thumbnail = Bitmap.createBitmap(new int[]{Color.BLACK}, 1, 1, Bitmap.Config.ARGB_8888);
                }
                return new VideoAttachment(bytes, thumbnail, durationMs);
            } finally {
                retriever.release();
            }
        });
    }

    /** The picked file's type from the provider, else from its name. */
    public static String typeOf(ContentResolver resolver, Uri uri) {
        String type = resolver.getType(uri);
        return type != null ? type : MimeTypes.fromFileName(uri.getPath());
    }

    public static boolean isImageMime(String type) {
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideoMime(String type) {
        return type != null && type.startsWith("video/");
    }

    public static boolean isDocumentMime(String type) {
        return documentMimeTypes.contains(type);
    }

    /** The picture of one of the app's own stickers (drawable sticker_<name>), or null. */
    public static Bitmap stickerBitmap(Context context, String name) {
        int id = context.getResources().getIdentifier("sticker_" + name, "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    private static byte[] read(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return ByteStreams.toByteArray(in);
        } finally {
            in.close();
        }
    }

    /** Decodes a picture, scaled down to MAX_SIDE; softLimit > 0 fails instead above that side. */
    private static Bitmap decode(byte[] bytes, int softLimit) throws InvalidFormatException, FileSizeException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            throw new InvalidFormatException();
        }
        if (softLimit > 0 && side > softLimit) {
            throw new FileSizeException(bytes.length);
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new InvalidFormatException();
        }
        return bitmap;
    }

    private static Bitmap renderFirstPage(ContentResolver resolver, Uri uri) throws IOException, InvalidFormatException {
        ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new IOException("Cannot open " + uri);
        }
        try (PdfRenderer renderer = new PdfRenderer(descriptor)) {
            if (renderer.getPageCount() == 0) {
                throw new InvalidFormatException();
            }
            try (PdfRenderer.Page page = renderer.openPage(0)) {
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            }
        }
    }

    /** The file is no picture, video or document that the app can show. */
    public static class InvalidFormatException extends Exception {
    }

    /** The video is longer than the plan allows; duration in milliseconds. */
    public static class DurationException extends Exception {
        public final long duration;

        public DurationException(long duration) {
            this.duration = duration;
        }
    }

    /** The file is larger than the plan allows; size in bytes. */
    public static class FileSizeException extends IOException {
        public final long size;

        public FileSizeException(long size) {
            this.size = size;
        }
    }
}
