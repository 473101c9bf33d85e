/*
 * Shows one image full screen in a zoomable, tile-decoding view and lets the user save it to the
 * gallery. The path arrives through the arguments, and afterUI starts two Glide requests on it: a
 * decoded bitmap, used only to check the image's proportions, and a disk-cached file download,
 * which the view then displays. A tap finishes the host activity. A long press opens a bottom
 * sheet built by initDialog, whose save entry reloads the full-size bitmap on a worker thread and
 * saves it from the UI thread.
 */
package com.cydenex.FGroup.Fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.SaveImageUtils;

import java.io.File;
import java.util.Objects;

/**
 * Implements View.OnClickListener itself so that the save entry of the bottom sheet can report
 * back to onClick.
 */
public class ImagePreviewFragment extends FGBaseFragment implements View.OnClickListener{

    private SubsamplingScaleImageView imageView;
    /**
     * Set once from the arguments in afterUI. It also becomes the view's tag, which lets the
     * download callback check that its file still belongs to this path, and the save action reads
     * it again.
     */
    private String imagePath;

    private RelativeLayout loadingLayout;

    private TextView textAuthor;

    /**
     * Created only by initDialog at the end of afterUI. The long-click handler shows it, so it is
     * null until afterUI has run.
     */
    private BottomSheetDialog dialog;

    /**
     * The path travels in the arguments, so a fragment the system recreates still has it, and is
     * handed to Glide as is, so it can be anything Glide's load(String) accepts.
     */
    public static ImagePreviewFragment newInstance(String image){
        ImagePreviewFragment imageFragment=new ImagePreviewFragment();
        Bundle args = new Bundle(1);
        // afterUI reads the value back under this same "image" key.
        args.putString("image", image);
        imageFragment.setArguments(args);
        return imageFragment;
    }
    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_image_preview;
    }

    @Override
    protected void prepareUI(View v) {
        imageView=v.findViewById(R.id.iv_preview);
        loadingLayout=v.findViewById(R.id.layout_loading);
        textAuthor=v.findViewById(R.id.text_author);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the image closes the whole host activity, not just this
                // fragment.
                Objects.requireNonNull(getActivity()).finish();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialog.show();
                return true;
            }
        });

    }

    @Override
    protected void afterUI() {
        imagePath = getArguments().getString("image");
        loadingLayout.setVisibility(View.VISIBLE);
        // Tagging the view with the path is what the download callback compares against before it
        // touches the view.
        imageView.setTag(imagePath);

        // The caching option is applied only to the download request, so the downloaded file is
        // kept in Glide's disk cache. The bitmap request below uses Glide's defaults.
        RequestOptions requestOptions= new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // The bitmap is decoded only so its size can be read, and it is never shown.
        Glide.with(this).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int height=resource.getHeight();
                int width=resource.getWidth();
                // very tall images
                if (height>2*width){
                    imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
                }
            }
        });

        // downloadOnly hands back a local file, which the subsampling view can decode in tiles
        // instead of holding the whole image in memory.
        Glide.with(this).load(imagePath).apply(requestOptions).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                if (imageView.getTag()!=null&&imageView.getTag().equals(imagePath)){
                    imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                    // The loading overlay hides only here, so it stays visible until the file has
                    // been set on the view.
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });

        initDialog();
    }

    private void initDialog(){
        // Inflated with a null parent because the bottom sheet supplies its own container when
        // setContentView is called.
        @SuppressLint("InflateParams") View dialogView= View.inflate(getContext(), R.layout.dialog_image,null);
        dialogView.findViewById(R.id.tv_save).setOnClickListener(this);
        dialog =new BottomSheetDialog(getActivity());
        dialog.setContentView(dialogView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_save){
            dialog.dismiss();
            if (imagePath!=null){
                // get() on Glide's future blocks until the load finishes, so it has to run off the
                // UI thread. SIZE_ORIGINAL requests the image at full resolution rather than at
                // the view's size.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap myBitmap = Glide.with(getActivity())
                                    .asBitmap()
                                    .load(imagePath)
                                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get();
                            // The bitmap is handed back to the UI thread before SaveImageUtils is
                            // called.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SaveImageUtils.saveImageToGallerys(getActivity(), myBitmap);
                                }
                            });
                        } catch (Exception e) {
                            // Any failure, including an interrupted or failed load, is only
                            // printed, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
}
