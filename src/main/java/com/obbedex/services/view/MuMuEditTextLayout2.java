/*
 * Builds a self-inflating input row for accounts, passwords or SMS codes. Each constructor
 * inflates a layout into this view, looks up the field and its side controls, resizes them in code
 * and wires the clear button. The mode setters then pick the input type, filters, right padding
 * and which of the drop, eye and captcha controls are shown. For account fields,
 * setHistoryProvider loads saved accounts on the provider's work handler and passes them to the
 * main handler, which fills historyList and reveals the drop button. The dropdown popup then
 * selects or removes entries, and each removal is saved back on the work handler under
 * loginPageType.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.os.Handler;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.HistoryProvider;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.login.optimize.view.MuMuCaptchaButton2;
import com.obbedex.services.login.optimize.view.SharePopup;

import java.util.ArrayList;
import java.util.List;

public class MuMuEditTextLayout2 extends RelativeLayout {
    // 历史列表
    private final ArrayList<String> historyList = new ArrayList<>();
    // 外层根视图
    private View rootView = null;
    // 右侧补位视图
    private View endPlaceholderView = null;
    // 验证码按钮
    private MuMuCaptchaButton2 captchaButton = null;
    // 输入框
    private EditText editText = null;
    // 清除按钮
    private ImageView clearIv = null;
    // 密码显隐按钮
    private ImageView eyeIv = null;
    // 历史下拉按钮
    private ImageView dropIv = null;
    // 弹出层
    private SharePopup dropdownPopup = null;
    // 历史记录持有者
    private HistoryProvider historyProvider = null;
    // 登录页类型
    private int loginPageType = 0;

    public MuMuEditTextLayout2(Context context) {
        super(context);
        // Each constructor inflates immediately, so the children exist as soon as construction
        // returns and no onFinishInflate step is needed.
        initViewsSafely();
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewsSafely();
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewsSafely();
    }

    /**
     * Replaces every filter with one that strips U+4E00–U+9FA5 characters and tabs, e.g. "pa\tss中"
     * becomes "pass". A null field is skipped.
     */
    private void installUnderlineFilter(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source == null) {
                            return null;
                        }

                        Spannable text = new SpannableString(source);
                        Object[] spans = text.getSpans(0, text.length(), Object.class);
                        if (spans != null) {
                            // 含有下划线的输入直接丢弃
                            for (Object span : spans) {
                                if (span instanceof UnderlineSpan) {
                                    // Returning an empty string makes the framework insert nothing
                                    // for this change.
                                    return "";
                                }
                            }
                        }
                        if (source.length() <= 0) {
                            // Null keeps an empty source as it is.
                            return null;
                        } else {
                            String str = source.toString();
                            str = str.replaceAll("[\u4e00-\u9fa5]|\t", "");//过滤汉字&制表符
                            return str;
                        }
                    }
                }
        });
    }

    // 兼容性适配
    private void applyLayoutSizes() {
        // All sizes are dp values converted by DimenUtil.dpToPx. The 104 dp right padding is only
        // the default: password mode resets it to 68 and SMS mode to 128.
        final int spacingSmall = DimenUtil.dpToPx(4);
        final int spacingNormal = DimenUtil.dpToPx(8);
        final int iconSize = DimenUtil.dpToPx(24);

        int inputLeftPadding = DimenUtil.dpToPx(12);
        int inputRightPadding = DimenUtil.dpToPx(104);
        int inputWidth = DimenUtil.dpToPx(340);
        int inputHeight = DimenUtil.dpToPx(36);
        int captchaMinWidth = DimenUtil.dpToPx(32);

        // 本视图参数
        if (rootView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (params == null) {
                // inflate with attachToRoot true returns the root, so rootView is this layout
                // itself. Fresh params are created only when none exist yet, and either way the
                // size becomes 340 by 36 dp.
                params = new LayoutParams(inputWidth, inputHeight);
            }
            // params
            params.width = inputWidth;
            params.height = inputHeight;
            // layout params
            rootView.setLayoutParams(params);
        }

        //输入框参数
        if (editText != null) {
            // 尺寸重设
            ViewGroup.LayoutParams params = editText.getLayoutParams();
            // Only the height changes here; the field keeps the width its layout gives it.
            if (params != null) {
                params.height = inputHeight;
                editText.setLayoutParams(params);
            }
            // 文字大小
            DimenUtil.setTextSize(editText, 16);
            // padding
            editText.setPadding(inputLeftPadding, 0, inputRightPadding, 0);
        }

        // 补位视图参数
        if (endPlaceholderView != null) {
            ViewGroup.LayoutParams phParams = endPlaceholderView.getLayoutParams();
            if (phParams != null) {
                // params
                phParams.width = spacingSmall;
                // layout params
                endPlaceholderView.setLayoutParams(phParams);
            }
        }

        // 清除按钮
        if (clearIv != null) {
            ViewGroup.LayoutParams clearParams = clearIv.getLayoutParams();
            // Size and end margin are applied only when the params support margins. The padding
            // below applies either way, leaving a 16 dp image area inside the 24 dp icon (24 minus
            // 4 on each side).
            if (clearParams instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) clearParams;
                // params
                clearParams.width = iconSize;
                clearParams.height = iconSize;
                // margin参数
                params.setMarginEnd(spacingSmall);
                // 重新布局
                clearIv.setLayoutParams(params);
            }
            // padding
            clearIv.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        }

        // 下拉按钮
        if (dropIv != null) {
            ViewGroup.LayoutParams dropParams = dropIv.getLayoutParams();
            if (dropParams instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) dropParams;
                // params
                dropParams.width = iconSize;
                dropParams.height = iconSize;
                // margin参数
                params.setMarginEnd(spacingSmall);
                // 重新布局
                dropIv.setLayoutParams(params);
            }
            // padding
            dropIv.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        }

        // 密码显隐
        if (eyeIv != null) {
            ViewGroup.LayoutParams eyeParams = eyeIv.getLayoutParams();
            if (eyeParams instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) eyeParams;
                // params
                eyeParams.width = iconSize;
                eyeParams.height = iconSize;
                // margin参数
                params.setMarginEnd(spacingSmall);
                // 重新布局
                eyeIv.setLayoutParams(params);
            }
            // padding
            eyeIv.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        }

        // 验证码按钮
        if (captchaButton != null) {
            // params
            ViewGroup.LayoutParams captchaParams = captchaButton.getLayoutParams();
            // The captcha button keeps its layout size; only its end margin, its 32 dp minimum
            // width and its text size change.
            if (captchaParams instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) captchaParams;
                // margin参数
                params.setMarginEnd(spacingNormal);
                // 重新布局
                captchaButton.setLayoutParams(params);
            }
            // 最小宽度
            captchaButton.setMinWidth(captchaMinWidth);
            // 文字大小
            DimenUtil.setTextSize(captchaButton, 16);
        }
    }

    /**
     * Catches any failure so construction still completes. Fields that were not assigned stay
     * null, which is why every later method checks them.
     */
    private void initViewsSafely() {
        try {
            inflateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inflateViews() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // 布局文件
        int layoutId = ResourceHelper.getResId("layout", "mumu_sdk_input_edittext2");
        // inflate
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        // With attachToRoot true the layout's views become children of this view, so the lookups
        // below search those new children.
        if (view == null) {
            return;
        }
        // 根视图
        rootView = view;
        // 右侧补位
        endPlaceholderView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_end_ph"));
        // 验证码按钮
        captchaButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        // 输入框
        editText = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        // 清除按钮
        clearIv = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_clear_view"));
        // 密码显隐按钮
        eyeIv = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_eye_view"));
        // 历史下拉按钮
        dropIv = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_drop_view"));

        // 布局兼容
        applyLayoutSizes();

        if (clearIv != null) {
            ViewUtil.setOnClick(clearIv, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    if (editText != null) {
                        // Setting null empties the text. The clear icon's visibility is not
                        // changed here; updateClearVisibility does that.
                        editText.setText(null);
                    }
                }
            });
        }
    }

    /**
     * 输入框右侧下拉按钮点击回调
     */
    private void onDropClicked() {
        try {
            if (dropIv != null) {
                // The drop button's selected flag tracks whether the list is open, so a click asks
                // for the opposite state. The keyboard is hidden in both cases.
                toggleDropdown(!dropIv.isSelected());
            }
            // 收起软键盘
            ViewUtil.hideKeyboard(editText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输入框右侧密码显隐眼按钮点击事件回调
     */
    private void onEyeClicked() {
        try {
            if (eyeIv != null) {
                // 点击后，更新密码显隐
                setPasswordVisible(!eyeIv.isSelected());
            }
            // 光标置位
            if (editText != null) {
                // setPasswordShown does not move the cursor, so it is placed after the last
                // character here.
                Editable editable = editText.getText();
                if (editable != null) {
                    editText.setSelection(editable.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the transformation. The eye's icon and selected state are handled by
     * setPasswordVisible.
     */
    private void setPasswordShown(boolean shown) {
        if (editText == null) {
            return;
        }
        editText.setTransformationMethod(shown
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance()
        );
    }

    /**
     * 更新"清除密码"的显示状态
     */
    public void updateClearVisibility() {
        // 输入框空，则在右侧"清除密码"不显示
        if (editText == null) {
            return;
        }
        // Nothing in this class calls this on text changes, so callers must invoke it after edits.
        // When the field is empty, GONE also removes the icon's space.
        Editable editable = editText.getText();
        if (editable == null) {
            return;
        }
        boolean notEmpty = editable.length() > 0;
        int visibility = notEmpty ? VISIBLE : GONE;
        // 设置右侧"清除密码"的显示/隐藏
        ViewUtil.setVisibility(clearIv, visibility);
    }

    ////////////// 设置账号历史

    /**
     * 设置登录历史帐号列表
     */
    public void setHistoryProvider(HistoryProvider provider, int type) {
        // 引用
        this.historyProvider = provider;
        // 页面类型
        setLoginPageType(type);
        // 环境
        final Context context = getContext();
        // The provider and type are kept even when loading is skipped, so later removals can still
        // save under them.
        if (context == null || provider == null) {
            return;
        }
        // 执行链 --> 后台线程加载本地数据，然后再在UI线程更新UI
        Handler backHandler = provider.getWorkHandler();
        if (backHandler == null) {
            // Without a work handler nothing is loaded, and the drop button keeps whatever
            // visibility the layout gave it.
            return;
        }
        backHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loads on the work handler's thread, then posts the list to the main handler, so
                // setHistoryItems touches the views from there.
                final List<String> history = AccountUtils.loadHistory(context, type);
                Handler handler = provider.getMainHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setHistoryItems(history);
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示/隐藏历史帐号列表
     *
     * @param show <ul>
     *             <li> -> true: 显示下拉</li>
     *             <li> -> false: 隐藏下拉</li>
     *             </ul>
     */
    public void toggleDropdown(boolean show) {
        if (dropIv == null) {
            return;
        }
        // Opening rotates the arrow by 180 degrees and builds a new popup over historyList each
        // time. Closing only resets the arrow and the selected flag; taking the window down is
        // left to dismissDropdown.
        dropIv.setSelected(show);
        dropIv.setRotation(show ? 180 : 0);
        if (show) {
            // 生成窗口
            dropdownPopup = SharePopup.createPopup(getContext(), historyList,
                    new SharePopup.ShareLoginCallback() {
                        @Override
                        public void onSelect(String account) {
                            fillAccount(account);
                        }

                        @Override
                        public void onRemove(String account) {
                            removeHistoryItem(account);
                        }

                        @Override
                        public void onDismiss() {
                            // Resets the arrow when the popup goes away by itself, so the next
                            // drop click opens it again.
                            toggleDropdown(false);
                        }
                    }
            );
            // The popup is anchored under the input field, not under the drop button.
            dropdownPopup.showBelow(editText);
        }
    }

    /**
     * 填充帐号
     */
    private void fillAccount(String account) {
        // A null account returns without closing the popup, and an empty one only closes it.
        if (account == null) {
            return;
        }
        try {
            if (!account.isEmpty()) {
                if (editText != null) {
                    editText.setText(account);
                    Editable editable = editText.getText();
                    if (editable != null) {
                        editText.setSelection(editable.length());
                    }
                    // Focus is requested in a posted task, so it runs after dismissDropdown below
                    // has closed the popup.
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.requestFocus();
                        }
                    });
                }
            }
            dismissDropdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充本地历史列表
     *
     * @param itemList 新的列表
     */
    private void setHistoryItems(List<String> itemList) {
        // Clears first, so a null list leaves no history and hides the drop button. The click
        // handler is reinstalled on every call.
        this.historyList.clear();
        if (itemList != null) {
            this.historyList.addAll(itemList);
        }
        boolean hasHistory = !this.historyList.isEmpty();
        if (dropIv != null) {
            ViewUtil.setVisibility(dropIv, hasHistory ? VISIBLE : GONE);
            ViewUtil.setOnClick(dropIv, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    onDropClicked();
                }
            });
        }
    }

    /**
     * 收起弹出窗
     */
    private void dismissDropdown() {
        try {
            if (this.dropdownPopup != null) {
                if (dropdownPopup.isShowing()) {
                    this.dropdownPopup.dismiss();
                }
                // The reference is dropped after dismissing, so calling this again does nothing
                // until a new popup is built.
                this.dropdownPopup = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除指定帐号
     */
    private void removeHistoryItem(String account) {
        try {
            // ArrayList.remove(Object) removes only the first equal entry, so duplicates stay.
            // When the list becomes empty, the popup is closed and the drop button is hidden
            // below.
            this.historyList.remove(account);
            // 存储
            if (historyProvider != null) {
                Handler handler = historyProvider.getWorkHandler();
                if (handler != null) {
                    // The save runs on the work thread with the loginPageType given through
                    // setHistoryProvider or setLoginPageType, on a copy of the list as it is now.
                    final ArrayList<String> saved = new ArrayList<>(historyList);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AccountUtils.saveHistory(getContext(), loginPageType, saved);
                        }
                    });
                }
            }
            // 为空，则标识无历史
            if (historyList.isEmpty()) {
                // 收起
                dismissDropdown();
                // 隐藏按钮
                ViewUtil.setVisibility(dropIv, GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////// 历史部分结束

    /**
     * 手机号输入模式（有限制）
     */
    public void setPhoneInputModeLimited() {
        if (editText != null) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Caps input at 20 characters. The new array also drops the CJK/tab filter if password
            // mode installed it.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
        ViewUtil.setVisibility(dropIv, GONE);
        ViewUtil.setVisibility(eyeIv, GONE);
        ViewUtil.setVisibility(captchaButton, GONE);

    }

    /**
     * 设置密码显示/隐藏
     *
     * @param visible true -> 显示 | false -> 隐藏
     */
    public void setPasswordVisible(boolean visible) {
        // null check
        if (eyeIv == null) {
            return;
        }
        // 眼睛按钮不可见，无需处理
        if (eyeIv.getVisibility() != VISIBLE) {
            // Does nothing while the eye is hidden or gone, so a mode must make the eye VISIBLE
            // before calling this.
            return;
        }
        // 选中状态回显
        eyeIv.setSelected(visible);

        // 新的资源ID
        int resId;
        // true: 标识当前状态为 密码显现
        // false: 标识当前状态为 密码隐藏
        if (visible) {
            // The icon, the selected flag and the transformation are updated together here.
            resId = ResourceHelper.getResId("drawable", "mumu_sdk_icon_eye_show");
        } else {
            resId = ResourceHelper.getResId("drawable", "mumu_sdk_icon_eye_hide");
        }
        // 更新图片
        eyeIv.setImageResource(resId);
        // 显隐切换
        setPasswordShown(visible);
    }

    /**
     * 11位手机号输入模式(有限制)
     */
    public void setPhoneInputMode11() {
        if (editText != null) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Same as setPhoneInputModeLimited, but with an 11-character cap.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
        ViewUtil.setVisibility(dropIv, GONE);
        ViewUtil.setVisibility(eyeIv, GONE);
        ViewUtil.setVisibility(captchaButton, GONE);


    }

    /**
     * 密码输入模式
     */
    public void setPasswordInputMode() {
        // The 68 dp right padding replaces the 104 dp default. The eye is made VISIBLE before
        // setPasswordVisible(false) runs, because that method ignores an eye that is not visible.
        int leftPadding = DimenUtil.dpToPx(12);
        int rightPadding = DimenUtil.dpToPx(68);
        if (editText != null) {
            // 输入键盘样式
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // 监听焦点的状态变换，重置密码显隐状态
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    boolean visible;
                    // With the captcha visible the text is forced to show. Otherwise gaining focus
                    // changes nothing, and losing focus masks the text through setPasswordShown,
                    // which leaves the eye icon and selected flag as they were.
                    if (captchaButton != null && captchaButton.getVisibility() == VISIBLE) {
                        visible = true;
                    } else {
                        if (hasFocus) {
                            return;
                        }
                        visible = false;
                    }
                    setPasswordShown(visible);
                }
            });
            // padding重设
            editText.setPadding(leftPadding, 0, rightPadding, 0);
            // filter
            installUnderlineFilter(editText);
        }
        // 不显示下拉
        ViewUtil.setVisibility(dropIv, GONE);
        // 显示眼睛
        if (eyeIv != null) {
            // 显示眼睛按钮
            ViewUtil.setVisibility(eyeIv, VISIBLE);
            // 默认密码隐藏
            setPasswordVisible(false);
            // 设置控件点击回调
            ViewUtil.setOnClick(eyeIv, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    onEyeClicked();
                }
            });
        }
        // 隐藏验证码
        ViewUtil.setVisibility(captchaButton, GONE);
    }

    /**
     * 短信输入模式
     */
    public void setSmsInputMode() {
        int leftPadding = DimenUtil.dpToPx(12);
        int rightPadding = DimenUtil.dpToPx(128);
        if (editText != null) {
            // The 128 dp right padding replaces the default. The text is shown through
            // setPasswordShown directly, since setPasswordVisible would ignore the eye hidden
            // below.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // padding重设
            editText.setPadding(leftPadding, 0, rightPadding, 0);
        }
        // 隐藏密码眼睛
        ViewUtil.setVisibility(eyeIv, GONE);
        // 隐藏下拉按钮
        ViewUtil.setVisibility(dropIv, GONE);
        // 显示验证码按钮
        ViewUtil.setVisibility(captchaButton, VISIBLE);
        // 显现密码
        setPasswordShown(true);
    }

    /**
     * 设置登录页类型
     */
    public void setLoginPageType(int loginPageType) {
        // The posted save in removeHistoryItem reads this when it runs, not when it is posted.
        this.loginPageType = loginPageType;
    }
}
