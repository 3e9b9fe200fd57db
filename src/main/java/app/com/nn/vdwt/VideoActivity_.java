/*
 * Extends VideoActivity with the setup it expects before and after creation. onCreate registers
 * this activity on its own notifier and fills processServices and the intent-extra fields. It then
 * calls super.onCreate and sets the activity_video layout. Every setContentView fires the
 * notifier, and onViewChanged then binds the view fields, attaches click listeners that forward to
 * VideoActivity handlers, and calls initializeViews. deleteMedia is moved onto a background
 * thread. IntentBuilder_ writes the same four extra keys that injectExtras_ reads back.
 */
package app.com.nn.vdwt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.com.nn.vdwt.Controls.DrawingView;
import app.com.nn.vdwt.Controls.Sticker.StickerView;
import app.com.nn.vdwt.Services.ProcessServices_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoActivity_
    extends VideoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys link IntentBuilder_, which writes them, to injectExtras_, which reads them; if
     * only one side changes a key, the field silently keeps its default.
     */
    public final static String PHOTO_PATH_EXTRA = "photoPath";
    public final static String MEDIA_PATH_EXTRA = "mediaPath";
    public final static String IS_VIDEO_MODE_EXTRA = "isVideoMode";
    public final static String IS_GIF_MODE_EXTRA = "isGifMode";
    /**
     * This notifier is owned by this instance. It holds the listeners that registered while it was
     * the current static notifier, and it fires them on every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so processServices, mediaPath, photoPath, isVideoMode
        // and isGifMode are already set when VideoActivity.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This is where the view fields get assigned and initializeViews runs, because the
        // overridden setContentView fires onViewChanged. That happens only after super.onCreate
        // has returned.
        setContentView(R.layout.activity_video);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registration must happen while onViewChangedNotifier_ is the current notifier, which is why
     * this runs inside the swap in onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        processServices = ProcessServices_.getInstance_(this);
        injectExtras_();
    }

    /**
     * All three setContentView overloads forward to the framework and then notify. Replacing the
     * layout therefore re-binds every view field, attaches fresh listeners and calls
     * initializeViews again.
     */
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

    /**
     * Entry point for launching this activity; chain the extra setters, then start.
     */
    public static VideoActivity_.IntentBuilder_ intent(Context context) {
        return new VideoActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variant makes startForResult deliver the result to that fragment.
     */
    public static VideoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VideoActivity_.IntentBuilder_(fragment);
    }

    /**
     * Each lookup is cast to the field's type, so a layout whose id points to a different widget
     * type throws ClassCastException here. Views needed only for clicks stay local. A missing view
     * makes its null check skip the listener instead of failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        videoView = ((VideoView) hasViews.internalFindViewById(R.id.videoView));
        stickerView = ((StickerView) hasViews.internalFindViewById(R.id.stickerView));
        nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekbar));
        flMenu = ((FrameLayout) hasViews.internalFindViewById(R.id.flMenu));
        mDrawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        flContent = ((FrameLayout) hasViews.internalFindViewById(R.id.flContent));
        llPaintControl = ((LinearLayout) hasViews.internalFindViewById(R.id.llPaintControl));
        drawingView = ((DrawingView) hasViews.internalFindViewById(R.id.drawingView));
        paintSize = ((SeekBar) hasViews.internalFindViewById(R.id.paintSize));
        tvEmojiBitmap = ((TextView) hasViews.internalFindViewById(R.id.tvEmojiBitmap));
        flEmojiBitmap = ((FrameLayout) hasViews.internalFindViewById(R.id.flEmojiBitmap));
        tvPlay = ((TextView) hasViews.internalFindViewById(R.id.tvPlay));
        ivPlay = ((ImageView) hasViews.internalFindViewById(R.id.ivPlay));
        flVideoView = ((FrameLayout) hasViews.internalFindViewById(R.id.flVideoView));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        llPlay = ((LinearLayout) hasViews.internalFindViewById(R.id.llPlay));
        ivSavedLogo = ((ImageView) hasViews.internalFindViewById(R.id.ivSavedLogo));
        // These are looked up only to attach listeners below; they are not kept in fields.
        View view_llAddLogo = hasViews.internalFindViewById(R.id.llAddLogo);
        View view_addPhotoUrlBtn = hasViews.internalFindViewById(R.id.addPhotoUrlBtn);
        View view_flRateUs = hasViews.internalFindViewById(R.id.flRateUs);
        View view_llEmoji = hasViews.internalFindViewById(R.id.llEmoji);
        View view_llSticker = hasViews.internalFindViewById(R.id.llSticker);
        View view_llAddText = hasViews.internalFindViewById(R.id.llAddText);
        View view_llPaint = hasViews.internalFindViewById(R.id.llPaint);
        View view_llClosePaint = hasViews.internalFindViewById(R.id.llClosePaint);
        View view_llColor = hasViews.internalFindViewById(R.id.llColor);
        View view_llRedo = hasViews.internalFindViewById(R.id.llRedo);
        View view_llUndo = hasViews.internalFindViewById(R.id.llUndo);
        View view_llSavedLogo = hasViews.internalFindViewById(R.id.llSavedLogo);
        // Each listener calls through VideoActivity_.this, so a handler that this class overrides
        // runs in its overridden form.
        if (view_llAddLogo!= null) {
            view_llAddLogo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.addPhotoClick();
                }

            }
            );
        }
        if (view_addPhotoUrlBtn != null) {
            view_addPhotoUrlBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.addPhotoFromUrl();
                }

            }
            );
        }
        if (nextBtn!= null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.nextBtnClick();
                }

            }
            );
        }
        if (flMenu!= null) {
            flMenu.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.menuClick();
                }

            }
            );
        }
        if (view_flRateUs!= null) {
            view_flRateUs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.flRateUs();
                }

            }
            );
        }
        if (view_llEmoji!= null) {
            view_llEmoji.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.emojiClick();
                }

            }
            );
        }
        if (view_llSticker!= null) {
            view_llSticker.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.stickerClick();
                }

            }
            );
        }
        if (view_llAddText!= null) {
            view_llAddText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.addTextClick();
                }

            }
            );
        }
        if (llPlay!= null) {
            llPlay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.playClick();
                }

            }
            );
        }
        if (view_llPaint!= null) {
            view_llPaint.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.paintClick();
                }

            }
            );
        }
        if (view_llClosePaint!= null) {
            view_llClosePaint.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.closePaintClick();
                }

            }
            );
        }
        if (view_llColor!= null) {
            view_llColor.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.fingerPaintClick();
                }

            }
            );
        }
        if (view_llRedo!= null) {
            view_llRedo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.redoClick();
                }

            }
            );
        }
        if (view_llUndo!= null) {
            view_llUndo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.undoClick();
                }

            }
            );
        }
        if (view_llSavedLogo!= null) {
            view_llSavedLogo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.savedLogoClick();
                }

            }
            );
        }
        // This runs last, after every field is assigned and every listener attached, so
        // initializeViews sees the finished bindings. Any field whose view is absent from the
        // layout is null.
        initializeViews();
    }

    /**
     * A field is overwritten only when its key is present. With a null bundle, all four fields
     * keep their current values. For example, an intent built with only mediaPath("a.mp4") sets
     * mediaPath and leaves isVideoMode, isGifMode and photoPath unchanged.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MEDIA_PATH_EXTRA)) {
                mediaPath = extras_.getString(MEDIA_PATH_EXTRA);
            }
            if (extras_.containsKey(IS_VIDEO_MODE_EXTRA)) {
                isVideoMode = extras_.getBoolean(IS_VIDEO_MODE_EXTRA);
            }
            if (extras_.containsKey(IS_GIF_MODE_EXTRA)) {
                isGifMode = extras_.getBoolean(IS_GIF_MODE_EXTRA);
            }
            if (extras_.containsKey(PHOTO_PATH_EXTRA)) {
                photoPath = extras_.getString(PHOTO_PATH_EXTRA);
            }
        }
    }

    /**
     * super runs first so that getIntent inside injectExtras_ returns the new intent. The fields
     * then follow the replacement intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The call returns at once, and VideoActivity.deleteMedia runs on a BackgroundExecutor thread.
     * The caller therefore cannot rely on the media being gone when this returns, and any UI work
     * in the superclass method runs off the main thread. name is final because the anonymous task
     * captures it.
     */
    @Override
    public void deleteMedia(final String name) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The qualified super call reaches VideoActivity's implementation; a plain
                    // call would re-enter this override and queue another task.
                    VideoActivity_.super.deleteMedia(name);
                } catch (Throwable e) {
                    // The failure goes to the default uncaught-exception handler, so it surfaces
                    // as an uncaught exception of this thread instead of vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder: each setter returns this builder, and the inherited intent collects the
     * extras until a start method runs.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoActivity_.IntentBuilder_>
    {

        /**
         * When this is set, startForResult routes through the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), VideoActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launch takes one of three routes. With a fragment, the result comes back to that
         * fragment. With an Activity context, it uses ActivityCompat and passes lastOptions. With
         * any other context, the activity starts plainly: requestCode is ignored and no result is
         * delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under MEDIA_PATH_EXTRA, which injectExtras_ reads into mediaPath.
         */
        public VideoActivity_.IntentBuilder_ mediaPath(String mediaPath) {
            return super.extra(MEDIA_PATH_EXTRA, mediaPath);
        }

        public VideoActivity_.IntentBuilder_ isVideoMode(boolean isVideoMode) {
            return super.extra(IS_VIDEO_MODE_EXTRA, isVideoMode);
        }

        public VideoActivity_.IntentBuilder_ isGifMode(boolean isGifMode) {
            return super.extra(IS_GIF_MODE_EXTRA, isGifMode);
        }

        public VideoActivity_.IntentBuilder_ photoPath(String photoPath) {
            return super.extra(PHOTO_PATH_EXTRA, photoPath);
        }

    }

}
