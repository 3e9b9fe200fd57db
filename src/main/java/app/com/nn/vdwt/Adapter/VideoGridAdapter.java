/*
 * Shows a list of video thumbnails, one per path in the list given to the constructor. Each item
 * is a 160 dp tall, centre-cropped ImageView built in code, with no layout file, and Glide fills
 * it from the path's file Uri. A tap on an item reports the holder's layout position to the
 * IOnClick passed in.
 */
package app.com.nn.vdwt.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.com.nn.vdwt.Interface.IOnClick;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * One thumbnail per video path, loaded through Glide. A tap hands its position to IOnClick.
 */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.ViewHolder> {

    /**
     * Read at bind and count time, so changes to this list show only after the adapter is
     * notified.
     */
    List<String> videos;
    Context context;
    IOnClick iOnClick;

    public VideoGridAdapter(List<String> videos, Context context, IOnClick iOnClick) {
        this.videos = videos;
        this.context = context;
        this.iOnClick = iOnClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Converts 160 dp to pixels; at density 2.0 this gives 320 px.
        int height = (int) (160 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(Uri.fromFile(new File(videos.get(position)))).into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumb = (ImageView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position as currently laid out, which can lag the adapter's data until
                    // the next layout pass.
                    iOnClick.onClick(getLayoutPosition());
                }
            });
        }
    }
}
