/*
 * The activity actually launched for the sticker grid; it wires up StickersActivity's annotated
 * members. onCreate registers itself as a view-change listener and reads the isGif extra before
 * super.onCreate. The later setContentView then fires onViewChanged, which looks up the three
 * views and calls initializeView. IntentBuilder_ builds launch intents that carry the isGif extra
 * and starts them for a result.
 */
package app.com.nn.vdwt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StickersActivity_
        extends StickersActivity
        implements HasViews, OnViewChangedListener
{

    public static final String IS_GIF_EXTRA = "isGif";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is swapped in only around init_ and super.onCreate, then the
        // previous one is restored. This makes the listener registration in init_ land on this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the extras are injected, so isGif is already set when onViewChanged reaches
        // initializeView.
        setContentView(R.layout.activity_stickers);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StickersActivity_.IntentBuilder_ intent(Context context) {
        return new StickersActivity_.IntentBuilder_(context);
    }

    public static StickersActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new StickersActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout id holds that view type. A different type throws
        // ClassCastException here, before initializeView runs.
        emojiView = ((RecyclerView) hasViews.internalFindViewById(R.id.emojiView));
        mAdView = ((AdView) hasViews.internalFindViewById(R.id.adViewTop));
        tvSource = ((TextView) hasViews.internalFindViewById(R.id.tvSource));
        initializeView();
    }

    /**
     * Leaves isGif unchanged when there are no extras or no isGif key, so a fresh instance stays
     * in still-image mode.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_GIF_EXTRA)) {
                isGif = extras_.getBoolean(IS_GIF_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads isGif from the replacement intent but does not rebuild the grid that is already
        // shown.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<StickersActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, StickersActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StickersActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // When started from a fragment, the result goes to that fragment. An Activity context
            // receives it through ActivityCompat with any stored options. Any other context
            // launches with plain startActivity, so no INDEX result is ever delivered.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public StickersActivity_.IntentBuilder_ isGif(boolean isGif) {
            return super.extra(IS_GIF_EXTRA, isGif);
        }

    }

}
