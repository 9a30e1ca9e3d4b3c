package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Helpers for mapping font data into memory, copying it to files and creating unique temporary
 * files.
 */
public final class FontFileUtils {

    /**
     * Maps the content behind the given uri into a read-only memory buffer.
     *
     * @param context Context
     * @param uri Uri
     * @return the mapped buffer, or null on failure
     */
    public static MappedByteBuffer mapUriToBuffer(final Context context, final Uri uri) {
        final ContentResolver resolver = context.getContentResolver();
        // The mapping stays valid after the descriptor and stream are closed, because a mapped
        // buffer does not depend on its channel.
        try (ParcelFileDescriptor fd = ContentResolverCompat.openFileDescriptor(resolver, uri,
                "r", null)) {
            // A null descriptor is reported the same way as an IOException.
            if (fd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(fd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                final long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            // Only IOException is caught. Runtime exceptions from the resolver, such as
            // SecurityException, reach the caller.
            return null;
        }
    }

    /**
     * Maps the given file into a read-only memory buffer.
     *
     * @param file File
     * @return the mapped buffer, or null on failure
     */
    public static MappedByteBuffer mapFileToBuffer(final File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            FileChannel channel = fis.getChannel();
            final long size = channel.size();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } catch (IOException e) {
            return null;
        }
    }

    /** Closes the given {@link Closeable} and swallows any {@link IOException}. */
    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ignored) {}
    }

    /** Returns {@code true} if the stream was fully written to the file successfully. */
    public static boolean writeRawResourceToFile(final File file, final Resources resources,
            final int id) {
        InputStream in = null;
        try {
            in = resources.openRawResource(id);
            // The raw stream is closed in finally; closeQuietly also accepts the null left when
            // openRawResource throws.
            return writeStreamToFile(file, in);
        } finally {
            closeQuietly(in);
        }
    }

    /** Returns {@code true} if the stream was fully written to the file successfully. */
    public static boolean writeStreamToFile(final File file, final InputStream in) {
        // Allows disk writes on this thread for the copy. The previous policy is restored in
        // finally, even on failure.
        final StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();

        FileOutputStream out = null;
        try {
            // Truncates any existing content.
            out = new FileOutputStream(file, /* append= */ false);
            final byte[] buffer = new byte[1024];
            // Copies in 1 KiB chunks until end of stream. The input stream is not closed here; the
            // caller owns it.
            for (int read; (read = in.read(buffer)) != -1;) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (final IOException e) {
        } finally {
            closeQuietly(out);
            StrictMode.setThreadPolicy(originalPolicy);
        }
        // A failed copy returns false and leaves any bytes already written in the file.
        return false;
    }

    public static File createTempFontFile(final Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        // Pid and tid keep names apart across processes and threads, e.g. ".font1234-5678-0".
        final String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";

        // Tries up to 100 suffixes, 0 to 99. Returns null if all exist or creation keeps failing.
        for (int i = 0; i < 100; ++i) {
            // Only succeeds if the file does not exist yet.
            final File tmpfile = new File(cacheDir, prefix + i);
            try {
                if (tmpfile.createNewFile()) {
                    return tmpfile;
                }
            } catch (final IOException e) {}
        }
        return null;
    }

    /** Opens a file descriptor through the given {@link ContentResolver}. */
    public static final class ContentResolverCompat {

        /**
         * signal may be null, meaning the open cannot be cancelled.
         */
        public static ParcelFileDescriptor openFileDescriptor(
                final ContentResolver resolver, final Uri uri,
                final String mode, final CancellationSignal signal)
                throws FileNotFoundException {
            return resolver.openFileDescriptor(uri, mode, signal);
        }
    }
}
