/*
 * Describes one community share option by its icon, light icon, title and description. All four
 * values are read from parallel resource arrays indexed by position. loadAll builds the full list
 * in array order, getOption builds the single option at an index and marks it selected, and
 * indexOf finds a position by matching a CommunityShareOption name against the titles.
 * getShareOption maps the title back to a CommunityShareOption. As a Parcelable, the class writes
 * only the icon, the title and the selected flag.
 */
package com.pelvivio.aps.runner.ui.view.share;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.runner.pojo.CommunityShareOption;
import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareOptionRes implements Parcelable {
    private int iconRes;
    private int iconLightRes;
    private String title;
    private String description;
    private boolean selected;

    public ShareOptionRes(int iconRes, int iconLightRes, String title, String description) {
        this.iconRes = iconRes;
        this.iconLightRes = iconLightRes;
        this.title = title;
        this.description = description;
        selected = false;
    }

    public static List<ShareOptionRes> loadAll(Resources resources) {
        List<ShareOptionRes> options = new ArrayList<>();

        // The loop runs over the length of titles, so the descriptions array must have at least as
        // many entries or descriptions[i] throws; a missing icon entry yields 0 from
        // getResourceId.
        String[] titles = resources.getStringArray(R.array.community_share_options);
        String[] descriptions = resources.getStringArray(R.array.community_share_options_description);
        TypedArray icons = resources.obtainTypedArray(R.array.community_share_options_icon);
        TypedArray iconLight = resources.obtainTypedArray(R.array.community_share_options_icon_light);
        for (int i = 0; i < titles.length; i++) {
            options.add(new ShareOptionRes(icons.getResourceId(i, 0), iconLight.getResourceId(i, 0), titles[i], descriptions[i]));
        }
        // Both TypedArrays are recycled once their resource ids have been copied into the options.
        icons.recycle();
        iconLight.recycle();
        return options;
    }

    public static ShareOptionRes getOption(Resources resources, int optionIndex) {
        String[] titles = resources.getStringArray(R.array.community_share_options);
        String[] descriptions = resources.getStringArray(R.array.community_share_options_description);
        TypedArray icons = resources.obtainTypedArray(R.array.community_share_options_icon);
        TypedArray iconLight = resources.obtainTypedArray(R.array.community_share_options_icon_light);

        // optionIndex must lie within the titles and descriptions arrays or the access throws.
        String s = titles[optionIndex];
        String description = descriptions[optionIndex];
        ShareOptionRes option = new ShareOptionRes(icons.getResourceId(optionIndex, 0), iconLight.getResourceId(optionIndex, 0),
                s, description);
        option.setSelected(true);
        icons.recycle();
        iconLight.recycle();
        return option;
    }

    public static int indexOf(Resources resources, CommunityShareOption option) {
        String[] titles = resources.getStringArray(R.array.community_share_options);
        String optionName = option.name();

        for (int i = 0; i < titles.length; i++) {
            // The comparison ignores case, so a title that differs from the constant name only in
            // letter case still matches.
            if (titles[i].equalsIgnoreCase(optionName)) {
                return i;
            }
        }
        // Falls back to index 1 when no title matches the option's name.
        return 1;
    }

    public String getDescription() {
        return description;
    }

    public int getIconLightRes() {
        return iconLightRes;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (int, string, byte); iconLightRes
     * and description are not parcelled, so they stay 0 and null.
     */
    protected ShareOptionRes(Parcel in) {
        iconRes = in.readInt();
        title = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconRes);
        dest.writeString(title);
        // The boolean is stored as a byte, 1 or 0, and read back as true when the byte is
        // non-zero.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Creator<ShareOptionRes> CREATOR = new Creator<ShareOptionRes>() {
        @Override
        public ShareOptionRes createFromParcel(Parcel in) {
            return new ShareOptionRes(in);
        }

        @Override
        public ShareOptionRes[] newArray(int size) {
            return new ShareOptionRes[size];
        }
    };

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * CommunityPostActivity uses this index for the option it shows first.
     */
    public static int getDefaultIndex() {
        return 0;
    }

    public CommunityShareOption getShareOption() {
        // Upper-cases the title with Locale.US, so locale-specific case rules cannot change the
        // letters, then looks up the enum constant; valueOf throws IllegalArgumentException when
        // no constant has that name.
        return CommunityShareOption.valueOf(title.toUpperCase(Locale.US));
    }
}
