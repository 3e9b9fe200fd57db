/*
 * Drives each picker screen under Robolectric and checks the intent it finishes with: the address
 * screen, the emoji grid, the catalogue in image and GIF mode, the text editor with its colour
 * dialog, alignment and font choices, and the font list. Each test opens its screen through open
 * and clicks or touches real views. It then reads the outcome from the shadow activity's result
 * code and intent, or from the latest toast. When a screen starts another one for a result, the
 * test takes the started intent from Device.started and answers it with receiveResult, so the
 * second screen never runs.
 */
package app.com.nn.vdwt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;

import java.io.File;

import org.junit.After;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 to 11 on the screens that the editors open: web address, emoji, catalogue, text and
 * font, each returning what the editor reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * A fresh folder for each test, deleted afterwards; only the font-file test writes into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Glide keeps a process-wide singleton, so it is torn down after each test and the next
        // one starts with a new instance.
        Glide.tearDown();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the window visible, so the views are measured
        // and laid out before the test touches them; a null intent gives the activity a default
        // one.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Work posted to the main thread during start-up, such as adapter fills, runs here;
        // without it the grids and lists could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void webAddressIsReturnedAndEmptyFieldRefused() {
        GetPhotoUrlActivity_ activity = open(GetPhotoUrlActivity_.class, null);
        // With the field empty, OK must leave the screen open and only show the toast.
        activity.findViewById(R.id.btnOk).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Please enter an image address", ShadowToast.getTextOfLatestToast());

        // The surrounding spaces show the address is trimmed before it is returned as the intent's
        // data.
        activity.etUrl.setText(" http://127.0.0.1/red.png ");
        activity.findViewById(R.id.btnOk).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://127.0.0.1/red.png", shadowOf(activity).getResultIntent().getData().toString());
    }

    @Test
    public void emojiGridReturnsTappedEmoji() {
        EmojiActivity_ activity = open(EmojiActivity_.class, null);
        // The test expects the banner to end up hidden, since no ad loads under test.
        assertEquals(View.GONE, activity.mAdView.getVisibility());
        String[] codes = activity.getResources().getStringArray(R.array.photo_emoji);
        assertEquals(codes.length, activity.emojiView.getAdapter().getItemCount());
        View second = activity.emojiView.getLayoutManager().findViewByPosition(1);
        // The expected text is built the same way the grid should build it: drop the first two
        // characters, read the rest as a base-16 code point, and turn it into chars, which gives
        // two chars for code points above 0xFFFF.
        String expected = new String(Character.toChars(Integer.parseInt(codes[1].substring(2), 16)));
        assertEquals(expected, ((TextView) second.findViewById(R.id.tvEmoji)).getText().toString());

        second.performClick();
        assertTrue(activity.isFinishing());
        // The INDEX extra carries the emoji text itself, not its position.
        assertEquals(expected, shadowOf(activity).getResultIntent().getStringExtra(EmojiActivity.INDEX));
    }

    @Test
    public void catalogueReturnsImageAddressOrGifIndex() {
        StickersActivity_ stickers = open(StickersActivity_.class, null);
        assertEquals("http://www.stickpng.com", stickers.tvSource.getText().toString());
        // In the default mode the first cell returns an image address as a string extra.
        stickers.emojiView.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("http://www.stickpng.com/assets/images/580b57fcd9996e24bc43c434.png",
                shadowOf(stickers).getResultIntent().getStringExtra(StickersActivity.INDEX));

        StickersActivity_ gifs = open(StickersActivity_.class,
                StickersActivity_.intent(RuntimeEnvironment.getApplication()).isGif(true).get());
        RecyclerView grid = gifs.emojiView;
        assertEquals(StickersActivity.gifs.length, grid.getAdapter().getItemCount());
        grid.getLayoutManager().findViewByPosition(3).performClick();
        // In GIF mode the extra is the tapped position as an int, so the fourth cell gives 3; the
        // -1 default shows when the extra is missing.
        assertEquals(3, shadowOf(gifs).getResultIntent().getIntExtra(StickersActivity.INDEX, -1));
    }

    @Test
    public void textScreenReturnsTextColourAlignmentAndFont() {
        AddTextActivity_ activity = open(AddTextActivity_.class, null);
        activity.etInput.setText("  Hello  ");

        activity.flTextColor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The builder used here makes the picker itself the dialog's view, so the cast holds.
        ColorPickerView palette = (ColorPickerView) shadowOf(picker).getView();
        long now = SystemClock.uptimeMillis();
        // In the picker used here, x picks column x * density / width, so width / 24 gives column
        // 0 for any density up to 24. For example, with density 12 it is (int) 0.5 = 0, and column
        // 0 has hue 0, which is Color.RED.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, palette.getWidth() / 24f, 5, 0));
        // Cancel after touching red must keep the text colour at white, so the touched colour is
        // not applied until OK.
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, activity.currentTextColor);

        activity.flTextColor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        palette = (ColorPickerView) shadowOf(picker).getView();
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, palette.getWidth() / 24f, 5, 0));
        // The same touch followed by OK applies red to the input.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, activity.etInput.getCurrentTextColor());

        activity.findViewById(R.id.flAlignLeft).performClick();
        // Only the horizontal bits are compared, because the gravity also holds vertical flags.
        assertEquals(Gravity.LEFT, activity.etInput.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        activity.findViewById(R.id.cardViewFont).performClick();
        Intent fonts = Device.started(activity, FontActivity_.class);
        // The font screen is not run; its reply is faked with the font name, and the input must
        // then switch away from the default typeface.
        shadowOf(activity).receiveResult(fonts, Activity.RESULT_OK, new Intent().putExtra(AddTextActivity.TEXT_FONT, "Lobster.ttf"));
        assertNotEquals(Typeface.DEFAULT, activity.etInput.getTypeface());

        activity.findViewById(R.id.nextBtn).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // The two-space padding shows the text is trimmed in the result.
        assertEquals("Hello", result.getStringExtra(AddTextActivity.TEXT));
        assertEquals(Color.RED, result.getIntExtra(AddTextActivity.TEXT_COLOR, 0));
        // The test expects left alignment to be sent as 2.
        assertEquals(2, result.getIntExtra(AddTextActivity.TEXT_ALIGN, -1));
        assertEquals("Lobster.ttf", result.getStringExtra(AddTextActivity.TEXT_FONT));
    }

    @Test
    public void emptyTextReturnsNothing() {
        AddTextActivity_ activity = open(AddTextActivity_.class, null);
        // Text made only of spaces counts as empty: the screen closes with RESULT_CANCELED rather
        // than returning anything.
        activity.etInput.setText("   ");
        activity.findViewById(R.id.nextBtn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void fontListShowsEachFaceAndReturnsTappedName() {
        FontActivity_ activity = open(FontActivity_.class, null);
        ListView list = activity.listView;
        // The list is expected to hold 14 fonts.
        assertEquals(14, list.getAdapter().getCount());
        // The rows exist as children because setup laid the list out.
        TextView first = list.getChildAt(0).findViewById(R.id.tvFont);
        TextView second = list.getChildAt(1).findViewById(R.id.tvFont);
        assertEquals("Sacramento-Regular.ttf", first.getText().toString());
        // Each row draws its name in that font's own face, so the first two rows differ from each
        // other and from the default.
        assertNotEquals(first.getTypeface(), second.getTypeface());
        assertNotEquals(Typeface.DEFAULT, first.getTypeface());

        // The tap goes to the row's flItem, not to the ListView's item-click path, and must return
        // that row's file name.
        list.getChildAt(1).findViewById(R.id.flItem).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("BungeeShade-Regular.ttf", shadowOf(activity).getResultIntent().getStringExtra(AddTextActivity.TEXT_FONT));
    }

    @Test
    public void pickedTtfFileIsUsedAndOtherFilesIgnored() throws Exception {
        AddTextActivity_ activity = open(AddTextActivity_.class, null);
        // Any file not ending in .ttf must leave selectedFont null.
        File notFont = folder.newFile("notes.txt");
        activity.findViewById(R.id.cardViewAddFont).performClick();
        // Device.started is given null here because the font file is picked through a generic
        // picker intent rather than an app screen.
        Intent picker = Device.started(activity, null);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notFont)));
        assertNull(activity.selectedFont);

        File font = new File(folder.getRoot(), "Mine.ttf");
        // A real font is copied from the app's assets, relative to the working directory, so the
        // typeface can actually be loaded from the picked path.
        Device.run("cp", "src/main/assets/fonts/Roboto-Regular.ttf", font.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(font)));
        // The same picker intent can be answered again; this time the file's path is kept and the
        // input takes its face.
        assertEquals(font.getPath(), activity.selectedFont);
        assertNotEquals(Typeface.DEFAULT, activity.etInput.getTypeface());
    }
}
