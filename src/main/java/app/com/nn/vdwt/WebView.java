/*
 * Activity that shows the page at the address in policy inside a WebView. initializeView enables
 * JavaScript and file access, then loads the page; any exception during these steps is caught with
 * no further action.
 */
package app.com.nn.vdwt;

import android.app.Activity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_web_view)
public class WebView extends Activity {

    @ViewById(R.id.webview)
    android.webkit.WebView webView;
    String policy = "https://policy.example/privacy";

    @AfterViews
    void initializeView() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl(policy);
        } catch (Exception e) {

        }
    }
}
