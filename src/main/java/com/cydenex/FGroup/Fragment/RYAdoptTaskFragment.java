/*
 * Shows the signed-in user's adoption feedback tasks as a paged list and turns a task photo into a
 * feedback post. Pull-down reloads the first page and pull-up appends the next page, both through
 * getAdoptTasks. Tapping a task's animal opens its detail screen. Tapping the photo action
 * remembers the task in photonowtask, checks permissions and starts the system camera with an
 * output Uri kept in fileUri. When the camera returns, onActivityResult turns that Uri into a
 * path, and sendImage checks the file and sends it with the remembered task's ids to the publish
 * screen.
 */
package com.cydenex.FGroup.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Activity.PublishTaskActivity;
import com.cydenex.FGroup.Activity.RYAnimalInfoActivity;
import com.cydenex.FGroup.Adapter.AdoptTaskAdapter;
import com.cydenex.FGroup.Bean.AdoptTaskBean;
import com.cydenex.FGroup.Bean.RYBoxInfoBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FileUtil;
import com.cydenex.FGroup.Util.PermissionUtil;

import java.io.File;
import java.util.List;

/**
 * 领养反馈任务列表
 */
public class RYAdoptTaskFragment extends FGBaseFragment {

    /**
     * Ends both its refresh and its load-more indicators after every request, whatever the result.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AdoptTaskAdapter findAdapter;
    private List<RYBoxInfoBean> boxInfoBeanList;
    /**
     * First index of the page last asked for: 0 for a refresh, otherwise the number of items
     * already shown.
     */
    private Integer offset;
    private String findType;

    /**
     * Same code is passed to PermissionUtil by both willPhoto and willOpenCamera.
     */
    private static final int CAMERA_PERMISSION_CODE = 121;//摄像像头权限申请自定义码

    public static RYAdoptTaskFragment newInstance() {
        return new RYAdoptTaskFragment();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_adopt_task;
    }

    @Override
    protected void prepareUI(View mRootView) {
        refreshLayout = mRootView.findViewById(R.id.layout_refresh);
        // A pull-down replaces the whole list with the first page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //下拉刷新
                RYAdoptTaskFragment.this.getAdoptTasks(true);
            }
        });
        // A pull-up appends the page that starts after the items already shown.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //上拉加载
                RYAdoptTaskFragment.this.getAdoptTasks(false);
            }
        });

        recyclerView = mRootView.findViewById(R.id.rv_find);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    /**
     * Task whose photo action was tapped last; it is set only in willPhoto and read by sendImage
     * once the camera returns, so sendImage relies on willPhoto having run first.
     */
    private AdoptTaskBean photonowtask;

    @Override
    protected void afterUI() {
        // The adapter is only built here, after prepareUI; a gesture that fires before this point
        // reaches the null check in getAdoptTasks, which just ends the indicators.
        findAdapter = new AdoptTaskAdapter(getActivity(), new AdoptTaskAdapter.OnUserClickListener() {
            @Override
            public void previewUser(AdoptTaskBean adoptTaskBean) {
                //预览宝宝
               Intent intent = new Intent(RYAdoptTaskFragment.this.getActivity(), RYAnimalInfoActivity.class);
               intent.putExtra("ANIMAL_ID", adoptTaskBean.getAnimalid());
               intent.putExtra("ANIMAL_CODE", adoptTaskBean.getAnimalcode());
               intent.putExtra("ANIMAL_NAME", adoptTaskBean.getName());
               intent.putExtra("ANIMAL_PHOTO", adoptTaskBean.getPhoto());
               // Every task preview passes the fixed value 3, while the animal grid passes each
               // animal's own adopt value.
               intent.putExtra("ADOPT", 3);
               RYAdoptTaskFragment.this.startActivity(intent);
            }

            @Override
            public void willPhoto(AdoptTaskBean adoptTaskBean) {
               //点击拍照反馈
                photonowtask = adoptTaskBean;

                // Checks two permissions here; willOpenCamera then checks three, adding
                // READ_EXTERNAL_STORAGE, and asks again itself if that one is missing.
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionUtil.checkPermission(RYAdoptTaskFragment.this.getActivity(), permissions)) {
                    // 调用摄像头并处理图片
                    willOpenCamera();
                } else {
                   PermissionUtil.requestPermission(RYAdoptTaskFragment.this.getActivity(), "获取权限进行拍照", CAMERA_PERMISSION_CODE, permissions);
                }
            }
        }, getActivity());
        recyclerView.setAdapter(findAdapter);

        // The first load counts as a refresh, so it starts at offset 0.
        getAdoptTasks(true);
    }


    /**
     * 获取领养反馈任务列表
     */
    private void getAdoptTasks(boolean isUpdate) {
        if (findAdapter == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // Example: with 20 tasks shown, a pull-up asks for offset 20 with page size 20, that is
        // items 20 to 39.
        offset = isUpdate ? 0 : findAdapter.getItemCount();

        FGRequest.getAdoptTask(UserManager.sharedInfo().getToken(), offset, 20, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                // The request callback may arrive off the main thread, so every view change is
                // posted to the UI thread; a reply after the screen is gone is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取失败
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }

            @Override
            public void netSuccess(final String responseString) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取数据
                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        if (responseBean.getRetCode() == 200) {
                            //获取数据
                            List<AdoptTaskBean> beans = ResponseBean.objectArrayInstance(responseBean.getData(), AdoptTaskBean.class);
                            // isUpdate is the enclosing method's parameter, captured by the
                            // callback; it decides between replacing and appending.
                            if (findAdapter != null && isUpdate) {
                               findAdapter.refresh(beans);
                            } else if (findAdapter != null) {
                               findAdapter.loadMore(beans);
                            }
                            // Both indicators are ended; only the gesture that asked is running.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            //错误提示
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            // Shows the server's own description of the failure.
                            RYAdoptTaskFragment.this.showToastShortTime(responseBean.getRetDesc());
                        }
                    }
                });
            }
        });
    }



    // 拍照回传标识
    private static final int CAMERA_REQUEST_CODE = 100;
    //照片保存路径
    private static final String FILE_PATH = "/sdcard/syscamera.jpg";
    /**
     * Uri the camera writes the photo to; willOpenCamera sets it before starting the camera and
     * onActivityResult reads it.
     */
    private Uri fileUri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera result is handled; the result coming back from the publish screen goes
        // to super alone.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            if (fileUri != null) {
                // FileUtil turns the content or file Uri into a file path for sendImage.
                String path = FileUtil.getFilePath(getContext(), fileUri);
                sendImage(path);
            }
        }
    }
    // 在28以上创建文件路径的uri
    private Uri createImageUri() {
        // Inserts an empty image row into MediaStore: into external images when storage is
        // mounted, else into internal images, and returns the new row's Uri.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getActivity().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }
    // 调用系统的照相机拍照
    public void willOpenCamera() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtil.checkPermission(getActivity(), permissions)) {
            // 调用相机拍照
            if (FileUtil.isExternalStorageWritable() == false) {
                showToastLongTime("外部存储不存在!");
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can take pictures, nothing starts and no message is shown.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                // A temp image file is created on every SDK level, but only the branches below
                // Android 9 write to it; from Android 9 up it only has to be non-null.
                File file = FileUtil.getTempFile(FileUtil.FileType.IMG);
                if (file != null) {
                    // From Android 9 the camera gets a fresh MediaStore Uri with write access
                    // granted; if the insert gives null, the camera is not started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//Android9.0以上,通过MediaStore新建Uri
                        fileUri = createImageUri();
                        if (fileUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);   //将拍取的照片保存到指定URI
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        }
                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0以上,通过MediaStore插入临时文件路径获取Uri
                        // On Android 7 and 8 the row's DATA column points at the temp file, so the
                        // camera writes to that file through a content Uri.
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        fileUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);   //将拍取的照片保存到指定URI
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {//否则使用Uri.fromFile(file)方法获取Uri
                        // Below Android 7 the camera gets a plain file Uri for the temp file.
                        fileUri = Uri.fromFile(file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);   //将拍取的照片保存到指定URI
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }
                }
            }
        } else {
            // 没有权限，申请权限
           PermissionUtil.requestPermission(getActivity(), "获取相机权限进行拍摄", CAMERA_PERMISSION_CODE, permissions);
        }
    }

    /**
     * Precondition: path is non-null, since new File(null) throws.
     */
    public void sendImage(String path) {
        File f = new File(path);
        if (f.exists()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only the image header is read, so outWidth is filled without
            // decoding any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A zero-length file never decodes, so its outWidth stays 0 and it is rejected; a
            // non-empty file that is not an image passes this check.
            if (f.length() == 0 && options.outWidth == 0) {//文件为空且无法解析出图片尺寸时视为不存在
                Toast.makeText(getContext(),"文件不存在!",Toast.LENGTH_SHORT).show();
            } else if (f.length() > 10*1024*1024) {
                Toast.makeText(getContext(),"文件规格太大!",Toast.LENGTH_SHORT).show();
            } else {
                //跳转发布反馈任务
                Intent intent = new Intent(RYAdoptTaskFragment.this.getActivity(), PublishTaskActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("ADOPT_TASK_ID", photonowtask.getTaskid());
                intent.putExtra("ADOPT_ANIMAL_ID", photonowtask.getAnimalid());
                // The publish screen's PUBLISH_RESULT_CODE is used as the request code.
                startActivityForResult(intent, PublishTaskActivity.PUBLISH_RESULT_CODE);
            }
        }  else {
            Toast.makeText(getContext(),"文件不存在!",Toast.LENGTH_SHORT).show();
        }
    }

}
