package app.com.nn.vdwt;

import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Opens the system image picker. In logo mode the picked Uri goes back as the result's data;
 * otherwise the photo opens in VideoActivity in photo mode. It finishes either way.
 */
@EActivity
public class PickAPhotoActivity extends BaseActivity {

    public int REQUEST_TAKE_GALLERY_PHOTO = 3;
    @Extra
    boolean isGetSavedLogo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_TAKE_GALLERY_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_GALLERY_PHOTO && resultCode == RESULT_OK && data != null) {
            if (isGetSavedLogo) {
                setResult(RESULT_OK, new Intent().setData(data.getData()));
            } else {
                String path = GallaryUtils.getPath(this, data.getData());
                if (path != null) {
                    VideoActivity_.intent(this).isVideoMode(false).mediaPath(path).start();
                }
            }
        }
        finish();
    }
}
