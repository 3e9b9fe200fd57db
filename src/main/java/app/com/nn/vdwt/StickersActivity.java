/*
 * Shows a two-column grid of remote sticker images, either animated GIFs from the static gifs
 * array or still images from the list built by getStickerUrl, and returns the user's pick to the
 * activity that launched it. The injected isGif flag decides three things: which source the
 * adapter reads, how each cell is loaded, and what the result carries. initializeView runs once
 * the views are bound. It starts the banner ad, attaches StickerAdapter to the grid and sets the
 * source label for the still set. A tap stores either the GIF's position or a rewritten
 * still-image URL under the INDEX key and finishes with RESULT_OK.
 */
package app.com.nn.vdwt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import pl.droidsonroids.gif.GifImageView;

@EActivity(R.layout.activity_stickers)
public class StickersActivity extends BaseActivity {
    /**
     * Key of the result extra. Under it the caller finds an int position in GIF mode and a String
     * URL in still mode, so the type to read depends on the isGif value the caller passed.
     */
    public static String INDEX = "INDEX";
    @ViewById(R.id.emojiView)
    RecyclerView emojiView;
    @ViewById(R.id.adViewTop)
    AdView mAdView;
    /**
     * Filled from the launching intent's isGif extra before the views are bound, and false when
     * the extra is absent, which selects the still-image list. Binding, item count and the click
     * handler all read it, so all three agree on which source is in use.
     */
    @Extra
    public boolean isGif;
    @ViewById(R.id.tvSource)
    TextView tvSource;
    /**
     * GIF sources in display order. Both the grid position and the index returned to the caller
     * are indices into this array, so reordering or inserting entries changes what a previously
     * returned index refers to.
     */
    public static String[] gifs = { "http://media.giphy.com/media/xUOwGiewfQAm3tcIA8/giphy.gif",
            "http://media.giphy.com/media/xUOwG1F5XtDbZrgy6Q/giphy.gif",
            "http://media.giphy.com/media/xUOwFXiC5Nfq6SKBKo/giphy.gif",
            "http://media3.giphy.com/media/26DN81TqLPIzBlksw/giphy.gif",
            "http://media2.giphy.com/media/xThtavur3TE6l55APe/giphy.gif",
            "http://media.giphy.com/media/5yWTbYDKF5d8IyUK1u/giphy.gif",
            "http://media.giphy.com/media/xUOwFXmn11Q45siXDi/giphy.gif",
            "http://media.giphy.com/media/l4pTggBKz7vqqF9TO/giphy.gif",
            "http://media.giphy.com/media/xUOwGbBnDv0aPaY1l6/giphy.gif",
            "http://media.giphy.com/media/xUOwG75gvcmCed4xBm/giphy.gif",
            "http://media.giphy.com/media/3oFzmpfiz49MMbO9hu/giphy.gif",
            "http://media.giphy.com/media/l0HUiXASzI820Hhq8/giphy.gif",
            "http://media.giphy.com/media/l3mZjqmhfmk4MpMLC/giphy.gif",
            "http://media.giphy.com/media/l3mZpRJCkuW1GE8cU/giphy.gif",
            "http://media.giphy.com/media/xT0xeKSsjq0HFmwPhm/giphy.gif",
            "http://media.giphy.com/media/3ohhwCZmdLxbmwrQiI/giphy.gif",
            "http://media.giphy.com/media/26u45LcQt90fuhAis/giphy.gif",
            "http://media.giphy.com/media/3ov9jRASM3LYRtL9M4/giphy.gif",
            "http://media.giphy.com/media/3ohhwN1svMOwPV69k4/giphy.gif",
            "http://media.giphy.com/media/xThta1QRK5zPDpneiQ/giphy.gif",
            "http://media.giphy.com/media/xThtama8b8ZGtnMeuQ/giphy.gif",
            "http://media.giphy.com/media/xUOwG8l3u3IF5awt9u/giphy.gif",
            "http://media.giphy.com/media/ToMjGprRNuOYkmM1H8I/giphy.gif",
            "http://thumbs.gfycat.com/DeadShamefulGemsbuck-size_restricted.gif",
            "http://media.giphy.com/media/3ov9jWg6ZryD0mW4j6/giphy.gif",
            "http://media.giphy.com/media/ajL4BDWTPvPVe/giphy.gif",
            "http://media.giphy.com/media/ToMjGpQl18AemDAby3S/giphy.gif",
            "http://3.bp.blogspot.com/-W7GMyXAJsqw/WH2C9T9q6rI/AAAAAAAFewY/PKoiWh4UR_4ffF8dG-WEssplipGG_xS6wCLcB/s1600/AS002225_02.gif",
            "http://appstickers-cdn.appadvice.com/1155986035/824156103/00254fdb18e2d5bea9070bec31ffe83c-11.gif",
            "http://i.pinimg.com/originals/ec/49/08/ec490817e0845dfd9eec1dbc7117ad46.gif",
            "http://i.pinimg.com/originals/39/11/d4/3911d44842eb1da0394d60d8e13525d6.gif"
    };

    /**
     * Built once in initAds with the test-device id from string resources and kept for the life of
     * the activity.
     */
    AdRequest adRequestTop;

    /**
     * Runs only after the views are bound, so emojiView, mAdView and tvSource are non-null here,
     * and isGif has already been read from the intent.
     */
    @AfterViews
    void initializeView() {
        // Initialize Admob
        initAds();

        // Span count 2 places position p in row p/2 and column p%2, both 0-based. For example,
        // position 5 lands in row 2, column 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        emojiView.setLayoutManager(gridLayoutManager);
        // The adapter checks isGif on every bind and count, so one adapter type serves both modes.
        // Creating it also runs getStickerUrl through its field initialiser.
        StickerAdapter stickerAdapter = new StickerAdapter();
        emojiView.setAdapter(stickerAdapter);

        // Only still-image mode sets the source label. In GIF mode the label keeps the text the
        // layout gives it.
        if (!isGif)
            tvSource.setText("http://www.stickpng.com");
    }

    /**
     * initializing admob banner ca
     */
    private void initAds() {
        // Initialises the ads SDK with the app id string resource before the first request is
        // made.
        MobileAds.initialize(this, getString(R.string.admob_ca));
        adRequestTop = new AdRequest.Builder().addTestDevice(getString(R.string.admod_test)).build();
        mAdView.loadAd(adRequestTop);
        // The banner becomes VISIBLE on a successful load and GONE on failure, so a failed ad
        // takes no space in the layout instead of leaving a blank gap.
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

    /**
     * Builds a new list on each call, and the adapter calls it once. Grid position n shows entry
     * n, and a tap returns entry n rewritten, so inserting or removing an entry shifts every later
     * position.
     */
    private List<String> getStickerUrl() {
        List<String> urlList = new ArrayList<>();
        urlList.add("http://www.stickpng.com/assets/thumbs/580b57fcd9996e24bc43c434.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5841b80ea6515b1e0ad75a8a.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/58aff217829958a978a4a6d2.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/580b585b2edbce24c47b24c2.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/58499c03e9678476f6134577.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5bc70006f080a21b2227dc4e.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/58499c8de9678476f613457b.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5bc7000ef080a21b2227dc4f.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/587509d019ef112e47c6963d.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/584bd7282623fb7bc0d05898.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/584bd8582623fb7bc0d0589f.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/580b57fcd9996e24bc43c411.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/580b57fcd9996e24bc43c3d2.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/580b585b2edbce24c47b240b.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5a9c0ff29fc609199d0ff074.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/589b561082250818d81e7490.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5bc6ffe3f080a21b2227dc49.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5bc6fff2f080a21b2227dc4b.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/58879e60bc2fc2ef3a18601f.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/58879e9cbc2fc2ef3a186020.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5a40ffa318ce7e85ae60dde5.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/584bd8f52623fb7bc0d058a2.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/584bd6f72623fb7bc0d05894.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/580b57fcd9996e24bc43c414.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/580b57fcd9996e24bc43c416.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/580b57fcd9996e24bc43c415.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/585fc598cb11b227491c35a4.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/585fc645cb11b227491c35a6.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/585fc55ecb11b227491c35a0.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/58b83dba15d8273a5cab2fa0.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5a2aedcbdb68181c8f184dab.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5a2aee02db68181c8f184db0.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5a2aee11db68181c8f184db1.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/58f8c0f20ed2bdaf7c128319.png");
        urlList.add("");
        urlList.add("");
        urlList.add("");
        urlList.add("");
        urlList.add("");
        urlList.add("http://www.stickpng.com/assets/thumbs/5bc6ffdaf080a21b2227dc48.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/5bc70016f080a21b2227dc50.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/584abf432912007028bd9337.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/584abf1a2912007028bd9333.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/584abf3a2912007028bd9336.png");
        urlList.add("http://www.stickpng.com/assets/thumbs/584abe602912007028bd932f.png");
        // This entry already uses an images path with no "thumbs" segment, so the click handler's
        // rewrite leaves it unchanged.
        urlList.add("http://www.stickpng.com/assets/images/58d68e205f58be1227aec8e1.png");
        urlList.add("");
        urlList.add("http://www.stickpng.com/assets/images/58499ca8e9678476f613457c.png");
        // From here on, entries use a path that starts with /thumbs/. The click handler rewrites
        // it to /images/ in the same way as the earlier entries.
        urlList.add("http://assets.stickpng.com/thumbs/5897ab56cba9841eabab6162.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c39e.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c398.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c4a9.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897ac7ecba9841eabab6167.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c39b.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897a8ffcba9841eabab6157.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c394.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897a948cba9841eabab6158.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897ac11cba9841eabab6165.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897ab33cba9841eabab6161.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897a8c3cba9841eabab6156.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897a87dcba9841eabab6155.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c399.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c39c.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c395.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897aca3cba9841eabab6168.png");
        urlList.add("http://assets.stickpng.com/thumbs/586294383796e30ac4468730.png");
        urlList.add("http://assets.stickpng.com/thumbs/58e8fdeeeb97430e819064c2.png");
        urlList.add("http://assets.stickpng.com/thumbs/58a051fc5583a1291368eeb7.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c39d.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897aaedcba9841eabab615f.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c3a3.png");
        urlList.add("http://assets.stickpng.com/thumbs/5862951a3796e30ac4468737.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c396.png");
        urlList.add("http://assets.stickpng.com/thumbs/586295ba3796e30ac4468739.png");
        urlList.add("http://assets.stickpng.com/thumbs/58e8fce5eb97430e819064b9.png");
        urlList.add("http://assets.stickpng.com/thumbs/58e8fd0feb97430e819064bb.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a23f06c6003f508dd5d5b36.png");
        urlList.add("http://assets.stickpng.com/thumbs/58e8fef4eb97430e819064cb.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897a83dcba9841eabab6154.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a23f00f6003f508dd5d5b34.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c4ad.png");
        urlList.add("http://assets.stickpng.com/thumbs/584f0be76a5ae41a83ddee66.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a9c0fdf9fc609199d0ff071.png");
        urlList.add("http://assets.stickpng.com/thumbs/584bd45d2623fb7bc0d0588f.png");
        urlList.add("http://assets.stickpng.com/thumbs/585d18c0cb11b227491c32cd.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897aa00cba9841eabab615a.png");
        urlList.add("http://assets.stickpng.com/thumbs/584f0c0e6a5ae41a83ddee67.png");
        urlList.add("http://assets.stickpng.com/thumbs/584fc2146a5ae41a83ddee77.png");
        urlList.add("http://assets.stickpng.com/thumbs/5864f3a07d90850fc3ce2a07.png");
        urlList.add("http://assets.stickpng.com/thumbs/584f0ce56a5ae41a83ddee6c.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a4ebec72da5ad73df7efe82.png");
        urlList.add("http://assets.stickpng.com/thumbs/5854680228fc2508128fec63.png");
        urlList.add("http://assets.stickpng.com/thumbs/587509c219ef112e47c6963c.png");
        urlList.add("http://assets.stickpng.com/thumbs/58f8c0f20ed2bdaf7c128319.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c3d3.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b585b2edbce24c47b2a1f.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c402.png");
        urlList.add("http://assets.stickpng.com/thumbs/58e8fd3deb97430e819064bd.png");
        urlList.add("http://assets.stickpng.com/thumbs/58e8fcf7eb97430e819064ba.png");
        // Same string as an earlier entry in this list, so two grid cells show and return the same
        // sticker.
        urlList.add("http://assets.stickpng.com/thumbs/5897ab56cba9841eabab6162.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a6f0f4cab538104d4a30e69.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a65aef6eace967f8e026af6.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a5bc08214d8c4188e0b094f.png");
        urlList.add("http://assets.stickpng.com/thumbs/589eec3b64b351149f22a885.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a40ffa318ce7e85ae60dde5.png");
        urlList.add("http://assets.stickpng.com/thumbs/58499ca8e9678476f613457c.png");
        urlList.add("http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c410.png");
        urlList.add("http://assets.stickpng.com/thumbs/58499bfbe9678476f6134576.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a0589bf9cf05203c4b603e1.png");
        urlList.add("http://assets.stickpng.com/thumbs/58fa574afd8d8903672fa6e1.png");
        urlList.add("http://assets.stickpng.com/thumbs/584bee8fa62aaa830c43edad.png");
        urlList.add("http://assets.stickpng.com/thumbs/584d418f0a44bd1070d5d40c.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897a682cba9841eabab614d.png");
        urlList.add("http://assets.stickpng.com/thumbs/5897a52fcba9841eabab614b.png");
        urlList.add("http://assets.stickpng.com/thumbs/584d48b70a44bd1070d5d46b.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a0ad05c5a997e1c2cea10df.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a6f0ed2ab538104d4a30e5c.png");
        urlList.add("http://assets.stickpng.com/thumbs/5a0ad06d5a997e1c2cea10e0.png");
        return urlList;

    }

    /**
     * A non-static inner class, so it can read isGif and gifs and call setResult and finish on the
     * enclosing activity.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
        /**
         * Filled once when the adapter is created. In GIF mode it is still built but is not used
         * for binding or counting.
         */
        List<String> stickerList = getStickerUrl();

        /**
         * Inflates item_sticker without attaching it, because RecyclerView attaches the view
         * itself. The layout must contain both ivSticker and gifView, since every holder looks up
         * both.
         */
        @Override
        public StickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker, parent, false);
            return new StickerAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // These options go only to the still-image request below. The GIF request does not
            // apply them.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.override(300,300);
            // GIF mode loads gifs[position] straight into gifView. The position stays in range
            // because getItemCount returns gifs.length in this mode.
            if (isGif) {
                Glide.with(StickersActivity.this)
                        .asGif()
                        .load(gifs[position])
                        .into(holder.gifView);
            } else {
                // Still mode decodes the URL as a Bitmap into a custom target bound to ivSticker.
                // When the bitmap is ready, the target sets it on the view. When Glide clears the
                // request, the target puts the placeholder drawable back.
                Glide.with(StickersActivity.this)
                        .asBitmap()
                        .apply(requestOptions)
                        .load(stickerList.get(position))
                        .into(new CustomViewTarget<ImageView, Bitmap>(holder.ivSticker) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                holder.ivSticker.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                            }

                            @Override
                            protected void onResourceCleared(Drawable placeholder) {
                                holder.ivSticker.setImageDrawable(placeholder);
                            }
                        });
                Glide.with(StickersActivity.this)
                        .asBitmap()
                        .load(stickerList.get(position))
                        .into(holder.ivSticker);
            }
        }

        @Override
        public int getItemCount() {
            // Must use the same source as onBindViewHolder. If the count exceeded that source's
            // size, binding would index past the end of gifs or stickerList.
            return isGif ? gifs.length : stickerList.size();
        }


        // Provide a reference to the views for each data item
        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Still-mode image view. Both views are looked up for every holder, whatever the mode.
             */
            ImageView ivSticker;
            GifImageView gifView;

            ViewHolder(View itemView) {
                super(itemView);
                ivSticker = itemView.findViewById(R.id.ivSticker);
                gifView = itemView.findViewById(R.id.gifView);
                // return the chosen gif index or full-size sticker url to the caller
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // In still mode, every "thumbs" substring in the tapped URL becomes
                        // "images", so .../assets/thumbs/x.png turns into .../assets/images/x.png.
                        // getLayoutPosition is read at tap time, so it reflects the holder's
                        // current position after recycling, not the position it was created for.
                        intent.putExtra(INDEX, isGif ? getLayoutPosition() : stickerList.get(getLayoutPosition()).replace("thumbs", "images"));
                        // setResult before finish hands the extra back to the activity that
                        // started this one for a result. Without setResult, the caller would
                        // receive RESULT_CANCELED and no data.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }

        }
    }
}
