/*
 * Shows emoji characters in a five-column grid and returns the one the user taps to the calling
 * activity. getEmojis turns each entry of the photo_emoji string array into a character string,
 * and the adapter builds its list once when initializeView creates it. A tap puts the emoji string
 * under the INDEX extra, sets RESULT_OK and closes the screen. The top banner is shown when an ad
 * loads and removed from the layout when loading fails.
 */
package app.com.nn.vdwt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_emoji)
public class EmojiActivity extends BaseActivity {

    /**
     * Despite its name, this key carries the emoji string itself rather than a position.
     */
    public static String INDEX = "INDEX";
    @ViewById(R.id.emojiView)
    RecyclerView emojiView;
    @ViewById(R.id.adViewTop)
    AdView mAdView;
    AdRequest adRequestTop;
    private EmojiListener mEmojiListener;
    @AfterViews
    void initializeView() {
        initAds();
        // Five cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        emojiView.setLayoutManager(gridLayoutManager);
        EmojiAdapter adapter = new EmojiAdapter();
        emojiView.setAdapter(adapter);
    }

    private void initAds() {
        MobileAds.initialize(this, getString(R.string.admob_ca));
        adRequestTop = new AdRequest.Builder().addTestDevice(getString(R.string.admod_test)).build();
        mAdView.loadAd(adRequestTop);
        // A failed load sets GONE rather than INVISIBLE, so the banner takes no space.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);

            }
        });
    }

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }
    /**
     * Static, so any context can build the list. The output keeps the array's order and has one
     * entry per item, including empty strings for entries that fail to parse.
     */
    public static ArrayList<String> getEmojis(Context context) {
        ArrayList<String> emojiUnicodes = new ArrayList<>();
        String[] emojiArray = context.getResources().getStringArray(R.array.photo_emoji);
        for (String emoji : emojiArray) {
            emojiUnicodes.add(convertEmoji(emoji));
        }
        return emojiUnicodes;
    }

    // Converts a code point string such as "0x1F600" into the emoji character
    private static String convertEmoji(String emoji) {
        String returnedEmoji = "";
        try {
            // Drops the first two characters and reads the rest as hex, e.g. "0x1F600" becomes
            // "1F600", then 128512. toChars then yields a two-char surrogate pair, because the
            // value is above 0xFFFF.
            int codePoint = Integer.parseInt(emoji.substring(2), 16);
            returnedEmoji = new String(Character.toChars(codePoint));
        } catch (NumberFormatException e) {
        }
        return returnedEmoji;
    }

    private void getEmojiBitmap() {

    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
        /**
         * Filled once when the adapter is created. As an inner class, it uses the enclosing
         * activity as the Context for reading resources.
         */
        ArrayList<String> emojisList = EmojiActivity.getEmojis(EmojiActivity.this);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_emoji, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.txtEmoji.setText(emojisList.get(i));
        }

        @Override
        public int getItemCount() {
            return emojisList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtEmoji;

            ViewHolder(final View itemView) {
                super(itemView);
                txtEmoji = itemView.findViewById(R.id.tvEmoji);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // The position is read at click time, so it indexes the same emojisList
                        // that bound this cell.
                        intent.putExtra(INDEX,emojisList.get(getLayoutPosition()));
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
        }
    }
}
