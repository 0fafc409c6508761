/*
 * Renders a bordered icon-plus-label button whose icon and text are chosen by a Type, optionally
 * recolored in the current trainer's header color. init inflates the child layout, reads the label
 * text, trainer-style flag and type from XML, then applies the type and the style. setType and
 * setTrainerStyle repeat those steps at run time, and setType always re-applies the style so a
 * newly set icon picks up the tint.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import app.utils.BitmapTinter;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * This class represents a button in Community.
 */
public class CommunityActionButton extends LinearLayout {

    /**
     * XML supplies the type as an integer that is mapped by ordinal, so reordering or inserting
     * constants changes what existing layouts mean.
     */
    public enum Type {
        NORMAL,
        FOLLOW,
        FOLLOW_ALL,
        FOLLOWING,
        REQUEST,
        INVITE,
        INVITE_ALL,
        SELF
    }

    private Context context;
    private TextView label;
    private ImageView icon;
    private Type type = Type.NORMAL;
    private boolean trainerStyle = false;

    public CommunityActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CommunityActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * setType overwrites the label for every type except NORMAL, so custom text must be set after
     * setType.
     */
    public void setText(int resId) {
        label.setText(resId);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        inflate(context, R.layout.view_community_action, this);
        final TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.CommunityActionButton,
            defStyle, 0);

        // Attribute indices 0, 1 and 2 are positions in the CommunityActionButton styleable: label
        // text, trainer-style flag and type. Missing values keep the field defaults.
        trainerStyle = a.getBoolean(1, trainerStyle);

        final int i = a.getInt(2, type.ordinal());
        // An integer outside 0..7 throws ArrayIndexOutOfBoundsException here.
        type = Type.values()[i];

        final CharSequence labelText = a.getText(0);
        a.recycle();

        label = (TextView) findViewById(R.id.text_view_label);
        icon = (ImageView) findViewById(R.id.image_view_icon);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The XML label survives only for NORMAL; the setType call below replaces it for any other
        // type.
        label.setText(labelText);
        setBackgroundResource(R.drawable.shape_community_btn_border);
        setType(type);

        applyTrainerStyle(trainerStyle, true);
    }

    /**
     * With force false the call is skipped when the style is unchanged; force true re-applies it,
     * which setType needs after swapping the icon image. The trainer branch tints a base border
     * drawable, the label and the icon with the trainer header color. The plain branch restores
     * the default border and a white label and does not touch the icon.
     */
    private void applyTrainerStyle(boolean trainerStyled, boolean force) {
        if (!force && this.trainerStyle == trainerStyled) {
            return;
        }
        this.trainerStyle = trainerStyled;
        if (trainerStyled) {
            Drawable border = getResources().getDrawable(R.drawable.shape_community_btn_border_base);
            Drawable wrapDrawable = DrawableCompat.wrap(border);
            DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(getTrainerTextColor()));
            setBackgroundDrawable(wrapDrawable);
            label.setTextColor(getTrainerTextColor());
            BitmapTinter.tint(icon, getTrainerTextColor());
        } else {
            setBackgroundResource(R.drawable.bkg_action_btn_border);
            label.setTextColor(0xffffffff);
        }
    }

    /**
     * Read afresh on each call, so a change of the application's current trainer shows up the next
     * time the style is applied.
     */
    private int getTrainerTextColor() {
        return ContextCompat.getColor(context, RunnerAndroidApplication.getInstance().getTrainer()
            .getTrainerResource().getColorHeaderBkg());
    }

    /**
     * A null type is ignored entirely, leaving icon, label and style as they were. SELF and NORMAL
     * hide the icon, and NORMAL keeps whatever label text is already present.
     */
    public void setType(Type t) {
        if (t != null) {
            switch (t) {
                case FOLLOW:
                    icon.setVisibility(VISIBLE);
                    icon.setImageResource(R.drawable.ic_community_add);
                    label.setText(R.string.community_btn_follow);
                    break;
                case FOLLOW_ALL:
                    icon.setVisibility(VISIBLE);
                    icon.setImageResource(R.drawable.ic_community_add);
                    label.setText(R.string.community_btn_follow_all);
                    break;
                case FOLLOWING:
                    icon.setVisibility(VISIBLE);
                    icon.setImageResource(R.drawable.ic_community_added);
                    label.setText(R.string.community_btn_following);
                    break;
                case REQUEST:
                    icon.setVisibility(VISIBLE);
                    icon.setImageResource(R.drawable.ic_community_requested);
                    label.setText(R.string.community_btn_requested);
                    break;
                case INVITE:
                    icon.setVisibility(VISIBLE);
                    icon.setImageResource(R.drawable.ic_community_invite);
                    label.setText(R.string.community_btn_invite);
                    break;
                case INVITE_ALL:
                    icon.setVisibility(VISIBLE);
                    icon.setImageResource(R.drawable.ic_community_invite);
                    label.setText(R.string.community_btn_invite_all);
                    break;
                case SELF:
                    icon.setVisibility(GONE);
                    label.setText(R.string.share_status_self);
                    break;

                case NORMAL:
                default:
                    icon.setVisibility(GONE);
                    break;
            }
            applyTrainerStyle(trainerStyle, true);
        }

    }

    public void setTrainerStyle(boolean trainerStyled) {
        applyTrainerStyle(trainerStyled, false);
    }

}
