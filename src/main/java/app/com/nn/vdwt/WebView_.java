/*
 * Extends the WebView activity and binds its single view. onCreate registers this activity on its
 * own notifier inside a temporary notifier swap, then sets activity_web_view. Each setContentView
 * fires the notifier, and onViewChanged then binds webView and calls initializeView, which loads
 * the page. IntentBuilder_ launches the activity with no extras.
 */
package app.com.nn.vdwt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebView_
    extends WebView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to this activity's notifier while it is current; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged. That is the point where webView gets bound
        // and the page load starts.
        setContentView(R.layout.activity_web_view);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies after setting the view, so a later layout change re-binds webView
     * and loads the page again.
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

    public static WebView_.IntentBuilder_ intent(Context context) {
        return new WebView_.IntentBuilder_(context);
    }

    public static WebView_.IntentBuilder_ intent(Fragment fragment) {
        return new WebView_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // webView must be bound before initializeView, which calls its settings and loadUrl.
        webView = ((android.webkit.WebView) hasViews.internalFindViewById(R.id.webview));
        initializeView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebView_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebView_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), WebView_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * With a fragment, the result returns to that fragment. With an Activity context,
         * ActivityCompat starts the activity with lastOptions. With any other context, the
         * activity starts without a result and requestCode is ignored.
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

    }

}
