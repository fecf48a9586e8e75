/*
 * Builds and shows a two-button confirmation dialog that has a close button, a title line and an
 * optional clickable link line. Everything passed in is stored by the constructor. onCreate then
 * configures the window and binds the views, and onStart sets the window to a fixed size in dp.
 * Each button runs its listener and then dismisses. The overridden dismiss reports to the dismiss
 * listener whether the positive button was pressed. showPrivacyConfirm wires this for the login
 * protocol confirmation: it forwards confirmation to the caller and to a HistoryProvider, tracks
 * the dismissal result and opens the user agreement from the link.
 */
package com.obbedex.services.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.EventTracker2;
import com.obbedex.services.external.hex.HistoryProvider;
import com.obbedex.services.external.hex.LoginPageView;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.TextStyleUtils;
import com.obbedex.services.external.hex.ViewUtil;

public class PrivacyConfirmDialog extends Dialog {

    /**
     * Called after every dismissal, including from the close button, with true only when the
     * positive button was pressed first.
     */
    public interface DismissListener {
        void onDismiss(boolean confirmed);
    }

    public interface PositiveListener {
        void onConfirm();
    }

    public interface NegativeListener {
        void onCancel();
    }

    public interface LinkClickListener {
        void onLinkClick(View view);
    }

    private final DismissListener dismissListener;
    private final PositiveListener positiveListener;
    private final NegativeListener negativeListener;
    private final LinkClickListener linkListener;
    private final CharSequence title;
    /**
     * Dialog width in dp; zero or negative means the 344 dp default in applyWindowSize.
     */
    private final int width;
    private final CharSequence linkText;
    /**
     * Resource id for the negative button text, or -1 to keep the layout's own text;
     * positiveTextRes follows the same rule.
     */
    @StringRes
    private final int negativeTextRes;
    @StringRes
    private final int positiveTextRes;
    /**
     * Set by the positive click before dismiss runs, so the dismiss listener sees true for that
     * path only.
     */
    private boolean confirmed = false;
    private View closeButton;
    private View subtitleLayout;
    private TextView subtitleView;
    private TextView subtitleLinkView;
    private View buttonLayout;
    private TextView positiveButton;
    private TextView negativeButton;

    public PrivacyConfirmDialog(Context context, int width, CharSequence title,
                                PositiveListener positiveListener, NegativeListener negativeListener,
                                DismissListener listener, CharSequence linkText,
                                LinkClickListener linkListener, @StringRes int positiveTextRes,
                                @StringRes int negativeTextRes) {
        super(context);
        this.width = width;
        this.title = title;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.dismissListener = listener;
        this.linkText = linkText;
        this.linkListener = linkListener;
        this.positiveTextRes = positiveTextRes;
        this.negativeTextRes = negativeTextRes;
    }

    /**
     * Builds the link text: the protocol string followed by a one-character span coloured white;
     * returns null on a null context or on any failure while building it.
     */
    private static SpannableStringBuilder buildProtocolContent(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String first = context.getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content2"));
            SpannableStringBuilder builder = new SpannableStringBuilder(first);
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            SpannableString divider = new SpannableString("?");
            divider.setSpan(whiteSpan, 0, divider.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(divider);
            return builder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Constructs and shows the dialog in one step; returns null if the context is null or if
     * construction or show throws, so callers must check the result.
     */
    public static PrivacyConfirmDialog createAndShow(Context context, int width, CharSequence title,
                                                     PositiveListener positiveListener, NegativeListener negativeListener,
                                                     DismissListener listener, CharSequence linkText,
                                                     LinkClickListener linkListener, @StringRes int positiveTextRes,
                                                     @StringRes int negativeTextRes) {
        if (context == null) {
            return null;
        }

        try {
            PrivacyConfirmDialog dialog = new PrivacyConfirmDialog(context, width, title, positiveListener, negativeListener, listener,
                    linkText, linkListener, positiveTextRes, negativeTextRes);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tracks the page show, then builds a 400 dp wide dialog titled with the protocol tip, with
     * the protocol text as its link line, a confirm-and-next positive label and the layout's
     * default negative label.
     */
    public static PrivacyConfirmDialog showPrivacyConfirm(final Context context, final HistoryProvider historyProvider, final PositiveListener positiveCallback) {
        if (context == null) {
            return null;
        }

        try {
            EventTracker2.trackShow(11, LoginPageView.fromType(11));
            DimenUtil.init(context);

            String title = context.getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content1_tip"));
            CharSequence content = buildProtocolContent(context);
            // The negative listener does nothing, but because it is non-null the negative button
            // stays visible and still dismisses the dialog.
            return createAndShow(context, 400,
                    title,
                    new PositiveListener() {
                        @Override
                        public void onConfirm() {
                            // On confirmation the caller's callback runs first, then the history
                            // provider is told true; either may be null.
                            if (positiveCallback != null) {
                                positiveCallback.onConfirm();
                            }

                            if (historyProvider != null) {
                                historyProvider.onResult(true);
                            }
                        }
                    },
                    new NegativeListener() {
                        @Override
                        public void onCancel() {
                        }
                    },
                    new DismissListener() {
                        @Override
                        public void onDismiss(boolean confirmed) {
                            EventTracker2.trackClick(confirmed ? "隐私协议二次确认弹窗-同意并继续" : "隐私协议二次确认弹窗-取消"
                                    , LoginPageView.fromType(11));
                        }
                    },
                    content, new LinkClickListener() {
                        @Override
                        public void onLinkClick(View view) {
                            try {
                                String url = MumuApi.getInstance().getUserAgreementUrl();
                                H5LaunchActivity.launch(view.getContext(), url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, ResourceHelper.getResId("string", "mumu_sdk_confirm_and_next"), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts fixed dp sizes to pixels, e.g. 40 dp for the close button and subtitle top margin
     * and 128x32 dp for each button, and applies them to the bound views. Views missing from the
     * layout are skipped, except the positive button.
     */
    private void adjustLayout() {
        // Initialised with this dialog's context before the dp conversions below.
        DimenUtil.init(getContext());
        int marginSmall = DimenUtil.dpToPx(8);
        int marginMedium = DimenUtil.dpToPx(11);
        int marginLarge = DimenUtil.dpToPx(16);
        int marginXLarge = DimenUtil.dpToPx(24);
        int marginXXLarge = DimenUtil.dpToPx(27);
        int heightSmall = DimenUtil.dpToPx(32);
        int heightMedium = DimenUtil.dpToPx(40);
        int buttonWidth = DimenUtil.dpToPx(128);

        if (closeButton != null) {
            ViewGroup.LayoutParams lp = ViewUtil.setSize(closeButton, heightMedium, heightMedium);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = ((ViewGroup.MarginLayoutParams) lp);
                // The close button is pinned to the top-end corner with no margins; its 11 dp
                // padding keeps the icon smaller than its 40 dp touch area.
                margins.topMargin = 0;
                margins.setMarginEnd(0);
                closeButton.setLayoutParams(lp);
            }
            closeButton.setPadding(marginMedium, marginMedium, marginMedium, marginMedium);
            ViewUtil.setOnClick(closeButton, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (subtitleLayout != null) {
            ViewGroup.LayoutParams lp = subtitleLayout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = ((ViewGroup.MarginLayoutParams) lp);
                margins.setMarginStart(marginLarge);
                margins.setMarginEnd(marginLarge);
                margins.topMargin = heightMedium;
                subtitleLayout.setLayoutParams(lp);
            }

        }

        if (subtitleView != null) {
            subtitleView.setMinHeight(marginXLarge);
            DimenUtil.setTextSize(subtitleView, 16);
        }

        if (subtitleLinkView != null) {
            subtitleLinkView.setMinHeight(marginXLarge);
            DimenUtil.setTextSize(subtitleLinkView, 16);
        }

        if (buttonLayout != null) {
            ViewGroup.LayoutParams params = buttonLayout.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.bottomMargin = marginXXLarge;
                buttonLayout.setLayoutParams(margins);
            }
        }

        ViewUtil.setSize(positiveButton, buttonWidth, heightSmall);
        TextStyleUtils.select(positiveButton);
        DimenUtil.setTextSize(positiveButton, 14);

        if (negativeButton != null) {
            // The negative button gets an 8 dp start margin to separate it from the positive
            // button.
            ViewGroup.LayoutParams params = ViewUtil.setSize(negativeButton, buttonWidth, heightSmall);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMarginStart(marginSmall);
                negativeButton.setLayoutParams(params);
            }
            DimenUtil.setTextSize(negativeButton, 14);
            TextStyleUtils.select(negativeButton);
        }
    }

    /**
     * Must run after setContentView has inflated the layout, since every view is looked up from
     * it; adjustLayout runs before the listeners and texts are set.
     */
    private void initViews() {
        setContentView(ResourceHelper.getResId("layout", "mumu_sdk_dialog_login_tip"));

        closeButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_close_btn"));
        subtitleLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_subtitle_layout"));
        subtitleView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_subtitle"));
        subtitleLinkView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_subtitle_link"));
        buttonLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_btn_layout"));
        positiveButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_button_1"));
        negativeButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_button_2"));

        adjustLayout();

        ViewUtil.setOnClick(closeButton, new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (subtitleView != null) {
            subtitleView.setText(title);
        }
        if (subtitleLinkView != null) {
            // The link line is shown only when a link listener exists, but its text is set either
            // way.
            ViewUtil.setVisibility(subtitleLinkView, linkListener == null ? View.GONE : View.VISIBLE);
            subtitleLinkView.setText(linkText);
            if (linkListener != null) {
                ViewUtil.setOnClick(subtitleLinkView, new ViewUtil.ViewClickCallback() {
                    @Override
                    public void onClick() {
                        linkListener.onLinkClick(subtitleLinkView);
                    }
                });
            }
        }

        if (positiveButton != null) {
            // A button is hidden when its listener is null, so callers choose one- or two-button
            // layouts by passing null.
            ViewUtil.setVisibility(positiveButton, positiveListener == null ? View.GONE : View.VISIBLE);
            if (positiveTextRes != -1) {
                positiveButton.setText(positiveTextRes);
            }

            if (positiveListener != null) {
                ViewUtil.setOnClick(positiveButton, new ViewUtil.ViewClickCallback() {
                    @Override
                    public void onClick() {
                        // Flag is set before the listener and dismiss so the dismiss callback
                        // reports confirmation.
                        confirmed = true;
                        positiveListener.onConfirm();
                        dismiss();
                    }
                });
            }
        }

        if (negativeButton != null) {
            ViewUtil.setVisibility(negativeButton, negativeListener == null ? View.GONE : View.VISIBLE);
            if (negativeTextRes != -1) {
                negativeButton.setText(negativeTextRes);
            }
            if (negativeListener != null) {
                ViewUtil.setOnClick(negativeButton, new ViewUtil.ViewClickCallback() {
                    @Override
                    public void onClick() {
                        negativeListener.onCancel();
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Sets the window to a fixed size in dp, e.g. width 400 gives dpToPx(400) by dpToPx(160);
     * width 0 falls back to 344 dp.
     */
    private void applyWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        try {
            int dialogWidthDp = width <= 0? 344:width;

            final int heightDp = 160;

            window.setLayout(DimenUtil.dpToPx(dialogWidthDp), DimenUtil.dpToPx(heightDp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before initViews because requestWindowFeature must precede setContentView; the
     * transparent background lets the layout's own background show, and back presses do not
     * dismiss.
     */
    private void setupWindow() {
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Every dismissal path, whether close button, positive or negative, goes through here, so the
     * listener fires after the dialog is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(confirmed);
        }
    }

    /**
     * The event is still passed to the default dispatch after the simulated click.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        try {
            // Enter keys act as a click on the positive button, once a press: on its release
            if (event.getAction() == KeyEvent.ACTION_UP
                    && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                if (positiveButton != null) {
                    positiveButton.performClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow();
        initViews();
    }

    /**
     * Size is applied in onStart, after onCreate has set up the window.
     */
    @Override
    protected void onStart() {
        super.onStart();
        applyWindowSize();
    }
}
