/*
 * Checks the policy page from both of its entry points: a link span in the splash's consent
 * dialog, and the game-side bridge called from GameActivity. open takes the next intent the source
 * activity started, checks that it targets PolicyActivity, and launches the page with that intent.
 * assertShows checks the two title views and the https URL loaded in the WebView.
 */
package com.EvmeNex.BOG2.pangu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.EvmeNex.BOG2.pangu.MyUnityToAndroid;
import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.core.GameActivity;
import com.EvmeNex.BOG2.pangu.core.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The policy page, opened from a consent-dialog link or by Unity. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    private static PolicyActivity open(Activity from) {
        // Each call consumes one queued intent, so the calls must follow the openings in the same
        // order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
        // Building with the started intent gives the page the same extras the app sent.
        return Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
    }

    private static void assertShows(PolicyActivity page, String title, String urlPart) {
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_policy_title1)).getText().toString());
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_policy_title2)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.wv_policy_content)).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith("https://") && url.contains(urlPart));
    }

    @Test
    public void dialogLinkOpensPageThatOnlyItsCloseButtonFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_description_content);
        String title = splash.getString(R.string.evmenex_confidentiality_agreement_title);
        int at = text.getText().toString().indexOf(title);
        ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);

        PolicyActivity page = open(splash);
        // %E4%BF%9D%E5%AF%86 is the percent-encoded word for "confidentiality" in the page's name.
        assertShows(page, title, "%E4%BF%9D%E5%AF%86");
        // Back is consumed and does not finish the page; only the close button does.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        page.findViewById(R.id.btn_policy_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void unityOpensUserAndPrivacyPolicies() {
        // The bridge starts the page from the running game, so GameActivity is set up first and
        // its started-activity queue is read.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        MyUnityToAndroid.Instance.openUserPolicy();
        // Each policy's URL must carry its own percent-encoded fragment, matched as plain text.
        assertShows(open(game), game.getString(R.string.evmenex_user_policy_title), "%E7%94%A8%E6%88%B7");
        MyUnityToAndroid.Instance.openPrivacyPolicy();
        assertShows(open(game), game.getString(R.string.evmenex_privacy_policy_title), "%E9%9A%90%E7%A7%81");
    }
}
