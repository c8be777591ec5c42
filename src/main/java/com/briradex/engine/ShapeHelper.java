package com.briradex.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * A helper class to draw shapes between spriteBatches.
 *
 */
public class ShapeHelper {
	
	/**
	 * Wraps a single ShapeRenderer. Draw calls must come between startShapeBatch* and
	 * stopShapeBatch.
	 */
	private final EngineController engine;
	private final ShapeRenderer shaper;
	float origW, origH;
	
	public ShapeHelper(EngineController engine) {
		this.engine = engine;
		shaper = new ShapeRenderer();
	}
	
	/**
	 * Draws a polygon
	 * @param verts
	 */
	public void drawPoly(float[] verts){
		// Ends whatever batch is open and reopens it in Line mode with black. The renderer stays
		// in Line mode until the caller stops it and starts it again.
		shaper.end();
		shaper.setColor(Color.BLACK);
		shaper.begin(ShapeRenderer.ShapeType.Line);
		shaper.polygon(verts);
	}
	
	/**
	 * Draws a rectangle in the given color
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawRect(float r, float g, float b, float a, float x, float y, float width, float height){
		
		shaper.setColor(r, g, b, a);
		
		shaper.rect(x, y, width, height);
	}
	
	/**
	 * Draws a rounded rectangle
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param radius
	 * @param scale
	 */
	public void drawRoundedRect(SpriteBatch batch, float r, float g, float b, float a, float x, float y, float width, float height, float radius, float scale){
		
		shaper.setColor(r, g, b, a);
		
		// Shrinks toward the top edge, which stays fixed. With height 100 and scale 0.5, y rises
		// by 50 and height becomes 50.
		if(scale < 1.0f){
			width = width*scale;
			
			y = y + height - (height*scale);
			height = height*scale;
			float size = Math.min(width, height);
			// Radius moves toward half the smaller side as scale drops. With radius 10, width 200,
			// height 100 and scale 0.5, size is 50 and radius becomes 10 + (25 - 10) * 0.5 = 17.5.
			// At scale 0 it reaches a full half-side.
			radius = radius + ((size*0.5f) - radius)*(1.0f - scale);
		}
		
		// Built from three bands (a middle one at full width, plus bottom and top strips inset by
		// radius) and four 7-segment quarter arcs. A radius above half the width or height gives
		// negative band sizes.
		shaper.rect(x, y + radius, width, height-radius*2);
		shaper.rect(x + radius, y, width-radius*2, radius);
		shaper.rect(x + radius, y - radius + height, width-radius*2, radius);
		
		shaper.arc(x + radius, y + radius, radius, 180.0f, 90.0f, 7);
		shaper.arc(x + width - radius, y - radius + height, radius, 0.0f, 90.0f, 7);
				
		shaper.arc(x + width - radius, y + radius, radius, 270.0f, 90.0f, 7);
		shaper.arc(x + radius, y - radius + height, radius, 90.0f, 90.0f, 7);
	}
	
	/**
	 * Draws a rounded rect around the center x/y
	 * @param batch
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param radius
	 * @param scale
	 */
	public void drawRoundedRectMid(SpriteBatch batch, float r, float g, float b, float a, float x, float y, float width, float height, float radius, float scale){
		
		shaper.setColor(r, g, b, a);
		
		if(scale < 1.0f){
			// origW and origH are fields used as scratch space, which makes this method
			// non-reentrant.
			origW = width;
			origH = height;
			width = width*scale;
			height = height*scale;
			
			// Keeps the centre fixed. With width 200 and scale 0.5, x moves right by 100 - 50 =
			// 50.
			y = y + (origH*0.5f) - (height*0.5f);
			x = x + (origW*0.5f) - (width*0.5f);
			float size = Math.min(width, height); 
			radius = radius + ((size*0.5f) - radius)*(1.0f - scale);
		}
		
		shaper.rect(x, y + radius, width, height-radius*2);
		shaper.rect(x + radius, y, width-radius*2, radius);
		shaper.rect(x + radius, y - radius + height, width-radius*2, radius);
		
		shaper.arc(x + radius, y + radius, radius, 180.0f, 90.0f, 7);
		shaper.arc(x + width - radius, y - radius + height, radius, 0.0f, 90.0f, 7);
				
		shaper.arc(x + width - radius, y + radius, radius, 270.0f, 90.0f, 7);
		shaper.arc(x + radius, y - radius + height, radius, 90.0f, 90.0f, 7);
	}
	
	/**
	 * Draws a triangle in the given color
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x3
	 * @param y3
	 */
	public void drawTriangle(float r, float g, float b, float a, float x1, float y1, float x2, float y2, float x3, float y3){
		
		shaper.setColor(r, g, b, a);
		
		shaper.triangle(x1, y1, x2, y2, x3, y3);
	}
	
	public void init(){
		
	}
	
	public void startShapeBatch(Matrix4 projMxFr){
		shaper.setProjectionMatrix(projMxFr);
		shaper.begin(ShapeRenderer.ShapeType.Filled);
	}
	
	public void startShapeBatchLine(Matrix4 projMxFr){
		shaper.setProjectionMatrix(projMxFr);
		shaper.begin(ShapeRenderer.ShapeType.Line);
	}
	
	public void stopShapeBatch(){
		shaper.end();
	}
	
	public void dispose(){
		shaper.dispose();
	}
	
	public void drawRect(float r, float g, float b, float a, float x, float y, float width, float height, float scale){
		
		shaper.setColor(r, g, b, a);
		
		// Scales from the x/y corner, not the centre.
		shaper.rect(x, y, width*scale, height*scale);
	}
}
