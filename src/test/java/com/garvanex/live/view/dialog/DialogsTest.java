/*
 * Shows each kind of dialog the app uses inside a plain FragmentActivity and drives it with
 * clicks. Fragment dialogs are shown through the support fragment manager and fetched as the
 * latest dialog once the main looper has been idled. PravicyDialog and the custom dialog are plain
 * Dialogs, shown directly. Listener calls are logged by name in clicks, so each test checks both
 * which buttons fired and in what order.
 */
package com.garvanex.live.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garvanex.activity.NativeWebActivity;
import com.garvanex.live.Constants;
import com.garvanex.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new test instance per method, so every test gets its own activity and an empty
     * click log.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    private DialogManager.DialogClickListener record(final String name) {
        // Ignores the fragment and view it is given and logs only the name.
        return (fragment, v) -> clicks.add(name);
    }

    private Dialog show(BaseDialogFragment fragment) {
        // Showing a fragment commits a transaction that runs later on the main looper. Idling runs
        // it, so the dialog exists before getLatestDialog is asked.
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void agreementLinksOpenTheirPagesAndButtonsCallTheirListeners() {
        SureDialogFragment fragment = new SureDialogFragment();
        fragment.setOkClickListener(record("ok"));
        fragment.setCancelClickListener(record("cancel"));
        Dialog dialog = show(fragment);
        // The plain text of the message must equal the whole privacy string, while clickable spans
        // lie over the link phrases.
        Spanned message = (Spanned) ((TextView) dialog.findViewById(R.id.tv_message)).getText();
        assertEquals(activity.getString(R.string.pravicy_context), message.toString());

        // Each row holds the phrase shown in the message, the URL it must open and the title
        // passed along.
        String[][] links = {{activity.getString(R.string.pravicy_xxkt_fwxy), Constants.xxkt_url_fwxy, activity.getString(R.string.xxkt_fwxy)},
                {activity.getString(R.string.pravicy_xxkt_yszc), Constants.xxkt_url_yszc, activity.getString(R.string.xxkt_yszc)}};
        for (String[] link : links) {
            int at = message.toString().indexOf(link[0]);
            // Exactly one span must cover each phrase. Clicking it starts NativeWebActivity with
            // that row's URL and title extras.
            ClickableSpan[] spans = message.getSpans(at, at + link[0].length(), ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(dialog.findViewById(R.id.tv_message));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(NativeWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(link[1], page.getStringExtra(Constants.WEB_URL));
            assertEquals(link[2], page.getStringExtra(Constants.TITLE));
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Both listeners fire, in the order their buttons were clicked.
        assertEquals(List.of("ok", "cancel"), clicks);
    }

    @Test
    public void commonDialogShowsItsArgumentsAndBlocksOkWhileDownloading() {
        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(CommonDialogFragment.TITLE, "发现新版本");
        args.putString(CommonDialogFragment.CONTEXT, "修复问题");
        args.putBoolean(CommonDialogFragment.IS_SINGLE_BUTTON_KEY, true);
        fragment.setArguments(args);
        fragment.setOkClickListener(record("ok"));
        fragment.setCancelClickListener(record("cancel"));
        Dialog dialog = show(fragment);
        assertEquals("发现新版本", text(dialog, R.id.tv_title));
        assertEquals("修复问题", text(dialog, R.id.tv_message));
        // In single-button mode the cancel button is gone. Its listener still fires because
        // performClick works on a view that is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_confirm).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of("ok", "cancel"), clicks);

        // Per this test, the downloading progress text locks the confirm button, and the install
        // text unlocks it again.
        fragment.setComfirmText("正在下载 50%");
        assertEquals("正在下载 50%", text(dialog, R.id.btn_confirm));
        assertFalse(dialog.findViewById(R.id.btn_confirm).isClickable());
        fragment.setComfirmText("安装");
        assertTrue(dialog.findViewById(R.id.btn_confirm).isClickable());
    }

    @Test
    public void privacyDialogShowsItsTextsAndEachButtonDismissesAndCalls() {
        // A fresh dialog is built for each button. Both buttons must dismiss it, and the recorded
        // order follows the loop order.
        for (int button : new int[]{R.id.btn_confirm, R.id.btn_cancel}) {
            PravicyDialog dialog = new PravicyDialog.Builder(activity).setTitle("隐私").setWarning("").setInfo("说明")
                    .setButtonConfirm("同意", v -> clicks.add("confirm"))
                    .setButtonCancel("不同意", v -> clicks.add("cancel")).create();
            dialog.show();
            assertEquals("隐私", text(dialog, R.id.tv_title));
            // An empty warning leaves the warning view gone.
            assertEquals(View.GONE, dialog.findViewById(R.id.tv_warning).getVisibility());
            assertEquals("说明", text(dialog, R.id.tv_info));
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("confirm", "cancel"), clicks);
        PravicyDialog warned = new PravicyDialog.Builder(activity).setWarning("注意").create();
        // Visibility is already set by create, before the dialog is ever shown.
        assertEquals(View.VISIBLE, warned.findViewById(R.id.tv_warning).getVisibility());
        warned.show();
        warned.findViewById(R.id.btn_cancel).performClick();
        assertFalse(warned.isShowing());
    }

    @Test
    public void customDialogShowsTheViewAndDismisses() {
        View content = new View(activity);
        Dialog dialog = DialogManager.showCustomDialog(activity, content);
        assertTrue(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        DialogManager.dismissDialog(dialog);
        assertFalse(dialog.isShowing());
        // dismissDialog accepts null; the test only requires this call not to throw.
        DialogManager.dismissDialog(null);
    }
}
