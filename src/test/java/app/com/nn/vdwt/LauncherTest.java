/*
 * Drives the launcher activity under Robolectric: each test grants read storage, makes and
 * registers a two-second blue clip, opens the launcher, then follows a tap or menu choice through
 * the system picker's answer to the screen it starts. Where a test goes on, that screen is built
 * from the started intent and checked. Device.Media stands in for MediaStore when a test needs
 * rows or a content URI, and Glide is reset after each test.
 */
package app.com.nn.vdwt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.com.nn.vdwt.Services.ProcessServices;

import com.bumptech.glide.Glide;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 5: the launcher's list of made videos and its menu, each choice through to the screen
 * it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * A fresh directory for each test's media, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File video;
    /**
     * Set only by openLauncher, so each test opens it after preparing its files and rows.
     */
    DemoActivity_ launcher;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity is built, so the screens that check this permission find it
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        video = Device.make(folder.getRoot(), "in.mp4", "color=c=blue:s=320x240:d=2", "-pix_fmt", "yuv420p");
        Device.register(RuntimeEnvironment.getApplication(), video);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Tests that need MediaStore rows insert them before calling this, so the rows are there when
     * the activity is set up.
     */
    private void openLauncher() {
        launcher = Robolectric.buildActivity(DemoActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the launcher's menu, then the given choice. */
    private void menu(int choice) {
        // Menu choices used below: 0 opens a video for the editor, 1 a photo, 2 a video for the
        // gif screen, 3 the privacy policy.
        launcher.findViewById(R.id.flMenu).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system picker that the screen opened with the given file. */
    private static void pick(Activity activity, File file) {
        // A null type passes over permission requests and takes the system picker.
        Intent picker = Device.started(activity, null);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void listsMadeVideosAndOpensTheTappedOne() throws Exception {
        File made = new File(ProcessServices.moviesPath, "made.mp4");
        made.getParentFile().mkdirs();
        // The clip is copied into the made-videos folder and registered under its new path, so the
        // media shadows know this file too.
        Device.run("cp", video.getPath(), made.getPath());
        Device.register(RuntimeEnvironment.getApplication(), made);
        Device.Media media = Device.Media.install();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, made.getAbsolutePath());
        row.put(MediaStore.Video.Media.TITLE, "made");
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // Media.insert copies the values, so reusing the row with another path leaves the first
        // row unchanged; the second row sits outside the made-videos folder.
        row.put(MediaStore.Video.Media.DATA, "/elsewhere/other.mp4");
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        openLauncher();
        RecyclerView grid = launcher.findViewById(R.id.recycleView);
        // Only the row under the made-videos folder may be listed, so the grid holds one item.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();

        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(made.getAbsolutePath(), view.getData().toString());
    }

    @Test
    public void opensVideoForWatermarkAndTogglesPlayback() {
        openLauncher();
        menu(0);
        pick(launcher, video);
        Intent editor = Device.started(launcher, VideoActivity_.class);
        assertEquals(video.getAbsolutePath(), editor.getStringExtra(VideoActivity_.MEDIA_PATH_EXTRA));
        VideoActivity_ activity = Robolectric.buildActivity(VideoActivity_.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle the editor must already be playing; each tap on play then swaps the
        // playing state, the label and the icon.
        assertTrue(activity.videoView.isPlaying());

        activity.llPlay.performClick();
        assertFalse(activity.videoView.isPlaying());
        assertEquals("Play", activity.tvPlay.getText().toString());
        assertEquals(R.drawable.ic_play, shadowOf(activity.ivPlay.getDrawable()).getCreatedFromResId());

        activity.llPlay.performClick();
        assertTrue(activity.videoView.isPlaying());
        assertEquals("Pause", activity.tvPlay.getText().toString());
        assertEquals(R.drawable.ic_pause, shadowOf(activity.ivPlay.getDrawable()).getCreatedFromResId());

        // A picked video that gives no file path is refused and the open one stays.
        activity.onActivityResult(activity.REQUEST_TAKE_GALLERY_VIDEO, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://app.other/video/1")));
        // The toast and the unchanged media path show that the picked URI was refused.
        assertEquals("Video does not exists", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(video.getAbsolutePath(), activity.mediaPath);
    }

    @Test
    public void opensPhotoForWatermark() throws Exception {
        // A 300x200 single-frame PNG; the photo picker must finish after the pick and start the
        // editor in image mode, where the play control is hidden.
        File photo = Device.make(folder.getRoot(), "photo.png", "color=c=green:s=300x200", "-frames:v", "1");
        openLauncher();
        menu(1);
        PickAPhotoActivity_ picker = Robolectric.buildActivity(PickAPhotoActivity_.class,
                Device.started(launcher, PickAPhotoActivity_.class)).setup().get();
        pick(picker, photo);
        assertTrue(picker.isFinishing());

        Intent editor = Device.started(picker, VideoActivity_.class);
        assertFalse(editor.getBooleanExtra(VideoActivity_.IS_VIDEO_MODE_EXTRA, true));
        VideoActivity_ activity = Robolectric.buildActivity(VideoActivity_.class, editor).setup().get();
        Device.waitFor("the photo", () -> activity.imageView.getDrawable() != null);
        assertEquals(View.GONE, activity.llPlay.getVisibility());
    }

    @Test
    public void opensVideoForGifPickedAsContentUri() {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        // This is the first row, so insert returns EXTERNAL_CONTENT_URI ending in /1, and
        // Media.query answers a query for id 1 with that row; the gif screen must end with the
        // file path.
        Uri picked = Device.Media.install().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        openLauncher();
        menu(2);
        shadowOf(launcher).receiveResult(Device.started(launcher, null), Activity.RESULT_OK, new Intent().setData(picked));
        AddGifToVideo_ activity = Robolectric.buildActivity(AddGifToVideo_.class,
                Device.started(launcher, AddGifToVideo_.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(video.getAbsolutePath(), activity.mediaPath);
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void opensPrivacyPolicy() {
        openLauncher();
        menu(3);
        WebView_ policy = Robolectric.buildActivity(WebView_.class, Device.started(launcher, WebView_.class)).setup().get();
        assertNotNull(policy.webView);
        // The web view must have loaded the URL held in the activity's policy field.
        assertEquals(policy.policy, shadowOf(policy.webView).getLastLoadedUrl());
    }
}
