/*
 * Shows a two-column grid of MediaStore videos whose path contains ProcessServices.moviesPath,
 * newest first. Tapping a video opens it with an ACTION_VIEW intent. initializeView checks storage
 * permission first. If the permission is missing, it requests it and the grid is built later, in
 * onRequestPermissionsResult. getVideoFromDevice runs the query and uses getVideoLength to drop
 * entries with zero whole seconds.
 */
package app.com.nn.vdwt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.nn.vdwt.Adapter.VideoGridAdapter;
import app.com.nn.vdwt.Interface.IOnClick;
import app.com.nn.vdwt.Services.ProcessServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_video)
public class VideoFragment extends Fragment {

    @ViewById(R.id.recycleView)
    RecyclerView recyclerView;
    /**
     * initRecyclerView replaces this list. The click listener reads the field rather than a local,
     * so positions index whichever list was loaded last.
     */
    List<String> videos = new ArrayList<>();

    @AfterViews
    void initializeView() {
        if (requestReadExternalPermissions()) {
            initRecyclerView();
        }
    }

    /**
     * Returns true below API level M, or when read access is already granted. Otherwise it
     * requests both storage permissions with request code 1 and returns false, so the caller must
     * wait for onRequestPermissionsResult.
     */
    public boolean requestReadExternalPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. An empty grantResults array (a cancelled request) or a
        // denied read permission leaves the grid unbuilt. Only the first result is checked.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // storage permission granted, list the videos
                    initRecyclerView();
                }
                return;
        }
    }

    /**
     * The grid is built once here, and the listener looks up the tapped position in videos.
     */
    private void initRecyclerView() {
        videos = getVideoFromDevice();
        VideoGridAdapter videoGridAdapter = new VideoGridAdapter(videos, getActivity(), new IOnClick() {

            @Override
            public void onClick(int position) {
                String selectedVideo = videos.get(position);
                if (selectedVideo != null && !selectedVideo.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type is always video/mp4, whatever the file's real format.
                    intent.setDataAndType(Uri.parse(selectedVideo), "video/mp4");
                    startActivity(intent);
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(videoGridAdapter);
    }

    private List<String> getVideoFromDevice() {
        final List<String> videoList = new ArrayList<>();
        // Surrounding the value with % turns the LIKE into a substring match on DATA. For example,
        // a moviesPath of "X" matches any stored path containing "X". The value is passed as a
        // selection argument rather than joined into the SQL.
        final String path = "%" + ProcessServices.moviesPath + "%";
        final String selection = MediaStore.Video.Media.DATA + " like?";

        String[] selectionArgs = {path};
        final Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.MINI_THUMB_MAGIC,
                },
                selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // A null cursor, or one with no rows, yields an empty list.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                final String videoPath = cursor.getString(dataIndex);
                // Each row opens the file to read its duration, so the cost grows with the number
                // of matches. Because getVideoLength truncates to seconds, a 999 ms clip gives 0
                // and is dropped along with unreadable files.
                final int duration = getVideoLength(videoPath);
                // only keep videos with a readable, non-zero length
                if (duration != 0) {
                    videoList.add(videoPath);
                }
            }
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
        return videoList;
    }

    /**
     * Returns the duration in whole seconds, truncated: 4 500 ms gives 4. Any failure gives 0,
     * including an unreadable source or missing metadata, where parseLong throws. release runs in
     * every case.
     */
    public int getVideoLength(final String filePath) {
        long timeInSeconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getActivity(), Uri.parse(filePath));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInSeconds = Long.parseLong(time) / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (int) timeInSeconds;
    }

}
