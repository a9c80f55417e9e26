/*
 * Runs the Main activity under Robolectric against a fresh billing stub and reads what Main sends
 * the game from the log lines the UnityPlayer stub writes. The field initializers run in order for
 * each test: the stub store is replaced before Main is set up, so Main's billing connects to this
 * test's instance. sent() is the single way to collect output; it clears the log so each call
 * returns only new messages.
 */
package com.ixvevio.gunnerofdungeon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	static final String JSON = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
	/**
	 * The exact message expected when the owned "gem" purchase is confirmed.
	 */
	static final String CONFIRM = "MainGameManager.Confirm({\"purchaseData\":\"eyJwcm9kdWN0SWQiOiJnZW0iLCJwdXJjaGFzZVRva2VuIjoidDEifQ==\", \"dataSignature\":\"sig\"})";
	Application app = RuntimeEnvironment.getApplication();
	IInAppBillingService store = IInAppBillingService.store = new IInAppBillingService();
	ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
	Main main = controller.get();

	String sent()
	{
		// Work Main posts to the main looper must run before the log is read; otherwise its
		// messages would still be missing.
		shadowOf(Looper.getMainLooper()).idle();
		String messages = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			messages += item.msg;
		ShadowLog.clear();
		return messages;
	}

	void own()
	{
		// Data and signature go in at the same index because the helper and the stub read them as
		// pairs.
		store.purchaseData.add(JSON);
		store.signatures.add("sig");
	}

	String purchase()
	{
		Main.Purchase("gem", "payload");
		return sent();
	}

	@Test
	public void shortcutIsSentOnFirstStartOnly()
	{
		// Builds a second Main; the broadcast count stays at 1 because the field's Main already
		// sent the shortcut.
		Robolectric.buildActivity(Main.class).setup();
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("Gunner of Dungeon com.ixvevio.gunnerofdungeon:drawable/app_icon", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + ((Intent.ShortcutIconResource) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
		assertEquals(Main.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
	}

	@Test
	public void testMsgLogsUnderUnity()
	{
		Main.TestMsg("x");
		assertEquals("Success : x", ShadowLog.getLogsForTag("Unity").get(1).msg);
	}

	@Test
	public void localPushIsSetCancelledAndShown()
	{
		long now = System.currentTimeMillis();
		Main.SetLocalPush("energy", "Title", "Label", 60, 1);
		Main.SetLocalPush("daily", "Daily", "Reward", 120, 2);
		Main.CancelLocalPush(1);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Cancelling id 1 leaves the 120-second alarm next; adding 500 before dividing rounds to
		// whole seconds, e.g. 119,998 ms gives 120.
		assertEquals(120, (alarms.peekNextScheduledAlarm().getTriggerAtMs() - now + 500) / 1000);

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Daily Reward notification_icon", shown.extras.get(Notification.EXTRA_TITLE) + " " + shown.extras.get(Notification.EXTRA_TEXT) + " " + app.getResources().getResourceEntryName(shown.icon));
		assertEquals(Main.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void unpaidGivesErrorAndOwnedIsConsumedAndConfirmed()
	{
		// With nothing owned and no purchase screen the stub refuses the buy, giving Error; once
		// one purchase is owned the same call confirms it.
		assertEquals("MainGameManager.Error()", purchase());
		own();
		assertEquals(CONFIRM, purchase());
	}

	@Test
	public void purchaseScreenResultsGiveCancelOrConfirmOrError()
	{
		store.purchaseScreen = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		// With a purchase screen set, nothing is sent until a result comes back through
		// onActivityResult.
		assertEquals("", purchase());
		// A result under another request code is ignored; 10001 is the code the purchase was
		// launched with.
		main.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals("", sent());
		main.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals("MainGameManager.Cancel()", sent());

		Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", JSON).putExtra("INAPP_DATA_SIGNATURE", "sig");
		purchase();
		own();
		main.onActivityResult(10001, Activity.RESULT_OK, paid);
		assertEquals(CONFIRM, sent());
		purchase();
		// The first confirmation left the stub owning nothing, so the same paid result now ends in
		// Error.
		main.onActivityResult(10001, Activity.RESULT_OK, paid);
		assertEquals("MainGameManager.Error()", sent());
	}

	@Test
	public void destroyUnbindsTheBillingService()
	{
		controller.destroy();
		// Destroying the activity must unbind exactly one billing connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
