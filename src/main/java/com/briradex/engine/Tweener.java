package com.briradex.engine;

import com.badlogic.gdx.math.Vector2;

public class Tweener {

	/**
	 * 
	 * @param  position The position offset for the tween.  Not added, but used to find
	 * 					the appropriate location between the two vectors.
	 */
	public static Vector2 mLerp(Vector2 initialPosition, Vector2 secondPosition, float position) {
		
		// Weighted blend: position 0 yields initialPosition, 1 yields secondPosition and 0.5 the
		// midpoint. Values outside 0 to 1 are not clamped and extrapolate. A new Vector2 is
		// returned on every call.
		float thirdY = (secondPosition.y * position) + (initialPosition.y * (1.0f - position));
		float thirdX = (secondPosition.x * position) + (initialPosition.x * (1.0f - position));
		
		return new Vector2(thirdX, thirdY);
	}
	
	
	public static void mSinusoidalInterpolation(Vector2 result, Vector2 v1, Vector2 v2, float interpolation) {
		float percentAlongCurve = sinusoidalAlphaModulation(interpolation);
		float thirdY = (v2.y * percentAlongCurve) + (v1.y * (1.0f - percentAlongCurve));
		float thirdX = (v2.x * percentAlongCurve) + (v1.x * (1.0f - percentAlongCurve));
		// The result is written into the caller's vector so nothing is allocated per call.
		result.set(thirdX, thirdY);
	}
	
	
	/**
	 * Converts a linear percentage 0.0 to 1.0 into a sigmoid curve
	 */
	public static float sinusoidalAlphaModulation(float percentage) {
		// Eases in and out. 0 maps to 0 and 0.5 to 0.5, while 1 maps to just under 1 because pi is
		// truncated.
		return (float) (1.0 - Math.cos(3.14159f * percentage)) * 0.5f;
	}
	
}
