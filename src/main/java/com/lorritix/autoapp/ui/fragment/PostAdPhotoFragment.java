/*
 * Manages the photo step of posting an ad: a four-column grid of the ad's photos with an add tile,
 * plus a comma-separated field of video links. The photo list is the same list object the hosting
 * PostAdActivity returns, so adds and deletes here change the activity's data directly. New photos
 * come from the camera or a multi-image chooser, are re-encoded as JPEG files on a background
 * AsyncTask, and then go through addPhoto. Deleting a photo that has a URL calls the server first
 * and removes the entry only on success. A local broadcast named n_postad_next makes the fragment
 * write the video field back into the activity's PostCarEntity.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.PostCarEntity;
import com.lorritix.autoapp.dataModel.PostCarPhotoEntity;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.AtlasShowActivity;
import com.lorritix.autoapp.ui.MutilImageChooserActivity;
import com.lorritix.autoapp.ui.PostAdActivity;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.util.BitmapUtil;
import com.lorritix.autoapp.util.CropHelper;
import com.lorritix.autoapp.util.FileUtils;
import com.lorritix.autoapp.util.Joiner;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.lorritix.autoapp.util.FileAccessor;
import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item clicks go to onItemClick, and the delete buttons go to GridAdapter.onClick, so the tile and
 * the buttons have separate handlers.
 */
public class PostAdPhotoFragment extends ScrollAbleFragment implements AdapterView.OnItemClickListener {
    private final String TAG = PostAdPhotoFragment.class.getSimpleName();
    private ListenerBroadcastReceiver receiver;

    private EditText editText;
    private GridView gridView;
    private TextView sizeTotalView;
    private GridAdapter adapter;

    /**
     * Null until onActivityCreated assigns the activity's list. Every grid and add or delete
     * operation reads this shared list, and an entry marked isUploadPhoto is the add tile rather
     * than a photo.
     */
    private List<PostCarPhotoEntity> photoList = null;

    /**
     * Holds the camera output location between fromCarame and the result in onActivityResult.
     */
    private Uri uri;
    private AlertView alertView;
    private LinearLayout videoLy;
    /**
     * One progress dialog shared by the delete request and the multi-image load, each of which
     * dismisses any previous one before showing its own.
     */
    protected ACProgressFlower dialog;
    /**
     * Side length in pixels of one square grid cell, computed in initView and used for grid height
     * and cell views.
     */
    private int h;

    public static PostAdPhotoFragment newInstance() {
        PostAdPhotoFragment fragment = new PostAdPhotoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroyView, so the two stay
        // paired across view re-creation.
        View view = inflater.inflate(R.layout.postad_photo_fragment, null);
        initView(view);

        if (receiver == null) {
            receiver = new ListenerBroadcastReceiver();
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("n_postad_next");
        broadcastManager.registerReceiver(receiver, intentFilter);

        return view;
    }

    private void initView(View v) {
        gridView = (GridView) v.findViewById(R.id.sv);
        sizeTotalView = (TextView) v.findViewById(R.id.size);
        videoLy = (LinearLayout) v.findViewById(R.id.videoLy);
        editText = (EditText) v.findViewById(R.id.descField);


        UserInfo userInfo = App.getInstance().getUserInfo();
        // Hides the video section for users whose role options give enable_video below 1. The
        // EditText is still looked up, so the broadcast handler can read it either way.
        if (userInfo.getUser_role_options().getEnable_video() < 1) {
            videoLy.setVisibility(View.GONE);
        }
        PostAdActivity postAdActivity = (PostAdActivity) getActivity();
        // Four columns share the screen width less three gaps. For example, a 1080 px screen with
        // a 12 px gap gives (1080 - 36) / 4 = 261 px per cell.
        h = (postAdActivity.screenWidth - getResources().getDimensionPixelOffset(R.dimen.padding_4) * 3) / 4;
        gridView.setOnItemClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the video field by joining the saved links with commas, the inverse of the split
        // done in ListenerBroadcastReceiver.
        PostCarEntity postCarEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        List<String> videos = postCarEntity.getCars_videos();
        if (videos != null) {
            editText.setText(Joiner.join(videos, ","));
        }

        // The list must be set before setGridViewHeight and the adapter are created, since both
        // read its size.
        photoList = ((PostAdActivity) getActivity()).getPhotoList();
        setGridViewHeight();
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);

    }

    private void setGridViewHeight() {
        // Sizes the grid to show every row without its own scrolling. For example, 5 entries give
        // ceil(5/4) = 2 rows and a height of 2 * h plus one gap; a single entry gives one row and
        // no gap.
        int rows = (int) Math.ceil(photoList.size() / 4.0);
        int height = rows * h + (rows - 1) * getResources().getDimensionPixelOffset(R.dimen.padding_4);
        LinearLayout.LayoutParams ly = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        ly.height = height;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the add tile opens the camera or gallery sheet. Tapping a photo opens the
        // full-screen viewer.
        PostCarPhotoEntity photoEntity = photoList.get(position);
        if (photoEntity.isUploadPhoto()) {
            takePhotoActionSheet();
            alertView.show();
        } else {
            // Collects the photos only, leaving out the tile, and prefers the server URL over the
            // local path. The grid position is passed unchanged, which matches the index here
            // because addPhoto and deletePhoto keep the tile at the end.
            List<String> photos = new ArrayList<>();
            for (PostCarPhotoEntity photo : photoList) {
                if (!photo.isUploadPhoto()) {
                    photos.add(Strings.isNullOrEmpty(photo.getPhotoUrl()) ? photo.getPhotoPath() : photo.getPhotoUrl());
                }
            }
            try {
                Gson gson = new Gson();
                String json = gson.toJson(photos, new TypeToken<List<String>>() {
                }.getType());
                Intent intent = new Intent(getActivity(), AtlasShowActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("atlas", json);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void takePhotoActionSheet() {
        // Dismisses a sheet left from an earlier tap before a new one replaces the field.
        if (alertView != null) {
            alertView.dismiss();
        }
        alertView = new AlertView(null, null, getString(R.string.UserInfo_cancel), null, new String[]{getString(R.string.Carame_TakePhoto),
                getString(R.string.Carame_ChoosePhoto)}, getActivity(), AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Index 0 is the take-photo entry and index 1 is the choose-photo entry, in the
                // order of the array passed above.
                switch (position) {
                    case 0:
                        fromCarame();
                        break;
                    case 1:
                        fromPhotos();
                        break;
                }
            }
        }).setCancelable(true);
    }

    private void fromCarame() {
        // A timestamp-based URI gives each capture its own file, and the field keeps it for
        // onActivityResult, because the camera result does not return it.
        uri = CropHelper.buildUri(System.currentTimeMillis());
        Intent intent = CropHelper.buildCaptureIntent(uri);
        startActivityForResult(intent, 0x7D);
    }

    private void fromPhotos() {
        Intent intentFromGallery = new Intent(getActivity(), MutilImageChooserActivity.class);
        int source = 20;
        // Caps the chooser at the free slots out of 20. The size minus one excludes the add tile,
        // so a list of 4 photos plus the tile allows 20 - 4 = 16.
        source -= (photoList.size() - 1);
        intentFromGallery.putExtra("max_select", source);
        startActivityForResult(intentFromGallery, 0x7F);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0x7D:
                // The camera request reads the image back from the saved uri, adjusts it, and
                // hands it to LoadImageTask to be written as a file.
                Bitmap bitmap = BitmapUtil.adjustPostCarPhoto(getActivity(), uri);
                if (bitmap == null) {
                    ToastUtil.showMessage(getString(R.string.Common_Fail));
                } else {
                    doneCrop(bitmap);
                }

                break;
            case 0x7F:
                // The chooser returns all picked paths in one comma-joined extra. An empty result
                // is treated as no selection and shows no message.
                String selectImagesPath = data.getStringExtra("select_images");

                if (Strings.isNullOrEmpty(selectImagesPath)) {
                    return;
                }

                String[] imagePaths = selectImagesPath.split(",");
                if (imagePaths == null || imagePaths.length == 0) {
                    ToastUtil.showMessage(getString(R.string.Common_Fail));
                    return;
                }

                // The paths are processed off the main thread, and addPhoto runs only once the
                // whole batch has finished.
                new LoadMutilImageTask().execute(imagePaths);

                break;
        }
    }

    private void doneCrop(final Bitmap bitmap) {
        new LoadImageTask().execute(bitmap);

    }

    /**
     * 添加图片 存储图片path
     *
     * @param paths
     */
    private synchronized void addPhoto(String[] paths) {
        // Assumes the last entry is the add tile: it is removed, the new photos are appended, and
        // a fresh tile is re-appended only while fewer than 20 entries exist. At exactly 20 photos
        // the grid has no tile.
        photoList.remove(photoList.size() - 1);
        for (int i = 0; i < paths.length; i++) {
            PostCarPhotoEntity photoEntity = new PostCarPhotoEntity();
            photoEntity.setPhotoPath(paths[i]);
            photoEntity.setName(FileAccessor.getFileName(paths[i]));
            photoList.add(photoEntity);
        }

        if (photoList.size() < 20) {
            PostCarPhotoEntity photoEntity = new PostCarPhotoEntity();
            photoEntity.setUploadPhoto(true);
            photoList.add(photoEntity);
        }
        // Recomputes the height because the row count can change, and the notify call also starts
        // the size recount.
        setGridViewHeight();
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除图片
     *
     * @param position
     */
    private void deletePhoto(final int position) {
        final PostCarPhotoEntity photoEntity = photoList.get(position);

        // Only photos with a server URL need a server call; local-only entries are removed at once
        // in the else branch.
        if (!Strings.isNullOrEmpty(photoEntity.getPhotoUrl())) {
            PostCarEntity postCarEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            Map<String, String> params = new HashMap<>();
            // An ad that already has a post id sends that id as photo_set_hash with is_new_car 0.
            // Otherwise the photo's own photo_set_hash is sent with is_new_car 1. In both cases
            // the photo name goes in delete and files is empty.
            if (postCarEntity.getPostId() != null && postCarEntity.getPostId() > 0) {
                params.put("photo_set_hash", String.valueOf(postCarEntity.getPostId()));
                params.put("is_new_car", "0");
                params.put("files", "");
                params.put("delete", photoEntity.getName());
            } else {
                params.put("photo_set_hash", photoEntity.getPhoto_set_hash());
                params.put("is_new_car", "1");
                params.put("files", "");
                params.put("delete", photoEntity.getName());
            }

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            dialog = new ACProgressFlower.Builder(getActivity())
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
            dialog.show();
            UserInfo userInfo = App.getInstance().getUserInfo();
            // Without a logged-in user, -1 is sent as the user id.
            int userId = userInfo != null ? userInfo.getUser_id() : -1;
            HttpClient.getInstance().deletePhoto("deletePhoto", userId, params, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject obj) {
                    boolean isDeleteSuccess = false;
                    String errMsg = "";
                    // Only a succeed object whose code equals 143 counts as a deletion. An errors
                    // object supplies a message to toast, and any other shape leaves the list as
                    // it was with no message.
                    if (obj.has("succeed")) {
                        JsonElement errElement = obj.get("succeed");
                        JsonObject errObj = errElement.getAsJsonObject();
                        if (errObj.has("code")) {
                            int code = errObj.get("code").getAsInt();
                            if (code == 143) {
                                isDeleteSuccess = true;
                            }
                        }
                    } else if (obj.has("errors")) {
                        JsonElement errElement = obj.get("errors");
                        errMsg = errElement.getAsJsonObject().get("message").getAsString();
                    }
                    if (isDeleteSuccess) {
                        // Removes by the position captured when the delete was confirmed, so it
                        // assumes the list has not shifted while the request was running.
                        photoList.remove(position);
                        // A full list has 20 photos and no add tile. Once a removal brings the
                        // size to 19 with no tile left, a tile is appended so more can be added.
                        if (photoList.size() == 19 && !photoList.get(18).isUploadPhoto()) {
                            PostCarPhotoEntity photoEntity = new PostCarPhotoEntity();
                            photoEntity.setUploadPhoto(true);
                            photoList.add(photoEntity);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    if (!Strings.isNullOrEmpty(errMsg)) {
                        ToastUtil.showMessage(errMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failure keeps the photo in the list and only hides the progress and
                    // shows a generic failure toast.
                    LogUtil.e(TAG, "delete photo,err:" + error);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    ToastUtil.showMessage(R.string.Common_Fail);
                }
            });

        } else {
            // Removes the entry without touching any file on disk. Unlike addPhoto, neither branch
            // recomputes the grid height.
            photoList.remove(position);
            // Same rule as after a server delete: 19 photos and no tile get an add tile appended.
            if (photoList.size() == 19 && !photoList.get(18).isUploadPhoto()) {
                PostCarPhotoEntity addTile = new PostCarPhotoEntity();
                addTile.setUploadPhoto(true);
                photoList.add(addTile);
            }

            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter is null until onActivityCreated, so a visibility change before then is
        // ignored.
        if (!hidden && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets the host activity refresh the grid, and with it the size label, after it changes the
     * shared list.
     */
    public void notifyData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each list entry to a cell that shows either the add icon or a photo with a delete
     * button, and keeps the total-size label up to date on every notify.
     */
    class GridAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem is never used by this fragment, since both click paths index photoList
            // directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // The new cell is sized once, when it is inflated; recycled cells keep that
                // height.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.postad_car_photo_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.addView = (ImageView) convertView.findViewById(R.id.add);

                ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                layoutParams.height = h;

                layoutParams = holder.addView.getLayoutParams();
                layoutParams.height = h;

                holder.delView = (LinearLayout) convertView.findViewById(R.id.btn_del);
                holder.maskLy = (LinearLayout) convertView.findViewById(R.id.maskLy);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PostCarPhotoEntity photoEntity = photoList.get(position);
            // Each branch clears the other state, because a recycled cell may have shown a tile
            // before and a photo now, or the reverse.
            if (photoEntity.isUploadPhoto()) {
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackground(null);
                holder.imageView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.VISIBLE);
                holder.addView.setBackgroundResource(R.drawable.common_icon_addition);
                holder.delView.setVisibility(View.GONE);
                holder.maskLy.setVisibility(View.GONE);
            } else {
                holder.addView.setImageDrawable(null);
                holder.addView.setBackground(null);
                holder.addView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.delView.setVisibility(View.VISIBLE);

                // The mask layer is shown only for entries that have a local path but no server
                // URL.
                if (Strings.isNullOrEmpty(photoEntity.getPhotoUrl()) && !Strings.isNullOrEmpty(photoEntity.getPhotoPath())) {
                    holder.maskLy.setVisibility(View.VISIBLE);
                } else {
                    holder.maskLy.setVisibility(View.GONE);
                }
                // A local path wins over the URL. Glide loads only when getView runs on the main
                // thread; otherwise the cell keeps whatever image it had.
                if (!Strings.isNullOrEmpty(photoEntity.getPhotoPath())) {
                    if (Util.isOnMainThread()) {
                        Glide.with(App.getInstance().getApplicationContext()).load(Uri.fromFile(new File(photoEntity.getPhotoPath()))).placeholder(R.drawable.default_banner_bg).fitCenter().into(holder.imageView);
                    }
                } else {
                    if (Util.isOnMainThread()) {
                        Glide.with(App.getInstance().getApplicationContext()).load(photoEntity.getPhotoUrl()).placeholder(R.drawable.default_banner_bg).fitCenter().into(holder.imageView);
                    }
                }
                holder.delView.setOnClickListener(this);
                // The delete button carries its row position in its tag, which onClick reads
                // because one listener serves every cell.
                holder.delView.setTag(position);
            }
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // Only confirming in the dialog deletes; the cancel button has no listener, so the
            // dialog just closes.
            final int position = (Integer) view.getTag();
            ECAlertDialog dialog = new ECAlertDialog(getActivity());
            dialog.setTitle(getString(R.string.Carame_RemovePhoto));
            dialog.setMessage(getString(R.string.Carame_RemoveTip));
            dialog.setButton(0, R.string.UserInfo_cancel, null);
            dialog.setButton(2, R.string.UserInfo_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deletePhoto(position);
                }
            });

            dialog.show();
        }

        @Override
        public void notifyDataSetChanged() {
            // Every refresh starts a new thread that sums file sizes, so refreshes that come close
            // together each post their own result, and the label shows whichever arrives last.
            super.notifyDataSetChanged();
            // The thread counts a copy, so photos added or deleted meanwhile don't change the
            // list under it.
            final List<PostCarPhotoEntity> photos = new ArrayList<>(photoList);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    calculatorImagesSize(photos);
                }
            });
            thread.start();
        }

        private synchronized void calculatorImagesSize(List<PostCarPhotoEntity> photos) {
            // Only entries with a local path add to the total. URL-only photos add nothing, and a
            // zero total blanks the label instead of showing a formatted zero.
            long totalLength = 0;
            for (PostCarPhotoEntity photoEntity : photos) {
                if (!Strings.isNullOrEmpty(photoEntity.getPhotoPath())) {
                    totalLength += FileUtils.decodeFileLength(photoEntity.getPhotoPath());
                }
            }
            String valueStr = FileUtils.formatFileLength(totalLength);
            if (totalLength == 0) {
                valueStr = "";
            }
            Message message = new Message();
            message.obj = valueStr;
            // The result goes back through mHandler because sizeTotalView may be changed only on
            // the main thread.
            mHandler.sendMessage(message);
        }

        /**
         * Created when the adapter is built in onActivityCreated on the main thread, so
         * handleMessage runs there.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                sizeTotalView.setText((String) msg.obj);
            }
        };

        class ViewHolder {
            public ImageView imageView;
            public LinearLayout delView;
            public ImageView addView;
            public LinearLayout maskLy;
        }

    }

    /**
     * Writes one camera bitmap to a new JPEG file off the main thread and returns its path, or
     * null on any failure so the toast is shown.
     */
    class LoadImageTask extends AsyncTask<Bitmap, String, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                addPhoto(new String[]{result});
            } else {
                ToastUtil.showMessage(getString(R.string.Common_Fail));
            }
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // The file name comes from the current time, and any existing file at that path is
            // deleted before writing.
            String path = CropHelper.buildCropUri(System.currentTimeMillis()).getPath();
            try {
                Bitmap bitmap = bitmaps[0];
                File localFile = new File(path);
                if (localFile.exists()) {
                    localFile.delete();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(localFile));
                try {
                    // JPEG quality 70 lowers the size of the stored file. The stream is closed in
                    // finally even when compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }

                //销毁bitmap释放内存
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {

                e.printStackTrace();
                path = null;
            }

            return path;
        }
    }

    /**
     * Decodes and re-encodes every chosen image to a new JPEG file, showing the shared progress
     * dialog until the batch ends.
     */
    class LoadMutilImageTask extends AsyncTask<String, String, String[]> {
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // Dismissed on both success and failure, so the dialog shown in onPreExecute never
            // stays open.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (result != null) {
                addPhoto(result);
            } else {
                ToastUtil.showMessage(getString(R.string.Common_Fail));
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            dialog = new ACProgressFlower.Builder(getActivity())
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
            dialog.show();

        }

        @Override
        protected String[] doInBackground(String... params) {
            // Output paths are kept at the same indexes as the inputs. A null return makes
            // onPostExecute show a failure, and none of the batch is added, even files already
            // written.
            String[] paths = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                String path = CropHelper.buildCropUri(System.currentTimeMillis()).getPath();
                // a failure on one image is logged and, like a failed decode, discards the batch
                try {
                    Bitmap bitmap = BitmapUtil.adjustPostCarPhoto(params[i]);
                    if (bitmap == null) {
                        paths = null;
                        break;
                    } else {
                        // Logs the decoded width and height of each adjusted image.
                        LogUtil.d("=========", bitmap.getWidth() + ";" + bitmap.getHeight());
                        paths[i] = path;
                        File localFile = new File(path);
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(localFile));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        //销毁bitmap释放内存
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    paths = null;
                    break;
                }
            }

            return paths;
        }
    }


    @Override
    public View getScrollableView() {
        // Returns null, so this fragment offers no scrollable view to its ScrollAbleFragment
        // container.
        return null;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (receiver != null) {
            // Unregisters the receiver registered in onCreateView, so a later view creation
            // registers a fresh one and broadcasts stop reaching a destroyed view.
            localBroadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    /**
     * Saves the video links into the activity's PostCarEntity when the n_postad_next broadcast
     * arrives.
     */
    class ListenerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("n_postad_next".equals(action)) {
                    PostCarEntity postCarEntity = ((PostAdActivity) getActivity()).getPostCarEntity();

                    // Splits on commas and drops empty pieces, so "a,,b" becomes [a, b]. An empty
                    // field sets an empty list rather than null.
                    String[] videos = editText.getText().toString().split(",");
                    List<String> videoList = new ArrayList<>();
                    if (videos != null) {
                        for (String video : videos) {
                            if (!Strings.isNullOrEmpty(video)) {
                                videoList.add(video);
                            }
                        }
                    }

                    postCarEntity.setCars_videos(videoList);
                }
            }
        }
    }
}
