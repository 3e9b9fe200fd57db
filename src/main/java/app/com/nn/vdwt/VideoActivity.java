/*
 * Builds a single-screen editor that overlays stickers, text, emoji, logos and finger painting on
 * a video or photo, then exports the result. The @AfterViews setup wires the sticker, seek bar,
 * drawer and paint listeners, then loads either the video, which loops in a VideoView, or the
 * photo, which goes into an ImageView. Drawer menu clicks open picker activities for a result, and
 * onActivityResult turns each result into a sticker on stickerView. The next button checks write
 * permission, lets a video user pick the quality, then hands the overlay to ProcessServices, opens
 * ProcessActivity_ and reports the output path through a PROCESS_DONE broadcast.
 */
package app.com.nn.vdwt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.com.nn.vdwt.Controls.DrawingView;
import app.com.nn.vdwt.Controls.Sticker.DrawableSticker;
import app.com.nn.vdwt.Controls.Sticker.Sticker;
import app.com.nn.vdwt.Controls.Sticker.StickerView;
import app.com.nn.vdwt.Controls.Sticker.TextSticker;
import app.com.nn.vdwt.Interface.IOnFinish;
import app.com.nn.vdwt.Services.ProcessServices;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_video)
public class VideoActivity extends BaseActivity implements RewardedVideoAdListener {
    /**
     * Request code for the write-only permission request in requestWriteExternalPermissions;
     * onRequestPermissionsResult tests it before the picker codes.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL = 134;
    /**
     * Broadcast action sent by sendFinishBroadcast when export ends; VIDEO_PATH is the extra key
     * holding the output path, or null on failure.
     */
    public static String PROCESS_DONE = "PROCESS_DONE";
    public static String VIDEO_PATH = "VIDEO_PATH";
    /**
     * Request codes for the picker and permission calls; onActivityResult and
     * onRequestPermissionsResult compare against them to route each result, so each must stay
     * distinct.
     */
    public int REQUEST_TAKE_GALLERY_VIDEO = 1;
    public int REQUEST_TAKE_GALLERY_PHOTO = 3;
    public int REQUEST_URL_PHOTO = 5;
    public int REQUEST_PERMISSION_VIDEO = 2;
    public int REQUEST_PERMISSION_PHOTO = 4;
    public int REQUEST_STICKER = 7;
    public int REQUEST_ADD_TEXT = 8;
    public int REQUEST_EMOJI = 6;
    public int REQUEST_SAVED_LOGO = 9;
    @ViewById(R.id.imageView)
    ImageView imageView;
    @ViewById(R.id.videoView)
    VideoView videoView;
    @ViewById(R.id.ivSavedLogo)
    ImageView ivSavedLogo;
    @ViewById(R.id.seekbar)
    SeekBar seekBar;
    @ViewById(R.id.ivPlay)
    ImageView ivPlay;
    @ViewById(R.id.stickerView)
    StickerView stickerView;
    @ViewById(R.id.drawingView)
    DrawingView drawingView;
    @ViewById(R.id.tvPlay)
    TextView tvPlay;
    @ViewById(R.id.tvEmojiBitmap)
    TextView tvEmojiBitmap;
    @ViewById(R.id.llPlay)
    LinearLayout llPlay;
    @ViewById(R.id.llPaintControl)
    LinearLayout llPaintControl;
    @ViewById(R.id.nextBtn)
    View nextBtn;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @ViewById(R.id.flContent)
    FrameLayout flContent;
    @ViewById(R.id.flVideoView)
    FrameLayout flVideoView;
    @ViewById(R.id.flMenu)
    FrameLayout flMenu;
    @ViewById(R.id.flEmojiBitmap)
    FrameLayout flEmojiBitmap;
    @ViewById(R.id.paintSize)
    SeekBar paintSize;
    /**
     * Input file path given by the launching intent; for video mode it is also replaced when a new
     * video is picked.
     */
    @Extra
    String mediaPath;
    /**
     * Path of the saved overlay image in video mode; nextClick builds it from
     * processServices.mediaPath plus the name returned by saveBitmap.
     */
    @Extra
    String photoPath;
    /**
     * Chooses between video editing (initVideo, quality dialog, overlay burn-in) and photo editing
     * (initPhoto, single flattened image).
     */
    @Extra
    boolean isVideoMode = true;
    @Extra
    boolean isGifMode = false;
    @Bean
    ProcessServices processServices;
    /**
     * Alpha of the selected sticker, read from the sticker each time one is added, clicked or
     * touched, and reset to 255 when the selected sticker is deleted.
     */
    int currentAlpha = 255;
    Sticker selectedSticker;
    /**
     * Holds at most the current video path; it is cleared before each add.
     */
    List<String> listVideo = new ArrayList<>();
    boolean isShowStickerBorder = true;
    /**
     * Set by the first back press and cleared two seconds later by a delayed task.
     */
    boolean isPressOne = false;
    /**
     * Tracks whether the user wants playback running; onResume restarts the video only while this
     * is true.
     */
    boolean isPlay = true;
    /**
     * Current finger-paint color, used as the picker's starting color; starts as white.
     */
    int paintColor = Color.WHITE;

    @AfterViews
    void initializeViews() {
        // The sticker listener goes on before any content loads, so selection and alpha syncing
        // work for the first sticker added. The service gets its context before any save call can
        // reach it.
        initSticker();
        processServices.setContext(this);
        initSeekBar();
        initAds();
        initDrawerLayout();
        initPaintSize();
        // The mode extra decides which loader runs; photo mode also hides the play/pause control.
        if (isVideoMode) {
            initVideo();
        } else {
            initPhoto();
        }
    }

    private void initDrawerLayout() {
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Moving the sliding drawer to the front and re-laying out keeps it drawn above
                // the video and sticker layers while it opens.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void initVideo() {
        // A missing file shows a toast and returns before any playback, controller or layout
        // setup.
        if (!new File(mediaPath).exists()) {
            Toast.makeText(this, "Video does not exists", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaPath != null) {
            videoView.setVisibility(View.VISIBLE);
            playVideo(mediaPath);
            // Plays the file, shows the view, resets listVideo to the single path, then reshapes
            // the layout from the first frame.
            showVideoView(true);
            listVideo.clear();
            listVideo.add(mediaPath);
            initLayout();
        }
        // The media controller is anchored to the video view so its playback bar appears over it.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
    }

    private void initPhoto() {
        if (!new File(mediaPath).exists()) {
            Toast.makeText(this, "Video does not exists", Toast.LENGTH_SHORT).show();
            return;
        }
        // centerInside scales the photo to fit without cropping; the bitmap arrives asynchronously
        // in onResourceReady.
        final RequestOptions options = new RequestOptions();
        options.centerInside();
        Glide.with(this).asBitmap().apply(options).load(Uri.fromFile(new File(mediaPath))).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                if (resource != null) {
                    // Tall photos get a height-fill layout: a 1080x1920 image gives ratio 1.78,
                    // which is above 1.6, so width wraps and height matches the parent; 1080x1350
                    // gives 1.25 and keeps the XML layout.
                    float ratio = resource.getHeight() * 1.0f / resource.getWidth();
                    if (resource.getWidth() < resource.getHeight() && ratio > 1.6) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        flVideoView.setLayoutParams(lp);
                        videoView.setLayoutParams(lp);
                    }
                }
            }
        });
        llPlay.setVisibility(View.GONE);
    }

    /**
     * Applies the same tall-portrait rule as initPhoto, but measures the video's first frame; a
     * null frame leaves the layout unchanged.
     */
    private void initLayout() {
        Bitmap bitmap = getFirstFrameVideo(mediaPath);
        if (bitmap != null) {
            float ratio = bitmap.getHeight() * 1.0f / bitmap.getWidth();
            if (bitmap.getWidth() < bitmap.getHeight() && ratio > 1.6) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flVideoView.setLayoutParams(lp);
                videoView.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through untouched; each request code maps to one way of
        // building a sticker or changing the video.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {//Select Video
                // A newly picked video replaces mediaPath and restarts playback, but the layout is
                // not recomputed for its size.
                String path = GallaryUtils.getPath(this, data.getData());
                if (path == null || !new File(path).exists()) {
                    Toast.makeText(this, "Video does not exists", Toast.LENGTH_SHORT).show();
                    return;
                }
                mediaPath = path;
                if (mediaPath != null) {
                    playVideo(mediaPath);
                    showVideoView(true);
                    listVideo.clear();
                    listVideo.add(mediaPath);
                }
            } else if (requestCode == REQUEST_TAKE_GALLERY_PHOTO) {
                String path = GallaryUtils.getPath(this, data.getData());
                if (path != null) {
                    addSticker(path);
                }
            } else if (requestCode == REQUEST_URL_PHOTO) {
                // The returned URI string is loaded by Glide as a URL sticker.
                String url = data.getData().toString();
                if (url != null && !url.isEmpty()) {
                    addUrlSticker(url);
                }
            } else if (requestCode == REQUEST_EMOJI) {
                // Emoji results are text, so they go through the text-to-bitmap path in
                // addTextSticker.
                String text = data.getStringExtra(EmojiActivity.INDEX);
                if (text != null && !text.isEmpty()) {
                    addTextSticker(text);
                }
            } else if (requestCode == REQUEST_STICKER) {
                // Sticker picks return their location under the same EmojiActivity.INDEX key and
                // load like URL images.
                String text = data.getStringExtra(EmojiActivity.INDEX);
                if (text != null && !text.isEmpty()) {
                    addUrlSticker(text);
                }
            } else if (requestCode == REQUEST_ADD_TEXT) {
                String text = data.getStringExtra(AddTextActivity.TEXT);
                // Missing extras fall back to color 0 and align -1; addStringTextSticker treats
                // both as keep the defaults.
                int color = data.getIntExtra(AddTextActivity.TEXT_COLOR, 0);
                String typeFace = data.getStringExtra(AddTextActivity.TEXT_FONT);
                int align = data.getIntExtra(AddTextActivity.TEXT_ALIGN, -1);

                addStringTextSticker(text, color, typeFace, align);
            } else if (requestCode == REQUEST_SAVED_LOGO) {
                String url = data.getData().toString();
                if (url != null && !url.isEmpty()) {
                    // The logo preview and the sticker are loaded separately from the same URL.
                    Glide.with(this).load(url).into(ivSavedLogo);
                    addSavedLogo(url);
                }
            }
        }
    }

    /**
     * Loads a local image file, capped at 1080x1080, and adds it as a drawable sticker once Glide
     * delivers the bitmap.
     */
    private void addSticker(String path) {
        RequestOptions options = new RequestOptions();
        options.override(1080, 1080);
        Glide.with(this).asBitmap().apply(options).load(Uri.fromFile(new File(path))).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(resource)));
            }
        });
    }

    /**
     * Same as the file overload but for a drawable resource id.
     */
    private void addSticker(int res) {
        RequestOptions options = new RequestOptions();
        options.override(1080, 1080);
        Glide.with(this).asBitmap().apply(options).load(res).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(resource)));
            }
        });
    }

    /**
     * Builds a white, centered text sticker on a transparent background, then overrides alignment,
     * font and color from the AddTextActivity result.
     */
    private void addStringTextSticker(String text, int color, String typeface, int alignType) {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(text);
        textSticker.setTextColor(Color.WHITE);
        textSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);

        // Codes 0, 1 and any unlisted value such as the -1 default keep center alignment; 2 is
        // normal (start), 3 is opposite (end), 4 is center again.
        switch (alignType) {
            case 0:
            case 1:
                break;
            case 2:
                textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                break;
            case 3:
                textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                break;
            case 4:
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                break;
        }
        // Sizes the sticker to its text and alignment before the custom typeface and color are
        // applied.
        textSticker.resizeText();

        if (typeface != null && !typeface.isEmpty()) {
            Typeface sourceTypeFace = null;
            // A font name containing "storage" is read as a file path; any other name is looked up
            // under the app's fonts/ assets.
            if (typeface.contains("storage")) {
                sourceTypeFace = Typeface.createFromFile(new File(typeface));
            } else {
                sourceTypeFace = Typeface.createFromAsset(getAssets(), "fonts/" + typeface);
            }
            if (sourceTypeFace != null) {
                textSticker.setTypeface(sourceTypeFace);
            }
        }

        // Zero means no color was passed, so the white default stays.
        if (color != 0) {
            textSticker.setTextColor(color);
        }

        stickerView.addSticker(textSticker);
    }

    /**
     * Emoji text is drawn into the hidden tvEmojiBitmap, its container flEmojiBitmap is turned
     * into a bitmap, and that bitmap becomes a drawable sticker; a null bitmap adds nothing.
     */
    private void addTextSticker(String text) {
        tvEmojiBitmap.setText(text);
        Bitmap bitmap = loadBitmapFromView(flEmojiBitmap);
        if (bitmap != null) {
            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(bitmap)));
        }
    }

    /**
     * Loads a remote or content URL, capped at 1080x1080, as a drawable sticker.
     */
    private void addUrlSticker(String url) {
        final RequestOptions options = new RequestOptions();
        options.override(1080, 1080);
        Glide.with(this).asBitmap().apply(options).load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(resource)));
            }
        });
    }

    /**
     * Unlike addUrlSticker, no size override is set, so the logo is loaded at Glide's default
     * size.
     */
    private void addSavedLogo(String url) {
        final RequestOptions options = new RequestOptions();
        Glide.with(this).asBitmap().apply(options).load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(resource)));
            }
        });
    }

    private void playVideo(String path) {
        videoView.setVideoURI(Uri.parse(path));
        // Looping is set once the player is prepared; start() is called right away and playback
        // begins when preparation finishes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always pauses, but onResume resumes only if the user had not paused by hand.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && isPlay) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showVideoView(boolean isShow) {
        videoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.addPhoto)
    void addPhotoClick() {
        closeMenu();
        // On M and later the photo picker opens only after the read/write permission result; older
        // versions pick at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(REQUEST_PERMISSION_PHOTO);
        } else {
            pickAPhoto();
        }
    }

    @Click(R.id.addPhotoUrl)
    void addPhotoFromUrl() {
        closeMenu();
        // The chosen URL comes back in onActivityResult under REQUEST_URL_PHOTO.
        GetPhotoUrlActivity_.intent(this).startForResult(REQUEST_URL_PHOTO);
    }

    /**
     * Opens a chooser for any video content; the result arrives under REQUEST_TAKE_GALLERY_VIDEO.
     */
    private void pickAVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
    }

    private void pickAPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_TAKE_GALLERY_PHOTO);
    }

    /**
     * Asks for read and write storage together under the given code; onRequestPermissionsResult
     * uses that code to choose the picker.
     */
    private void requestPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This request comes only from requestWriteExternalPermissions(). Granting it resumes the
        // save flow that nextBtnClick() stopped, and a denial ends it silently. The early return
        // keeps it from reaching the picker branches below.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showProcessAlert();
            }
            return;
        }
        // The pickers open when both results come back for the read and write storage request made
        // in requestPermissions(int) and the read one is granted. The request code picks the video
        // or photo picker.
        boolean granted = grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted && requestCode == REQUEST_PERMISSION_VIDEO) {
            pickAVideo();
        } else if (granted && requestCode == REQUEST_PERMISSION_PHOTO) {
            pickAPhoto();
        }
    }

    /**
     * Returns true when writing is already allowed or the device is before M; otherwise it starts
     * the request and returns false, and the save flow resumes from onRequestPermissionsResult.
     */
    public boolean requestWriteExternalPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            return false;
        }
        return true;
    }

    @Click(R.id.nextBtn)
    void nextBtnClick() {
        // Export starts at once only when permission is already held; otherwise it waits for the
        // permission callback.
        if (requestWriteExternalPermissions()) {
            showProcessAlert();
        }
    }

    /**
     * Video mode asks the user for a quality choice, where the positive button passes isFast false
     * and the negative passes true; photo mode exports straight away without fast mode.
     */
    private void showProcessAlert() {
        if (isVideoMode) {
            new AlertDialog.Builder(this)
                    .setMessage("Best Quality: Keep The Best Quality (Recommended) \n" +
                            "Fast Process: Faster Process")
                    .setPositiveButton("Best Quality", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nextClick(false);
                        }
                    })
                    .setNegativeButton("Fast Process", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nextClick(true);
                        }
                    })
                    .show();
        } else {
            nextClick(false);
        }
    }

    void nextClick(final boolean isFast) {
        // Sticker borders are hidden first so the captured overlay bitmap does not contain
        // selection frames.
        showStickerBorder(false);
        if (isVideoMode) {
            // Pauses playback before capturing the sticker layer and the video's first frame.
            pauseVideo();
            Bitmap overlayBitmap = loadBitmapFromView(stickerView);
            Bitmap bitmap = getFirstFrameVideo(mediaPath);
            // The frame is needed only for its size; if it cannot be read, nothing is saved and a
            // toast is shown.
            if (bitmap != null) {
                // Save the overlay at the video's size, then burn it into the video
                processServices.saveBitmap(overlayBitmap, bitmap.getWidth(), bitmap.getHeight(), new IOnFinish() {
                    @Override
                    public void onFinish(String path) {
                        // A failed overlay save broadcasts a null path so listeners see the
                        // failure, and closes the progress dialog.
                        if (path == null) {
                            sendFinishBroadcast(null);
                            showProgressDialog(false);
                            return;
                        }
                        photoPath = processServices.mediaPath + path;
                        // The source bitrate is passed along so the encoder can aim for a similar
                        // quality; isFast is the choice from the quality dialog.
                        int bitrate = (int) processServices.getVideoBitrate(mediaPath);
                        processServices.addOverlay(mediaPath, photoPath, bitrate, isFast, new IOnFinish() {
                            @Override
                            public void onFinish(String path) {
                                if (path != null) {
                                    // Only a successful result is registered with the media store;
                                    // the broadcast carries the full movies path or null.
                                    notifyToGallery(ProcessServices.moviesPath + path);
                                }
                                sendFinishBroadcast(path == null ? null : ProcessServices.moviesPath + path);
                            }
                        });

                        showProgressDialog(false);
                    }
                });
                // The process screen opens right after the save is handed off, without waiting for
                // the callbacks.
                ProcessActivity_.intent(this).start();
            } else {
                Toast.makeText(this, "Can not get a video from path! Please try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Photo mode saves the sticker layer at its own size with no callback, then flattens
            // the whole flVideoView (photo, paint and stickers) for the final image.
            Bitmap stickerLayer = loadBitmapFromView(stickerView);
            processServices.saveBitmap(stickerLayer, stickerLayer.getWidth(), stickerLayer.getHeight(), null);

            final Bitmap overlay = getBitmapFromCacheView(flVideoView);
            // The final save runs one second later from a Handler created here on the main thread;
            // its result is registered as a photo and broadcast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    processServices.saveFinalBitmap(overlay, new IOnFinish() {
                        @Override
                        public void onFinish(String path) {
                            if (path != null) {
                                notifyPhotoToGallery(ProcessServices.photoPath + path);
                            }
                            sendFinishBroadcast(path == null ? null : ProcessServices.photoPath + path);
                        }
                    });
                }
            }, 1000);
            // Tells the process screen it is handling a photo, not a video.
            ProcessActivity_.intent(this).isVideoMode(false).start();
        }
    }

    /**
     * Receivers of PROCESS_DONE read VIDEO_PATH; a null value marks a failed export.
     */
    private void sendFinishBroadcast(String finalPath) {
        Intent intent = new Intent(PROCESS_DONE);
        intent.putExtra(VIDEO_PATH, finalPath);
        sendBroadcast(intent);
    }

    private void notifyToGallery(String outputFile) {
        File movieFile = new File(outputFile);
        addVideo(movieFile, movieFile.getName());
    }

    private void notifyPhotoToGallery(String path) {
        File file = new File(path);
        addPhotoToGallery(file, file.getName());
    }

    /**
     * Inserts a row pointing at the file's absolute path with a JPEG MIME type and returns the new
     * content URI.
     */
    public Uri addPhotoToGallery(File imageFile, String photoName) {
        // Register the image in the media store
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Inserts a video row with the file name as title, MP4 MIME type and absolute path; the
     * ContentValues are sized for those three entries.
     */
    public Uri addVideo(File videoFile, String videoName) {
        ContentValues content = new ContentValues(3);
        content.put(MediaStore.Video.Media.TITLE, videoName);
        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        content.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
    }

    /**
     * Runs on a background thread through AndroidAnnotations; null or empty input and missing
     * files are ignored.
     */
    @Background
    public void deleteMedia(String url) {
        if (url != null && !url.isEmpty()) {
            File file;
            // Relative names are resolved against the service's media directory
            if (url.contains(processServices.mediaPath)) {
                file = new File(url);
            } else {
                file = new File(processServices.mediaPath + url);
            }
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void pauseVideo() {
        // Pauses only when playing, so calling it on a stopped or missing video does nothing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private void initSticker() {
        // Selecting a sticker (added, clicked or touched down) makes it the alpha target and moves
        // the seek bar to its alpha; the seek bar then writes back through setAlpha.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                selectedSticker = sticker;
                currentAlpha = selectedSticker.getAlpha();
                // setProgress fires onProgressChanged, which calls setAlpha with the same value on
                // the new selection.
                seekBar.setProgress(currentAlpha);
                showSeekBar(true);
                showStickerBorder(true);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                selectedSticker = sticker;
                currentAlpha = selectedSticker.getAlpha();
                seekBar.setProgress(currentAlpha);
                showSeekBar(true);
                showStickerBorder(true);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // Deleting hides the alpha slider and clears the selection so later slider moves
                // affect nothing.
                showSeekBar(false);
                selectedSticker = null;
                currentAlpha = 255;
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                // After a drag, zoom or ongoing drag the stored alpha is applied again to the
                // selected sticker.
                setAlpha(currentAlpha);
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                selectedSticker = sticker;
                currentAlpha = selectedSticker.getAlpha();
                seekBar.setProgress(currentAlpha);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                setAlpha(currentAlpha);
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragging(@NonNull Sticker sticker, boolean isDragging) {
                setAlpha(currentAlpha);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Closing the drawer is wrapped so any exception is printed instead of ending the activity.
     */
    void closeMenu() {
        try {
            mDrawerLayout.closeDrawer(Gravity.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the alpha to the selected sticker and redraws the sticker view; with no selection it
     * does nothing.
     */
    private void setAlpha(int progress) {
        if (selectedSticker != null) {
            selectedSticker.setAlpha(progress);
            stickerView.invalidate();
        }
    }

    private void initSeekBar() {
        // Every progress change, from the user or from setProgress, goes to the selected sticker's
        // alpha.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showSeekBar(boolean show) {
        seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The second press inside the window calls the normal back handling and then finish().
        if (isPressOne) {
            super.onBackPressed();
            finish();
            return;
        }

        // A second back press within two seconds exits
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        isPressOne = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPressOne = false;
            }
        }, 2000);
    }

    @Click(R.id.ivMenu)
    void menuClick() {
        try {
            if (mDrawerLayout != null) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app's store page; any exception, such as no app able to handle the market URI, is
     * printed.
     */
    @Click(R.id.flRateUs)
    void flRateUs() {
        closeMenu();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.com.nn.vdwt")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.emojiMenu)
    void emojiClick() {
        closeMenu();
        // The emoji text comes back under REQUEST_EMOJI and becomes a bitmap sticker.
        EmojiActivity_.intent(this).startForResult(REQUEST_EMOJI);
    }

    @Click(R.id.addStickerMenu)
    void stickerClick() {
        closeMenu();
        // The chosen sticker comes back under REQUEST_STICKER and loads like a URL image.
        StickersActivity_.intent(this).startForResult(REQUEST_STICKER);
    }

    @Click(R.id.addTextMenu)
    void addTextClick() {
        closeMenu();
        // Text, color, font and alignment come back under REQUEST_ADD_TEXT.
        AddTextActivity_.intent(this).startForResult(REQUEST_ADD_TEXT);
    }

    private void showStickerBorder(boolean isShow) {
        stickerView.setIsShowBorder(isShow);
    }

    @Click(R.id.llPlay)
    void playClick() {
        // Toggles playback and keeps isPlay, the label and the icon in step, so onResume respects
        // a manual pause.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                isPlay = false;
                tvPlay.setText("Play");
                ivPlay.setImageResource(R.drawable.ic_play);
            } else {
                videoView.start();
                tvPlay.setText("Pause");
                isPlay = true;
                ivPlay.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    @Click(R.id.paintMenu)
    void paintClick() {
        showPaintControl(true);
    }

    /**
     * The drawing view is clickable only while the paint controls show; hiding uses INVISIBLE, so
     * the controls still take their layout space.
     */
    private void showPaintControl(boolean isShow) {
        if (isShow) {
            drawingView.setClickable(true);
            llPaintControl.setVisibility(View.VISIBLE);
        } else {
            llPaintControl.setVisibility(View.INVISIBLE);
            drawingView.setClickable(false);
        }
    }

    @Click(R.id.ivClosePaint)
    void closePaintClick() {
        showPaintControl(false);
    }

    @Click(R.id.ivFingerPaint)
    void fingerPaintClick() {
        showColorPicker();
    }

    @Click(R.id.ivRedo)
    void redoClick() {
        // Redo and undo go straight to the drawing view's own history.
        drawingView.redo();
    }

    @Click(R.id.ivUndo)
    void undoClick() {
        drawingView.undo();
    }

    private void initPaintSize() {
        paintSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider value is used directly as the stroke width.
                drawingView.setStrokeWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Starts from the current paint color; only OK applies a choice through setPaintColor, while
     * live selection and Cancel change nothing.
     */
    private void showColorPicker() {
        final ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this);
        builder.setTitle("Choose color")
                .initialColor(paintColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        setPaintColor(selectedColor);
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
     * Keeps the field and the drawing view's color in step, so the next picker opens on the
     * current color.
     */
    private void setPaintColor(int color) {
        paintColor = color;
        drawingView.setPaintColor(color);
    }

    @Click(R.id.ivSavedLogo)
    void savedLogoClick() {
        // Clears the preview before opening the logo picker; a picked logo reloads it in
        // onActivityResult and also adds it as a sticker.
        ivSavedLogo.setImageBitmap(null);
        PickAPhotoActivity_.intent(this).isGetSavedLogo(true).startForResult(REQUEST_SAVED_LOGO);
    }

    private void initAds() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
