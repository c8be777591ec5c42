package com.briradex.engine;

import com.badlogic.gdx.math.Rectangle;

public class Utils {

	/**
	 * Uses the absolute millisecond gap, so argument order does not matter. Only the largest whole
	 * unit is shown, truncated, so 5,400,000 ms gives "1 hour".
	 */
	public static String getPrettyTimeDif(long d1, long d2) {
		
		String output = "";
		
		long difference = d1 - d2;
		if (difference < 0) difference *= -1;
		
		long minutes = difference / 60000;
		long hours = difference / (60000 * 60);
		// 60000 * 60 * 24 = 86,400,000, which still fits in an int.
		long days = difference / (60000 * 60 * 24);
		
		if (days > 1) {
			output = days + " days";
		} else if (days > 0) {
			output = days + " day";
		} else if (hours > 1) {
			output = hours + " hours";
		} else if (hours > 0) {
			output = hours + " hour";
		} else if (minutes > 1) {
			output = minutes + " minutes";
		} else if (minutes > 0) {
			output = minutes + " minute";
		} else {
			// Covers any gap under 60,000 ms, including zero.
			output = " less than a minute";
		}
		
		return output;
	}
	
	public static String shortenStringSafely(String string, int targetLength, boolean addElipses) {
		
		if (string == null) return "";
		
		if (string.length() <= targetLength) {
			return string;
		}
		
		// The result is exactly targetLength long, for example ("abcdef", 4, true) gives "a..."
		// and ("abcdef", 4, false) gives "abcd".
		// targetLength must be at least 3 with ellipses, or at least 0 without, once the string is longer.
		if (addElipses) {
			return string.substring(0,targetLength - 3) + "...";
		}
		return string.substring(0,targetLength);
	}

	
	/**
	 * Tweens a rectangle by factor off the target value.  Used for linear tweening of a Rectangle, but will
	 * work well with most linear tweens.
	 * 
	 * Note:  be sure to set the Rectangle position and size to the target value immediately after having it 
	 * return true due to epsilon.
	 */
	public static boolean tweenRectangleToTarget(Rectangle rect, Rectangle target, float factor, float epsilon) {
		
		float deltaX = target.x - rect.x;
		float deltaY = target.y - rect.y;
		float deltaWidth = target.width - rect.width;
		float deltaHeight = target.height - rect.height;
		
		// A factor above 1 would overshoot the target, so it is clamped. At exactly 1 the
		// rectangle lands on the target and true is returned.
		if (factor > 1.0f) factor = 1.0f;
		
		rect.x += deltaX * factor;
		rect.y += deltaY * factor;
			
		rect.width += deltaWidth * factor;
		rect.height += deltaHeight * factor;
		
		if (factor != 1.0f) {
			// Only the position deltas, taken before this step, are tested, against 0.001 *
			// epsilon. Width and height are ignored.
			if (Math.abs(deltaX) < 0.001 * epsilon && Math.abs(deltaY) < 0.001 * epsilon) {
				return true;
			} else {
				return false;
			}
		}

		return true;
		
	}
	
}
