package com.mivorio.dev130378.app269106;

public final class Easing {
	
	/**
	 * Easing equation function for a cubic (t^3) easing out:
	 * decelerating from zero velocity.
	 * 
	 * @param time
	 *            Current time (in frames or seconds).
	 * @param totalTime
	 *            Expected easing duration (in frames or seconds).
	 * @param distance
	 *            Total distance traveled.
	 * @return The correct value.
	 */
    public static float easeOutCubic(float time, float totalTime, float distance) {
		float t = time;
		float d = totalTime;
		float c = distance;
		float b = 0;

		// Assigns t = t/d - 1 inline, so the result is c*((t/d-1)^3 + 1). It is 0 at time 0 and
		// equals distance at time == totalTime.
		return c * ((t = t / d - 1) * t * t + 1) + b;
	}

}
