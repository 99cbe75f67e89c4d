/*
 * Tip dialog with a title, an optional tip line, a cancel and a confirm button, and a divider, all
 * taken from one inflated layout. The constructor binds these views and gives both buttons a
 * handler that just dismisses. Chainable setters return this, so texts, colors, backgrounds and
 * listeners can be set in one expression before show. When the dialog is created, onCreate centers
 * the window at 270 dp wide with wrapped height.
 */
package com.example.property_integrated_project.yuntong.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.property_integrated_project.R;
import com.example.property_integrated_project.yuntong.utils.UIUtils;

public class BaseDialog extends Dialog {

    private TextView titleTv;
    private TextView tipTv;
    private TextView cancelTv, confirmTv;
    private Context context;
    private View line;
    private int mWidth;

    /**
     * Takes a width in dp. Dialog.onCreate runs at the first show and resets the width to 270 dp,
     * so a width set before that first show is overwritten.
     */
    public BaseDialog setWidth(int mWidth) {
        this.mWidth = mWidth;
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Converts the dp value to pixels with UIUtils.dp2px, using the context saved by the
        // constructor.
        attributes.width = UIUtils.dp2px(context, mWidth);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        return this;
    }

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        // Kept so that onCreate and setWidth can convert dp to pixels.
        this.context = context;
        View view = View.inflate(getContext(), R.layout.dialog_base_tip, null);
        setContentView(view);
        titleTv = view.findViewById(R.id.dialog_title_tv);
        tipTv = view.findViewById(R.id.dialog_tip_tv);
        cancelTv = view.findViewById(R.id.dialog_cancel_btn);
        confirmTv = view.findViewById(R.id.dialog_confirm_btn);
        // These default handlers only dismiss. setOnConfirmListener and setOnCancelListener
        // replace them, so a listener passed there must call dismiss itself if the dialog should
        // close.
        confirmTv.setOnClickListener(v -> dismiss());
        cancelTv.setOnClickListener(v -> dismiss());
        line = view.findViewById(R.id.group_line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Re-centers the window and sets it to 270 dp wide, wrapping its height to the content.
     */
    public void initView() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = UIUtils.dp2px(context, 270);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    public BaseDialog setTitleText(String title) {
        titleTv.setText(title);
        return this;
    }

    public BaseDialog setTipText(String tip) {
        tipTv.setText(tip);
        // Visibility is set only here, so a dialog that never gets a tip text keeps the visibility
        // the layout declares.
        tipTv.setVisibility(View.VISIBLE);
        return this;
    }

    public BaseDialog setCancelText(String cancel) {
        cancelTv.setText(cancel);
        return this;
    }

    public BaseDialog setCancelTextColor(int color) {
        cancelTv.setTextColor(color);
        return this;
    }

    public BaseDialog setConfirmText(String confirm) {
        confirmTv.setText(confirm);
        return this;
    }

    public BaseDialog setConfirmTextColor(int color) {
        confirmTv.setTextColor(color);
        return this;
    }

    public BaseDialog setOnCancelListener(View.OnClickListener onCancelListener) {
        cancelTv.setOnClickListener(onCancelListener);
        return this;
    }

    public BaseDialog setOnConfirmListener(View.OnClickListener onConfirmListener) {
        confirmTv.setOnClickListener(onConfirmListener);
        return this;
    }

    public BaseDialog setConfirmBg(Drawable drawable) {
        // Replaces whatever background the layout gives the button.
        confirmTv.setBackground(drawable);
        return this;
    }

    public BaseDialog setCancelBg(Drawable drawable) {
        cancelTv.setBackground(drawable);
        return this;
    }

    //设置分割线的可见性
    public BaseDialog setLineState(int visibility) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE.
        this.line.setVisibility(visibility);
        return this;
    }
}
