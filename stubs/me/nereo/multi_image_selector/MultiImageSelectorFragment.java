package me.nereo.multi_image_selector;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for me.nereo.multi_image_selector.MultiImageSelectorFragment (not served): a grid of
 * the device's images, newest first, read through MediaStore. Arguments: "max_select_count",
 * "select_count_mode" (0 single, 1 multi). In single mode a tap reports the image at once; in
 * multi mode taps select and unselect, up to the maximum. The host activity is the Callback.
 */
public class MultiImageSelectorFragment extends Fragment {

    private static final int COLUMNS = 3;

    private final List<String> images = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private int maxCount;
    private boolean multi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No camera tile or preselected list is offered, and nothing here calls onCameraShot,
        // unlike the library's grid, which can start with a camera tile.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        maxCount = args.getInt("max_select_count", 1);
        multi = args.getInt("select_count_mode", 0) == 1;
        loadImages();

        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        final int border = size / 16;
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(getActivity());
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                String path = images.get(position);
                // A selected image is framed in blue.
                boolean on = selected.contains(path);
                view.setBackgroundColor(on ? 0xFF1A73E8 : Color.TRANSPARENT);
                view.setPadding(on ? border : 0, on ? border : 0, on ? border : 0, on ? border : 0);
                Glide.with(MultiImageSelectorFragment.this).load(new File(path)).centerCrop().into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(images.get(position));
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });
        return grid;
    }

    private void loadImages() {
        images.clear();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    images.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void select(String path) {
        Callback callback = (Callback) getActivity();
        if (!multi) {
            callback.onSingleImageSelected(path);
        } else if (selected.remove(path)) {
            callback.onImageUnselected(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(getActivity(), "At most " + maxCount + " images", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
            callback.onImageSelected(path);
        }
    }

    public interface Callback {

        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }
}
