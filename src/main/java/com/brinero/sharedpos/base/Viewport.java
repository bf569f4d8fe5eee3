/*
 * Holds a northeast and southwest Location pair that Gson fills from the JSON keys "northeast" and
 * "southwest"; the accessors only read and write those public fields.
 */
package com.brinero.sharedpos.base;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class Viewport
{
	@SerializedName("northeast")
	public Location mNortheast;

	@SerializedName("southwest")
	public Location mSouthwest;

	public Location getNortheast() {
		return mNortheast;
	}

	public void setNortheast(Location northeast) {
		mNortheast = northeast;
	}

	public Location getSouthwest() {
		return mSouthwest;
	}

	public void setSouthwest(Location southwest) {
		mSouthwest = southwest;
	}
}
