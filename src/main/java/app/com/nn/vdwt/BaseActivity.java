package app.com.nn.vdwt;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.com.nn.vdwt.Services.ProcessServices_;

/**
 * The screens' common base: a progress dialog and the captures of views and video frames.
 */
public class BaseActivity extends FragmentActivity {

    ProgressDialog progressDialog;

    /**
     * Callers run on worker threads (ProcessServices callbacks), so the dialog is handled on the
     * UI thread.
     */
    public void showProgressDialog(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(BaseActivity.this);
                        progressDialog.setMessage("Processing...");
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();
                } else if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The view drawn at its own size into a new bitmap.
     */
    public Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A copy of the view's drawing cache, or null when the view has no size.
     */
    public Bitmap getBitmapFromCacheView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public Bitmap getFirstFrameVideo(String pathVideo) {
        return ProcessServices_.getInstance_(this).getFirstFrameVideo(pathVideo);
    }
}
