/*
 * A consent dialog that shows the policy text from resources, with each occurrence of the user
 * policy, privacy policy and confidentiality agreement titles turned into a red, underlined link.
 * Tapping a link starts PolicyActivity with that document's title and URL, while the cancel and
 * confirm buttons only forward to the listener. init must be called before the dialog is first
 * shown, because onCreate builds the text from the activity and the three titles that init stores;
 * without it mActivity is null and setPolicyContent throws.
 */
package com.EvmeNex.BOG2.pangu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.R;

import java.util.ArrayList;
import java.util.List;

public class GamePolicyDialog extends Dialog {
    public static final String TAG = "---GamePolicyDialog";
    Button btn_dialogCancel;
    Button btn_dialogConfirm;
    TextView tv_descriptionContent;

    String userPolicyName;
    String privacyPolicyName;
    String confidentialityAgreementName;

    Activity mActivity;

    public interface OnClickDialogBtnListener {
        void onClickCancel();
        void onClickConfirm();
    }
    public GamePolicyDialog(Context context) {
        super(context, R.style.DialogFullScreen);
    }

    /**
     * Target type for the this::onClick... method references passed to setClickedText, so each
     * link span calls its own handler.
     */
    public interface OnClickListener {
        public void onClicked(View view);
    }

    public void init(Activity activity, OnClickDialogBtnListener onClickDialogBtnListener) {
        mActivity = activity;
        this.onClickDialogBtnListener = onClickDialogBtnListener;

        userPolicyName = mActivity.getString(R.string.evmenex_user_policy_title);
        privacyPolicyName = mActivity.getString(R.string.evmenex_privacy_policy_title);
        confidentialityAgreementName = mActivity.getString(R.string.evmenex_confidentiality_agreement_title);
    }

    /**
     * May be null, leaving both buttons inert; neither button dismisses the dialog, so the
     * listener owns closing it.
     */
    OnClickDialogBtnListener onClickDialogBtnListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_policy);
        // Like ConfirmCancelDialog, it closes only through its buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindView();
    }

    private void bindView() {
        btn_dialogCancel = findViewById(R.id.btn_dialog_cancel);
        btn_dialogConfirm = findViewById(R.id.btn_dialog_confirm);
        tv_descriptionContent = findViewById(R.id.tv_description_content);
        // Must follow the findViewById calls, since setPolicyContent writes into
        // tv_descriptionContent.
        setPolicyContent();
        btn_dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickDialogBtnListener != null)
                    onClickDialogBtnListener.onClickCancel();
            }
        });
        btn_dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickDialogBtnListener != null)
                    onClickDialogBtnListener.onClickConfirm();
            }
        });
    }

    private void setPolicyContent() {
        String content = mActivity.getString(R.string.evmenex_policy_content);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Each title is searched in the original string rather than the builder; this holds
        // because adding spans changes neither the characters nor their offsets.
        setClickedText(content, userPolicyName, builder, this::onClickUserPolicy);
        setClickedText(content, privacyPolicyName, builder, this::onClickPrivacyPolicy);
        setClickedText(content, confidentialityAgreementName, builder, this::onClickConfidentialityAgreement);
        tv_descriptionContent.setText(builder);
        // Without LinkMovementMethod the TextView would draw the spans but never pass taps to
        // their onClick.
        tv_descriptionContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setClickedText(String sourceStr, String clickStr,
                                SpannableStringBuilder builder,
                                OnClickListener clicker) {

        List<Integer> indexes = indexOfAll(sourceStr, clickStr);
        for(int from : indexes) {
            // to is the last character of the match and setSpan takes an exclusive end, hence to +
            // 1: a five-letter title found at index 4 gives from 4, to 8 and a span over 4 to 9.
            int to = from + clickStr.length() - 1;
            ClickableSpan linkSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    clicker.onClicked(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Colour and underline are applied each time the span is drawn, overriding the
                    // TextView's normal text colour for the link.
                    ds.setColor(mActivity.getResources().getColor(R.color.evmenex_red));
                    ds.setUnderlineText(true);
                }
            };
            try {
                builder.setSpan(linkSpan, from, to + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns every start index of sub in str in ascending order, or an empty list when there is
     * none. Advancing by one instead of by sub.length() also finds overlapping matches: "aaa" with
     * "aa" gives 0 and 1.
     */
    public static List<Integer> indexOfAll(String str, String sub) {
        List<Integer> ret = new ArrayList<Integer>();

        int idx = 0;
        while (true) {
            idx = str.indexOf(sub, idx);
            if (idx == -1) {
                break;
            } else {
                ret.add(idx);
                idx += 1;
            }
        }
        return ret;
    }

    public void onClickUserPolicy(View view) {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, userPolicyName);
        // Both title extras get the same name; PolicyActivity shows them in two separate views.
        intent.putExtra(PolicyActivity.POLICY_TITLE2, userPolicyName);
        // The percent-encoded address is passed unchanged and loaded by PolicyActivity's WebView;
        // the dialog stays open under the started activity.
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, "https://accountapi.studio.example/htdoc/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE-%E5%A4%A9%E9%AD%82.html");
        mActivity.startActivity(intent);
    }

    public void onClickPrivacyPolicy(View view)
    {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, privacyPolicyName);
        intent.putExtra(PolicyActivity.POLICY_TITLE2, privacyPolicyName);
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, "https://accountapi.studio.example/htdoc/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96-%E5%A4%A9%E9%AD%82.html");
        mActivity.startActivity(intent);
    }

    public void onClickConfidentialityAgreement(View view)
    {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, confidentialityAgreementName);
        intent.putExtra(PolicyActivity.POLICY_TITLE2, confidentialityAgreementName);
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, "https://accountapi.studio.example/htdoc/%E5%85%88%E9%94%8B%E6%B5%8B%E8%AF%95%E4%BF%9D%E5%AF%86%E5%8D%8F%E8%AE%AE-%E5%A4%A9%E9%AD%82.html");
        mActivity.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogPosAndSize();
    }

    @Override
    public void show() {
        Window window = getWindow();
        // Same focus handling as ConfirmCancelDialog: non-focusable while shown so immersive mode
        // can be applied, then focusable again for input.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(window.getDecorView());
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    /**
     * 设立Dialog大小和位置
     */
    private void setDialogPosAndSize() {
        // Unlike ConfirmCancelDialog, width and height are left as the theme and layout give them;
        // only centring and full opacity are set, on every onStart.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }

}
