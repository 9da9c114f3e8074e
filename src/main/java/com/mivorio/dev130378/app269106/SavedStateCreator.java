/*
 * Parcelable creator for SlidingPanel$SavedState: createFromParcel rebuilds one from the parcel,
 * and newArray returns an empty array of the requested size.
 */
package com.mivorio.dev130378.app269106;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel$SavedState from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(final Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new SlidingPanel$SavedState[size];
	}
}
