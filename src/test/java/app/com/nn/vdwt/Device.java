package app.com.nn.vdwt;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part that Robolectric has none of: makes media with the machine's ffmpeg,
 * registers a video's first frame, duration and bitrate with Robolectric's media shadows, reads
 * pixels of saved files, and waits for work on other threads.
 */
class Device {

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Makes a solid-colour media file with ffmpeg, e.g. color=c=blue:s=320x240:d=2. */
    static File make(File dir, String name, String lavfiSource, String... extra) throws Exception {
        File file = new File(dir, name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", lavfiSource));
        command.addAll(Arrays.asList(extra));
        command.add(file.getAbsolutePath());
        run(command.toArray(new String[0]));
        return file;
    }

    /** Registers the video's first frame, duration and bitrate as a device's media framework would. */
    static void register(Context context, File video) throws Exception {
        String path = video.getAbsolutePath();
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration,bit_rate",
                "-of", "default=nw=1:nk=1", path).trim().split("\\s+");
        long durationMs = (long) (Double.parseDouble(probe[0]) * 1000);
        Bitmap frame = frame(video, 0);
        ShadowMediaMetadataRetriever.addFrame(path, 100, frame);
        for (DataSource source : new DataSource[]{DataSource.toDataSource(path),
                DataSource.toDataSource(context, Uri.parse(path))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, probe[1]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /** Tells the VideoView the video's size and lays it out, as a device's player does once prepared. */
    static void prepare(VideoView view, File video) throws Exception {
        Bitmap frame = frame(video, 0);
        ReflectionHelpers.setField(view, "mVideoWidth", frame.getWidth());
        ReflectionHelpers.setField(view, "mVideoHeight", frame.getHeight());
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** The frame of a video or image at the given second, decoded through ffmpeg. */
    static Bitmap frame(File media, double second) throws Exception {
        File png = File.createTempFile("frame", ".png");
        run("ffmpeg", "-y", "-loglevel", "error", "-ss", "" + second, "-i", media.getAbsolutePath(),
                "-frames:v", "1", png.getAbsolutePath());
        Bitmap bitmap = BitmapFactory.decodeFile(png.getAbsolutePath());
        png.delete();
        return bitmap;
    }

    /** Idles the main looper until the condition holds, for up to a minute. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The next activity that the screen started for the given class (null: the next system
     * picker), passing over others.
     */
    static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (type == null ? intent.getComponent() == null && !intent.getAction().contains("PERMISSION")
                    : intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail("not started: " + type);
        return null;
    }

    /**
     * The device's MediaStore for a legacy-storage app: keeps the rows inserted with their file
     * paths and answers queries for all rows, one row by id, or "_data like ?".
     */
    public static class Media extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        static Media install() {
            return Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = uri.getLastPathSegment();
            for (int i = 0; i < rows.size(); i++) {
                String data = rows.get(i).getAsString(MediaStore.MediaColumns.DATA);
                boolean byId = id != null && id.matches("\\d+");
                if (byId ? Integer.parseInt(id) == i + 1
                        : selection == null || data.contains(args[0].replace("%", ""))) {
                    Object[] values = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        values[c] = rows.get(i).get(projection[c]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        boolean has(String path) {
            for (ContentValues row : rows) {
                if (path.equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                    return true;
                }
            }
            return false;
        }
    }

    static boolean isRed(int color) {
        return (color >> 16 & 0xff) > 200 && (color >> 8 & 0xff) < 60 && (color & 0xff) < 60;
    }
}
