/*
 * Two-button dialog configured by the static show methods. They set a type string, a subtitle
 * resource and an optional listener on a new instance, then show it under the tag "g". In
 * confirm-only mode the first button is hidden; otherwise it dismisses and calls onCancel. The
 * second button always dismisses and calls onConfirm.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

public class ConfirmDialogFragment extends DialogFragment {

    private ConfirmCallback listener;
    /**
     * Empty by default, which behaves like confirm-and-cancel, since only "type_only_confirm"
     * hides a button.
     */
    private String type = "";
    /**
     * -1 means no subtitle, and the layout's own text is then left in place.
     */
    private int titleResId = -1;

    public interface ConfirmCallback {

        void onConfirm();

        void onCancel();
    }

    /**
     * The setters run before show, so the fields are in place when the view is created.
     * setCancelable is applied after show is requested.
     */
    public static void showConfirmCancel(FragmentActivity act, int titleResId, ConfirmCallback listener) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setType("type_confirm_and_cancel");
        fragment.setTitleRes(titleResId);
        fragment.setListener(listener);
        fragment.show(act.getSupportFragmentManager(), "g");
        fragment.setCancelable(true);
    }

    /**
     * No listener is set, so the remaining button only dismisses.
     */
    public static void showConfirm(FragmentActivity act, int titleResId) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setType("type_only_confirm");
        fragment.setTitleRes(titleResId);

        fragment.show(act.getSupportFragmentManager(), "g");
        fragment.setCancelable(true);
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setTitleRes(int titleRes) {
        this.titleResId = titleRes;
    }

    private void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is looked up by name at runtime, like every resource here.
        setStyle(DialogFragment.STYLE_NORMAL, ResourceHelper.getResId("style", "MuMuSdkConfirmDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from XML are not applied.
        return View.inflate(getContext(), ResourceHelper.getResId("layout", "mumu_sdk_confirm_quit"), null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView subtitleView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"));
        View cancelBtn = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_1"));
        View confirmBtn = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_2"));

        if (subtitleView != null && titleResId != -1) {
            subtitleView.setText(titleResId);
        }
        // Button 1 is the cancel action and button 2 the confirm action. A view missing from the
        // layout is skipped.
        if (cancelBtn != null) {
            if (type.equals("type_only_confirm")) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss comes before the callback, so the listener runs while the dialog
                        // is already closing.
                        dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
            }
        }

        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
    }
}
