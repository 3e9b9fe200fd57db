/*
 * Extends VideoFragment and keeps the inflated root view so that views can be looked up from it.
 * onCreate registers this fragment on its own notifier. onViewCreated fires that notifier, and
 * onViewChanged then binds recyclerView and runs initializeView each time a view is created.
 * onDestroyView drops both references. FragmentBuilder_ creates instances carrying the builder's
 * arguments.
 */
package app.com.nn.vdwt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoFragment_
    extends VideoFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s registration land on this fragment's notifier; the previous
        // notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so a lookup outside that window
     * finds nothing.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the superclass supplies no view, fragment_video is inflated without attaching it to
        // the container, because the framework attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_video, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both references means a later lookup returns null instead of touching the
        // destroyed view hierarchy.
        contentView_ = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideoFragment_.FragmentBuilder_ builder() {
        return new VideoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding comes first because initializeView, through initRecyclerView, uses recyclerView.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycleView));
        initializeView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<VideoFragment_.FragmentBuilder_, VideoFragment>
    {


        /**
         * Always creates the VideoFragment_ subclass, so the binding above takes effect; args come
         * from the inherited builder.
         */
        @Override
        public VideoFragment build() {
            VideoFragment_ fragment_ = new VideoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
