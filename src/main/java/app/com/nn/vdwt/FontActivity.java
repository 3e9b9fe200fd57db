/*
 * Lists the bundled font files, drawing each row in its own typeface, and returns the tapped file
 * name to the caller under AddTextActivity.TEXT_FONT. initializeView must call initFonts before
 * initAdapter, because the adapter copies the list with addAll when it is set up.
 */
package app.com.nn.vdwt;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_font)
public class FontActivity extends BaseActivity {

    /**
     * Holds file names relative to the assets "fonts/" folder, not display names.
     */
    List<String> fonts = new ArrayList<>();

    @ViewById(R.id.listView)
    ListView listView;
    QuickAdapter<String> adapter;

    @AfterViews
    void initializeView() {
        initFonts();
        initAdapter();
        initAds();
    }

    private void initAdapter() {
        adapter = new QuickAdapter<String>(this, R.layout.item_font) {
            @Override
            protected void convert(BaseAdapterHelper helper, final String font) {
                // The typeface is loaded each time a row is bound, so every name must match a file
                // under assets/fonts.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + font);
                TextView textView = helper.getView().findViewById(R.id.tvFont);
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
                textView.setText(font);
                FrameLayout frameLayout = helper.getView().findViewById(R.id.flItem);
                // The listener is set again on every bind, so a recycled row returns the font it
                // currently shows.
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(AddTextActivity.TEXT_FONT, font);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };
        adapter.addAll(fonts);
        listView.setAdapter(adapter);
    }

    /**
     * The order added here is the order shown in the list.
     */
    private void initFonts() {
        fonts.add("Sacramento-Regular.ttf");
        fonts.add("BungeeShade-Regular.ttf");
        fonts.add("Cookie-Regular.ttf");
        fonts.add("Courgette-Regular.ttf");
        fonts.add("Dosis-ExtraLight.ttf");
        fonts.add("GreatVibes-Regular.ttf");
        fonts.add("Lobster.ttf");
        fonts.add("LuckiestGuy.ttf");
        fonts.add("OleoScript-Regular.ttf");
        fonts.add("Pacifico.ttf");
        fonts.add("PlayfairDisplay-BlackItalic.ttf");
        fonts.add("PoiretOne-Regular.ttf");
        fonts.add("Roboto-Regular.ttf");
        fonts.add("Satisfy-Regular.ttf");
    }

    private void initAds() {

    }
}
