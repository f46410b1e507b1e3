package com.priravan.pictalk.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.pictalk.R;

/**
 * Title-less dialog on a transparent window, inflated from custom_dialog_more. Callers set the
 * text through the exposed TextViews.
 */
public class CustomDialogOrange extends Dialog implements View.OnClickListener {

    private Context mContext = null;

    private TextView textTitle;
    private TextView textContent;

    private Button btnOk;
    private Button btnCancel;
    private LinearLayout mEmptyLayout;

    public CustomDialogOrange(Context context) {
        super(context);
        mContext = context;
        // requestWindowFeature has to run before setContentView, or Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_dialog_more);
        textTitle = (TextView) findViewById(R.id.text_dialog_title);
        textContent = (TextView) findViewById(R.id.text_dialog_content);

        btnOk = (Button) findViewById(R.id.btnDialogOk);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        mEmptyLayout = (LinearLayout) findViewById(R.id.button_empty_layout);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * type 0 shows OK, the spacer and Cancel, and type 1 shows only OK. Any other value leaves the
     * layout's own visibility unchanged.
     */
    public CustomDialogOrange(Context context, int type) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_dialog_more);
        textTitle = (TextView) findViewById(R.id.text_dialog_title);
        textContent = (TextView) findViewById(R.id.text_dialog_content);

        btnOk = (Button) findViewById(R.id.btnDialogOk);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        mEmptyLayout = (LinearLayout) findViewById(R.id.button_empty_layout);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        if (type == 0) {
            btnOk.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            btnOk.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Custom listeners apply only when both are non-null. If either is null, both buttons fall
     * back to plain dismiss. A supplied listener replaces the dismiss, so it must close the dialog
     * itself.
     */
    public CustomDialogOrange(Context context, View.OnClickListener listenerPositive, View.OnClickListener listenerNegative) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_dialog_more);
        textTitle = (TextView) findViewById(R.id.text_dialog_title);
        textContent = (TextView) findViewById(R.id.text_dialog_content);

        btnOk = (Button) findViewById(R.id.btnDialogOk);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        mEmptyLayout = (LinearLayout) findViewById(R.id.button_empty_layout);

        if (listenerPositive != null && listenerNegative != null) {
            btnOk.setOnClickListener(listenerPositive);
            btnCancel.setOnClickListener(listenerNegative);
        } else {
            btnOk.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }

    }

    /**
     * Both buttons only dismiss, so which one was pressed makes no difference here.
     */
    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            dismiss();
        } else {
            dismiss();
        }
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    /**
     * These setters only swap the stored reference. The shown layout and the listeners set in the
     * constructors stay as they were.
     */
    public void setTextTitle(TextView textTitle) {
        this.textTitle = textTitle;
    }

    public TextView getTextContent() {
        return textContent;
    }

    public void setTextContent(TextView textContent) {
        this.textContent = textContent;
    }

    public Button getBtnOk() {
        return btnOk;
    }

    public void setBtnOk(Button btnOk) {
        this.btnOk = btnOk;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    public void setBtnCancel(Button btnCancel) {
        this.btnCancel = btnCancel;
    }

}
