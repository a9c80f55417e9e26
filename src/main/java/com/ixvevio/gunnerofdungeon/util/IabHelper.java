/*
 * Runs in-app purchases through the store's version 3 billing service, which it reaches by binding
 * a service connection. startSetup must connect before any other call; until then mService is
 * null, and the resulting NullPointerException is caught and reported as REMOTE_EXCEPTION. The
 * query, buy and consume calls run synchronously on the caller's thread and call their listener
 * before returning, despite the "Async" names. A purchase is split in two: launchPurchaseFlow
 * opens the store's screen and stores the request code and listener, and handleActivityResult, fed
 * from the activity's onActivityResult, completes it.
 */
package com.ixvevio.gunnerofdungeon.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

// Buys through the store's billing service, version 3, answering on the caller's thread.
// No signature check: the game checks purchases on its server.
public class IabHelper
{
	/**
	 * These negative codes are the helper's own, so they can't collide with the store's response
	 * codes, which IabResult treats as success only when they are 0.
	 */
	public static final int REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, USER_CANCELLED = -1005;

	Context mContext;
	/**
	 * Set when the service connects and cleared on disconnect or dispose; every call uses it
	 * directly without a null check.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mDebugLog;
	/**
	 * mRequestCode and mPurchaseListener describe the one pending purchase; launchPurchaseFlow
	 * sets them and handleActivityResult consumes them.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Keeps the application context, not ctx itself; the key argument is not stored anywhere.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					// A failing call reports REMOTE_EXCEPTION to the listener instead of throwing
					// out of the connection callback.
					response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				}
				catch (Exception e)
				{
					response = REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If binding is refused, the listener hears 3 at once and no connection callback will
		// come.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(3));
	}

	public void dispose()
	{
		mContext.unbindService(mServiceConn);
		mService = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		Inventory inv = new Inventory();
		int response;
		try
		{
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
			response = owned.getInt("RESPONSE_CODE");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The loop stops before touching the lists if the response is non-zero. Data and
			// signature are read pairwise by index. A missing list or bad JSON lands in the catch,
			// and the listener still gets the inventory with whatever was added before the
			// failure.
			for (int i = 0; response == 0 && i < data.size(); i++)
				inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
		}
		catch (Exception e)
		{
			response = REMOTE_EXCEPTION;
		}
		listener.onQueryInventoryFinished(new IabResult(response), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		int response;
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == 0)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// The listener is not called here. The outcome arrives later through
				// handleActivityResult, matched by requestCode.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// These are stored only after the screen starts. If startIntentSenderForResult
				// throws, any earlier pending purchase stays in place.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				return;
			}
		}
		catch (Exception e)
		{
			response = REMOTE_EXCEPTION;
		}
		listener.onIabPurchaseFinished(new IabResult(response), null);
	}

	// Takes only the result of its own pending purchase.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With a purchase launched as 10001, a result with request code 1 returns false and
		// nothing is reported.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Clearing the listener before reporting means a repeated result with the same code
		// returns false.
		mPurchaseListener = null;
		Purchase purchase = null;
		// RESULT_CANCELED gives USER_CANCELLED. Any other non-OK code, or null data, gives
		// BAD_RESPONSE. RESULT_OK with no RESPONSE_CODE extra counts as 0.
		int response = resultCode == Activity.RESULT_CANCELED ? USER_CANCELLED : resultCode != Activity.RESULT_OK || data == null ? BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		try
		{
			// Missing or malformed purchase data ends in the catch, so the listener gets
			// BAD_RESPONSE with a null purchase.
			if (response == 0)
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		}
		catch (Exception e)
		{
			response = BAD_RESPONSE;
		}
		if (mDebugLog)
			Log.d("IabHelper", "Purchase finished: " + response);
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		int response;
		try
		{
			// A null purchase or an unconnected service is caught and reported as
			// REMOTE_EXCEPTION.
			response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
		}
		catch (Exception e)
		{
			response = REMOTE_EXCEPTION;
		}
		listener.onConsumeFinished(purchase, new IabResult(response));
	}
}
