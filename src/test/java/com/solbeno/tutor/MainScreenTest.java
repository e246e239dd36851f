/*
 * Covers the main screen's JavaScript bridge and the welcome screen's launch paths. The bridge
 * test finds the WebView the main screen shows and calls bridge methods by name through
 * reflection. For each call it checks which screen is started for a result, the extras that screen
 * receives, and that returning from it reloads the page. The launch test walks the agreement
 * dialog's decline and accept paths, the links inside it, and the delayed move to the main screen,
 * including a launch destroyed before that delay ends.
 */
package com.solbeno.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.solbeno.tutor.demotest.activities.TICClassMainActivity;
import com.solbeno.tutor.demotest.activities.UpdataVideoActivity;
import com.solbeno.tutor.ui.activity.MainActivity;
import com.solbeno.tutor.ui.activity.PopupWindowActivity;
import com.solbeno.tutor.ui.activity.UploadQPActivity;
import com.solbeno.tutor.ui.activity.WelcomeActivity;
import com.solbeno.tutor.ui.activity.homework.UploadAudioActivity;
import com.solbeno.tutor.ui.activity.homework.UploadPhotoActivity;
import com.solbeno.tutor.ui.activity.homework.UploadVideoActivity;
import com.solbeno.tutor.ui.bean.WebInfoBean;
import com.solbeno.tutor.ui.connect.ConfigURL;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;
    private WebView web;

    @Test
    public void bridgeOpensEachScreenWithItsExtrasAndResultsReload() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is taken as the first child of the content view.
        web = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ConfigURL.BASE_URL + "solbeno/dist/", shadowOf(web).getLastLoadedUrl());

        // The lesson JSON uses single quotes, leaves USER_SIG as %s and holds one IMG entry.
        String cls = "{'USER_ID':'8','USER_SIG':'%s','USER_TYPE':'2','USER_ROOM':5,'ID':'3','ITEM_ID':'4',"
                + "'MINUTE':'45','TIME':'9','IMG':[{'title_image':'谱一','image':'http://h/a.png'}]}";
        // An empty signature is refused with the login error toast and starts no screen.
        call("joinClass", String.format(cls, ""));
        assertEquals("登录失败:70002 userSig is empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        call("joinClass", String.format(cls, "sig-8"));
        Intent i = opened(TICClassMainActivity.class);
        String got = "";
        // The string extras are joined in a fixed order so one assertion covers them all.
        for (String k : "USER_ID USER_SIG USER_TYPE ID ITEM_ID MINUTE TIME".split(" ")) got += i.getStringExtra(k) + " ";
        assertEquals("8 sig-8 2 3 4 45 9 ", got);
        // USER_ROOM is passed as a long, and the single IMG entry gives IMG_SIX 1 with that entry
        // as IMG0.
        assertEquals(5L, i.getLongExtra("USER_ROOM", 0));
        assertEquals(1, i.getIntExtra("IMG_SIX", 0));
        assertEquals("谱一", ((WebInfoBean.ImageBean) i.getSerializableExtra("IMG0")).getTitle_image());

        String json = "{'user_id':'8','token':'tok-8','id':'3'}";
        // Each row gives the bridge method, the screen it must start, and the extra that must
        // carry the JSON unchanged.
        Object[][] screens = {{"courseImages", UploadPhotoActivity.class, "courseImages"},
                {"courseVideo", UploadVideoActivity.class, "courseVideo"},
                {"courseMicrophone", UploadAudioActivity.class, "courseMicrophone"},
                {"updataVideo", UpdataVideoActivity.class, "json"},
                {"cameraPreview", PopupWindowActivity.class, "mUserID"}};
        for (Object[] s : screens) {
            call((String) s[0], json);
            assertEquals(json, opened((Class<?>) s[1]).getStringExtra((String) s[2]));
        }
        // upMusicScore takes the type as a second argument and passes it on as upMusicType,
        // checked for both 1 and 2.
        for (int type = 1; type <= 2; type++) {
            call("upMusicScore", json, type);
            i = opened(UploadQPActivity.class);
            assertEquals(json, i.getStringExtra("upMusicScore"));
            assertEquals(type, i.getIntExtra("upMusicType", 0));
        }
    }

    private void call(String name, Object... args) throws Exception {
        // The bridge is the object registered under the name android.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Every public method with this name is invoked with the same arguments, so all overloads
        // run.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                // Page script can reach only methods that carry @JavascriptInterface, so each
                // invoked method must have it.
                assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
                // setAccessible lets invoke reach methods even when the bridge class is not
                // public.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Idling runs any work the call posted to the main thread.
        idle(0);
    }

    private Intent opened(Class<?> screen) {
        // This consumes the next activity started for a result, so each bridge call must be
        // matched by exactly one opened.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        int reloads = shadowOf(web).getReloadInvocations();
        // Delivering RESULT_OK must reload the page exactly once.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        return started.intent;
    }

    @Test
    public void launchPaths() {
        WelcomeActivity welcome = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Declining closes the welcome screen, stores is_first_start as false and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(welcome.isFinishing());
        assertFalse(welcome.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("is_first_start", true));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // A new launch after declining shows the dialog again.
        welcome = launch().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.textView);
        Spanned spanned = (Spanned) text.getText();
        String[][] pages = {{"使用协议", "agreement"}, {"隐私协议", "privacy"}};
        // The two clickable spans, in text order, are the bracketed agreement names. Each opens a
        // dialog titled with that name, whose web view loads the matching /student/ page.
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        for (int k = 0; k < 2; k++) {
            assertEquals("《" + pages[k][0] + "》", spanned.subSequence(spanned.getSpanStart(spans[k]), spanned.getSpanEnd(spans[k])).toString());
            spans[k].onClick(text);
            idle(0);
            AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(pages[k][0], shadowOf(terms).getTitle().toString());
            WebView page = terms.findViewById(R.id.welcome_webView);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/student/" + pages[k][1]));
        }
        // Accepting stores is_first_start as true and starts the main screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(welcome.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("is_first_start", false));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // The shown-dialog count is taken here to prove that the later launches show no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ActivityController<WelcomeActivity> later = launch();
        // Destroying at 2.5 s and idling 2 s more passes the delay before the move, yet nothing
        // may start.
        idle(2500);
        later.pause().stop().destroy();
        idle(2000);
        assertNull(shadowOf(later.get()).getNextStartedActivity());

        welcome = launch().get();
        // Nothing has started at 2.9 s, and by 3.1 s the main screen has, so the delay lies
        // between the two.
        idle(2900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ActivityController<WelcomeActivity> launch() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Idling for zero time runs anything posted during setup before the caller looks at the
        // screen.
        idle(0);
        return c;
    }
}
