package com.elbeno.arm.ui.controller;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one product / category row, kept on the row under R.string.key_holder.
 */
public class ViewHolder {
    /**
     * Plain public fields; each is null until set.
     */
    public RelativeLayout mParentLayout;
    public TextView mTitleTextView;
    public ImageView mFavorite;
}
