/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry here serves:
 * lists the device's images (MediaStore and the Pictures folder) in a grid; a tap ticks or
 * unticks one, up to the allowed count, a long tap previews it, and "完成" returns the ticked
 * paths under PhotoPicker.KEY_SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;

public class PhotoPickerActivity extends Activity {
    private final ArrayList<String> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private TextView done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        final boolean preview = getIntent().getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
        listPhotos(getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false));

        done = new TextView(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library keeps its done action disabled while nothing is ticked. This stub
                // leaves it clickable and shows a toast instead.
                if (selected.isEmpty()) {
                    Toast.makeText(PhotoPickerActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("选择图片");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar(this, title, done));

        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(PhotoPickerActivity.this);
                    ImageView image = new ImageView(PhotoPickerActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(size, size));
                    CheckBox tick = new CheckBox(PhotoPickerActivity.this);
                    tick.setClickable(false);
                    tick.setFocusable(false);
                    cell.addView(tick, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
                }
                String path = photos.get(position);
                Glide.with(PhotoPickerActivity.this).load(path).centerCrop().into((ImageView) cell.getChildAt(0));
                ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(path));
                return cell;
            }
        });
        // A tap anywhere on a cell ticks or unticks the photo. In the library, tapping the photo
        // opens the preview and only the check mark selects, so this stub moves the preview to a
        // long tap.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selected.add(path);
                }
                ((CheckBox) ((ViewGroup) view).getChildAt(1)).setChecked(selected.contains(path));
                updateDone();
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (preview) {
                    startActivity(new Intent(PhotoPickerActivity.this, PhotoPagerActivity.class)
                            .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos)
                            .putExtra(PhotoPreview.EXTRA_CURRENT_ITEM, position));
                }
                return preview;
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        if (photos.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(-1, 0, 1));
        }
        updateDone();
        setContentView(root);
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    /** Newest first: MediaStore's images, then any other image files under Pictures. */
    private void listPhotos(boolean showGif) {
        // The library lists only MediaStore images and groups them into folders the user can
        // switch between. This stub shows a single grid with no folders and also adds the files
        // found under Pictures.
        LinkedHashSet<String> found = new LinkedHashSet<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            // Without the storage permission only the Pictures folder is listed.
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && isImage(path, showGif) && new File(path).isFile()) {
                    found.add(path);
                }
            }
            cursor.close();
        }
        ArrayList<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        File[] sorted = files.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : sorted) {
            if (isImage(file.getName(), showGif)) {
                found.add(file.getAbsolutePath());
            }
        }
        photos.addAll(found);
    }

    private static void collect(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static boolean isImage(String name, boolean showGif) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".webp") || lower.endsWith(".bmp") || (showGif && lower.endsWith(".gif"));
    }

    /** The top bar both stand-in screens draw: "返回", a title and an action on the right. */
    static LinearLayout bar(final Activity activity, TextView title, TextView action) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.rgb(0x05, 0x7d, 0xff));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        TextView back = new TextView(activity);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        for (TextView view : new TextView[]{back, title, action}) {
            view.setTextColor(Color.WHITE);
            view.setTextSize(16);
            view.setPadding(pad, pad, pad, pad);
            bar.addView(view, new LinearLayout.LayoutParams(view == title ? 0 : -2, -2, view == title ? 1 : 0));
        }
        return bar;
    }
}
