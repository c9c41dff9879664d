/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served): only the members the app calls. */
package cn.finalteam.rxgalleryfinal.ui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.Configuration;
import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBus;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

/**
 * The gallery screen: lists the pictures (or videos) of the media store. Radio mode: a tap picks (and crops to
 * a centred square when asked) and closes. Multiple mode: taps toggle up to maxSize pictures, the
 * button hands them over.
 */
public class MediaActivity extends Activity {
    private final List<MediaBean> media = new ArrayList<>();
    private final List<MediaBean> checked = new ArrayList<>();
    private Configuration configuration;
    private ArrayAdapter<String> adapter;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = RxGalleryFinal.currentConfiguration();
        if (configuration == null) {
            finish();
            return;
        }
        checked.addAll(configuration.getSelectedList());
        loadMedia();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(!configuration.isImage() ? "选择视频" : configuration.isRadio() ? "选择图片" : "选择图片（最多" + configuration.getMaxSize() + "张）");
        root.addView(title);
        if (!configuration.isRadio()) {
            confirm = new Button(this);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RxBus.getDefault().post(new ImageMultipleResultEvent(new ArrayList<>(checked)));
                    finish();
                }
            });
            root.addView(confirm);
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(media.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        refresh();
    }

    private void loadMedia() {
        Cursor cursor = null;
        try {
            android.net.Uri store = configuration.isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = getContentResolver().query(store,
                    new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED},
                    null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                MediaBean bean = new MediaBean();
                bean.setId(cursor.getLong(0));
                bean.setOriginalPath(cursor.getString(1));
                bean.setTitle(cursor.getString(2));
                bean.setMimeType(cursor.getString(3));
                bean.setWidth(cursor.getInt(4));
                bean.setHeight(cursor.getInt(5));
                bean.setLength(cursor.getLong(6));
                bean.setCreateDate(cursor.getLong(7));
                media.add(bean);
            }
        } catch (RuntimeException ignored) {
            // no media store here: the list stays empty
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void refresh() {
        adapter.clear();
        for (MediaBean bean : media) {
            adapter.add((checked.contains(bean) ? "✓ " : "") + new File(String.valueOf(bean.getOriginalPath())).getName());
        }
        adapter.notifyDataSetChanged();
        if (confirm != null) {
            confirm.setText("确定(" + checked.size() + "/" + configuration.getMaxSize() + ")");
        }
    }

    private void onPick(MediaBean bean) {
        if (!configuration.isRadio()) {
            if (checked.contains(bean)) {
                checked.remove(bean);
            } else if (checked.size() < configuration.getMaxSize()) {
                checked.add(bean);
            }
            refresh();
            return;
        }
        ImageCropBean result = new ImageCropBean();
        result.copyMediaBean(bean);
        boolean finish = true;
        if (configuration.isCrop()) {
            File cropped = cropSquare(bean.getOriginalPath());
            if (cropped != null) {
                result.setCropPath(cropped.getAbsolutePath());
            }
            IRadioImageCheckedListener listener = RxGalleryListener.getInstance().getRadioImageCheckedListener();
            if (listener != null) {
                listener.cropAfter(cropped);
                finish = listener.isActivityFinish();
            }
        }
        RxBus.getDefault().post(new ImageRadioResultEvent(result));
        if (finish) {
            finish();
        }
    }

    /** A centred square of the picture, written to the cache directory; null when it cannot be read. */
    private File cropSquare(String path) {
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        // The crop is always the largest centred square and no crop screen is shown, whereas the
        // library lets the user choose the area in its uCrop screen.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return out;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            RxGalleryListener.getInstance().setRadioImageCheckedListener(null);
        }
    }
}
