/*
 * A page of the SDK's screens, hosted by a BaseActivity.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbedex.services.activity.BaseActivity;

public class BaseFragment extends Fragment {

    /** Argument keys the pages pass each other. */
    public static final String KEY_TICKET = "ticket", KEY_ACCOUNT = "account", KEY_SOURCE_FRAGMENT = "source_fragment";

    /** The hosting screen; set when the page is attached. */
    public BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    /** Closes this page; pages with something to report first override it. */
    public void close() {
        activity.goBack();
    }

    /** The clear button shows while the field has text and empties it. */
    protected void setupCaptchaInput(final EditText input, final View clean) {
        clean.setOnClickListener(v -> input.setText(""));
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clean.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** As setupCaptchaInput, and the eye button shows or hides the password; selected means shown. */
    protected void setupPasswordInput(final EditText input, ImageView clean, final ImageView eye) {
        setupCaptchaInput(input, clean);
        eye.setOnClickListener(v -> {
            eye.setSelected(!eye.isSelected());
            input.setTransformationMethod(eye.isSelected() ? null : PasswordTransformationMethod.getInstance());
            input.setSelection(input.length());
        });
    }
}
