// Stand-in for Google Play's billing service, version 3: it owns nothing and turns each buy down,
// unless a test puts a purchase or a purchase screen in.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class IInAppBillingService
{
	public static IInAppBillingService store = new IInAppBillingService();
	public final ArrayList<String> purchaseData = new ArrayList<>(), signatures = new ArrayList<>();
	public PendingIntent purchaseScreen;

	public static class Stub
	{
		/**
		 * Ignores the binder and returns the shared static store, unlike a real generated AIDL
		 * stub, which wraps the binder it is given.
		 */
		public static IInAppBillingService asInterface(IBinder binder)
		{
			return store;
		}
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", purchaseScreen == null ? 6 : 0);
		bundle.putParcelable("BUY_INTENT", purchaseScreen);
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws Exception
	{
		for (int i = 0; i < purchaseData.size(); i++)
			if (new org.json.JSONObject(purchaseData.get(i)).getString("purchaseToken").equals(purchaseToken))
			{
				purchaseData.remove(i);
				signatures.remove(i);
				return 0;
			}
		return 8;
	}
}
