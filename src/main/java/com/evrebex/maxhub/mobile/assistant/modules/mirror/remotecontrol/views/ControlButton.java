/*
 * A FrameLayout that inflates the remote_control_buton layout and holds on to its icon ImageView
 * and its label TextView. All three constructors end in init, which reads the ControlButton
 * styleable attributes for the label text, icon and text colour, applies them and adds the
 * inflated view as a child. Callers can then change the icon or label through the setters.
 * setClickable with an icon id switches clickability and also swaps the label between the enabled
 * colour and the light disabled colour.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrebex.maxhub.mobile.assistant.R;

public class ControlButton extends FrameLayout {

    /**
     * Protected so subclasses can read it; init sets it while the superclass constructor runs, so
     * it is already set when a subclass constructor body uses it.
     */
    protected Context mContext;
    private ImageView mIconImageView;
    private TextView mContentTextView;

    public ControlButton(@NonNull Context context) {
        this(context, null);
    }

    public ControlButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setContentText(String text) {
        mContentTextView.setText(text);
    }

    public void setIconImage(int imageRes) {
        mIconImageView.setImageResource(imageRes);
    }

    /**
     * The icon is replaced by iconEnableId in both states, so the caller must pass the icon that
     * matches the new state.
     */
    public void setClickable(boolean clickable, int iconEnableId) {
        setClickable(clickable);
        mIconImageView.setImageResource(iconEnableId);
        if (clickable) {
            mContentTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_ass_color));
        } else {
            mContentTextView.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_ass_color_light));
        }
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // Inflated without a parent, so the layout attributes on the layout's root are dropped;
        // addView at the end attaches it with FrameLayout's default parameters.
        View controlButton = LayoutInflater.from(context).inflate(R.layout.remote_control_buton, null);
        mIconImageView = controlButton.findViewById(R.id.icon_imageview);
        mContentTextView = controlButton.findViewById(R.id.content_textview);

        // then we get the atrr we declared in attrs.xml,by this, we can get the attribut from the xml(we declared in our main.xml)。
        TypedArray defineAtt = context.obtainStyledAttributes(attrs, R.styleable.ControlButton);
        // The text colour defaults to white, and the icon to the unfold icon.
        String contentText = defineAtt.getString(R.styleable.ControlButton_cbContentText);
        int iconImageId = defineAtt.getResourceId(R.styleable.ControlButton_cbIconImage, R.mipmap.control_unfold_icon);
        int contentTextColor = defineAtt.getColor(R.styleable.ControlButton_cbContentTextColor,
                ContextCompat.getColor(mContext, R.color.white));
        mContentTextView.setText(contentText);
        mContentTextView.setTextColor(contentTextColor);
        mIconImageView.setImageResource(iconImageId);
        // All values have been copied out by this point; the TypedArray must be recycled once
        // reading is done.
        defineAtt.recycle();
        addView(controlButton);
    }
}
