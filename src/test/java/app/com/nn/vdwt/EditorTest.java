/*
 * Drives the video editor under Robolectric against a one-second blue 320x240 clip that ffmpeg
 * makes and the media shadows learn before each test, then judges results mostly by counting
 * pixels in a bitmap of the sticker view. Each test gets a new activity from setUp, answers the
 * screens it starts with receiveResult on intents found through Device.started, and polls with
 * Device.waitFor where the result comes later. The touch helpers build raw MotionEvents, so
 * sticker and paint gestures go through the views' own touch handling. tearDown resets Glide so
 * one test's loads do not reach the next.
 */
package app.com.nn.vdwt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.com.nn.vdwt.Controls.Sticker.DrawableSticker;
import app.com.nn.vdwt.Controls.Sticker.Sticker;
import app.com.nn.vdwt.Controls.Sticker.TextSticker;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6, 7, 8, 10, 12, 13, 14, 15 and 19 in the editor (VideoActivity_): what each picker's
 * answer puts on the picture, sticker handling, paint, the saved logo, rate us and leaving; and the
 * picture's frame for tall media in both editors.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Gives each test a new directory for its ffmpeg-made media and deletes it afterwards, so file
     * names such as in.mp4 can repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rebuilt by setUp for every test, so no sticker, paint stroke or toast carries over.
     */
    VideoActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // The clip is registered before the activity is built, so the metadata retriever and media
        // player shadows already know this path when the editor opens it.
        File video = Device.make(folder.getRoot(), "in.mp4", "color=c=blue:s=320x240:d=1", "-pix_fmt", "yuv420p");
        Device.register(RuntimeEnvironment.getApplication(), video);
        // setup() takes the activity through create, start and resume; the media path travels in
        // the intent built by the generated intent builder.
        activity = Robolectric.buildActivity(VideoActivity_.class,
                VideoActivity_.intent(RuntimeEnvironment.getApplication()).mediaPath(video.getAbsolutePath()).get()).setup().get();
        // Runs work the activity posted to the main looper, so layout and posted tasks are done
        // before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Clears Glide's shared instance so the next test starts with a new one.
        Glide.tearDown();
    }

    /**
     * Sends one single-pointer event with both down time and event time set to now, then recycles
     * it, since MotionEvent.obtain takes events from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * One move to the midpoint and one to the end; a drag from (20, 20) to (300, 20) passes (160,
     * 20) before lifting at (300, 20).
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Uses the activity's own view-to-bitmap method, so the checks see the same bitmap the
     * activity makes from the sticker view.
     */
    private Bitmap capture() {
        return activity.loadBitmapFromView(activity.stickerView);
    }

    /** Pixels within 8 of the colour in each channel. */
    private static int count(Bitmap bitmap, int color) {
        // Alpha is compared too, so Color.TRANSPARENT matches only pixels whose alpha and colour
        // channels are all at most 8; for Color.RED a pixel of (255, 250, 4, 3) counts, because
        // each channel differs by no more than 5.
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.alpha(pixel) - Color.alpha(color)) <= 8 && Math.abs(Color.red(pixel) - Color.red(color)) <= 8
                        && Math.abs(Color.green(pixel) - Color.green(color)) <= 8 && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 8) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * An ffmpeg color source with no duration runs without end, so -frames:v 1 makes it write a
     * single 60x60 PNG (3600 pixels).
     */
    private File redPng() throws Exception {
        return Device.make(folder.getRoot(), "red.png", "color=c=red:s=60x60", "-frames:v", "1");
    }

    @Test
    public void galleryPhotoBecomesStickerAfterPermission() throws Exception {
        // Tapping add logo first asks for a permission; the answer passes new int[2], whose zeros
        // equal PackageManager.PERMISSION_GRANTED, so both permissions count as granted.
        activity.findViewById(R.id.llAddLogo).performClick();
        assertEquals(activity.REQUEST_PERMISSION_PHOTO, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(activity.REQUEST_PERMISSION_PHOTO, new String[2], new int[2]);
        // A null type takes the next started intent that has no component and is not a permission
        // request, that is, the system picker.
        Intent picker = Device.started(activity, null);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(redPng())));

        // The sticker appears only after the picked file loads, so the test polls for it; more
        // than 1000 red pixels means most of the 60x60 image is drawn.
        Device.waitFor("the photo sticker", () -> activity.selectedSticker != null);
        assertEquals(View.VISIBLE, activity.seekBar.getVisibility());
        assertTrue(count(capture(), Color.RED) > 1000);
    }

    @Test
    public void webAddressImageBecomesSticker() throws Exception {
        byte[] png = Files.readAllBytes(redPng().toPath());
        // Port 0 lets the system choose a free port, which is read back through getAddress() when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/red.png", exchange -> {
            // Giving the body's length fixes the Content-Length header, so the client knows where
            // the image ends.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            activity.findViewById(R.id.addPhotoUrlBtn).performClick();
            Intent screen = Device.started(activity, GetPhotoUrlActivity_.class);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/red.png";
            shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().setData(Uri.parse(url)));
            Device.waitFor("the web sticker", () -> activity.selectedSticker != null);
        } finally {
            // Stopping in finally frees the port even when waitFor fails on a timeout.
            server.stop(0);
        }
        assertTrue(count(capture(), Color.RED) > 1000);
    }

    @Test
    public void emojiIsDrawnIntoSticker() {
        activity.findViewById(R.id.llEmoji).performClick();
        // The code point is outside the Basic Multilingual Plane, so Character.toChars makes two
        // chars and the extra holds a surrogate pair.
        Intent emojis = Device.started(activity, EmojiActivity_.class);
        shadowOf(activity).receiveResult(emojis, Activity.RESULT_OK,
                new Intent().putExtra(EmojiActivity.INDEX, new String(Character.toChars(0x1F600))));

        Sticker sticker = activity.selectedSticker;
        assertEquals(activity.flEmojiBitmap.getWidth(), sticker.getWidth());
        // With the border hidden, every pixel that is not transparent comes from the emoji; the
        // assertion needs at least 100 of them.
        activity.stickerView.setIsShowBorder(false);
        Bitmap drawn = capture();
        assertTrue(count(drawn, Color.TRANSPARENT) < drawn.getWidth() * drawn.getHeight() - 100);
    }

    @Test
    public void textStickerTakesReturnedTextColourAndFont() {
        activity.findViewById(R.id.llAddText).performClick();
        Intent text = Device.started(activity, AddTextActivity_.class);
        shadowOf(activity).receiveResult(text, Activity.RESULT_OK, new Intent()
                .putExtra(AddTextActivity.TEXT, "Hello")
                .putExtra(AddTextActivity.TEXT_COLOR, Color.GREEN)
                .putExtra(AddTextActivity.TEXT_ALIGN, 2)
                .putExtra(AddTextActivity.TEXT_FONT, "Lobster.ttf"));

        // Green (0xFF00FF00) must show in more than 20 pixels, so the returned colour reaches the
        // drawn text.
        assertTrue(activity.selectedSticker instanceof TextSticker);
        activity.stickerView.setIsShowBorder(false);
        assertTrue(count(capture(), Color.GREEN) > 20);
    }

    @Test
    public void stickerSelectAlphaDragZoomDelete() {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        activity.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(activity.getResources(), red)));
        Sticker sticker = activity.selectedSticker;
        // The test treats points 0–1 and 6–7 as opposite corners, so their mean is the sticker's
        // centre.
        float[] start = sticker.getMappedBoundPoints();
        float cx = (start[0] + start[6]) / 2, cy = (start[1] + start[7]) / 2;

        // The bar is hidden first, so the tap that follows proves that selecting a sticker shows
        // it.
        activity.seekBar.setVisibility(View.GONE);
        touch(activity.stickerView, MotionEvent.ACTION_DOWN, cx, cy);
        touch(activity.stickerView, MotionEvent.ACTION_UP, cx, cy);
        assertEquals(View.VISIBLE, activity.seekBar.getVisibility());
        activity.seekBar.setProgress(100);
        assertEquals(100, sticker.getAlpha());

        // A drag of (+30, +20) from the centre must move the first corner by the same amount
        // within 0.5 px and leave the alpha at 100.
        drag(activity.stickerView, cx, cy, cx + 30, cy + 20);
        float[] moved = sticker.getMappedBoundPoints();
        assertEquals(start[0] + 30, moved[0], 0.5f);
        assertEquals(start[1] + 20, moved[1], 0.5f);
        assertEquals(100, sticker.getAlpha());

        cx += 30;
        cy += 20;
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Pinch spans around the centre: the second pointer comes down 20 px from the first, and
        // the move spreads the pointers to 40 px; doubling the span should take a 40 px high
        // sticker to 80.
        float[][] spans = {{-10, 10}, {-20, 20}};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        touch(activity.stickerView, MotionEvent.ACTION_DOWN, cx - 10, cy);
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the pointer going down
        // or up.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            float[] span = spans[i == 0 ? 0 : 1];
            coords[0].x = cx + span[0];
            coords[1].x = cx + span[1];
            coords[0].y = coords[1].y = cy;
            // Two pointers, no meta or button state, precision 1 on both axes, and device, edge
            // flags, source and flags all 0.
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], 2, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            activity.stickerView.dispatchTouchEvent(event);
            event.recycle();
        }
        touch(activity.stickerView, MotionEvent.ACTION_UP, cx - 20, cy);
        assertEquals(80, sticker.getCurrentHeight(), 1f);

        // A tap on the first mapped corner removes the sticker: afterwards every captured pixel
        // must be transparent, the alpha bar hidden and no sticker selected.
        float[] corner = sticker.getMappedBoundPoints();
        touch(activity.stickerView, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(activity.stickerView, MotionEvent.ACTION_UP, corner[0], corner[1]);
        Bitmap after = capture();
        assertEquals(after.getWidth() * after.getHeight(), count(after, Color.TRANSPARENT));
        assertEquals(View.GONE, activity.seekBar.getVisibility());
        assertNull(activity.selectedSticker);
    }

    @Test
    public void paintColourWidthUndoRedo() {
        int width = activity.stickerView.getWidth(), height = activity.stickerView.getHeight();
        // This drag comes before paint mode, and the test expects it to leave no white pixels.
        drag(activity.stickerView, 20, 20, width - 20, 20);
        assertEquals(0, count(capture(), Color.WHITE));

        activity.findViewById(R.id.llPaint).performClick();
        assertEquals(View.VISIBLE, activity.llPaintControl.getVisibility());
        activity.findViewById(R.id.llColor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ColorPickerView palette = (ColorPickerView) shadowOf(picker).getView();
        // A touch near the palette's left edge, 5 px from the top, followed by the positive button
        // must set the paint colour to Color.RED.
        touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() / 24f, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, activity.paintColor);

        // The stroke is drawn at width 4 and its red pixel count kept as the baseline for undo,
        // redo and the wider stroke.
        activity.paintSize.setProgress(4);
        drag(activity.stickerView, 20, height / 2f, width - 20, height / 2f);
        int thin = count(capture(), Color.RED);
        assertTrue(thin > 0);
        // Undo through the view and redo through its button must bring back exactly the same pixel
        // count.
        activity.drawingView.undo();
        assertEquals(0, count(capture(), Color.RED));
        activity.findViewById(R.id.llRedo).performClick();
        assertEquals(thin, count(capture(), Color.RED));
        // Undoing the thin stroke before the wide one means the later count measures the wide
        // stroke alone; at 20 it must cover more than three times as many pixels.
        activity.findViewById(R.id.llUndo).performClick();

        activity.paintSize.setProgress(20);
        drag(activity.stickerView, 20, height / 2f, width - 20, height / 2f);
        assertTrue(count(capture(), Color.RED) > thin * 3);

        activity.findViewById(R.id.llClosePaint).performClick();
        assertEquals(View.INVISIBLE, activity.llPaintControl.getVisibility());
        // Closing paint must hide the controls and make the drawing view stop being clickable.
        assertFalse(activity.drawingView.isClickable());
    }

    @Test
    public void savedLogoShowsAndGoesOntoPicture() throws Exception {
        activity.findViewById(R.id.llSavedLogo).performClick();
        Intent request = Device.started(activity, PickAPhotoActivity_.class);
        assertTrue(request.getBooleanExtra(PickAPhotoActivity_.IS_GET_SAVED_LOGO_EXTRA, false));
        // The photo picker screen is built from the editor's own request, so it sees the
        // saved-logo extra; it must finish with RESULT_OK after its system picker answers.
        PickAPhotoActivity_ picker = Robolectric.buildActivity(PickAPhotoActivity_.class, request).setup().get();
        shadowOf(picker).receiveResult(Device.started(picker, null), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(redPng())));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is handed back under the editor's original request, as the framework
        // would do when the picker closes.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Device.waitFor("the saved logo", () -> activity.ivSavedLogo.getDrawable() != null
                && activity.selectedSticker != null);
        assertTrue(count(capture(), Color.RED) > 1000);
    }

    @Test
    public void tallPhotoAndVideoFillTheHeightInBothEditors() throws Exception {
        // A 300x500 photo has an aspect of 0.6; isVideoMode(false) opens the editor on an image,
        // and the 100 ms idle lets layout settle after the image loads.
        File photo = Device.make(folder.getRoot(), "tall.png", "color=c=green:s=300x500", "-frames:v", "1");
        VideoActivity_ photoEditor = Robolectric.buildActivity(VideoActivity_.class, VideoActivity_.intent(RuntimeEnvironment.getApplication())
                .mediaPath(photo.getAbsolutePath()).isVideoMode(false).get()).setup().get();
        Device.waitFor("the photo", () -> photoEditor.imageView.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFillsHeight(photoEditor.flVideoView, 300f / 500);

        // A 270x480 clip gives 0.5625; Device.prepare sets the video size on each editor's
        // VideoView and lays it out before the frame is measured.
        File video = Device.make(folder.getRoot(), "tall.mp4", "color=c=blue:s=270x480:d=1", "-pix_fmt", "yuv420p");
        Device.register(RuntimeEnvironment.getApplication(), video);
        VideoActivity_ videoEditor = Robolectric.buildActivity(VideoActivity_.class,
                VideoActivity_.intent(RuntimeEnvironment.getApplication()).mediaPath(video.getAbsolutePath()).get()).setup().get();
        Device.prepare(videoEditor.videoView, video);
        assertFillsHeight(videoEditor.flVideoView, 270f / 480);
        AddGifToVideo_ gifEditor = Robolectric.buildActivity(AddGifToVideo_.class,
                AddGifToVideo_.intent(RuntimeEnvironment.getApplication()).mediaPath(video.getAbsolutePath()).get()).setup().get();
        Device.prepare(gifEditor.videoView, video);
        assertFillsHeight(gifEditor.flVideoView, 270f / 480);
    }

    /**
     * The frame must take its parent's full height, with a width of height times aspect within 1
     * px; a parent 800 px high with an aspect of 0.6 needs a width of 480.
     */
    private static void assertFillsHeight(View frame, float aspect) {
        int room = ((View) frame.getParent()).getHeight();
        assertEquals(room, frame.getHeight());
        assertEquals(room * aspect, frame.getWidth(), 1);
    }

    @Test
    public void rateUsOpensStorePage() {
        activity.findViewById(R.id.flRateUs).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app.com.nn.vdwt", store.getData().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the second press counts as a first press again
        // and the activity keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The third press comes 500 ms after the second, inside the window, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
