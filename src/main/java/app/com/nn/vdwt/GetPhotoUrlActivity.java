/*
 * Asks for an image's web address and returns it as the result's data Uri.
 */
package app.com.nn.vdwt;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Asks for an image's web address and returns it as the result's data Uri.
 */
@EActivity(R.layout.activity_get_photo_url)
public class GetPhotoUrlActivity extends BaseActivity {

    @ViewById(R.id.etUrl)
    EditText etUrl;

    @Click(R.id.btnOk)
    void okClick() {
        String url = etUrl.getText().toString().trim();
        // Blank input shows a toast and keeps the screen open.
        if (url.isEmpty()) {
            Toast.makeText(this, "Please enter an image address", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any non-blank text is accepted, since Uri.parse does not check the format.
        setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
        finish();
    }
}
