/*
 * A blocking confirm/cancel dialog whose description and button labels are fixed at construction
 * and copied into the views once the layout is inflated. onCreate inflates the layout and sizes
 * the content panel from the screen size, onStart stretches the window itself to the full screen,
 * and show() brings the window up in immersive mode with the system bars hidden. Button taps are
 * only forwarded to the listener set through SetOnClickDialogBtnListener; the dialog never
 * dismisses itself, so the listener's owner must call dismiss.
 */
package com.EvmeNex.BOG2.pangu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.core.BaseApplication;

public class ConfirmCancelDialog extends Dialog {

    Button btn_dialogCancel;
    Button btn_dialogConfirm;
    TextView tv_descriptionContent;

    /**
     * Held from the constructor until bindView copies them into the views; changing them after
     * onCreate does not change what is shown.
     */
    String cancelBtnContent;
    String confirmBtnContent;
    String descriptionContent;

    public interface OnClickDialogBtnListener {
        void onClickCancel();
        void onClickConfirm();
    }
    public ConfirmCancelDialog(Context context, String cancelBtnContent, String confirmBtnContent, String descriptionContent) {
        super(context, R.style.DialogFullScreen);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }

    public ConfirmCancelDialog(Context context, int themeResId, String cancelBtnContent, String confirmBtnContent, String descriptionContent) {
        super(context, themeResId);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }

    /**
     * The cancelable argument does not last, because onCreate always calls setCancelable(false).
     */
    public ConfirmCancelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String cancelBtnContent, String confirmBtnContent, String descriptionContent) {
        super(context, cancelable, cancelListener);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }

    /**
     * May stay null, in which case both buttons do nothing; it is read at click time, so it can be
     * set before or after show().
     */
    OnClickDialogBtnListener onClickDialogBtnListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_cancel);
        // Content area takes a third of the screen width and three sevenths of its height
        ConstraintLayout dialogContent = findViewById(R.id.dialog_content);
        // Division runs before multiplication in integer math, so on a 1920x1080 screen the panel
        // is 640 wide and 1080 / 7 = 154, times 3 = 462 high, not 462.86.
        dialogContent.setLayoutParams(new LinearLayout.LayoutParams(
                BaseApplication.getScreenWidthInPx() / 3,
                BaseApplication.getScreenHeightInPx() / 7 * 3));
        // With both off, the back key and outside taps leave the dialog open; only code calling
        // dismiss closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Must run after setContentView, since its findViewById calls look up views in the
        // inflated layout.
        bindView();
    }
    private void bindView() {
        btn_dialogCancel = findViewById(R.id.btn_dialog_cancel);
        btn_dialogConfirm = findViewById(R.id.btn_dialog_confirm);
        tv_descriptionContent = findViewById(R.id.tv_description_content);
        tv_descriptionContent.setText(descriptionContent);
        btn_dialogCancel.setText(cancelBtnContent);
        btn_dialogConfirm.setText(confirmBtnContent);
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

    @Override
    public void onStart() {
        super.onStart();
        setDialogPosAndSize();
    }
    @Override
    public void show() {
        Window window = getWindow();
        // The window is made non-focusable before it appears so that showing it does not take
        // focus, which lets the immersive flags reach the decor view first; the flag is then
        // cleared so the buttons accept input again.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(window.getDecorView());
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    private void fullScreenImmersive(View view) {
        // From API 19 both bars are hidden in sticky immersive mode, so a swipe shows them only
        // briefly; on older versions nothing is changed.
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
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The window covers the whole screen and the smaller content panel sits inside it; this
        // runs on every onStart, so on each showing.
        lp.height = BaseApplication.getScreenHeightInPx();
        lp.width = BaseApplication.getScreenWidthInPx();
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }

    public void SetOnClickDialogBtnListener(OnClickDialogBtnListener onClickDialogBtnListener) {
        this.onClickDialogBtnListener = onClickDialogBtnListener;
    }
}
