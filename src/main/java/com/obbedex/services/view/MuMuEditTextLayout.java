/*
 * Wraps an input field from the inflated layout together with a clear icon, a show/hide eye icon
 * and an SMS captcha button, and switches it between phone, password and SMS modes.
 * onFinishInflate looks up the four children by resource id and wires the clear click, the text
 * watcher and the eye click. The mode setters use those fields without null checks, so they may
 * only be called after inflation has finished. The eye's selected flag mirrors whether the text is
 * shown as plain text. The captcha button's visibility decides whether a focus change may mask the
 * text again.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DeviceUtil2;
import com.obbedex.services.external.hex.SimpleTextWatcher;

/**
 * 描述：输入框，包含帐号，密码（可切换显示隐藏），短信验证码
 */
public class MuMuEditTextLayout extends RelativeLayout {
    /**
     * All four children stay null until onFinishInflate finds them by id, and nothing here
     * reassigns them after that.
     */
    private ImageView cleanIv;
    private ImageView eyeIv;
    private MuMuCaptchaButton captchaButton;
    private EditText editText;


    public MuMuEditTextLayout(@NonNull Context context) {
        super(context);
    }

    public MuMuEditTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




    /**
     * Replaces every filter on the field with one that strips characters in U+4E00–U+9FA5 and tab
     * characters from each insertion, e.g. typed "ab\t中c" becomes "abc".
     */
    private void installUnderlineFilter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Spannable text = new SpannableString(source);
                Object[] spans = text.getSpans(0, text.length(), Object.class);
                if (spans != null) {
                    // 含有下划线则不用过滤
                    for (Object span : spans) {
                        // Input carrying any UnderlineSpan passes through untouched, so nothing is
                        // stripped from it.
                        if (span instanceof UnderlineSpan) {
                            return source;
                        }
                    }
                }
                if (source.length() < 1) {
                    // Returning null tells the framework to accept the empty source as it is.
                    return null;
                } else {
                    String str = new String(source.toString());
                    str = str.replaceAll("[\u4e00-\u9fa5]|\t", "");//过滤汉字&制表符
                    return str;
                }

            }
        };
        // setFilters replaces the whole array, so a length cap set earlier by a phone mode is
        // dropped here.
        editText.setFilters(new InputFilter[]{filter});
    }


    /**
     * With the captcha button visible the text is always shown. Otherwise the eye appears only
     * while the field has focus, and losing focus masks the text again.
     */
    private void updateEyeVisibility(boolean hasFocus) {
        if (captchaButton != null && captchaButton.getVisibility() == View.VISIBLE) {
            setPasswordShown(true);
        } else {
            eyeIv.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (!hasFocus) {
                setPasswordShown(false);
            }
        }
    }

    /**
     * Swaps the transformation and puts the cursor after the last character so typing continues at
     * the end. It also records the state in the eye's selected flag, which the eye click reads in
     * order to toggle.
     */
    private void setPasswordShown(boolean shown) {
        editText.setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
        eyeIv.setSelected(shown);
    }

    public void setPhoneInputMode() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at 11 characters. The new array also drops the CJK/tab filter that password
        // mode installs.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        captchaButton.setVisibility(GONE);
    }

    public void setPhoneInputModeUnlimited() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // An empty filter array removes every length cap and character filter.
        editText.setFilters(new InputFilter[]{});
        captchaButton.setVisibility(GONE);
    }

    public void setPasswordInputMode() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                updateEyeVisibility(hasFocus);
            }
        });
        installUnderlineFilter(editText);
        eyeIv.setSelected(false);
        captchaButton.setVisibility(GONE);
        // Applies the focus rule once now, because the listener only fires on later focus changes.
        // A focused field gets its eye at once, and an unfocused one is masked.
        updateEyeVisibility(editText.hasFocus());
    }

    /**
     * 纯数字密码模式
     */
    public void setPasswordNumericMode() {
        setPasswordInputMode();
        // Runs the full password setup first and then replaces the input type with plain numbers.
        // The transformation and the focus listener set above stay in place.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setSmsInputMode() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        eyeIv.setVisibility(GONE);
        //短信界面密码显示
        setPasswordShown(true);
        captchaButton.setVisibility(VISIBLE);
        if (DeviceUtil2.needsFocusRelayout()) {
            // This listener replaces any focus listener set by setPasswordInputMode, so in SMS
            // mode focus changes only request a layout pass. It is installed only where
            // DeviceUtil2.needsFocusRelayout() returns true.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    editText.requestLayout();
                }
            });
        }
    }

    public ImageView getCleanIv() {
        return cleanIv;
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getEyeIv() {
        return eyeIv;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        captchaButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        editText = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        cleanIv = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext_clean"));
        eyeIv = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext_eye"));
        cleanIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                boolean hasText = editable != null && editable.length() > 0;
                // INVISIBLE rather than GONE keeps the clear icon's space while the field is
                // empty.
                cleanIv.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
            }
        });
        eyeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected flag holds the current shown state, so each click flips it.
                boolean selected = eyeIv.isSelected();
                setPasswordShown(!selected);
            }
        });

        editText.getInputType();
    }
}
