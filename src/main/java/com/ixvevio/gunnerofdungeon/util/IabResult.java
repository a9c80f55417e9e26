/*
 * Holds one response code; only exactly 0 is success, so every negative or other store code is a
 * failure.
 */
package com.ixvevio.gunnerofdungeon.util;

// A billing call's answer: 0 is success.
public class IabResult
{
	int mResponse;

	public IabResult(int response)
	{
		mResponse = response;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}
}
