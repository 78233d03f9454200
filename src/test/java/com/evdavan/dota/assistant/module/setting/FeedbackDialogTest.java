/*
 * Robolectric test of the feedback dialog against the stub server. Whitespace-only text shows the
 * empty-feedback toast and keeps the dialog open. Real text dismisses the dialog, and a success
 * toast appears once the send completes.
 */
package com.evdavan.dota.assistant.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.evdavan.dota.assistant.R;
import com.evdavan.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {
	@Rule
	public final StubServer server = new StubServer();

	/**
	 * 对话框的 @ViewMapping 字段绑定到 dialog_feedback 的 view：空白内容提示并留在对话框，有内容时发送给服务器并提示成功
	 */
	@Test
	public void blankFeedbackIsRejectedAndTextIsSent() throws Exception {
		// A bare Activity is enough to host the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FeedbackDialog dialog = new FeedbackDialog(activity);
		dialog.show();
		EditText message = (EditText) dialog.findViewById(R.id.feedback_message);
		// Two spaces count as blank, so the dialog must treat whitespace-only text as empty.
		message.setText("  ");
		dialog.findViewById(R.id.feedback_send).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.feedback_null), ShadowToast.getTextOfLatestToast());

		message.setText("希望加入装备合成计算");
		dialog.findViewById(R.id.feedback_send).performClick();
		assertFalse(dialog.isShowing());
		String success = activity.getString(R.string.feedback_success);
		// Polls up to 100 rounds of 50 ms, about 5 seconds, idling the main looper each round so a
		// toast posted after the server replies gets shown. If no match arrives, the final
		// assertion reports the last toast seen.
		for (int i = 0; i < 100 && !success.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(success, ShadowToast.getTextOfLatestToast());
	}
}
