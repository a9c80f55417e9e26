/*
 * Schedules, cancels and delivers local notifications. startAlarm registers a one-shot broadcast
 * back to this receiver that carries a title and a label. cancelAlarm removes the pending
 * broadcast that has the same request id. onReceive turns a delivered broadcast into a status-bar
 * notification that opens Main. Both scheduling methods take the context from
 * UnityPlayer.currentActivity, so they need a running Unity activity.
 */
package com.ixvevio.gunnerofdungeon;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	public void startAlarm(String name, String title, String label, int secondsFromNow, int request_id)
	{		
		Activity act = UnityPlayer.currentActivity;
	    AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

	    // The delay is added to the current wall-clock time, so secondsFromNow 3600 gives an alarm
	    // time of now plus 3,600,000 ms in epoch milliseconds.
	    Calendar c = Calendar.getInstance();
	    c.add(Calendar.SECOND, secondsFromNow);
	    long alarmTime = c.getTimeInMillis();
	    
	    Intent intent = new Intent(act, AlarmReceiver.class);
	    // The "name" extra is stored, but onReceive reads only "title" and "label".
	    intent.putExtra("name", name);
	    intent.putExtra("title", title);
	    intent.putExtra("label", label);

	    // RTC_WAKEUP fires even while the device sleeps. With FLAG_UPDATE_CURRENT, scheduling
	    // again with the same request_id updates the existing pending intent's extras, and set()
	    // replaces the earlier alarm for that intent.
	    am.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(act, request_id, intent, PendingIntent.FLAG_UPDATE_CURRENT));	    	    
	}
	
	public void cancelAlarm(int request_id)
	{
		Activity act = UnityPlayer.currentActivity;
	    AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
	    // Extras are not part of PendingIntent matching, so the request id and target class alone
	    // identify the alarm to cancel.
	    Intent intent = new Intent(act, AlarmReceiver.class);
	    // FLAG_NO_CREATE returns null when nothing is scheduled under this id, so cancelling an
	    // unknown id does nothing.
	    PendingIntent sender = PendingIntent.getBroadcast(act, request_id, intent, PendingIntent.FLAG_NO_CREATE);
	    if (sender !=null)
	    { 
	    	am.cancel(sender);
	    	sender.cancel();
	    }	    
	}
	
	public void onReceive(Context context, Intent intent) 
	{
		Bundle extras = intent.getExtras();
		
		     
		try
		{ 
			// The notification is posted only if Main can be loaded; otherwise the method returns
			// without notifying.
			context.getClassLoader().loadClass("com.ixvevio.gunnerofdungeon.Main");
		}
		catch(ClassNotFoundException e) 
		{ 
			e.printStackTrace();
			return;
		}
		
     NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
     Intent notificationIntent = new Intent(context, Main.class);
     
     PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
     Notification notification = new Notification();
     
     // The icon is looked up by name at runtime; getIdentifier returns 0 when no such drawable
     // exists.
     notification.icon = context.getResources().getIdentifier("notification_icon", "drawable", "com.ixvevio.gunnerofdungeon");

     notification.when = System.currentTimeMillis();
     
     notification.defaults |= Notification.DEFAULT_SOUND;
     notification.defaults |= Notification.DEFAULT_VIBRATE;
     notification.flags = Notification.FLAG_AUTO_CANCEL;
     
     notification.setLatestEventInfo(context, (String)extras.get("title"), (String)extras.get("label"), pendingIntent);
     
     // The fixed id 0 makes each new notification replace the previous one, so at most one is
     // shown.
     notificationManager.notify(0, notification);

	}
}
