/*
 * Shows the progress of a save, then its result. One receiver, registered after the views are
 * bound and unregistered in onDestroy, listens for the ProcessServices progress action and for
 * VideoActivity.PROCESS_DONE. Progress updates the percent text, and done shows the path in the
 * VIDEO_PATH extra, with null meaning failure. isVideoMode chooses whether the file plays in the
 * VideoView or is shown in the ImageView.
 */
package app.com.nn.vdwt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.com.nn.vdwt.Services.ProcessServices;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The progress screen of a save: the percent from ProcessServices.PROGRESS, then the file that
 * VideoActivity.PROCESS_DONE names, played in video mode or shown in photo mode.
 */
@EActivity(R.layout.activity_process)
public class ProcessActivity extends BaseActivity {

    @Extra
    boolean isVideoMode = true;
    @ViewById(R.id.tvProgress)
    TextView tvProgress;
    @ViewById(R.id.videoView)
    VideoView videoView;
    @ViewById(R.id.imageView)
    ImageView imageView;
    /**
     * Ensures the receiver is registered once and unregistered only when it was registered, since
     * unregistering a receiver that is not registered throws.
     */
    boolean isReceiving = false;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ProcessServices.PROGRESS.equals(intent.getAction())) {
                tvProgress.setText(intent.getIntExtra(ProcessServices.PROGRESS, 0) + "%");
            } else {
                showResult(intent.getStringExtra(VideoActivity.VIDEO_PATH));
            }
        }
    };

    @AfterViews
    void initializeViews() {
        if (!isReceiving) {
            IntentFilter filter = new IntentFilter(ProcessServices.PROGRESS);
            filter.addAction(VideoActivity.PROCESS_DONE);
            registerReceiver(receiver, filter);
            isReceiving = true;
        }
    }

    private void showResult(String path) {
        // A null path shows "Failed" and leaves both the video and the image view hidden.
        tvProgress.setText(path == null ? "Failed" : path);
        if (path == null) {
            return;
        }
        if (isVideoMode) {
            videoView.setVisibility(View.VISIBLE);
            // The path is treated as a local file, so the result must be a file path, not a
            // content Uri.
            videoView.setVideoURI(Uri.fromFile(new File(path)));
            videoView.start();
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(Uri.fromFile(new File(path)));
        }
    }

    @Override
    protected void onDestroy() {
        if (isReceiving) {
            unregisterReceiver(receiver);
            isReceiving = false;
        }
        super.onDestroy();
    }
}
