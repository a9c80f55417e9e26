package com.ixvevio.gunnerofdungeon.util;

import java.util.HashMap;
import java.util.Map;

// The purchases the store holds for this app, by product id.
public class Inventory
{
	Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase)
	{
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
