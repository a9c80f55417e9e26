/*
 * Drives Main end to end as a demonstration, with no assertions. ShadowLog.stream sends every log
 * line to standard output, including the messages the UnityPlayer stub writes. The test schedules
 * two pushes, cancels the first, fires the remaining alarm and prints the notification it
 * produced, then asks for a purchase.
 */
package com.ixvevio.gunnerofdungeon;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// The start: Android launches Main, then the game's scripts call it as Unity does.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Main.TestMsg("hello from the game");
		Main.SetLocalPush("energy", "Gunner of Dungeon", "Your energy is full!", 600, 1);
		Main.SetLocalPush("daily", "Gunner of Dungeon", "Your daily reward waits.", 3600, 2);
		Main.CancelLocalPush(1);
		ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Runs the work the alarm posted so the notification exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		System.out.println("Notification: " + shown.extras.get(Notification.EXTRA_TITLE) + ": " + shown.extras.get(Notification.EXTRA_TEXT));
		Main.Purchase("gem_100", "player-1");
		// Runs the purchase's posted work so its message reaches the log before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
