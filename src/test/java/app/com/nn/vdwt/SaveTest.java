/*
 * Runs the whole save path for real media files: the video editor with a bitmap sticker, a job
 * whose input is broken, the photo editor, and the GIF editor with a GIF file or a catalogue GIF.
 * Each test builds its input with Device.make, opens the editor from an intent, and presses next.
 * It answers the permission request or confirm dialog itself, then builds the progress screen from
 * the intent the editor started. It waits until that screen shows a saved path or "Failed". The
 * saved file is then checked against Device.Media's records and sampled pixel by pixel, with
 * screen coordinates scaled to the video's 480-pixel width. The last test checks the progress
 * screen alone, fed by a broadcast.
 */
package app.com.nn.vdwt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.com.nn.vdwt.Controls.Sticker.DrawableSticker;
import app.com.nn.vdwt.Services.ProcessServices;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 16, 17 and 18: the saved files, through the editors, ProcessServices and the ffmpeg
 * stand-in, with the progress screen showing the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /**
     * Each test gets its own folder for inputs, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Resets Glide's process-wide singleton so images loaded in one test do not carry over to
        // the next.
        Glide.tearDown();
    }

    private VideoActivity_ openVideo(File video, boolean isVideoMode) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file is passed to Device.register before the editor is built from an intent carrying
        // its absolute path and the mode flag.
        Device.register(context, video);
        Intent intent = VideoActivity_.intent(context).mediaPath(video.getAbsolutePath()).isVideoMode(isVideoMode).get();
        VideoActivity_ activity = Robolectric.buildActivity(VideoActivity_.class, intent).setup().get();
        // Drains start-up work posted to the main thread so the editor's views are ready when the
        // test reads their sizes.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap redSquare(int size) {
        // ARGB_8888 with eraseColor gives an opaque red square of size by size pixels, which later
        // pixel checks look for.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private ProcessActivity_ progressScreen(android.app.Activity editor) {
        // Robolectric starts no activity itself, so the progress screen is built from the intent
        // the editor asked to start; this also checks that the editor started it.
        return Robolectric.buildActivity(ProcessActivity_.class, Device.started(editor, ProcessActivity_.class)).setup().get();
    }

    @Test
    public void savesWatermarkedVideo() throws Exception {
        // A 2-second blue 480x270 clip in yuv420p.
        File video = Device.make(folder.getRoot(), "in.mp4", "color=c=blue:s=480x270:d=2", "-pix_fmt", "yuv420p");
        Device.Media media = Device.Media.install();
        VideoActivity_ activity = openVideo(video, true);
        // Device.prepare is called on the editor's video view with the same file before the
        // layer's size is read.
        Device.prepare(activity.videoView, video);
        int width = activity.stickerView.getWidth(), height = activity.stickerView.getHeight();
        // The sticker layer must have the video's 480:270 shape, to within a pixel.
        assertEquals(width * 270f / 480, height, 1);
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(activity.getResources(), redSquare(40)));
        activity.stickerView.addSticker(sticker);
        // The 40-pixel sticker's top-left goes 50 pixels in from the lower right corner, so it
        // covers width-50 to width-10 and height-50 to height-10.
        sticker.getMatrix().setTranslate(width - 50, height - 50);
        List<Integer> percents = new ArrayList<>();
        // Records each PROGRESS broadcast's percent, with -1 if the extra is missing, to prove
        // progress was reported.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                percents.add(intent.getIntExtra(ProcessServices.PROGRESS, -1));
            }
        }, new IntentFilter(ProcessServices.PROGRESS));

        activity.nextBtn.performClick();
        // Next must first ask for write access; Robolectric only records the request, so the test
        // grants it and calls the result method itself.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(VideoActivity.PERMISSIONS_REQUEST_WRITE_EXTERNAL,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A confirm dialog follows the grant; its positive button starts the save.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProcessActivity_ progress = progressScreen(activity);

        TextView shown = progress.tvProgress;
        // The progress screen shows the saved file's path once the job is done, so the wait ends
        // on the ".mp4" suffix.
        Device.waitFor("the saved video", () -> shown.getText().toString().endsWith(".mp4"));
        File out = new File(shown.getText().toString());
        assertTrue(out.getPath().startsWith(ProcessServices.moviesPath));
        assertTrue(out.exists());
        assertTrue(media.has(out.getAbsolutePath()));
        // The list goes into the failure message; at least one update must have come, and the last
        // must be at least 50 percent.
        assertTrue(percents.toString(), !percents.isEmpty() && percents.get(percents.size() - 1) >= 50);

        // The sticker layer is the picture's own rectangle, so the sticker near its lower right
        // corner lands near the video's, scaled.
        float scale = 480f / width;
        // Device.frame is asked for a frame of the saved video at 1, and the checks below read
        // that frame.
        Bitmap frame = Device.frame(out, 1);
        // At a layer 480 wide (scale 1), the sticker spans 430 to 470 by 220 to 260. The check at
        // (450, 240) is its centre, and (475, 265) lies just past its lower right corner.
        int x = Math.round((width - 30) * scale), y = Math.round((height - 30) * scale);
        assertTrue(Integer.toHexString(frame.getPixel(x, y)), Device.isRed(frame.getPixel(x, y)));
        // The low byte of an ARGB int is blue. Both this pixel next to the sticker and the
        // top-left corner must still be the clip's blue.
        assertTrue(Integer.toHexString(frame.getPixel(475, 265)), (frame.getPixel(475, 265) & 0xff) > 200);
        assertTrue(Integer.toHexString(frame.getPixel(5, 5)), (frame.getPixel(5, 5) & 0xff) > 200);
    }

    @Test
    public void failedVideoJobIsShownAsFailed() throws Exception {
        File video = Device.make(folder.getRoot(), "in.mp4", "color=c=blue:s=480x270:d=1", "-pix_fmt", "yuv420p");
        Device.Media media = Device.Media.install();
        // Write access is granted in advance, so next goes straight to the confirm dialog with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoActivity_ activity = openVideo(video, true);
        // The editor has already opened the real clip. Overwriting it with three bytes afterwards
        // makes the job fail on an unreadable input.
        java.nio.file.Files.write(video.toPath(), new byte[]{1, 2, 3});

        activity.nextBtn.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProcessActivity_ progress = progressScreen(activity);
        // The wait ends on either outcome so that a wrong success fails the assert below instead
        // of timing out.
        Device.waitFor("the outcome", () -> progress.tvProgress.getText().toString().matches("Failed|.*mp4"));
        assertEquals("Failed", progress.tvProgress.getText().toString());
        // A failed job must record nothing in Device.Media.
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void savesWatermarkedPhoto() throws Exception {
        Device.Media media = Device.Media.install();
        // A single green 300x200 frame saved as PNG.
        File photo = Device.make(folder.getRoot(), "photo.png", "color=c=green:s=300x200", "-frames:v", "1");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoActivity_ activity = Robolectric.buildActivity(VideoActivity_.class,
                VideoActivity_.intent(context).mediaPath(photo.getAbsolutePath()).isVideoMode(false).get()).setup().get();
        // The photo reaches the image view asynchronously, so the test waits for a drawable before
        // adding the sticker.
        Device.waitFor("the photo", () -> activity.imageView.getDrawable() != null);
        // No translation is set; the checks below expect the new sticker at the layer's centre.
        activity.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(activity.getResources(), redSquare(40))));

        activity.nextBtn.performClick();
        ProcessActivity_ progress = progressScreen(activity);
        // The progress screen must get photo mode from the editor's intent.
        assertEquals(false, progress.isVideoMode);
        // Advances the main looper's clock by a second so delayed posts run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Device.waitFor("the saved photo", () -> progress.tvProgress.getText().toString().endsWith(".jpg"));

        File out = new File(progress.tvProgress.getText().toString());
        assertTrue(out.getPath().startsWith(ProcessServices.photoPath));
        assertTrue(media.has(out.getAbsolutePath()));
        assertTrue(progress.imageView.getDrawable() != null);
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(out.getPath());
        int centreX = activity.flVideoView.getWidth() / 2, centreY = activity.flVideoView.getHeight() / 2;
        // The saved photo is rendered at the on-screen frame's width and keeps the 300:200 shape,
        // so a frame 480 wide gives a 480x320 image, to within a pixel.
        assertEquals(activity.flVideoView.getWidth(), saved.getWidth());
        assertEquals(saved.getWidth() * 200f / 300, saved.getHeight(), 1);
        int corner = saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3);
        // Green in ARGB sits in bits 8 to 15 and red in bits 16 to 23. The corner must be mostly
        // green with little red, meaning photo rather than sticker.
        assertTrue(Integer.toHexString(corner), (corner >> 8 & 0xff) > 100 && (corner >> 16 & 0xff) < 60);
        assertTrue(Device.isRed(saved.getPixel(centreX, centreY)));
        int photoPixel = saved.getPixel(centreX, centreY - 40);
        // 40 pixels above the centre is past the top edge of a 40-pixel sticker centred there, so
        // it must still be photo green.
        assertTrue(Integer.toHexString(photoPixel), (photoPixel >> 8 & 0xff) > 100 && (photoPixel >> 16 & 0xff) < 60);
    }

    @Test
    public void savesGifOnVideo() throws Exception {
        Device.Media media = Device.Media.install();
        // The 2.5-second clip is five times longer than the 0.5-second red GIF, so the output's
        // length shows which input sets it.
        File video = Device.make(folder.getRoot(), "in.mp4", "color=c=blue:s=480x270:d=2.5", "-pix_fmt", "yuv420p");
        File gif = Device.make(folder.getRoot(), "red.gif", "color=c=red:s=40x40:d=0.5");
        Context context = RuntimeEnvironment.getApplication();
        Device.register(context, video);
        AddGifToVideo_ activity = Robolectric.buildActivity(AddGifToVideo_.class,
                AddGifToVideo_.intent(context).mediaPath(video.getAbsolutePath()).get()).setup().get();
        Device.prepare(activity.videoView, video);

        // The logo button asks for photo access first; the empty arrays answer it, and the zeros
        // of the new int[2] equal PERMISSION_GRANTED.
        activity.findViewById(R.id.llAddLogo).performClick();
        activity.onRequestPermissionsResult(activity.REQUEST_PERMISSION_PHOTO, new String[2], new int[2]);
        // The gallery intent the editor started is answered with the GIF file.
        shadowOf(activity).receiveResult(Device.started(activity, null),
                android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(gif)));
        // The sticker is made asynchronously from the picked GIF, so the test waits for it.
        Device.waitFor("the GIF sticker", () -> activity.selectedSticker != null);

        activity.nextBtn.performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(134, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ProcessActivity_ progress = progressScreen(activity);
        Device.waitFor("the GIF video", () -> progress.tvProgress.getText().toString().endsWith(".mp4"));

        File out = new File(progress.tvProgress.getText().toString());
        assertTrue(out.exists());
        assertTrue(media.has(out.getAbsolutePath()));
        // The output must last as long as the video, 2.5 seconds within 0.1, not as long as the
        // GIF.
        assertEquals(2.5, Double.parseDouble(Device.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", out.getPath()).trim()), 0.1);
        // The GIF sits where the sticker sits on the picture, at the sticker's scaled height.
        float[] corner = activity.selectedSticker.getMappedBoundPoints();
        // Screen coordinates are scaled to the 480-pixel video; the next line checks that the
        // frame's height scales to 270, within 2.
        float scale = 480f / activity.flVideoView.getWidth();
        assertEquals(270, activity.flVideoView.getHeight() * scale, 2);
        int size = (int) (activity.selectedSticker.getCurrentHeight() * scale);
        Bitmap frame = Device.frame(out, 1);
        // The first mapped bound point is scaled into the frame. For example, at scale 1 with the
        // point at (100, 100) and size 40, red is expected at (102, 102) and (134, 134), and blue
        // at (143, 102) just right of the GIF.
        int x = (int) (corner[0] * scale), y = (int) (corner[1] * scale);
        assertTrue(Device.isRed(frame.getPixel(x + 2, y + 2)));
        assertTrue(Device.isRed(frame.getPixel(x + size - 6, y + size - 6)));
        assertTrue((frame.getPixel(x + size + 3, y + 2) & 0xff) > 200);
    }

    @Test
    public void gifEditorRefusesOtherFilesAndSavesNothingWithoutSticker() throws Exception {
        File video = Device.make(folder.getRoot(), "in.mp4", "color=c=blue:s=320x240:d=1", "-pix_fmt", "yuv420p");
        File png = Device.make(folder.getRoot(), "red.png", "color=c=red:s=40x40", "-frames:v", "1");
        Context context = RuntimeEnvironment.getApplication();
        Device.register(context, video);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddGifToVideo_ activity = Robolectric.buildActivity(AddGifToVideo_.class,
                AddGifToVideo_.intent(context).mediaPath(video.getAbsolutePath()).get()).setup().get();

        // A PNG result from the gallery is refused with a toast instead of becoming a sticker.
        activity.onActivityResult(activity.REQUEST_TAKE_GALLERY_PHOTO, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png)));
        assertEquals("GIF Only", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        activity.nextBtn.performClick();
        // With no GIF chosen, next only shows this toast and starts nothing.
        assertEquals("Can not get a video from path! Please try again", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.llSticker).performClick();
        // The sticker button must open the catalogue in GIF mode.
        Intent catalogue = Device.started(activity, StickersActivity_.class);
        assertTrue(catalogue.getBooleanExtra(StickersActivity_.IS_GIF_EXTRA, false));
        // The catalogue's reply is faked with position 2; the editor must store that catalogue
        // entry as photoPath.
        shadowOf(activity).receiveResult(catalogue, android.app.Activity.RESULT_OK, new Intent().putExtra(EmojiActivity.INDEX, 2));
        assertEquals(StickersActivity.gifs[2], activity.photoPath);
        // A refused file after a chosen GIF leaves that GIF to be saved.
        activity.onActivityResult(activity.REQUEST_TAKE_GALLERY_PHOTO, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png)));
        assertEquals(StickersActivity.gifs[2], activity.photoPath);
    }

    @Test
    public void progressScreenShowsPercentWhileOpen() {
        Context context = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<ProcessActivity_> screen =
                Robolectric.buildActivity(ProcessActivity_.class, ProcessActivity_.intent(context).get()).setup();
        ProcessActivity_ progress = screen.get();
        context.sendBroadcast(new Intent(ProcessServices.PROGRESS).putExtra(ProcessServices.PROGRESS, 42));
        shadowOf(Looper.getMainLooper()).idle();
        // A PROGRESS broadcast of 42 must show as "42%".
        assertEquals("42%", progress.tvProgress.getText().toString());

        // The screen is taken through its full shutdown; after destroy no receiver for PROGRESS
        // may remain registered.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ProcessServices.PROGRESS)).isEmpty());
    }
}
