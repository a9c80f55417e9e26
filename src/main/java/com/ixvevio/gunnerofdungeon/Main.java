/*
 * Unity-facing entry points. Static methods schedule or cancel local notifications through
 * AlarmReceiver and start purchases. Purchase stores the payload in a static field and posts a
 * PURCHASE message to the handler that onCreate publishes in mHandler, so the billing query runs
 * on the activity's thread. mHandler is null until onCreate runs. The first launch also asks the
 * launcher for a home-screen shortcut.
 */
package com.ixvevio.gunnerofdungeon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Main extends MainActivity {

	public final static int PURCHASE = 1000;

	/**
	 * This static copy of the instance handler lets the static Purchase method reach the running
	 * activity; it is assigned in onCreate.
	 */
	public static Handler mHandler;
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{			
			switch(msg.what)
			{
			case PURCHASE:
			{
				// The product id arrives as the message object and is read later by the inventory
				// listener in MainActivity.
				m_szPID = (String)msg.obj;
				try
				{
					// The inventory is queried first, and the listener then either consumes an
					// item that is already owned or launches the purchase flow. An exception here
					// is only logged, and Unity receives no callback.
					m_Helper.queryInventoryAsync(mGotInventoryListener);
				}
				catch(Exception e)
				{
					Log.d(TAG,"============launchPurchaseFlow ===============" + e);
				}
				break;
			}

			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mHandler = handler; 

		//Add Short cut. 
		AddShortcut(this);
		Log.d("Unity", "success eclipse");
	}
	
	 
	public static void TestMsg(String strMsg)
	{
		Log.d("Unity", "Success : " + strMsg);
	}
	
	private void AddShortcut(Context context)
	{
		SharedPreferences prefs = getSharedPreferences("ochef", Context.MODE_PRIVATE);
		// The "makeShortcut" flag is set only after sendBroadcast returns, so an exception leaves
		// it false and the shortcut is retried on the next launch.
		if (prefs.getBoolean("makeShortcut", false) == false)
		{		
			try
			{		
				String strPackageName = "com.ixvevio.gunnerofdungeon";
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(strPackageName, 0);
				Resources iconRes = pm.getResourcesForApplication(appInfo);
				// ShortcutIconResource needs the full resource name rather than the numeric id.
				String strName = iconRes.getResourceName(appInfo.icon);
				String strAppName = iconRes.getString(appInfo.labelRes);
				Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, pm.getLaunchIntentForPackage(strPackageName));
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
				Intent.ShortcutIconResource shortCutIconResource = new Intent.ShortcutIconResource();
				shortCutIconResource.packageName=strPackageName;
				shortCutIconResource.resourceName=strName;
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortCutIconResource);
				// A false "duplicate" asks the launcher not to add a second copy of the shortcut.
				intent.putExtra("duplicate", false);
				context.sendBroadcast(intent);
			
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("makeShortcut", true);
				ed.commit();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static void SetLocalPush(String Category, String Title, String Description, int NSecondLater, int ID)
	{
		// startAlarm and cancelAlarm use no instance fields, so a new receiver is created for each
		// call.
		AlarmReceiver receiver = new AlarmReceiver();
		receiver.startAlarm(Category, Title, Description, NSecondLater, ID);
	}
	
	public static void CancelLocalPush(int ID)
	{
		AlarmReceiver receiver = new AlarmReceiver();
		receiver.cancelAlarm(ID);		
	}
	
	public static void Purchase(String pid, String payload)
	{
		// The payload is stored before the message is posted, so it is already set when the query
		// leads to launchPurchaseFlow.
		m_szPayLoad = payload;
		mHandler.sendMessage(Message.obtain(mHandler,Main.PURCHASE,pid));
	}
}
