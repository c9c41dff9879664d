/*
 * Shows a placeholder card for one emoji kind: an icon, title and description looked up by type in
 * the static kindInfos table, and a button that hands the fragment's EmojiConfig to an
 * EmojiConfigListener. The type and config travel in the arguments set by newInstance and are read
 * in onCreate, before onViewCreated fills the views. The listener is set on the instance directly
 * rather than stored in the arguments.
 */
package tv.miroro.hermes.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.hermes.EmojiConfigListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiConfig;

public class EmojiKindFragment extends Fragment implements View.OnClickListener {

    /**
     * Keyed by kind type. Only 1 and 2 are filled, and any other type leaves the card's icon and
     * texts as the layout defines them.
     */
    public static final SparseArray<EmojiKindInfo> kindInfos = new SparseArray<>(2);
    static {
        EmojiKindInfo typeInfo = new EmojiKindInfo();
        typeInfo.iconRes = R.drawable.cs1_preview;
        typeInfo.titleRes = R.string.hermes_emoji_01_title;
        typeInfo.descRes = R.string.hermes_emoji_01_desc;
        kindInfos.put(1, typeInfo);
        typeInfo = new EmojiKindInfo();
        typeInfo.iconRes = R.drawable.cs2_preview;
        typeInfo.titleRes = R.string.hermes_emoji_02_title;
        typeInfo.descRes = R.string.hermes_emoji_02_desc;
        kindInfos.put(2, typeInfo);
    }

    private static class EmojiKindInfo {
        int iconRes;
        int titleRes;
        int descRes;
    }

    private EmojiConfig config;
    private EmojiConfigListener listener;
    private int type = 1;
    /**
     * The listener goes into a field, not the Bundle, so it is not carried with the arguments.
     */
    public static EmojiKindFragment newInstance(int type, EmojiConfig emojiConfig, EmojiConfigListener listener) {
        EmojiKindFragment fragment = new EmojiKindFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putParcelable("config", emojiConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing type falls back to 1; config may be absent and then stays null.
        this.type = bundle.getInt("type", 1);
        this.config = bundle.getParcelable("config");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hermes_emoji_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ImageView kindIconView = (ImageView) view.findViewById(R.id.iv_emoji_kind_icon);
        TextView kindTitleView = (TextView) view.findViewById(R.id.tv_emoji_kind_name);
        TextView kindDescView = (TextView) view.findViewById(R.id.tv_emoji_kind_desc);
        TextView openButton = (TextView) view.findViewById(R.id.tv_goto_loyal_fans);
        openButton.setOnClickListener(this);
        EmojiKindInfo typeInfo = kindInfos.get(type);
        if (typeInfo != null) {
            kindIconView.setImageResource(typeInfo.iconRes);
            kindTitleView.setText(typeInfo.titleRes);
            kindDescView.setText(typeInfo.descRes);
        }
        // A null config gives the default open-emoji string instead of config.buttonText.
        openButton.setText(config != null? config.buttonText: getContext().getString(R.string.hermes_open_emoji));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_goto_loyal_fans) {
            if (listener != null) {
                // config is passed on as read from the arguments, and it may be null.
                listener.onOpenClick(config);
            }
        }
    }

    public void setListener(EmojiConfigListener listener) {
        this.listener = listener;
    }
}
