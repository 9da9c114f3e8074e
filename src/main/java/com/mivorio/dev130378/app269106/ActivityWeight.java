/*
 * Immutable value of an activity component name, a time and a float weight. equals, hashCode and
 * toString all use those three fields, so equal triples also hash alike.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight
{

	public final ComponentName activity;
	public final long time;
	public final float weight;

	public ActivityWeight(final ComponentName componentname, final long activityTime, final float activityWeight)
	{
		activity = componentname;
		time = activityTime;
		weight = activityWeight;
	}

	/**
	 * unflattenFromString returns null for a string it cannot parse, so activity may be null, and
	 * equals and hashCode treat null as an ordinary value.
	 */
	public ActivityWeight(final String flattenedName, final long activityTime, final float activityWeight)
	{
		this(ComponentName.unflattenFromString(flattenedName), activityTime, activityWeight);
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final ActivityWeight activityweight = (ActivityWeight)obj;
		if(activity == null)
		{
			if(activityweight.activity != null)
				return false;
		} else
		if(!activity.equals(activityweight.activity))
			return false;
		if(time != activityweight.time)
			return false;
		// Comparing bit patterns makes NaN equal NaN, but 0.0f unequal to -0.0f.
		return Float.floatToIntBits(weight) == Float.floatToIntBits(activityweight.weight);
	}

	@Override
	public final int hashCode()
	{
		int activityHash;
		if(activity == null)
			activityHash = 0;
		else
			activityHash = activity.hashCode();
		// XOR of the upper and lower 32 bits folds time into an int. A null activity with time 0
		// and weight 0 gives (0+31)*31*31 = 29791.
		return ((activityHash + 31) * 31 + (int)(time ^ time >>> 32)) * 31 + Float.floatToIntBits(weight);
	}

	@Override
	public final String toString()
	{
		final StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("[");
		stringbuilder.append("; activity:").append(activity);
		stringbuilder.append("; time:").append(time);
		stringbuilder.append("; weight:").append(new BigDecimal(weight));
		stringbuilder.append("]");
		return stringbuilder.toString();
	}
}
