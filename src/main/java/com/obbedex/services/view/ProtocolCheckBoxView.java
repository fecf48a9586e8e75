/*
 * Builds an agreement row from a checkbox and one line of text made of two clickable parts.
 * Tapping the first part or the row itself toggles the checkbox, and tapping the second part
 * reports the user agreement URL to a listener. All setup happens in onFinishInflate, so the view
 * must be inflated from XML containing the expected child ids. isProtocolChecked and
 * setCheckBoxClickListener work only after that point, and the constructors add nothing of their
 * own.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.MumuApi;

public class ProtocolCheckBoxView extends RelativeLayout {

    private CheckBox checkBox;
    private TextView contentView;

    private String protocolContent1;
    private String protocolContent2;

    private ContentClickListener contentClickListener;

    public ProtocolCheckBoxView(Context context) {
        super(context);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Relies on checkBox being set in onFinishInflate.
     */
    public boolean isProtocolChecked(){
        return checkBox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkBox = findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_check_box"));

        contentView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_content"));

        protocolContent1 = contentView.getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content1"));
        protocolContent2 = contentView.getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content2"));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");

        // Color for the first part of the text. It is replaced by a second color before the second
        // part is built.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#80FFFFFF"));

        SpannableString spannableString1 = new SpannableString(protocolContent1);
        // Tapping the first part flips the checkbox, just as tapping the box itself would.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if(checkBox != null){
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the color spans but turns off the default link underline.
                ds.setUnderlineText(false);
            }
        };
        // Both spans cover the whole first string, and the same is done for the second string. The
        // exclusive or inclusive flags matter only if text is later inserted at a span edge.
        spannableString1.setSpan(clickableSpan1, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(span, 0, spannableString1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(spannableString1);

        span = new ForegroundColorSpan(Color.parseColor("#02BFFF"));
        SpannableString spannableString2 = new SpannableString(protocolContent2);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if(contentClickListener != null){
                    // The URL is read from the MumuApi singleton at the moment of the click.
                    // Nothing happens if no listener has been set.
                    contentClickListener.onContentClick(MumuApi.getInstance().getUserAgreementUrl());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString2.setSpan(clickableSpan2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(span, 0, spannableString2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(spannableString2);

        // LinkMovementMethod is what routes taps on the text to the ClickableSpans. The
        // transparent highlight removes the colored background a span would otherwise show while
        // pressed.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        contentView.setText(spannableStringBuilder);
        // Taps elsewhere in the row toggle the checkbox as well.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox != null){
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
        this.requestLayout();
    }

    /**
     * The listener also fires when the span or the row toggles the box, because both go through
     * setChecked. Setting a new listener replaces the previous one.
     */
    public void setCheckBoxClickListener(CompoundButton.OnCheckedChangeListener listener){
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setProtocolContentClickListener(ContentClickListener listener){
        contentClickListener = listener;
    }

    /**
     * Receives the URL of the agreement text when its part of the line is tapped.
     */
    public interface ContentClickListener{
        void onContentClick(String contentUrl);
    }
}
