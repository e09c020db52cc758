/*
 * Builds the confirm/cancel dialog on a plain activity and shows it. It then checks the dialog's
 * texts, its size relative to the screen, its centered place after a layout pass, the order in
 * which button clicks reach the listener, and that back leaves it open.
 */
package com.EvmeNex.BOG2.pangu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm dialog's texts, size, place and clicks. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmCancelDialogTest {

    @Test
    public void showsItsTextsAndHandsClicksToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments come in the order cancel text, confirm text, description, as the checks
        // below confirm.
        ConfirmCancelDialog dialog = new ConfirmCancelDialog(activity, "cancel", "confirm", "description");
        StringBuilder clicks = new StringBuilder();
        dialog.SetOnClickDialogBtnListener(new ConfirmCancelDialog.OnClickDialogBtnListener() {
            @Override
            public void onClickCancel() {
                clicks.append("cancel;");
            }

            @Override
            public void onClickConfirm() {
                clicks.append("confirm;");
            }
        });
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("description", ((TextView) dialog.findViewById(R.id.tv_description_content)).getText().toString());
        TextView cancel = dialog.findViewById(R.id.btn_dialog_cancel);
        TextView confirm = dialog.findViewById(R.id.btn_dialog_confirm);
        assertEquals("cancel", cancel.getText().toString());
        assertEquals("confirm", confirm.getText().toString());
        View content = dialog.findViewById(R.id.dialog_content);
        // Integer division sets the box size. A width of 1920 px gives 640. The height is divided
        // by 7 before it is multiplied by 3, so 1000 px gives 142 * 3 = 426, not 428.
        assertEquals(BaseApplication.getScreenWidthInPx() / 3, content.getLayoutParams().width);
        assertEquals(BaseApplication.getScreenHeightInPx() / 7 * 3, content.getLayoutParams().height);
        // The box sits in the middle of the full-screen window.
        shadowOf(Looper.getMainLooper()).idle();
        View root = (View) content.getParent();
        assertTrue(content.getWidth() > 0 && root.getWidth() > content.getWidth());
        assertEquals((root.getWidth() - content.getWidth()) / 2, content.getLeft());
        assertEquals((root.getHeight() - content.getHeight()) / 2, content.getTop());

        confirm.performClick();
        cancel.performClick();
        // Each click reaches the listener once, in the order the clicks happened.
        assertEquals("confirm;cancel;", clicks.toString());
        // Only the buttons close it: back does not.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
