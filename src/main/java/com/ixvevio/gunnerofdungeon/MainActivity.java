/*
 * Bridges Google Play in-app billing to the Unity object "MainGameManager". onCreate starts
 * IabHelper and drops it if setup fails. A purchase queries the inventory, consumes the item if it
 * is already owned, and otherwise launches the purchase flow and consumes the item after success.
 * A successful consume sends Confirm with the Base64 purchase JSON and the signature. Failures
 * send Error, and a user cancel sends Cancel. onActivityResult routes billing results to the
 * helper, and onDestroy disposes of it.
 */
package com.ixvevio.gunnerofdungeon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvevio.gunnerofdungeon.util.Base64;
import com.ixvevio.gunnerofdungeon.util.IabHelper;
import com.ixvevio.gunnerofdungeon.util.IabResult;
import com.ixvevio.gunnerofdungeon.util.Inventory;
import com.ixvevio.gunnerofdungeon.util.Purchase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
	static final String TAG = "Unity";	
	String m_szPID = "";
	static String m_szPayLoad = "";
	
	IabHelper m_Helper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_Helper = new IabHelper(this, "");
		m_Helper.enableDebugLogging(false);
		m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				// A null helper marks billing as unavailable, and onActivityResult then passes
				// every result to the superclass.
				if (!result.isSuccess())
					m_Helper = null;
			}
		});
	}		
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that the helper does not recognise as its own purchase request go to the Unity
		// activity's handler.
		if (m_Helper == null || !m_Helper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
		else
			Log.d(TAG, "onActivityResult handled by IABUtil.");					
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult re, Inventory inventory) 
		{
			if (re.isFailure()) 
			{				
				UnityPlayer.UnitySendMessage("MainGameManager", "Error", "");
			}
			else 
			{
				// An owned but unconsumed item, for example one left by an interrupted earlier
				// purchase, is consumed and confirmed instead of being bought again.
				if (inventory.hasPurchase(m_szPID)) 
				{
					m_Helper.consumeAsync(inventory.getPurchase(m_szPID), mConsumeFinishedListener);
				}
				else 
				{
					// 10001 is the request code that comes back through onActivityResult to the
					// helper. m_szPayLoad was set by the static Purchase call.
					m_Helper.launchPurchaseFlow(MainActivity.this, m_szPID, 10001, mPurchaseFinishedListener, m_szPayLoad);
				}
			}
		}
	};
	    // Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult re, Purchase purchase) 
		{			
							
			if (re.isFailure()) 
			{
				
				// Cancellation gets a separate message so the game can tell it apart from an
				// error.
				if (re.getResponse() == IabHelper.USER_CANCELLED)
				{
					UnityPlayer.UnitySendMessage("MainGameManager", "Cancel", "");
				}				
				else
				{
					UnityPlayer.UnitySendMessage("MainGameManager", "Error", "");
				}
				return;
			}
			else 
			{								
				// Consuming right away makes the product purchasable again, and Unity only hears
				// Confirm after the consume succeeds.
				m_Helper.consumeAsync(purchase, mConsumeFinishedListener);				
			}
		}
	};
	
	void CheckConfirm(Purchase purchase, String szSig)
	{

		String szOriginJson = purchase.getOriginalJson();
		// The JSON is Base64-encoded so its quotes cannot break the hand-built JSON below; the
		// signature is inserted unchanged.
		String szStr = Base64.encode(szOriginJson.getBytes());
		Log.d(TAG, "data : " + szStr);

		
			// The message has the form {"purchaseData":"<base64>", "dataSignature":"<signature>"}.
			UnityPlayer.UnitySendMessage("MainGameManager", "Confirm", "{\"purchaseData\":\"" + szStr + "\", \"dataSignature\":\"" + szSig + "\"}");
	}
	
    // Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult re) 
		{
			if (re.isSuccess()) 
			{
				CheckConfirm(purchase, purchase.getSignature());
			}
			else
			{
				UnityPlayer.UnitySendMessage("MainGameManager", "Error", "");				
			}		
		}
	};
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		// dispose releases the billing service connection. Nulling the field makes any later
		// onActivityResult fall through to the superclass.
		if (m_Helper != null) 
			m_Helper.dispose();
		m_Helper = null;
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
}
