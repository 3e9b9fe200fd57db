/*
 * Lets the user choose one GIF, from the gallery, from a URL screen or from a sticker list, and
 * place it over a looping video. It then sends the GIF's position and size to ProcessServices so
 * the GIF is overlaid on the video. initializeViews wires the sticker listener, the seek bar and
 * the video. The sticker callbacks keep selectedSticker and currentAlpha in step with the seek
 * bar, and each seek bar progress value becomes the sticker's alpha. On next, the sticker's
 * on-screen point and height are scaled from the frame layout into the pixel space of the first
 * video frame and passed to the overlay job. The job's callback registers the output in MediaStore
 * and broadcasts its path.
 */
package app.com.nn.vdwt;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.com.nn.vdwt.Controls.Sticker.DrawableSticker;
import app.com.nn.vdwt.Controls.Sticker.Sticker;
import app.com.nn.vdwt.Controls.Sticker.StickerView;
import app.com.nn.vdwt.Interface.IOnFinish;
import app.com.nn.vdwt.Services.ProcessServices;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_gif_to_video)
public class AddGifToVideo extends BaseActivity {

  /**
   * Injected by AndroidAnnotations; it gets the activity context in initializeViews before any
   * nextClick can call addGiftoVideo.
   */
  @Bean
  ProcessServices processServices;
  /**
   * VideoView
   */
  @ViewById(R.id.videoView)
  VideoView videoView;
  @ViewById(R.id.stickerView)
  StickerView stickerView;

  @ViewById(R.id.nextBtn)
  View nextBtn;
  @ViewById(R.id.seekbar)
  SeekBar seekBar;
  /**
   * Path of the source video from the starting intent; the first-frame reads and the overlay job
   * both use it.
   */
  @Extra
  String mediaPath;
  /**
   * Set when a sticker is added, clicked or touched down, and cleared on delete; nextClick does
   * nothing but show a toast while it is null.
   */
  Sticker selectedSticker;
  /**
   * Nothing shown here assigns it, so while it stays true every onResume restarts playback.
   */
  boolean isPlay = true;
  /**
   * Alpha of the selected sticker; it is reset to 255 when the sticker is deleted and written back
   * onto the sticker after drag and zoom events.
   */
  int currentAlpha = 255;

  @ViewById(R.id.tvPlay)
  TextView tvPlay;
  @ViewById(R.id.ivPlay)
  ImageView ivPlay;

  @ViewById(R.id.flVideoView)
  FrameLayout flVideoView;
  @ViewById(R.id.llPlay)
  LinearLayout llPlay;

  /**
   * Holds only mediaPath after initVideo, and nextClick reads index 0; it stays empty if the video
   * file was missing.
   */
  List<String> listVideo = new ArrayList<>();
  /**
   * These codes tell apart the results of the picker, the URL screen and the sticker list, and
   * must not equal VideoActivity.PERMISSIONS_REQUEST_WRITE_EXTERNAL, which
   * onRequestPermissionsResult checks first.
   */
  public int REQUEST_PERMISSION_PHOTO = 4;
  public int REQUEST_TAKE_GALLERY_PHOTO = 3;
  public int REQUEST_URL_PHOTO = 5;
  public int REQUEST_STICKER = 7;
  /**
   * Local path or URL of the chosen GIF, passed to addGiftoVideo as the overlay source; it is null
   * until a GIF is picked.
   */
  String photoPath;

  @AfterViews
  void initializeViews() {

    initSticker();
    processServices.setContext(this);
    initSeekBar();
    initVideo();
  }

  private void initVideo() {
    File file = new File(mediaPath);
    // A missing file ends setup here, so the player, the media controller and listVideo are never
    // set up.
    if (!file.exists()) {
      Toast.makeText(this, "Video does not exists", Toast.LENGTH_SHORT).show();
      return;
    }
    if (mediaPath != null) {

      videoView.setVisibility(View.VISIBLE);
      playVideo(mediaPath);
      showVideoView(true);

      listVideo.clear();
      listVideo.add(mediaPath);

      initLayout();
    }
    MediaController mediaController = new MediaController(this);
    mediaController.setAnchorView(videoView);
    videoView.setMediaController(mediaController);
  }

  private void playVideo(String path) {
    videoView.setVideoURI(Uri.parse(path));
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Looping is set in the prepared callback because the MediaPlayer is only reachable there;
        // the clip repeats while the user positions the sticker.
        mp.setLooping(true);
      }
    });
    videoView.start();
  }

  /**
   * init layout, stretches tall portrait videos to the full height
   */
  private void initLayout() {
    // The first frame supplies the video's pixel size for the aspect check below.
    Bitmap bitmap = getFirstFrameVideo(mediaPath);
    if (bitmap != null) {
      if (bitmap.getWidth() < bitmap.getHeight()) // video portrait
      {
        // A 1080x1920 frame gives 1.78 > 1.6, so the view fills the height and wraps its width. A
        // 1080x1350 frame gives 1.25 and keeps the default layout.
        if (bitmap.getHeight() * 1.0f / bitmap.getWidth() > 1.6) {
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
          params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
          params.height = FrameLayout.LayoutParams.MATCH_PARENT;
          // The same params go on both the frame and the video view, so the frame matches the
          // video; nextClick relies on this when it scales by flVideoView's size.
          flVideoView.setLayoutParams(params);
          videoView.setLayoutParams(params);
        }
      }
    }
  }

  private void addSticker(String path) {
    RequestOptions requestOptions = new RequestOptions();
    // The decoded bitmap is capped at 1080x1080. Because of asBitmap, the preview sticker is a
    // still image rather than the animated GIF.
    requestOptions.override(1080, 1080);
    Glide
      .with(this)
      .asBitmap()
      .apply(requestOptions)
      .load(Uri.fromFile(new File(path)))
      .into(new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
          // Glide calls this only after a successful load, so a failed load adds no sticker.
          stickerView.addSticker(new DrawableSticker(new BitmapDrawable(resource)));
        }
      });

  }

  /**
   * Same as addSticker, but loads from a URL string; the URL screen and the sticker list both use
   * it.
   */
  private void addUrlSticker(String url) {
    RequestOptions requestOptions = new RequestOptions();
    requestOptions.override(1080, 1080);
    Glide
      .with(this)
      .asBitmap()
      .apply(requestOptions)
      .load(url)
      .into(new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
          stickerView.addSticker(new DrawableSticker(new BitmapDrawable(resource)));
        }
      });

  }

  @Override
  protected void onPause() {
    super.onPause();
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

  /**
   * init sticker view
   */
  private void initSticker() {
    stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
      @Override
      public void onStickerAdded(@NonNull Sticker sticker) {
        selectedSticker = sticker;
        // The slider takes the sticker's own opacity, so switching between stickers shows each
        // one's current alpha.
        currentAlpha = selectedSticker.getAlpha();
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

        showSeekBar(false);
        selectedSticker = null;
        currentAlpha = 255;
      }

      @Override
      public void onStickerDragFinished(@NonNull Sticker sticker) {
        // Writes currentAlpha back onto the selected sticker after the move ends; the dragging
        // callback below does the same during the move.
        setAlpha(currentAlpha);
      }

      @Override
      public void onStickerZoomFinished(@NonNull Sticker sticker) {
        setAlpha(currentAlpha);
      }

      @Override
      public void onStickerFlipped(@NonNull Sticker sticker) {

      }

      @Override
      public void onStickerDragging(@NonNull Sticker sticker, boolean isDrag) {
        setAlpha(currentAlpha);
      }

      @Override
      public void onStickerDoubleTapped(@NonNull Sticker sticker) {

      }

      @Override
      public void onStickerTouchedDown(@NonNull Sticker sticker) {
        // Updates the selection and the slider but leaves seek bar visibility and the border as
        // they are.
        selectedSticker = sticker;
        currentAlpha = selectedSticker.getAlpha();
        seekBar.setProgress(currentAlpha);
      }
    });
  }

  /**
   * Does nothing when no sticker is selected; the invalidate call redraws the view with the new
   * alpha.
   */
  private void setAlpha(int alpha) {
    if (selectedSticker != null) {
      selectedSticker.setAlpha(alpha);
      stickerView.invalidate();
    }
  }

  private void showSeekBar(boolean isShow) {
    seekBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
  }

  private void showStickerBorder(boolean isShow) {
    stickerView.setIsShowBorder(isShow);
  }

  private void showVideoView(boolean isShow) {
    videoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
  }

  /**
   * init seekbar progress change listener
   */
  private void initSeekBar() {
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, whether from the user or from setProgress in the sticker
        // callbacks, goes straight to the selected sticker's alpha.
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

  @Click(R.id.nextBtn)
  void nextBtnClick() {
    // When the permission prompt is shown, nextClick runs from onRequestPermissionsResult once
    // request code 134 is granted.
    if (requestWriteExternalPermissions()) {
      nextClick();
    }
  }

  /**
   * Returns true when the write permission is already held or the device is below M. Otherwise it
   * prompts and returns false, and the answer arrives in onRequestPermissionsResult.
   */
  public boolean requestWriteExternalPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, VideoActivity.PERMISSIONS_REQUEST_WRITE_EXTERNAL);
        return false;
      }
      return true;

    }
    return true;
  }

  /**
   * click next button
   * pause video and start adding the sticker to the video
   */
  void nextClick() {
    showStickerBorder(false);
    pauseVideo();
    Bitmap firstBitmap = getFirstFrameVideo(mediaPath);
    if (firstBitmap != null && selectedSticker != null) {
      // The first point of the mapped bound points is taken as the overlay position, in view
      // coordinates.
      float[] pos = selectedSticker.getMappedBoundPoints();
      float x = pos[0];
      float y = pos[1];

      // Only the height ratio is used, so logoSize is the sticker's height expressed in video
      // pixels.
      int logoSize = (int) (selectedSticker.getCurrentHeight() / flVideoView.getHeight() * firstBitmap.getHeight());
      // For example, x = 270 in a 1080 px wide frame over a 720 px wide video gives 270 / 1080 *
      // 720 = 180.
      x = x / flVideoView.getWidth() * firstBitmap.getWidth();
      y = y / flVideoView.getHeight() * firstBitmap.getHeight();

      processServices.addGiftoVideo(listVideo.get(0), photoPath, x, y, logoSize, new IOnFinish() {
        @Override
        public void onFinish(String path) {
          // The callback returns a name relative to ProcessServices.moviesPath, or null when the
          // job failed.
          if (path != null) {
            notifyToGallery(ProcessServices.moviesPath + path);
          }
          // The broadcast goes out on success and on failure; a null path signals a failed job.
          sendFinishBroadcast(path == null ? null : ProcessServices.moviesPath + path);
          showProgressDialog(false);
        }
      });
      // The progress screen opens as soon as the job is queued; the result is reported later
      // through the broadcast in the callback.
      ProcessActivity_.intent(this).start();
    } else {
      Toast.makeText(this, "Can not get a video from path! Please try again", Toast.LENGTH_SHORT).show();
    }
  }

  private void pauseVideo() {
    if (videoView != null && videoView.isPlaying()) {
      videoView.pause();
    }
  }

  @Click(R.id.llAddLogo)
  void addPhotoClick() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // On M and above the picker opens only after both storage permissions come back granted.
      requestPermissions(REQUEST_PERMISSION_PHOTO);
    } else {
      pickAPhoto();
    }
  }

  @Click(R.id.addPhotoUrlBtn)
  void addPhotoFromUrl() {
    // The chosen URL returns as the result intent's data Uri under REQUEST_URL_PHOTO.
    GetPhotoUrlActivity_.intent(this).startForResult(REQUEST_URL_PHOTO);
  }

  private void pickAPhoto() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_TAKE_GALLERY_PHOTO);
  }

  private void requestPermissions(int code) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // The save flow resumes only when the grant succeeds; the return keeps this code away from the
    // photo branch.
    if (requestCode == VideoActivity.PERMISSIONS_REQUEST_WRITE_EXTERNAL) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        nextClick();
      }
      return;
    }
    // Two results match the read and write permissions asked for in requestPermissions(int); the
    // picker needs the read one.
    if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_PERMISSION_PHOTO) {
      pickAPhoto();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored entirely.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_URL_PHOTO) {
        String imagePath = data.getData().toString();
        if (imagePath != null && !imagePath.isEmpty()) {
          if (imagePath.contains("https")) {
            imagePath.replace("https", "http");
          }
          // Only one GIF can be overlaid, since photoPath holds a single source, so any earlier
          // sticker is removed first.
          stickerView.removeAllStickers();
          addUrlSticker(imagePath);
          photoPath = imagePath;
        }
      }
      if (requestCode == REQUEST_TAKE_GALLERY_PHOTO) {
        String path = GallaryUtils.getPath(this, data.getData());
        if (path != null) {
          // Lowercasing lets ".GIF" pass; any path that contains ".gif" anywhere is accepted.
          if (path.toLowerCase().contains(".gif")) {
            stickerView.removeAllStickers();
            photoPath = path;
            addSticker(photoPath);
          } else {
            Toast.makeText(this,"GIF Only",Toast.LENGTH_SHORT).show();
          }
        }
      }
      if (requestCode == REQUEST_STICKER) {
        // The default of -1 covers a missing extra. The index selects an entry of
        // StickersActivity.gifs, which is loaded as a URL.
        int stickerIndex = data.getIntExtra(EmojiActivity.INDEX, -1);
        if (stickerIndex != -1) {
          stickerView.removeAllStickers();
          photoPath = StickersActivity.gifs[stickerIndex];
          addUrlSticker(photoPath);
        }

      }
    }
  }

  /**
   * update new video to video gallery
   */
  private void notifyToGallery(String path) {
    File file = new File(path);
    addVideo(file, file.getName());
  }

  /**
   * insert the video into the MediaStore
   */
  public Uri addVideo(File file, String title) {
    // The row records title, MIME type and absolute file path so the gallery can list the output
    // video.
    final ContentValues content = new ContentValues(3);
    content.put(MediaStore.Video.VideoColumns.TITLE, title);
    content.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
    content.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
    return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
  }

  private void sendFinishBroadcast(String path) {
    // Receivers of VideoActivity.PROCESS_DONE read the output path from this extra; it is null
    // when the job failed.
    Intent intent = new Intent(VideoActivity.PROCESS_DONE);
    intent.putExtra(VideoActivity.VIDEO_PATH, path);
    sendBroadcast(intent);
  }

  @Click(R.id.llSticker)
  void stickerClick() {
    // isGif(true) asks the sticker screen for GIF entries; the picked index comes back under
    // REQUEST_STICKER.
    StickersActivity_.intent(this)
      .isGif(true)
      .startForResult(REQUEST_STICKER);
  }
}
