/*
 * View saved state that carries one int, savedValue, after the base View state, and is rebuilt
 * from a Parcel through CREATOR.
 */
package com.mivorio.dev130378.app269106;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	private SlidingPanel$SavedState(Parcel in) {
	    super(in);
	    savedValue = in.readInt();
	}

	SlidingPanel$SavedState(Parcel in, byte ignored) {
	    this(in);
	}

	int savedValue;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    super.writeToParcel(dest, flags);
	 
	    // The int is written after the base state, matching the order in which the Parcel
	    // constructor reads it back.
	    dest.writeInt(savedValue);
	}

	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

}
