/*
 * Runs FFmpeg jobs that burn a still image or a looping GIF onto a video, and writes bitmaps out
 * as JPEG or PNG files, with the public @Background methods meant to run off the caller's thread.
 * A video job first measures the input's duration into videoLengthInMillis, then builds an FFmpeg
 * argument array and hands it to executeCommand. executeCommand turns FFmpeg's status lines into
 * rising percent broadcasts and finally calls the caller's IOnFinish with the output file name, or
 * with null on failure. setContext must be called first, because the media player, metadata
 * retriever, FFmpeg instance and broadcasts all read the context field.
 */
package app.com.nn.vdwt.Services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.com.nn.vdwt.Interface.IOnFinish;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * Singleton scope means every call shares the mutable fields below, including currentPercent and
 * videoLengthInMillis, which executeCommand and getProgress read while a job runs.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ProcessServices {

    public static String FolderName = "Video-Watermark-2018";
    public static String PhotoFolderName = "VideoWatermark2018";
    public static String BASE_PATH = "/Android/Data/app.com.nn.vdwt/";
    /**
     * Built once when the class loads, from the external storage root at that moment; finished
     * videos are written here.
     */
    public static String moviesPath = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_MOVIES + "/" + FolderName + "/";
    /**
     * Destination folder for the JPEG files written by saveFinalBitmap.
     */
    public static String photoPath = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_DCIM + "/" + PhotoFolderName + "/";
    public static String LOG_TAG = "LOG_TAG";
    public static String VIDEO_RECORD_FORMAT = "mp4";
    /**
     * Folder for the PNG files written by saveBitmap; unlike the static paths, it is built per
     * instance.
     */
    public String mediaPath = Environment.getExternalStorageDirectory() + BASE_PATH;
    public static String PROGRESS = "PROGRESS";
    /**
     * Highest percent broadcast so far for the running job; onStart resets it so each job counts
     * up from zero.
     */
    int currentPercent = 0;
    /**
     * Captures the clock after "time=" in an FFmpeg status line, taking digits, letters and colons
     * only, so time=00:01:05.20 yields 00:01:05 and the fraction is dropped.
     */
    Pattern pattern = Pattern
            .compile("time=([\\d\\w:]+)");
    List<String> listPath = new ArrayList<>();
    public static final int SAMPLE_AUDIO_RATE_IN_HZ = 44100;
    public static final int VIDEO_QUALITY = 0;
    public static final String VIDEO_PRESET = "superfast";
    /**
     * Cap on the longer side, used by getVideoWithHeight.
     */
    private static int limitVideoSize = 1920;
    /**
     * Defaults that getVideoWithHeight overwrites with the first frame's capped size.
     */
    int videoWidth = 1920, videoHeight = 1080;
    /**
     * Created lazily by getFirstFrameVideo and kept for every later call.
     */
    MediaMetadataRetriever mediaMetadataRetriever;

    Context context;
    String currentVideoName;
    /**
     * Input duration in milliseconds for the current job. It is set before the command starts and
     * read by getProgress from the FFmpeg callbacks, and a second job started in the meantime
     * replaces it.
     */
    long videoLengthInMillis;

    /**
     * Must run before any method that plays, probes or broadcasts; ProcessServices_ keeps its own
     * context_ and never fills this field.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Overlays the image at offset 1,1 from the top-left of every frame at the given video
     * bitrate, and isFast only adds -preset ultrafast. The callback receives the bare file name
     * inside moviesPath rather than the full path, or null if FFmpeg fails.
     */
    @Background
    public void addOverlay(String inputVideoPath, String photoPathOverlay, long bitrate,boolean isFast, IOnFinish finish) {

        String outputName = initVideoName();

        String outputVideoPath = moviesPath + outputName;

        // Must be set before executeCommand starts, since progress percents are computed from it;
        // it is 0 when MediaPlayer cannot open the input.
        videoLengthInMillis = getVideoLength(inputVideoPath);

        String[] command = isFast ? new String[]{
                "-i", inputVideoPath, "-i", photoPathOverlay,
                "-filter_complex",
                "overlay=1:1",
                "-preset", "ultrafast",
                "-b:v", bitrate+"",
                outputVideoPath
        } : new String[]{
                "-i", inputVideoPath, "-i", photoPathOverlay,
                "-filter_complex",
                "overlay=1:1",
                "-b:v", bitrate+"",
                outputVideoPath
        };

        executeCommand(
                command,
                false,outputName,new IOnFinish() {
                    @Override
                    public void onFinish(String videoPath) {
                        finish.onFinish(videoPath);
                    }
                });
    }

    /**
     * Makes sure the movies folder exists and returns a name built from the current epoch
     * milliseconds plus .mp4.
     */
    private String initVideoName() {
        File movieFolder = new File(moviesPath);
        if (!movieFolder.exists()) {
            movieFolder.mkdirs();
        }
        return System.currentTimeMillis() + ".mp4";
    }

    /**
     * Starts FFmpeg asynchronously, so this call returns at once and the handler methods fire
     * later as FFmpeg reports. videoNameResult is passed back to finish only on success.
     */
    private void executeCommand(String[] cmd, boolean isCheckRaw,String videoNameResult, IOnFinish finish) {
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                currentPercent = 0;
                Log.d("FFMPEGCMD", "onStart");
            }

            @Override
            public void onProgress(String message) {
                Log.d("FFMPEGCMD", "onProgress: " + message);
                int progress = getProgress(message);
                // Only a higher value is broadcast, so listeners see a non-decreasing sequence and
                // lines that parse to 0 are dropped silently.
                if (progress > currentPercent) {
                    currentPercent = progress;
                    sendBroadcastProgress(currentPercent);

                }
                Log.d("FFMPEGCMDPROGRESS", "onProgress: " + progress);
            }

            @Override
            public void onFailure(String message) {
                Log.d("FFMPEGCMD", "onFailure: " + message);
                // Failure reports no name, so finish tells the outcome.
                finish.onFinish(null);
            }

            @Override
            public void onSuccess(String message) {
                Log.d("FFMPEGCMD", "onSuccess: " + message);
                finish.onFinish(videoNameResult);
            }

            @Override
            public void onFinish() {
                Log.d("FFMPEGCMD", "onFinish: onFinish");
            }
        });
    }


    /**
     * Broadcasts an Intent whose action and int extra key are both PROGRESS, for example an extra
     * of 42 for 42 percent.
     */
    private void sendBroadcastProgress(int percent) {
        Intent intent = new Intent(PROGRESS);
        intent.putExtra(PROGRESS, percent);
        context.sendBroadcast(intent);
    }

    /**
     * Turns one FFmpeg output line into a percent of the input's length. Lines without "speed"
     * return 0, and any parse error is caught and also returns 0.
     */
    private int getProgress(String line) {
        String timeTemp = "";
        try {
            if (line.contains("speed")) {
                Matcher timeM = pattern.matcher(line);
                // If nothing matches, group(1) throws and the catch returns 0.
                timeM.find();
                if (timeM != null) {
                    timeTemp = timeM.group(1);
                    Log.d("TAG", "getProgress: tempTime " + timeTemp);

                    // For 00:01:05 the parts are 0 hours, 1 minute and 5 seconds, so currentTime
                    // is 65 seconds.
                    String[] splitedTime = timeTemp.split(":");
                    long currentTime = TimeUnit.HOURS
                            .toSeconds(Long.parseLong(splitedTime[0]))
                            + TimeUnit.MINUTES
                            .toSeconds(Long.parseLong(splitedTime[1]))
                            + Long.parseLong(splitedTime[2]);

                    int percent = (int) (100 * currentTime * 1.0f
                            / videoLengthInMillis * 1000f);

                    Log.d("TAG", "currentTime -> " + currentTime + "s" + " % -> " + percent);
                    return percent;
                }
                return 0;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the duration by opening the file with MediaPlayer and also stores it in
     * videoLengthInMillis. Returns 0 without touching the field when the player cannot be created.
     */
    private long getVideoLength(String path) {
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(path));
        if (mp != null) {
            videoLengthInMillis = mp.getDuration();
            // Released at once because only the duration was needed.
            mp.release();
            Log.d("TAG", "onStart: VideoLeng -> " + videoLengthInMillis);
            return videoLengthInMillis;
        } else {
            return 0;
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under photoPath, then calls back with the file name,
     * or with null if writing fails. A null bitmap writes nothing and never calls back.
     */
    @Background
    public void saveFinalBitmap(Bitmap b, IOnFinish finish) {
        String filename = System.currentTimeMillis() + ".jpg";
        try {
            if (b != null) {

                File file = new File(photoPath);
                file.mkdirs();
                File sd = new File(photoPath, filename);
                // Any existing file with the same timestamp name is removed before writing.
                if (sd.exists()) {
                    sd.delete();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(sd);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    filename = null;
                    if (out != null) {
                        out.close();
                    }
                } finally {
                    // The callback fires even if the write failed, with null for the name.
                    finish.onFinish(filename);
                }
            }
        } catch (Exception e) {
            Log.d("--------ERROR------ \n", e.getMessage());
        }

    }

    /**
     * Scales the bitmap with ResizeBitmap to fit the given video size, saves it as a PNG under
     * mediaPath and calls back with the file name, or with null when compressing fails. A null
     * bitmap produces no file and no callback.
     */
    @Background
    public void saveBitmap(Bitmap b, int videoWidth, int videoHeight, IOnFinish finish) {
        String filename = System.currentTimeMillis() + ".png";
        try {
            if (b != null) {

                Bitmap bmp = ResizeBitmap(b, videoWidth, videoHeight);
                File file = new File(mediaPath);
                file.mkdirs();
                File sd = new File(file, filename);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(sd);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

                } catch (Exception e) {
                    e.printStackTrace();
                    filename = null;
                } finally {
                    // Closing in finally releases the stream on both paths; if close itself
                    // throws, the callback is skipped and the outer catch only logs.
                    if (out != null) {
                        out.close();
                    }
                    finish.onFinish(filename);
                }
            }
        } catch (Exception e) {
            Log.d("--------ERROR------ \n", e.getMessage());
        }

    }

    /**
     * Scales to the target box by the source's longer side and keeps the aspect, truncating with
     * integer division. A landscape 4000x3000 with videoWidth 1920 becomes 1920x1440, while a
     * portrait or square 1000x2000 with videoHeight 1080 becomes 540x1080.
     */
    public static Bitmap ResizeBitmap(Bitmap bmp, int videoWidth, int videoHeight) {
        if (bmp.getWidth() > bmp.getHeight()) {
            return ProcessServices.Resize(bmp, videoWidth, videoWidth * bmp.getHeight() / bmp.getWidth());
        } else {
            return ProcessServices.Resize(bmp, videoHeight * bmp.getWidth() / bmp.getHeight(), videoHeight);
        }
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap of exactly the target size with bitmap
     * filtering; the aspect changes if the two scales differ.
     */
    public static Bitmap Resize(Bitmap bmp, int newWidth, int newHeight) {
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float scaleX = newWidth / (float) bmp.getWidth();
        float scaleY = newHeight / (float) bmp.getHeight();
        float pivotX = newWidth / 2f;
        float pivotY = newHeight / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        Canvas canvas = new Canvas(resizedBitmap);
        // For a 4000x3000 source drawn into 1920x1440, the scale is 0.48 and the pivot is
        // (960,720). The source is drawn at (-1040,-780), and scaling about the pivot maps its
        // left edge to 960 + 0.48 × (-2000) = 0.
        canvas.setMatrix(matrix);
        // source is centred on the pivot so the scale fills the target
        canvas.drawBitmap(bmp, pivotX - bmp.getWidth() / 2, pivotY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return resizedBitmap;
    }


    /**
     * Reads the container's bitrate metadata. Returns 0 when the file cannot be opened or the key
     * is absent, because parsing the missing value throws and the catch keeps the initial 0.
     */
    public long getVideoBitrate(String path) {
        long videoBitrate = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(path));
            String bitrateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            videoBitrate = Long.parseLong(bitrateString);

        } catch (Exception e) {
            Log.d("ERROR", e.getMessage().toString());
        } finally {
            // release() is declared to throw IOException, hence the nested try.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return videoBitrate;
    }

    /**
     * Returns the frame rate of the last video track that declares one, and 24 otherwise; an
     * unreadable file also yields 24.
     */
    private double getVideoFrameRate(String inputPath) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        double frameRate = 24; //may be default
        try {
            mediaExtractor.setDataSource(inputPath);
            int numTracks = mediaExtractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
        return frameRate;
    }

    /**
     * Stores the first frame's size in videoWidth and videoHeight, shrinking it so the longer side
     * is at most 1920 while keeping the aspect. For example, 3840x2160 becomes 1920x1080 and
     * 1080x2400 becomes 864x1920. If no frame comes back, the fields keep their earlier values.
     */
    private void getVideoWithHeight(String pathVideo) {
        Bitmap bitmap = getFirstFrameVideo(pathVideo);
        if (bitmap != null) {
            videoWidth = bitmap.getWidth();
            videoHeight = bitmap.getHeight();
            // The frame is needed only for its size, so its pixels are freed at once.
            recycleBitmap(bitmap);

            if (videoWidth > limitVideoSize || videoHeight > limitVideoSize) {
                int oldWidth = videoWidth;
                int oldHeight = videoHeight;
                if (oldWidth > oldHeight) {
                    videoWidth = limitVideoSize;
                    videoHeight = (int) (videoWidth * (oldHeight * 1f / oldWidth * 1f));
                } else {
                    videoHeight = limitVideoSize;
                    videoWidth = (int) (videoHeight * (oldWidth * 1f / oldHeight * 1f));
                }

            }
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Points the shared retriever at the new file on each call and returns a frame near the
     * 100-microsecond mark; the retriever is kept for later calls.
     */
    public Bitmap getFirstFrameVideo(String pathVideo) {
        if (mediaMetadataRetriever == null) {
            mediaMetadataRetriever = new MediaMetadataRetriever();
        }
        mediaMetadataRetriever.setDataSource(pathVideo);
        return mediaMetadataRetriever.getFrameAtTime(100);
    }

    /**
     * Places a GIF at X,Y on the video, scaled to photoHeight pixels tall with its width following
     * the aspect (-1). The output is encoded with the veryfast preset at the input's own bitrate.
     * As with addOverlay, the callback gets the bare output name or null.
     */
    @Background
    public void addGiftoVideo(String inputVideoPath, String photoPathOverlay, float X, float Y, int photoHeight, IOnFinish iOnFinish) {
        String outputName = initVideoName();

        String outputVideoPath = moviesPath + outputName;

        videoLengthInMillis = getVideoLength(inputVideoPath);

        // Reuses the source bitrate for the output, narrowing the long to int.
        int bitrate = (int) getVideoBitrate(inputVideoPath);

        // The looping GIF never ends, so the overlay ends with the video (shortest=1).
        String[] command = new String[]{
                "-i", inputVideoPath, "-ignore_loop", "0","-i", photoPathOverlay,
                "-filter_complex",
                "[1:v]scale=-1:" + photoHeight + " [ovrl], [0:v][ovrl]overlay=" + X + ":" + Y + ":shortest=1",
                "-preset", "veryfast","-b:v", bitrate+"",
                outputVideoPath
        };

        executeCommand(
                command,
                false,outputName,new IOnFinish() {
                    @Override
                    public void onFinish(String videoPath) {
                        iOnFinish.onFinish(videoPath);
                    }
                });
    }

}
