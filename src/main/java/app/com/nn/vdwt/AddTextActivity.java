/*
 * Lets the user type text and pick its color, alignment and font, previewing each choice on the
 * input field, then hands all of it back to the calling activity as result extras. Color comes
 * from a picker dialog, while fonts arrive in onActivityResult either as an asset file name from
 * FontActivity or as a file path chosen through the system content picker. The choices live in
 * currentTextColor, textAlign and selectedFont and are only read when the next button is pressed.
 */
package app.com.nn.vdwt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_text)
public class AddTextActivity extends BaseActivity {

    /**
     * Extra keys for the returned result; FontActivity also uses TEXT_FONT to send its chosen file
     * name back here.
     */
    public static String TEXT = "TEXT";
    public static String TEXT_COLOR = "TEXT_COLOR";
    public static String TEXT_ALIGN = "TEXT_ALIGN";
    public static String TEXT_FONT = "TEXT_FONT";
    /**
     * Request codes that onActivityResult uses to tell a bundled-font pick apart from a font file
     * picked from storage.
     */
    public static int FONT_REQUEST = 1;
    public static int REQUEST_ADD_FONT = 2;

    @ViewById(R.id.etInput)
    EditText etInput;

    @ViewById(R.id.flTextColor)
    FrameLayout flTextColor;

    @ViewById(R.id.tvFont)
    TextView tvFont;

    @ViewById(R.id.adViewTop)
    AdView mAdViewTop;
    AdRequest adRequestTop;

    /**
     * Sent unchanged if the user never confirms a color in the picker.
     */
    int currentTextColor = Color.WHITE;
    /**
     * Starts at 4, the same code centerClick stores; the left and right handlers store 2 and 3.
     */
    int textAlign = 4;
    /**
     * Stays null until a font is picked, and the TEXT_FONT extra is left out while it is null.
     * Once set, it holds either an asset file name or a path from GallaryUtils.getPath, depending
     * on which picker supplied it.
     */
    String selectedFont;

    @AfterViews
    void initializeView() {
        // Runs after view injection, so mAdViewTop is already bound when the ad is loaded.
        initAds();
    }

    private void initAds() {
        MobileAds.initialize(this, getString(R.string.admob_ca));
        adRequestTop = new AdRequest.Builder().addTestDevice(getString(R.string.admod_test)).build();
        mAdViewTop.loadAd(adRequestTop);
    }

    @Click(R.id.nextBtn)
    void addTextClick() {
        // Trimming makes whitespace-only input count as empty.
        String text = etInput.getText().toString().trim();
        if (!text.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra(TEXT, text);
            intent.putExtra(TEXT_COLOR, currentTextColor);
            intent.putExtra(TEXT_ALIGN, textAlign);
            if (selectedFont != null) {
                intent.putExtra(TEXT_FONT, selectedFont);
            }
            setResult(RESULT_OK, intent);
        }
        // Runs on both branches; with empty text setResult is never called, so the caller gets
        // RESULT_CANCELED and no extras.
        finish();
    }

    @Click(R.id.flTextColor)
    void flTextColorClick() {
        showColorPicker();
    }

    private void showColorPicker() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(currentTextColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    // Changes made while dragging in the picker are ignored. Only the OK button
                    // applies a color, so Cancel keeps the previous one.
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        setTextColor(selectedColor);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Colors the hint as well as the text, so the preview shows even before anything is typed.
     */
    private void setTextColor(int selectedColor) {
        currentTextColor = selectedColor;
        etInput.setTextColor(currentTextColor);
        etInput.setHintTextColor(currentTextColor);
    }

    @Click(R.id.cardViewFont)
    void fontClick() {
        // The generated subclass starts the font list, and its choice comes back through
        // onActivityResult under FONT_REQUEST.
        FontActivity_.intent(this).startForResult(FONT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, which keeps the current font and color.
        if (resultCode == RESULT_OK) {
            if (requestCode == FONT_REQUEST) {
                String fontName = data.getStringExtra(TEXT_FONT);
                // Bundled fonts are read from the assets "fonts/" folder. selectedFont is set
                // whether or not the typeface check below passes.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
                selectedFont = fontName;
                if (typeface != null) {
                    tvFont.setTypeface(typeface);
                    etInput.setTypeface(typeface);
                }
            } else if (requestCode == REQUEST_ADD_FONT) {
                Uri fontUri = data.getData();
                String fontPath = GallaryUtils.getPath(this, fontUri);
                // Matches ".ttf" anywhere in the path, not only at the end; for example
                // "/sdcard/a.ttf" passes and "/sdcard/a.otf" does not.
                if (fontPath != null && fontPath.contains(".ttf")) {
                    File fontFile = new File(fontPath);
                    if (fontFile.exists()) {
                        Typeface typeface = Typeface.createFromFile(fontFile);
                        if (typeface != null) {
                            tvFont.setTypeface(typeface);
                            etInput.setTypeface(typeface);
                            // Here, unlike the asset branch, selectedFont changes only after a
                            // typeface was actually created.
                            selectedFont = fontPath;
                        }
                    }
                }
            }
        }
    }


    @Click(R.id.flAlignCenter)
    void centerClick() {
        // Gravity updates the on-screen preview, and textAlign is the code returned to the caller.
        textAlign = 4;
        etInput.setGravity(Gravity.CENTER);
    }

    @Click(R.id.flAlignLeft)
    void leftClick() {
        textAlign = 2;
        etInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    @Click(R.id.flAlignRight)
    void rightClick() {
        textAlign = 3;
        etInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    @Click(R.id.cardViewAddFont)
    void addFontClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any file type can be picked; the ".ttf" filtering happens when the result returns.
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_ADD_FONT);
    }

}
