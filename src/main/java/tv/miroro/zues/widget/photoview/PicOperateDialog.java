/*
 * Small dialog offering one action on a picture address: saving it to the device's public Pictures
 * directory. The address travels in the fragment arguments from newInstance to onCreate. The
 * button dismisses the dialog and starts ImageDownloader, and the result appears as a toast with
 * the saved path or a failure message. The window width is set to the screen width minus a 40 dp
 * margin on each side when the dialog starts and again on configuration changes. show commits its
 * transaction while allowing state loss.
 */
package tv.miroro.zues.widget.photoview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.zues.DebouncedClickListener;
import tv.miroro.zues.R;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.IntentUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.ImageDownloader;

public class PicOperateDialog extends DialogFragment {
    private String picUrl;
    private Context context;

    /**
     * Storing the address in the arguments keeps it available when the system recreates the
     * fragment, because onCreate reads it back from there.
     */
    public static PicOperateDialog newInstance(String url) {
        PicOperateDialog dialog = new PicOperateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("picUrl", url);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * These paths are built from the external storage root when the class loads; the download in
     * this class writes to the public Pictures directory instead.
     */
    public static final String SD_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    public static final String APP_ROOT = SD_ROOT + "/jalvebex/miroro/";
    public static final String DOWNLOAD_DIR = APP_ROOT + "download/";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picUrl = getArguments().getString("picUrl");
        // The activity is kept to format the success message and to convert dp for the width.
        context = getActivity();
        setStyle(STYLE_NO_TITLE, R.style.zues_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zues_dialog_pic_operation, container, false);
        view.findViewById(R.id.tv_operate_01).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The dialog is dismissed before the download starts, so the result arrives after
                // it is gone and is reported through a toast on the application context.
                dismiss();
                if (!AppContext.isEmpty(picUrl)) {
                    ImageDownloader.download(picUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), new ImageDownloader.DownloadCallback() {
                        @Override
                        public void onResult(boolean success, String filePath) {
                            if (success) {
                                // The saved file path is inserted into the success message.
                                ToastUtils.showToast(AppContext.getContext(), context.getString(R.string.zues_str_img_already_download, filePath));
                            } else {
                                ToastUtils.showToast(AppContext.getContext(), R.string.zues_str_download_fail);
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(AppContext.getContext(), R.string.zues_str_download_fail);
                }
            }
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.zues_alert_dialog);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a dialog there is no window to resize.
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Point point = IntentUtils.getScreenSize(getActivity());
        // Example: on a 1080 px wide screen where 40 dp converts to 120 px, the width becomes 1080
        // − 240 = 840 px.
        layoutParams.width = point.x - IntentUtils.dpToPx(context, 40) * 2;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the width for the new screen size, for example after a rotation.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Point point = IntentUtils.getScreenSize(getActivity());
        layoutParams.width = point.x - IntentUtils.dpToPx(context, 40) * 2;
        window.setAttributes(layoutParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
