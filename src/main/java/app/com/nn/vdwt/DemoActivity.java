/*
 * Hosts the list fragment in flContainer and, from a menu, starts each editor. Both video editors
 * go through the system video picker, and the picked file's path is then passed to them as the
 * mediaPath extra. The photo editor starts PickAPhotoActivity, and the last item opens WebView_.
 */
package app.com.nn.vdwt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * The launcher: the videos already made (VideoFragment) and a menu that opens each editor.
 */
@EActivity(R.layout.activity_demo)
public class DemoActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell which video editor to open; photo picking
     * happens in its own activity.
     */
    public int REQUEST_VIDEO_WATERMARK = 1;
    public int REQUEST_VIDEO_GIF = 2;

    @AfterViews
    void initializeViews() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, VideoFragment_.builder().build())
                .commit();
    }

    @Click(R.id.flMenu)
    void menuClick() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"Video Watermark", "Photo Watermark", "GIF On Video", "Privacy Policy"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index in the item list above: 0 and 2 pick a video,
                                // 1 picks a photo, and anything else opens the privacy page.
                                if (which == 0) {
                                    pickAVideo(REQUEST_VIDEO_WATERMARK);
                                } else if (which == 1) {
                                    PickAPhotoActivity_.intent(DemoActivity.this).start();
                                } else if (which == 2) {
                                    pickAVideo(REQUEST_VIDEO_GIF);
                                } else {
                                    WebView_.intent(DemoActivity.this).start();
                                }
                            }
                        })
                .show();
    }

    private void pickAVideo(int requestCode) {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data does nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A Uri that GallaryUtils cannot turn into a file path yields null, and then no editor
        // opens.
        String path = GallaryUtils.getPath(this, data.getData());
        if (path == null) {
            return;
        }
        // The request code chooses the editor, so the same picked path goes to the watermark
        // screen or the GIF screen.
        if (requestCode == REQUEST_VIDEO_WATERMARK) {
            VideoActivity_.intent(this).mediaPath(path).start();
        } else if (requestCode == REQUEST_VIDEO_GIF) {
            AddGifToVideo_.intent(this).mediaPath(path).start();
        }
    }
}
