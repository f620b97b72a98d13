/*
 * Shows a consent dialog and forwards taps on its confirm and cancel views to one registered
 * listener. Its body text carries a clickable span that opens WebViewActivity. onCreate inflates
 * the layout, then initView finds the views and builds the styled text, then initEvent attaches
 * click handlers to the views that initView found. The listener can be set before or after the
 * dialog is shown, because the handlers read the field only when a tap happens.
 */
package com.seldato.blood.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.WebViewActivity;

public class AgreementDialog extends Dialog {

    private String titleStr;

    private String messageStr;

    private String yesStr, noStr;

    private TextView yes, no;

    private TextView tv;

    /**
     * One callback serves both buttons. It stays null until setYesOnclickListener is called, and
     * until then taps on either button do nothing.
     */
    private onYesOnclickListener yesOnclickListener;

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    /**
     * themeResId is passed straight to Dialog, so the caller chooses the dialog style.
     */
    public AgreementDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_dialog);
        // Touching outside cancels the dialog without calling either listener method, so callers
        // cannot rely on onNoClick for every dismissal.
        setCanceledOnTouchOutside(true);
        // initView must run first, because initEvent dereferences yes and no, which stay null
        // until initView assigns them.
        initView();
        initEvent();

    }

    private void initView() {
        yes = (TextView) findViewById(R.id.tv_sure);
        no = (TextView) findViewById(R.id.tv_cancel);
        tv = (TextView) findViewById(R.id.content);

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append("       请你务必审慎阅读、充分理解各条款，包括不限于：" +
                "为了你的健康我们需要收集你的设备信息、操作日志等个人信息，你可以在设置中查看、变更、删除个人信息并管理你的授权。\n" +
                "     你可以阅读《隐私政策》了解详细信息。如你同意，请点击同意开始接受我们的服务。");
        // The link is placed by fixed character offsets 97 to 103 in the appended text. If the
        // wording above changes, both offsets must be recomputed, or the span covers the wrong
        // characters; setSpan throws if the text becomes shorter than 103 characters.
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Starts the activity from the dialog's context with no extras.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                getContext().startActivity(intent);
            }
        }, 97, 103, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(str);
        // 97~103 is the range of the clickable privacy policy link text
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 97, 103,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would still be drawn, but taps on it would
        // never reach onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the colour span is added, so the final text shown carries
        // both the colour and the link.
        tv.setText(str);
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
        // The cancel view reports through the same listener object, calling onNoClick instead of
        // onYesOnclick.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onNoClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    /**
     * A listener must implement both methods: onYesOnclick fires for the confirm view and
     * onNoClick for the cancel view.
     */
    public interface onYesOnclickListener {
        public void onYesOnclick();

        public void onNoClick();
    }

}
