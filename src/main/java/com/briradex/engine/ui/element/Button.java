/*
 * Models a touch button for a libGDX screen: checkInput polls Gdx.input once per frame and reports
 * a completed tap, or flips a toggle state, while the render methods draw textures, icons,
 * overlays and text according to whether the button is depressed. Four rectangles are shared
 * state: bounds is the hit area, originalBounds is the base for tweened offsets, drawBounds is
 * what is actually drawn, and iconBounds and textBounds are derived from drawBounds by sizeIcon.
 * The wobble methods rebuild drawBounds from bounds on every render call, so the drawn shape
 * pulses around a fixed hit area. Text is drawn either directly through the renderText variants or
 * through a Label that is built lazily on the first renderTextLabel call. The button must be built
 * with the full constructor, and set or setIcon should run before rendering so that the icon
 * geometry is current.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.Draggable;

import java.util.Random;

public class Button implements Draggable{
	
	/**
	 * Stays null until initTextLabel runs from one of the renderTextLabel methods; setLabel and
	 * updateLabelPosition skip it while it is null.
	 */
	public Label textLabel;
	
	/**
	 * bounds is the touch area and the base of all layout; drawBounds is rebuilt from it by the
	 * wobble methods; iconBounds is recomputed by sizeIcon.
	 */
	public Rectangle bounds, drawBounds, iconBounds; //game board rectangles that move
	
	/**
	 * Starts at 100 in the full constructor; getOptimalTextSize and the three-argument setLabel
	 * replace it.
	 */
	private float fontScale;
	
	final EngineController engine;
	
	/**
	 * Half of the vertical slack between paddedBounds and the measured layout, set by
	 * getOptimalTextSize and subtracted in renderScaledText.
	 */
	float textRenderHeight; //distance to bottom of text
	GlyphLayout layout;
	public Color color,iconColor,fontColor;
	Color colorDepressed;
	/**
	 * originalBounds anchors renderTweened so offsets never accumulate; holderBounds saves bounds
	 * while checkInputWide enlarges them; paddedBounds is the inset area used to measure and draw
	 * scaled text.
	 */
	Rectangle textBounds, paddedBounds, holderBounds, originalBounds; //workaround bounds for easy use, make draw button behave like regular button.
	Rectangle topIconBounds;
	
	/**
	 * For a plain button this holds from a touch-down inside bounds until release; for a toggle
	 * button it flips on each tap and persists.
	 */
	public boolean depressed;
	/**
	 * Stored in y-up screen pixels; after a consumed tap it is parked at -99,-99 so a stale
	 * position cannot hit bounds again.
	 */
	Vector2 lastTouch; //last touch screen location
	/** y location of when the button was first touched, only set if toggleable is false.*/
	float touchDownY;
	Sound sound;
	/**
	 * The three wobble flags select which wobble methods render runs; scalingFontX is true only
	 * during renderAutoScaleFontWidth.
	 */
	boolean screenWasTouched, wobbler, wobbleAttracter,wobbleReacter, scalingFontX;
	/**
	 * Wobble intensities are fractions of the size, e.g. 0.015 on a 100 px height swings it
	 * between 98.5 and 101.5 px.
	 */
	float wobbleIntensityX, wobbleIntensityY, wobbleReactIntensityX, wobbleReactIntensityY, wobbleAge, wobbleAttractAge, iconShrinker;
	float wobbleAttractIntensity;
	public float extraIconSpacer;
	/** wobble attract cycles is the number of times the rotation wraps 2 pi per trigger*/
	int wobbleAttractCycles;
	/**
	 * Counts how many times wobbleAttractAge has passed a multiple of 2 pi; wobbleAttract bursts
	 * only on selected counts.
	 */
	int wobbleAttractCycleCounter;
	/**
	 * Previous wobbleAttractAge modulo 2 pi, compared each frame to detect the wrap.
	 */
	float lastWobbleAttractModValue = 0;
	/**
	 * Seconds since the last tap or toggle; reset to 0 there and advanced by every render call.
	 */
	float touchedAge;
	float depressedAge; //how many seconds this button has been depressed
	/**
	 * Horizontal font scale, used only while scalingFontX is set.
	 */
	float fontScaleX; 
	/**
	 * Three percent of drawBounds width, used as the gap on each side of the icon in auto
	 * placement.
	 */
	float iconPaddingHalf;

	
	/**
	 * Only used to randomise the starting wobble phase.
	 */
	Random generator;
	
	//toggle stuff
	boolean toggler;
	
	/**
	 * Assigns only the engine; the rectangles, lastTouch and layout stay null, so any method
	 * touching bounds needs the six-argument constructor instead.
	 */
	public Button(EngineController engine){
		this.engine = engine;
	}
	
	/**
	 * Returns true at most once per gesture. A plain button arms on a touch-down inside bounds and
	 * fires on release only if the last held position was still inside and the finger moved at
	 * most one centimetre vertically; e.g. a touch-down at y 500 and a release at y 540 with
	 * centimeterInPixels 60 moves 40 px and fires. A toggle button fires and flips on the
	 * touch-down itself.
	 */
	public boolean checkInput(){
		// Cleared on every call; only the held-touch branch sets it again, and wobbleReact reads
		// it to decide whether the jitter advances.
		touchInBounds = false; 
		if (!toggler){ //not toggleable
			if (Gdx.input.justTouched()){
				lastTouch.x = Gdx.input.getX();
				// Gdx.input y counts down from the top of the screen, while bounds use y-up, so it
				// is flipped, e.g. screen height 1920 and getY 100 give 1820.
				lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY() - 0f;
				
				if (bounds.contains(lastTouch.x,lastTouch.y)){
					depressed = true;
				}
				// Recorded even when the touch began outside, since didDrag on release only
				// matters if depressed was set.
				touchDownY = lastTouch.y;
				screenWasTouched = true;
			}
			else if (Gdx.input.isTouched()){
				lastTouch.x = Gdx.input.getX();
				lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY() - 0f;
				screenWasTouched = true;
				if (bounds.contains(lastTouch.x,lastTouch.y)){
					touchInBounds = true;
				}
				else{
					touchInBounds = false;
				}
				// Grows while any touch is held; wobbleReact scales the pressed button up from
				// this value.
				depressedAge +=Gdx.graphics.getDeltaTime(); //increment timer while the screen is touched
			}
			else{ //not touched
				// Once isTouched is false, screenWasTouched is the only record that a gesture just
				// ended.
				if (screenWasTouched){
					//released
					if (depressed){ //and was being touched
						// Tests the position stored on the last touched frame rather than any
						// position read on the release frame.
						if (bounds.contains(lastTouch.x,lastTouch.y)){
							depressed = true;
							//just released inside the button
							/**TRUE if the touch moved vertically more than a centimeter since touch down*/
							boolean didDrag = (Math.abs(touchDownY - lastTouch.y) > engine.centimeterInPixels);
							lastTouch.x = -99; lastTouch.y = -99;// set last touch to offscreen
							touchedAge = 0;
							depressed = false; depressedAge = 0;  screenWasTouched=false; //reset
							if (!didDrag){
								// Restarts the reactive wobble at full strength; wobbleReact then
								// decays it.
								if (wobbleReacter){
									wobbleIntensityX = wobbleReactIntensityX; wobbleIntensityY = wobbleReactIntensityY;
								}
								if (sound != null){
									playSound();
								}
								return true;
							}
							// A drag release resets the state like a tap but reports no press, so
							// a vertical swipe that starts on the button does not trigger it.
							return false;
						}
					} //end of was depressed so cancel
					//just released
					depressed = false; depressedAge = 0;  screenWasTouched=false; // reset
				}
			}
			return false;
		}//end of toggleable == false
		else{ // toggleable == true !
			// Toggle buttons ignore held and release frames; each touch-down inside bounds flips
			// depressed and returns true.
			if (Gdx.input.justTouched()){
				lastTouch.x = Gdx.input.getX();
				lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
				if (bounds.contains(lastTouch.x,lastTouch.y)){
					if (!depressed){ //just touched and button currently up
						depressed = true;
					}
					else{ //was depressed and just touched so make no longer depressed
						depressed = false;
					}
					lastTouch.x = -99; lastTouch.y = -99;// set last touch to offscreen
					if (wobbleReacter){
						wobbleIntensityX = wobbleReactIntensityX; wobbleIntensityY = wobbleReactIntensityY;
					}
					if (sound != null){
						playSound();
					}
					touchedAge = 0;
					return true;
				}
			}
			return false;
		}
		
	} 
	
	/**
	 * Clamps potentialTextScale to at least 60% of the extra-extra-small font scale, e.g. 0.5
	 * gives a floor of 0.3.
	 */
	public void adjustFontScaleNonDegenerative(){
		if (potentialTextScale < engine.game.assetProvider.fontScaleXXSmall*0.6f){
			potentialTextScale = engine.game.assetProvider.fontScaleXXSmall*0.6f;
		}
	}
	 
	/** Checks input against the bounds temporarily scaled by the given factors around their center.*/
	public boolean checkInputWide(float xPct, float yPct){
		// Saves bounds, enlarges them about their centre, runs checkInput and restores them, e.g.
		// x 200 and width 100 with xPct 1.5 become x 175 and width 150, still centred on 250.
		holderBounds.set(bounds.x, bounds.y, bounds.width, bounds.height);
		bounds.x = bounds.x-bounds.width*((xPct/2f)-0.5f);
		bounds.y = bounds.y-bounds.height*((yPct/2f)-0.5f);
		bounds.width = bounds.width*xPct;
		bounds.height = bounds.height*yPct;
		boolean didPressButton =  checkInput();
		bounds.set(holderBounds.x, holderBounds.y, holderBounds.width, holderBounds.height);
		return didPressButton;
	}
	
	/** Checks input against the bounds temporarily doubled around their center.*/
	public boolean checkInputWide(){
		// Same as the two-factor version with both factors 2: the origin moves back half a size
		// and the size doubles, keeping the centre.
		holderBounds.set(bounds.x, bounds.y, bounds.width, bounds.height);
		bounds.x = bounds.x-bounds.width*0.5f;
		bounds.y = bounds.y-bounds.height*0.5f;
		bounds.width = bounds.width*2f;
		bounds.height = bounds.height*2f;
		boolean didPressButton =  checkInput();
		bounds.set(holderBounds.x, holderBounds.y, holderBounds.width, holderBounds.height);
		return didPressButton;
	}
	
	/**
	 * Applies the same state changes as a toggle tap, including the wobble kick, but plays no
	 * sound and reports nothing; toggle() below only flips depressed.
	 */
	public void doToggle(){
		if (!depressed){ //button currently up
			depressed = true;
		}
		else{ //was depressed so make no longer depressed
			depressed = false;
		}
		lastTouch.x = -99; lastTouch.y = -99;// set last touch to offscreen
		if (wobbleReacter){
			wobbleIntensityX = wobbleReactIntensityX; wobbleIntensityY = wobbleReactIntensityY;
		}
		touchedAge = 0;
	}

	public Color getColor() {
		return color;
	}

	public float getExtraIconSpacer() {
		return extraIconSpacer;
	}

	public float getFontScale() {
		return fontScale;
	}

	public Rectangle getIconBounds() {
		return iconBounds;
	}

	public Color getIconColor() {
		return iconColor;
	}

	public float getIconShrinker() {
		return iconShrinker;
	}

	public TextureRegion getIconTextureRegion() {
		return icon;
	}

	/**
	 * Starts at 0.8 of modScale and shrinks by 3% per step until a single-line layout fits the
	 * padded width; after 70 steps the scale is about 0.095 of modScale. The last scale stays set
	 * on the passed font, and textRenderHeight changes only when a fit is found.
	 */
	public void getOptimalTextSize(float modScale, BitmapFont font){
		setFontScale(modScale*0.8f);
		for (int i = 0; i < 70; i++){
			font.getData().setScale(getFontScale());
			// Concatenation turns a null label into the text "null" instead of throwing; wrap is
			// false so the width measured is one line.
			layout.setText(font,""+label,Color.WHITE,paddedBounds.width,textAlign, false);
			if (layout.width > paddedBounds.width){
				setFontScale(getFontScale()*0.97f);
			}
			else{
				// Half of the unused padded height, so renderScaledText centres the text
				// vertically.
				textRenderHeight = (paddedBounds.height-layout.height)*0.5f;
				break;
			}
		}
	}

	public Color getOverlayColor() {
		return overlayColor;
	}

	public float getTextIconPadding() {
		return textIconPadding;
	}

	public TextureRegion getTexture() {
		return mTexture;
	}

	public TextureRegion getUnderline() {
		return underline;
	}

	public Color getUnderlineColor() {
		return underlineColor;
	}

	public float getWobbleAttractAge() {
		return wobbleAttractAge;
	}

	public int getWobbleAttractCycles() {
		return wobbleAttractCycles;
	}

	public float getWobbleReactIntensityX() {
		return wobbleReactIntensityX;
	}

	public float getWobbleReactIntensityY() {
		return wobbleReactIntensityY;
	}

	/**
	 * Sizes the icon first so that iconBounds width is current, then gives the label the button
	 * width minus icon space, e.g. width 400, icon 80 and padding 20 give 400 - 83.2 - 20 = 296.8.
	 * A positive customIconWidthPct overrides this, e.g. 0.25 leaves 300. Top and bottom padding
	 * are 13% of the height.
	 */
	public void initTextLabel(float startScale, float sidePadding){

		if (hasIcon){
			sizeIcon();
		}
		textLabel = new Label(engine,engine.game.assetProvider.fontMain, startScale);
		textLabel.setMinFontScale(this.engine.game.assetProvider.fontScaleXXSmall*0.6f);
		textLabel.setCenterVertically(true);
		textLabel.setSingleLine(true);
		textLabel.setTopPadding(bounds.height*0.13f);
		textLabel.setSidePadding(bounds.width*0.04f + sidePadding);
		textLabel.setBottomPadding(bounds.height*0.13f);
		textLabel.setAlign(textAlign);
		if (customIconWidthPct > 0){
			textLabel.setSizeForceResize(bounds.width - bounds.width*customIconWidthPct, bounds.height);
		}
		else{
			if (hasIcon && !ignoreIconForText){ //if it has icon, and we shouldn't ignore the icon.
				textLabel.setSizeForceResize(bounds.width - iconBounds.width*1.04f - extraIconSpacer- getTextIconPadding(), bounds.height);
			}
			else{
				textLabel.setSizeForceResize(bounds.width, bounds.height);
			}
		}

		// Offsets the label right by the same icon space that was subtracted from its width.
		updateLabelPosition();
		
		textLabel.setContent(label);
		
		// Without a font colour the Label keeps its own default colour.
		if (fontColor!=null){
			textLabel.setColor(fontColor);
		}
	}

	public boolean isHasEffects() {
		return hasEffects;
	}

	public boolean isScreenWasTouched() {
		return screenWasTouched;
	}

	/**
	 * Reports a touch-down inside bounds without changing depressed or the gesture state.
	 */
	public boolean justTouched(){
		if (Gdx.input.justTouched()){
			lastTouch.x = Gdx.input.getX();
			lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
			if (bounds.contains(lastTouch.x,lastTouch.y)){
				return true;
			}
		}
		return false;
	}

	public void playSound(){
		// Plays the button sound at a fixed volume of 0.25 through the asset provider.
		engine.game.assetProvider.playSound(sound, 0.25f);
	}

	/**
	 * Keeps the returned bubble so renderOverlayEffects can draw it over the button.
	 */
	public void registerWithBubble(BubbleGuide.BubbleType mBubbleType, int frequency){
		hasBubble = true;
		engine.bubbleGuide.registerButton(mBubbleType,this,frequency);
		bubble = engine.bubbleGuide.getBubble(mBubbleType,frequency);
	}

	/**
	 * Advances touchedAge, runs the enabled wobble modes and draws by depressed state.
	 * wobbleAttract runs last and rewrites all four drawBounds fields, so when it is on it decides
	 * the drawn shape.
	 */
	public void render(SpriteBatch batch, float dt){		
		touchedAge+=dt;

		if (wobbler){
			wobble(dt);
		}

		if (wobbleReacter){
			wobbleReact(dt);
		}
		
		if (wobbleAttracter){
			wobbleAttract(dt);
		}

		if (!depressed){ //if not depressed
			if (glitters){
				// Glitter is anchored at 44% of the height when up, and at 64% with seven times
				// the time step when depressed.
				glitterer.draw(batch,dt,drawBounds.x + drawBounds.width*0.5f,drawBounds.y + drawBounds.height*0.44f);
			}

			if (color != null){
				batch.setColor(color);
			}
			if (mTexture != null){
				batch.draw(mTexture, drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the button
			}
			
			//render icon if has icon.
			if (icon != null){
				// Icons default to white at the button's alpha, which reads color.a, so a button
				// with an icon needs color set before rendering.
				batch.setColor(1f, 1f, 1f, color.a);
				if (iconColor != null){
					batch.setColor(iconColor);
				}
				batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
			}
			//render icon if has icon.
			if (topIcon != null){
				batch.setColor(1f, 1f, 1f, color.a);
				if (iconColor != null){
					batch.setColor(iconColor);
				}
				batch.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
			}
			
			// The overlay uses overlayColor when present, otherwise the button colour.
			if (overlayColor != null){
				batch.setColor(overlayColor); //render overlay
			}
			else if (color != null){
				batch.setColor(color); //render overlay
			}
			
			// The shrunken overlay is inset 17% from the left and bottom and covers 66% by 49%,
			// e.g. a 200 by 100 button gets a 132 by 49 border offset by 34 and 17.
			if (shrunkenOverlay){
				if (mOverlayTexture != null){
					batch.draw(mOverlayTexture,drawBounds.x + drawBounds.width*0.17f,drawBounds.y + drawBounds.height*0.17f,drawBounds.width*0.65999997f, drawBounds.height*0.49f); // draw the border
				}
			}
			else{
				if (mOverlayTexture != null){
					batch.draw(mOverlayTexture,drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the border
				}
			}
		}
		else{ //if depressed
			if (glitters){
				glitterer.draw(batch,dt*7f,drawBounds.x + drawBounds.width*0.5f,drawBounds.y + drawBounds.height*0.64f);
			}

			// The depressed tint falls back to the normal colour.
			if (colorDepressed != null){
				batch.setColor(colorDepressed);
			}
			else if (color != null){
				batch.setColor(color);
			}
			//render depressed texture of button
			if (mDepressedTexture != null){
				batch.draw(mDepressedTexture, drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the button
			}else if (mTexture != null){
				batch.draw(mTexture, drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the button
			}
			
			//render icon if has icon, depressed
			if (icon != null){
				if (iconColor != null){
					batch.setColor(iconColor);
				}
				batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
			}
			//render icon if has icon, depressed
			if (topIcon != null){
				if (iconColor != null){
					batch.setColor(iconColor);
				}
				batch.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
			}
			
			// Restores the depressed tint after the icons may have changed it, before the
			// depressed overlay is drawn.
			if (colorDepressed != null){
				batch.setColor(colorDepressed);
			}
			else if (color != null){
				batch.setColor(color);
			}
			
			//render depressed texture of button
			if (mDepressedOverlayTexture != null){
				batch.draw(mDepressedOverlayTexture,drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height);
			}
			
			if (shrunkenOverlay){
				if (overlayColor != null){
					batch.setColor(overlayColor);
				}
				else if (color != null){
					batch.setColor(color);
				}
				if (mOverlayTexture != null){
					batch.draw(mOverlayTexture,drawBounds.x + drawBounds.width*0.17f,drawBounds.y + drawBounds.height*0.17f,drawBounds.width*0.65999997f, drawBounds.height*0.49f); // draw the border
				}
			}
			else{
				if (overlayColor != null){
					batch.setColor(overlayColor);
				}
				else if (color != null){
					batch.setColor(color);
				}
				if (mOverlayTexture != null){
					batch.draw(mOverlayTexture,drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the border
				}
			}
			
			// Only toggle buttons show the underline: a band 12% of the height starting 7% below
			// the bottom edge.
			if (toggler){ //if toggleable
				if (underline != null){
					if (underlineColor != null){
						batch.setColor(underlineColor.r,underlineColor.g,underlineColor.b,color.a);
					}
					batch.draw(underline,drawBounds.x,drawBounds.y - drawBounds.height*0.07f,drawBounds.width,drawBounds.height*0.12f); // draw the underline on the depressed button
				}
			}
		}
		
		// Uses the engine's time step rather than the dt argument.
		renderOverlayEffects(batch, engine.getDt());
	}
	
	/**
	 * Draws like render but replaces each tint's alpha with parentAlpha, multiplying it into the
	 * overlay alpha, then draws the label into textBounds with the main font. fontColor must be
	 * non-null, since its channels are read directly.
	 */
	public void renderAuto(SpriteBatch batch, float dt, float parentAlpha){
		touchedAge+=dt;

		if (wobbler){
			wobble(dt);
		}

		if (wobbleReacter){
			wobbleReact(dt);
		}
		
		if (wobbleAttracter){
			wobbleAttract(dt);
		}

		if (!depressed){ //if not depressed
			if (glitters){
				glitterer.draw(batch,dt,drawBounds.x + drawBounds.width*0.5f,drawBounds.y + drawBounds.height*0.44f);
			}

			if (color != null){
				batch.setColor(color.r,color.g,color.b,parentAlpha);
			}
			if (mTexture != null){
				batch.draw(mTexture, drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the button
			}
			
			//render icon if has icon.
			if (icon != null){
				batch.setColor(1f, 1f, 1f, parentAlpha);
				if (iconColor != null){
					batch.setColor(iconColor.r,iconColor.g,iconColor.b,parentAlpha);
				}
				batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
			}
			//render icon if has icon.
			if (topIcon != null){
				batch.setColor(1f, 1f, 1f, parentAlpha);
				if (iconColor != null){
					batch.setColor(iconColor.r,iconColor.g,iconColor.b,parentAlpha);
				}
				batch.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
			}
			
			if (overlayColor != null){
				batch.setColor(overlayColor.r,overlayColor.g,overlayColor.b,overlayColor.a*parentAlpha); //render overlay
			}
			else if (color != null){
				batch.setColor(color.r,color.g,color.b,parentAlpha); //render overlay
			}
			
			if (shrunkenOverlay){
				if (mOverlayTexture != null){
					batch.draw(mOverlayTexture,drawBounds.x + drawBounds.width*0.17f,drawBounds.y + drawBounds.height*0.17f,drawBounds.width*0.65999997f, drawBounds.height*0.49f); // draw the border
				}
			}
			else{
				if (mOverlayTexture != null){
					batch.draw(mOverlayTexture,drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the border
				}
			}
		}
		else{ //if depressed
			if (glitters){
				glitterer.draw(batch,dt*7f,drawBounds.x + drawBounds.width*0.5f,drawBounds.y + drawBounds.height*0.64f);
			}

			if (colorDepressed != null){
				batch.setColor(colorDepressed.r,colorDepressed.g,colorDepressed.b,parentAlpha);
			}
			else if (color != null){
				batch.setColor(color.r,color.g,color.b,parentAlpha);
			}
			//render depressed texture of button
			if (mDepressedTexture != null){
				batch.draw(mDepressedTexture, drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the button
			}else if (mTexture != null){
				batch.draw(mTexture, drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height); // draw the button
			}
			
			//render icon if has icon, depressed
			if (icon != null){
				if (iconColor != null){
					batch.setColor(iconColor.r,iconColor.g,iconColor.b,parentAlpha);
				}
				batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
			}
			//render icon if has icon, depressed
			if (topIcon != null){
				if (iconColor != null){
					batch.setColor(iconColor.r,iconColor.g,iconColor.b,parentAlpha);
				}
				batch.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
			}
			
			if (colorDepressed != null){
				batch.setColor(colorDepressed.r,colorDepressed.g,colorDepressed.b,parentAlpha);
			}
			else if (color != null){
				batch.setColor(color.r,color.g,color.b,parentAlpha);
			}
			
			//render depressed texture of button
			if (mDepressedOverlayTexture != null){
				batch.draw(mDepressedOverlayTexture,drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height);
			}
			
			if (shrunkenOverlay){
				if (overlayColor != null){
					batch.setColor(overlayColor.r,overlayColor.g,overlayColor.b,overlayColor.a*parentAlpha);
				}
				else if (color != null){
					batch.setColor(color.r,color.g,color.b,parentAlpha);
				}
				if (mOverlayTexture != null){
					batch.draw(mOverlayTexture,drawBounds.x + drawBounds.width*0.17f,drawBounds.y + drawBounds.height*0.17f,drawBounds.width*0.65999997f, drawBounds.height*0.49f); // draw the border
				}
			}
			
			if (toggler){ //if toggleable
				if (underline != null){
					if (underlineColor != null){
						batch.setColor(underlineColor.r,underlineColor.g,underlineColor.b,parentAlpha);
					}
					batch.draw(underline,drawBounds.x,drawBounds.y - drawBounds.height*0.05f,drawBounds.width,drawBounds.height*0.12f); // draw the underline on the depressed button
				}
			}
		}

		//render overlay effects
		renderOverlayEffectsWithAlpha(batch, dt, parentAlpha);

		// A uniform scale is used unless renderAutoScaleFontWidth supplied a separate horizontal
		// scale.
		if (!scalingFontX){
			engine.game.assetProvider.fontMain.getData().setScale(getFontScale()); //set font scales
		}
		else{ // scaleFontX == true
			engine.game.assetProvider.fontMain.getData().setScale(fontScaleX,getFontScale()); //set font scales
		}
		engine.game.assetProvider.fontMain.setColor(fontColor.r, fontColor.g, fontColor.b, parentAlpha);
		// A glyph failure is logged along with the label, and the frame continues.
		try{
			engine.game.assetProvider.fontMain.draw(batch,label,textBounds.x,textBounds.y + textBounds.height,textBounds.width,textAlign, false); // draw the text on the button
		}
		catch(Exception e){
			SmartLog.log("Error rendering Button glyphs");
			SmartLog.log("label: " + label);
			SmartLog.logError("error",e);
		}
	}
	
	/**
	 * Stretches only the text width, e.g. fontScale 1.2 and fontWidthScale 0.8 give 0.96 across
	 * and 1.2 up; the flag is cleared afterwards so later draws are uniform again.
	 */
	public void renderAutoScaleFontWidth(SpriteBatch batch, float dt, float parentAlpha, float fontWidthScale){
		
		scalingFontX = true;
		fontScaleX = getFontScale()*fontWidthScale;
		
		renderAuto(batch, dt, parentAlpha);
		
		scalingFontX = false;
	}
	
	/**
	 * Temporarily replaces the alpha of the shared color object and restores it, so other users of
	 * that Color keep their value.
	 */
	public void renderAutoWithAlpha(SpriteBatch batch,float dt, float parentAlpha){
		float r = color.r; float g = color.g; float b = color.b; float a = color.a;
		color.set(r, g, b, parentAlpha);
		renderAuto(batch, dt, parentAlpha);
		color.set(r, g, b, a);
	}
	
	/**
	 * Draws the border 2% larger on each side, so it covers 104% of drawBounds.
	 */
	public void renderGildedBorder(SpriteBatch batch, float dt){
		batch.draw(engine.game.assetProvider.shopButtonBorder, drawBounds.x-drawBounds.width*0.02f,drawBounds.y-drawBounds.height*0.02f,drawBounds.width*1.04f,drawBounds.height*1.04f); // draw the border
	}
	
	public void renderGildedBorder2(SpriteBatch batch, float dt){
		batch.draw(engine.game.assetProvider.questPendantOut, drawBounds.x-drawBounds.width*0.02f,drawBounds.y-drawBounds.height*0.02f,drawBounds.width*1.04f,drawBounds.height*1.04f); // draw the border
	}

	/**
	 * The bubble follows bounds rather than drawBounds, so it does not wobble, and it is drawn at
	 * full alpha.
	 */
	public void renderOverlayEffects(SpriteBatch batch, float dt){
		if (hasBubble){
			bubble.draw(batch, bounds.x, bounds.y, bounds.width ,bounds.height, dt, 1f);
		}
		if (hasEffects){
			engine.effectAdder.renderEffect(this, batch, dt);
		}
	}

	/**
	 * Same as renderOverlayEffects but passes the given alpha to the bubble.
	 */
	public void renderOverlayEffectsWithAlpha(SpriteBatch batch, float dt, float a){
		if (hasBubble){
			bubble.draw(batch, bounds.x, bounds.y, bounds.width ,bounds.height, dt, a);
		}
		if (hasEffects){
			engine.effectAdder.renderEffect(this, batch, dt);
		}
	}
	
	
	/**
	 * Relies on the fontScale and textRenderHeight that getOptimalTextSize computed, so that
	 * method must run first.
	 */
	public void renderScaledText(SpriteBatch batch, BitmapFont font){
		font.getData().setScale(getFontScale());
		font.draw(batch,label,paddedBounds.x,paddedBounds.y+paddedBounds.height*1f - textRenderHeight,paddedBounds.width, textAlign, false);
		
		renderOverlayEffects(batch, engine.getDt());
		
	}
	
	/**
	 * Places the top of one line so it sits centred: with height 100 and line height 40 the y is
	 * 30 + 40 = 70 above drawBounds.y, since BitmapFont draws downward from y. Icon space shifts
	 * the text right unless ignored.
	 */
	public void renderText(SpriteBatch batch, BitmapFont font, String text){
		//Draw some text on the button if it has text to draw.
		
		//render the text
		float leftPadding = 0;
		if (hasIcon && !ignoreIconForText){ //if it has icon, and we shouldn't ignore the icon.
			leftPadding = iconBounds.width + textIconPadding + extraIconSpacer;
		}else{
			leftPadding = 0;		
		}
		float textHeightPct = (drawBounds.height - font.getLineHeight())*0.5f + font.getLineHeight();
		
		if (!ignoreIconForText){
			font.draw(batch,text,drawBounds.x+leftPadding,drawBounds.y+textHeightPct,drawBounds.width-iconBounds.width, textAlign, false);
		}
		else{
			font.draw(batch,text,drawBounds.x+leftPadding,drawBounds.y+textHeightPct,drawBounds.width, textAlign, false);
		}
		
		renderOverlayEffects(batch, engine.getDt());
	}
	
	/**
	 * heightPct places the top of the text as a fraction of the drawn height, e.g. 0.6 on 100 px
	 * is 60 px up.
	 */
	public void renderText(SpriteBatch batch, BitmapFont font, String text, float heightPct){
		//render the text
		float leftPadding = 0;
		if (hasIcon && !ignoreIconForText){ //if it has icon, and we shouldn't ignore the icon.
			leftPadding = iconBounds.width + textIconPadding + extraIconSpacer;
		}else{
			leftPadding = 0;
		}
		if (!ignoreIconForText){
			font.draw(batch,text,drawBounds.x+leftPadding,drawBounds.y+drawBounds.height*heightPct,drawBounds.width-iconBounds.width, textAlign, false);
		}
		else{
			font.draw(batch,text,drawBounds.x+leftPadding,drawBounds.y+drawBounds.height*heightPct,drawBounds.width, textAlign, false);
		}
		
		renderOverlayEffects(batch, engine.getDt());
		
	}
	
	/**
	 * Stores the requested scale in potentialTextScale so it can be clamped, then sets the clamped
	 * scale on the font.
	 */
	public void renderText(SpriteBatch batch, BitmapFont font, float heightPct, float potentialTextScale){
		//render the label, clamping the scale to a minimum readable size
		if (hasIcon && !ignoreIconForText){ //if it has icon, and we shouldn't ignore the icon.
			float leftPadding = iconBounds.width + textIconPadding + extraIconSpacer;
			this.potentialTextScale = potentialTextScale;
			adjustFontScaleNonDegenerative();
			font.getData().setScale(this.potentialTextScale);
			font.draw(batch,label,drawBounds.x+leftPadding,drawBounds.y+drawBounds.height*heightPct,drawBounds.width-iconBounds.width, textAlign, false);
		}
		else{
			// Without icon space the text is inset by textIconPadding on both sides.
			float sidePadding = textIconPadding;
			this.potentialTextScale = potentialTextScale;
			adjustFontScaleNonDegenerative();
			font.getData().setScale(this.potentialTextScale);
			font.draw(batch,label,drawBounds.x+sidePadding,drawBounds.y+drawBounds.height*heightPct,drawBounds.width-sidePadding*2f, textAlign, false);
		}
		
		renderOverlayEffects(batch, engine.getDt());
	}
	
	/**
	 * Enlarges the text with the wobble: a 100 px button drawn 110 px wide has drawBounds.x 5 px
	 * left of bounds.x, so the scale grows by 1 + 0.5 * 0.05 = 1.025.
	 */
	public void renderText(SpriteBatch batch, BitmapFont font, float heightPct, float fontScale, float xPadding){
		//render the text
		font.getData().setScale(fontScale*(1f + .5f*(bounds.x - drawBounds.x)/bounds.width));
		font.draw(batch,label,drawBounds.x+xPadding,drawBounds.y+drawBounds.height*heightPct,drawBounds.width-iconBounds.width, textAlign, false);
		renderOverlayEffects(batch, engine.getDt());
	}
	
	/**
	 * hoverAge is the hover phase; hoverDifX and hoverDifY hold the last offsets applied.
	 */
	float hoverAge, hoverDifX, hoverDifY;
	
	/**
	 * Builds the label on first use, but defers while bounds are under 2 px wide so it is not laid
	 * out before the button is sized.
	 */
	public void renderTextLabel(SpriteBatch batch, BitmapFont font, float startScale, float heightPct, float xPadding){
		if (textLabel == null){
			if (bounds.width < 2f){
				return;
			}
			initTextLabel(startScale,0f);
		}
		textLabel.render(batch, xPadding, heightPct);
		renderOverlayEffects(batch, engine.getDt());
	}
	
	/**
	 * Scratch scale for the four-argument renderText, clamped by adjustFontScaleNonDegenerative.
	 */
	float potentialTextScale;
	
	/**
	 * Stores iconSpace on every call, but the label's width uses it only when the label is
	 * created; updateLabelPosition also reads it on later moves.
	 */
	public void renderTextLabelCustomIconSpace(SpriteBatch batch, BitmapFont font, float startScale, float heightPct, float xPadding, float iconSpace){
		customIconWidthPct = iconSpace;
		
		if (textLabel == null){
			if (bounds.width < 2f){
				return;
			}
			initTextLabel(startScale,0f);
		}
		textLabel.render(batch, xPadding, heightPct);
		renderOverlayEffects(batch, engine.getDt());
	}
	
	float customIconWidthPct;

	/**
	 * sidePadding is applied only when the label is created on this call.
	 */
	public void renderTextLabelWithSidePadding(SpriteBatch batch, BitmapFont font, float startScale, float heightPct, float xPadding, float sidePadding){
		if (textLabel == null){
			if (bounds.width < 2f){
				return;
			}
			initTextLabel(startScale,sidePadding);
		}
		textLabel.render(batch, xPadding, heightPct);
		renderOverlayEffects(batch, engine.getDt());
	}

	/**
	 *  renders this widget tweened by the given x and y offset values. The offsets are applied to the
	 * original bounds, so the motions do not build up.
	 * @param batch
	 * @param dt
	 * @param xTweenAddition How much to add to the default x coordinate values.
	 * @param yTweenAddition How much to add to the default y coordinate values.
	 */
	public void renderTweened(SpriteBatch batch, float dt, float xTweenAddition, float yTweenAddition){
		// Offsets apply to originalBounds, so repeated calls with the same offsets give the same
		// position; drawBounds follows bounds only through the wobble methods during render.
		bounds.x = originalBounds.x + xTweenAddition;
		bounds.y = originalBounds.y  + yTweenAddition;
		// Keeps the padded text area at the same 10% and 8% inset that set uses.
		paddedBounds.x = bounds.x + bounds.width*0.1f; paddedBounds.y = bounds.y + bounds.height*0.08f;
		render(batch, dt);
	
	}

	/**
	 * Multiplies the alpha, e.g. 0.8 with parentAlpha 0.5 draws at 0.4, then restores the original
	 * colour.
	 */
	public void renderWithAlpha(SpriteBatch batch, float dt, float parentAlpha){
		float r = color.r; float g = color.g; float b = color.b; float a = color.a;
		color.set(r, g, b, parentAlpha*a);
		render(batch, dt);
		color.set(r, g, b, a);
	}

	/**
	 * Replaces rather than multiplies the alpha of both colours, so colorDepressed must be
	 * non-null, and restores both afterwards.
	 */
	public void renderWithAlphaPlusDepressed(SpriteBatch batch, float dt, float parentAlpha){
		float r = color.r; float g = color.g; float b = color.b; float a = color.a;
		float r2 = colorDepressed.r; float g2 = colorDepressed.g; float b2 = colorDepressed.b; float a2 = colorDepressed.a;
		color.set(r, g, b, parentAlpha);
		colorDepressed.set(colorDepressed.r, colorDepressed.g, colorDepressed.b, parentAlpha);
		render(batch, dt);
		color.set(r, g, b, a);
		colorDepressed.set(r2, g2, b2, a2);
	}

	/**
	 * Copies the given colour into the shared color object for one render and then restores it.
	 */
	public void renderWithColor(Color cmodified, SpriteBatch batch, float dt){
		float r = color.r; float g = color.g; float b = color.b; float a = color.a;
		color.set(cmodified.r, cmodified.g, cmodified.b, cmodified.a);
		render(batch, dt);
		color.set(r, g, b, a);
	}

	/**
	 * Moves the three main rectangles and the label while keeping their sizes.
	 */
	public void set(float x, float y){
		bounds.x = x; bounds.y = y;
		drawBounds.x = x; drawBounds.y = y;
		originalBounds.x = x;originalBounds.y = y;
		updateLabelPosition();
	}

	/**
	 * Resets every rectangle to the new size, with the text area inset to 80% by 92%, then
	 * refreshes the icon ratio and layout.
	 */
	public void set(float x, float y, float width, float height){
		bounds.set(x, y, width, height);
		originalBounds.set(x, y, width, height);
		drawBounds.set(x, y, width, height);
		paddedBounds.set(x+0.1f*width, y+0.08f*height, width*0.8f, height*0.92f);
		if (icon != null){
			iconAspectRatio = (float)icon.getRegionWidth()/(float)icon.getRegionHeight();
		}
		sizeIcon(iconShrinker);
	}

	/**
	 * Derives the height from the texture ratio, e.g. a 200 by 100 texture at width 300 gives
	 * height 150; with no texture the ratio is 1.
	 */
	public void set(float x, float y, float width, float height, boolean keepImageAspectRatio){
		this.keepImageAspectRatio = keepImageAspectRatio;
		float aspectRatioH = mTexture != null ? (float)mTexture.getRegionHeight()/(float)mTexture.getRegionWidth() : 1f;
		if (this.keepImageAspectRatio){
			height = width*aspectRatioH;
		}
		bounds.set(x, y, width, height);
		originalBounds.set(x, y, width, height);
		drawBounds.set(x, y, width, height);
		paddedBounds.set(x+0.1f*width, y+0.08f*height, width*0.8f, height*0.92f);
		if (icon != null){
			iconAspectRatio = (float)icon.getRegionWidth()/(float)icon.getRegionHeight();
		}
		sizeIcon(iconShrinker);
	}

	/**
	 * autoPlacement switches sizeIcon to centring the icon with the measured text; hasIcon is
	 * maintained by setIcon.
	 */
	boolean autoPlacement,hasIcon,ignoreIconForText,hasTopIcon, hasBubble;

	public void setAutoPlacement(boolean autoPlacement) {
		this.autoPlacement = autoPlacement;
	}

	public void setColor(Color color) {
		this.color = color;
	}
	
	/**
	 * Both ratios are width over height of the texture region.
	 */
	float iconAspectRatio, topIconAspectRatio;
	
	/**
	 * Set by registerWithBubble and drawn only while hasBubble is true.
	 */
	Bubble bubble;

	public void setColorDepressed(Color colorDepressed) {
		this.colorDepressed = colorDepressed;
	}

	public void setDepressedOverlay(TextureRegion mDepressedOverlayTexture) {
		this.mDepressedOverlayTexture = mDepressedOverlayTexture;
	}

	public void setDepressedTexture(TextureRegion textureRegion) {
		this.mDepressedTexture = textureRegion;
	}

	public void setExtraIconSpacer(float extraIconSpacer) {
		this.extraIconSpacer = extraIconSpacer;
	}
	
	public void setFontColor(Color fontColor){
		this.fontColor = fontColor;
	}

	public void setFontScale(float fontScale) {
		this.fontScale = fontScale;
	}
	/**
	 * Giving a glitterer also turns glittering on.
	 */
	public void setGlitterer(Glitterer glitterer) {
		this.glitterer = glitterer;
		glitters = true;
	}

	public void setHasEffects(boolean hasEffects) {
		this.hasEffects = hasEffects;
	}


	/**
	 * Sets the position from a fixed origin each frame, so it cannot drift: x swings 0.7% of
	 * engine.mindim with a period near 7.5 s, and y swings 0.15% with a period near 2.5 s.
	 */
	public void setHovering(float originX, float originY, float dt){
		hoverAge +=dt*15f;
		hoverDifX = engine.mindim*0.007f*(float) Math.cos(hoverAge*(0.8f*0.07f));
		hoverDifY = engine.mindim*0.0015f*(float) Math.cos((hoverAge-2.3f)*(-0.167f));
		set(originX + hoverDifX,originY + hoverDifY);
	}

	/**
	 * Same motion as setHovering with smaller swings of 0.5% and 0.13%.
	 */
	public void setHoveringLight(float originX, float originY, float dt){
		hoverAge +=dt*15f;
		hoverDifX = engine.mindim*0.005f*(float) Math.cos(hoverAge*(0.8f*0.07f));
		hoverDifY = engine.mindim*0.0013f*(float) Math.cos((hoverAge-2.3f)*(-0.167f));
		set(originX + hoverDifX,originY + hoverDifY);
	}

	/**
	 * A null icon clears hasIcon, which makes the wobble methods and initTextLabel stop sizing it.
	 */
	public void setIcon(TextureRegion icon) {
		this.icon = icon;
		if (icon != null){
			hasIcon = true;
			iconAspectRatio = (float)icon.getRegionWidth()/(float)icon.getRegionHeight();
			sizeIcon(iconShrinker);
		}
		else{
			hasIcon = false;
		}
	}

	public void setIconBounds(Rectangle iconBounds) {
		this.iconBounds = iconBounds;
	}

	public void setIconColor(Color iconColor) {
		this.iconColor = iconColor;
	}

	/**
	 * Only stores the value; it takes effect on the next sizeIcon or sizeTopIcon call.
	 */
	public void setIconShrinker(float iconShrinker) {
		this.iconShrinker = iconShrinker;
	}

	public void setIgnoreIconForText(boolean ignoreIconForText) {
		this.ignoreIconForText = ignoreIconForText;
	}

	/** This method should be used when you are changing the label associated with a button, not when
	 * you are initially setting it.*/
	public void setLabel(String label) {
		// Plain label changes do not re-measure layout; the three-argument setLabel does.
		this.label = label;
		if (textLabel != null){
			textLabel.setContent(label);
		}
	}

	public void setOverlayColor(Color overlayColor) {
		this.overlayColor = overlayColor;
	}
	public void setOverlayTexture(TextureRegion textureRegion) {
		this.mOverlayTexture = textureRegion;
	}
	TextureRegion mOverlayTexture;
	TextureRegion mTexture;
	TextureRegion mDepressedTexture, mDepressedOverlayTexture;

	public void setScreenWasTouched(boolean screenWasTouched) {
		this.screenWasTouched = screenWasTouched;
	}

	public void setShrunkenOverlay(boolean shrunkenOverlay) {
		this.shrunkenOverlay = shrunkenOverlay;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}

	public void setTextAlignment(int horizontalAlignment) {
		textAlign = horizontalAlignment;
	}

	public void setTextIconPadding(float textPadding) {
		// Marks the padding as manual so sizeIcon stops replacing it with 5% of the width.
		this.textIconPadding = textPadding;
		iconPaddingSetManually = true;
	}

	public void setTexture(TextureRegion mTexture) {
		//set texture.
		this.mTexture = mTexture;
		// set size based on aspect ratio
		float aspectRatioH = (float)mTexture.getRegionHeight()/(float)mTexture.getRegionWidth();
		// Only bounds and originalBounds heights change here; mTexture must be non-null because
		// its size is read above.
		if (keepImageAspectRatio){
			bounds.height = bounds.width*aspectRatioH;
			originalBounds.height = bounds.width*aspectRatioH;
		}
	}

	boolean shrunkenOverlay;

	float textIconPadding;
	
	TextureRegion topIcon,icon,underline;

	/**
	 * Only a true argument changes toggler; false leaves the current mode unchanged.
	 */
	public void setTogglable(boolean toggle) {
		if (toggle){
			toggler = toggle;
		}
	}
	
	/**
	 * The region must be non-null; hasTopIcon makes the wobble methods keep resizing it.
	 */
	public void setTopIcon(TextureRegion topIcon) {
		this.topIcon = topIcon;
		hasTopIcon = true;
		topIconAspectRatio = (float)topIcon.getRegionWidth()/(float)topIcon.getRegionHeight();
		sizeTopIcon(iconShrinker);
	}

	public void setUnderline(TextureRegion underline){
		this.underline = underline;
	}

	public void setUnderlineColor(Color underlineColor) {
		this.underlineColor = underlineColor;
	}

	Color overlayColor,underlineColor;

	/**
	 * Seeds the amplitudes with the react intensities, which wobbleAttract then scales by its
	 * burst factor.
	 */
	public void setWobbleAttract(boolean wobble){
		wobbleAttracter = wobble;
		wobbleIntensityX = wobbleReactIntensityX; wobbleIntensityY = wobbleReactIntensityY;
	}

	public void setWobbleAttractAge(float wobbleAttractAge) {
		this.wobbleAttractAge = wobbleAttractAge;
	}

	public void setWobbleAttractCycles(int wobbleAttractCycles) {
		this.wobbleAttractCycles = wobbleAttractCycles;
	}

	/**
	 * Seeds the amplitudes so that wobbleReact starts with a full swing and decays it to rest.
	 */
	public void setWobbleReact(boolean wobble){
		wobbleReacter = wobble;
		wobbleIntensityX = wobbleReactIntensityX; wobbleIntensityY = wobbleReactIntensityY;
	}

	public void setWobbleReactIntensityX(float wobbleReactIntensityX) {
		this.wobbleReactIntensityX = wobbleReactIntensityX;
	}

	boolean glitters;

	boolean hasEffects;

	public void setWobbleReactIntensityY(float wobbleReactIntensityY) {
		this.wobbleReactIntensityY = wobbleReactIntensityY;
	}

	public void setWobbleable(boolean wobble){
		wobbler = wobble;
	}

	Glitterer glitterer;

	/**
	 * True while a held touch is inside bounds; rewritten each checkInput call.
	 */
	boolean touchInBounds;

	/**
	 * Set once by setTextIconPadding and never cleared.
	 */
	boolean iconPaddingSetManually;

	/**
	 * Moves the three main rectangles vertically without touching the label or icons.
	 */
	public void setY(float y){
		bounds.y = y;
		drawBounds.y = y;
		originalBounds.y = y;
	}

	public void sizeIcon(){
		sizeIcon(iconShrinker);
	}

	/**
	 * Measures the label into layout, which sizeIcon uses in auto placement mode.
	 */
	public void sizeLabel(BitmapFont font, float startScale){
		font.getData().setScale(startScale);
		layout.setText(font,""+label,Color.WHITE,paddedBounds.width,textAlign, false);
	}
	/**
	 * Uses the iconShrinker field: height is 60% of the drawn height times one minus the shrinker,
	 * e.g. 100 px and 0.2 give 48, and a ratio of 1.5 gives width 72, centred and hung from the
	 * top minus extraIconSpacer.
	 */
	public void sizeTopIcon(float shrinker){
		// sized with the iconShrinker field
		float modH = 0.6f*drawBounds.height*(1f-iconShrinker);
		float modW = modH*topIconAspectRatio;
		topIconBounds.set(drawBounds.x + drawBounds.width*0.5f - modW*0.5f, drawBounds.y + (drawBounds.height -extraIconSpacer) - modH, modW, modH);
	}

	/**
	 * Flips depressed only, with no sound, wobble kick or touch reset.
	 */
	public void toggle() {
		if (depressed){
			depressed = false;
		}
		else{
			depressed = true;
		}
	}

	/**
	 * Shifts the three main rectangles; the label and icons move only when next updated.
	 */
	public void translateX(float x){
		bounds.x += x;
		originalBounds.x +=x;
		drawBounds.x +=x;
	}

	/**
	 * Keeps the label aligned with the space that initTextLabel reserved for the icon.
	 */
	public void updateLabelPosition(){

		if (textLabel == null){ // don't do anything if the label is not set up yet.
			return;
		}

		if (hasIcon){
			if (customIconWidthPct > 0){
				textLabel.setPosition(bounds.x + bounds.width*customIconWidthPct, bounds.y);
			}
			else{
				// Matches the 1.04 factor, spacer and padding subtracted from the label width in
				// initTextLabel.
				textLabel.setPosition(bounds.x + iconBounds.width*1.04f + extraIconSpacer+ getTextIconPadding(), bounds.y);
			}

		}
		else{
			textLabel.setPosition(bounds.x, bounds.y);
		}
	}
	/**Apply Wobble to the button.*/
	public void wobble(float dt){
		
		// The phase advances 4 rad/s when up and 0.7 rad/s when pressed; cosine and sine put width
		// and height a quarter turn apart.
		if (!depressed){
			wobbleAge+=(dt*4f);
		}
		else{
			wobbleAge+=(dt*0.7f);
		}
		
		//vibrate x    ... modify draw width
		drawBounds.width = bounds.width + (float) (Math.cos(wobbleAge)*bounds.width*wobbleIntensityX);
		//vibrate y    ... modify draw height
		drawBounds.height = bounds.height + (float) (Math.sin(wobbleAge)*bounds.height*wobbleIntensityY);
		
		//correct for centering --- modify x and y
		drawBounds.x = bounds.x + (bounds.width-drawBounds.width)*0.5f;
		drawBounds.y = bounds.y + (bounds.height-drawBounds.height)*0.5f;

		
		if (hasIcon){
			sizeIcon(iconShrinker);
		}

		if (hasTopIcon){
			sizeTopIcon(iconShrinker);
		}
	}
	
	
	/**Apply Wobble to the button.*/
	public void wobbleAttract(float dt){
		// The attract clock runs at 4 rad/s, so a cycle takes about 1.57 s, and a burst plays only
		// when the cycle count modulo wobbleAttractCycles is 1, e.g. cycles 1, 6, 11 with the
		// default 5. The integer modulo throws when wobbleAttractCycles is 0, and with a value of
		// 1 the remainder is always 0, so no burst occurs.
		wobbleAttractAge+=(dt*4f);
		
		if (!depressed){
			wobbleAge+=(dt*11f);
		}
		else{
			wobbleAge+=(dt*0.7f);
		}
		
		// The remainder drops below its previous value exactly when the clock passes a multiple of
		// 2 pi.
		float modWA = wobbleAttractAge % (float)(2.0*Math.PI);
		
		if (modWA < lastWobbleAttractModValue){	
			wobbleAttractCycleCounter++;
		}
		
		lastWobbleAttractModValue = modWA;
		
		if (wobbleAttractCycleCounter%wobbleAttractCycles == 1){
			// Rises from 0 to 0.16 and back over one cycle, easing the burst in and out.
			wobbleAttractIntensity = (-1f*(float)Math.cos(wobbleAttractAge)+ 1f)*0.08f;
		}
		else{
			wobbleAttractIntensity = 0;
		}
		
		//vibrate x    ... modify draw width
		drawBounds.width = bounds.width + (float) (Math.cos(wobbleAge)*bounds.width*(wobbleIntensityX*wobbleAttractIntensity));
		//vibrate y    ... modify draw height
		drawBounds.height = bounds.height + (float) (Math.sin(wobbleAge)*bounds.height*(wobbleIntensityY*wobbleAttractIntensity));
		
		//correct for centering --- modify x and y
		drawBounds.x = bounds.x + (bounds.width-drawBounds.width)*0.5f;
		drawBounds.y = bounds.y + (bounds.height-drawBounds.height)*0.5f;

		
		if (hasIcon){
			sizeIcon(iconShrinker);
		}

		if (hasTopIcon){
			sizeTopIcon(iconShrinker);
		}
	}
	
	/**Apply Wobble to the button.*/
	public void wobbleReact(float dt){
		// While a plain button is held it grows by 75% of depressedAge, reaching its 1.1 cap after
		// about 0.13 s, with a 5% jitter that advances only while the finger stays inside.
		// Otherwise the kick decays linearly, e.g. 0.14 reaches 0 in about 0.78 s across and 0.67
		// s vertically.
		float sclX; float sclY;
		
		if (depressed && !toggler){ // depressed and not toggleable
			if (touchInBounds){
				wobbleAge+=(dt*4.7f);
			}
			sclX = 1f + 0.75f*depressedAge; sclY = 1f + 0.75f*depressedAge;
			
			if (sclX > 1.1f){sclX = 1.1f;}
			if (sclY > 1.1f){sclY = 1.1f;}
			
			//vibrate x    ... modify draw width
			drawBounds.width = bounds.width*sclX + (float) (Math.cos(wobbleAge)*bounds.width*sclX*(0.05f));
			//vibrate y    ... modify draw height
			drawBounds.height = bounds.height*sclY + (float) (Math.sin(wobbleAge)*bounds.height*sclY*(0.05f));
			
			//correct for centering --- modify x and y
			drawBounds.x = bounds.x + (bounds.width-drawBounds.width)*0.5f;
			drawBounds.y = bounds.y + (bounds.height-drawBounds.height)*0.5f;
		}
		else{
			wobbleAge += (dt*17.7f);
			
			if (wobbleIntensityX > 0){
				wobbleIntensityX -= dt*0.18f;
				if (wobbleIntensityX < 0){
					wobbleIntensityX = 0;
				}
			}
			if (wobbleIntensityY > 0){
				wobbleIntensityY -= dt*0.21f; 
				if (wobbleIntensityY < 0){
					wobbleIntensityY = 0;
				}
			}
			
			drawBounds.width = bounds.width + (float) (Math.cos(wobbleAge)*bounds.width*wobbleIntensityX);
			//vibrate y    ... modify draw height
			drawBounds.height = bounds.height + (float) (Math.sin(wobbleAge)*bounds.height*wobbleIntensityY);
			
			// Toggle buttons are not re-centred horizontally, so their width changes extend from
			// the left edge.
			if (!toggler){
				//correct for centering --- modify x
				drawBounds.x = bounds.x + (bounds.width-drawBounds.width)*0.5f;
			}
			
			drawBounds.y = bounds.y + (bounds.height-drawBounds.height)*0.5f;
		}
		
		if (hasIcon){
			sizeIcon(iconShrinker);
		}

		if (hasTopIcon){
			sizeTopIcon(iconShrinker);
		}
	}

	/**
	 * Sets the idle amplitudes together with the flag.
	 */
	public void setWobbleable(boolean wobble, float wobbleIntensityX, float wobbleIntensityY){
		wobbler = wobble; this.wobbleIntensityX = wobbleIntensityX; this.wobbleIntensityY = wobbleIntensityY;
	}
	/**
	 * In auto placement the icon matches the measured text height minus the shrinker, and icon
	 * plus text sit as a group a quarter of the spare width in, e.g. width 400 with text 200 puts
	 * the icon 50 - 12 = 38 px in; layout must be measured by sizeLabel first. Otherwise the icon
	 * is 90% of the height with the shrinker trimmed from both ends, e.g. height 100 and shrinker
	 * 0.1 give 72 px starting 14 px up.
	 */
	public void sizeIcon(float iconShrinker){
		if (autoPlacement){
			iconBounds.setHeight(layout.height-iconShrinker*layout.height);
			if (hasIcon){
				iconBounds.setWidth(iconBounds.height*iconAspectRatio);
			}
			else{
				iconBounds.setWidth(0);
			}
			//centered on text 
			textBounds.width = layout.width;
			iconPaddingHalf = drawBounds.width*0.03f;
			iconBounds.setPosition(drawBounds.x + (drawBounds.width-textBounds.width)*.5f*0.5f -iconPaddingHalf, drawBounds.y + (drawBounds.height-layout.height)*0.5f + layout.height*iconShrinker*0.5f);
			textBounds.set(iconBounds.x+iconBounds.width+iconPaddingHalf*2f, iconBounds.y-layout.height*iconShrinker*0.5f, textBounds.width, layout.height);
			
		}
		else{
			
			float modH = 0.9f*drawBounds.height;
			float modW = modH*iconAspectRatio;
			
			iconBounds.set(drawBounds.x + drawBounds.width*0.03f + extraIconSpacer, drawBounds.y + 0.05f*drawBounds.height + modH*iconShrinker, modW- modH*iconShrinker*iconAspectRatio*2f, modH - modH*iconShrinker*2f);
		}
		if (!iconPaddingSetManually){
			textIconPadding = drawBounds.width*0.05f;
		}
	}

	/**
	 * Also sets the font scale and re-measures layout, so sizeIcon in auto placement sees the new
	 * text width.
	 */
	public void setLabel(String newLabel, BitmapFont smallFont, float startScale){
		this.label = newLabel;
		setFontScale(startScale);
		if (textLabel != null){
			textLabel.setContent(newLabel);
		}
		sizeLabel(smallFont, startScale);
	}

	/**
	 * 
	 * @param engine - engine
	 * @param x - x position 
	 * @param y - y position
	 * @param widthInPixels - width in pixels
	 * @param heightInPixels - height in pixels
	 * @param holdButtonAspectRatio - if aspect ratio should be held in height of button based on texture.
	 */
	public Button (EngineController engine, float x, float y, float widthInPixels, float heightInPixels, boolean holdButtonAspectRatio){
		// Creates every rectangle that the other methods mutate in place, all starting at the
		// given bounds.
		bounds = new Rectangle(); bounds.set(x,y,widthInPixels, heightInPixels);
		//padded and aligned as above.
		this.engine = engine;
		paddedBounds = new Rectangle();
		// The text area starts inset 5% by 8% at 90% by 84%, until set replaces it with the 10%
		// inset.
		paddedBounds.set(x+0.05f*widthInPixels,y+0.08f*heightInPixels,widthInPixels*0.9f, heightInPixels*0.84f);
		textRenderHeight = 0f; //distance to bottom of text
		
		textBounds = new Rectangle();
		textBounds.set(x, y, widthInPixels, heightInPixels);
		drawBounds = new Rectangle();
		drawBounds.set(x, y, widthInPixels, heightInPixels);
		holderBounds = new Rectangle();
		holderBounds.set(x, y, widthInPixels, heightInPixels);
		originalBounds = new Rectangle();
		originalBounds.set(x, y, widthInPixels, heightInPixels);
		
		iconBounds = new Rectangle();
		iconBounds.set(x, y, 0, 0);
		topIconBounds = new Rectangle();
		topIconBounds.set(x, y, 0, 0);

		depressed = false;
		lastTouch = new Vector2(0,0);
		screenWasTouched = false; //initially screen wasn't touched
		wobbler = false; wobbleReacter = false; wobbleAttracter = false;
		shrunkenOverlay = false; hasTopIcon = false; hasBubble = false;
		keepImageAspectRatio = holdButtonAspectRatio;
		iconShrinker = 0;
		depressedAge = 0;
		label = "label not set";
		generator = new Random();
		// The idle wobble defaults to 0.4% across and 1.5% vertically; a tap kick restarts both at
		// 14%.
		wobbleIntensityX = 0.004f; wobbleIntensityY = 0.015f; wobbleReactIntensityX = 0.14f; wobbleReactIntensityY = 0.14f;
		// A random starting phase keeps neighbouring buttons from pulsing in step.
		wobbleAge = (float) generator.nextFloat()*3.1415f*2f;
		wobbleAttractAge = 0;
		textAlign = Align.center; // center text on the button
		// A placeholder scale until getOptimalTextSize or the three-argument setLabel sets a real
		// one.
		setFontScale(100); // default scale
		extraIconSpacer = 0;
		wobbleAttractCycleCounter = 0; lastWobbleAttractModValue = 0;
		// Starts as if the last tap was long ago.
		touchedAge = 10f;
		wobbleAttractCycles = 5;
		glitters = false;
		fontColor = Color.WHITE;
		// A random hover phase drawn from the engine's generator, spread over 20 turns.
		hoverAge = engine.generator.nextFloat()*6.28f*20f;
		layout = new GlyphLayout();
	}
	/**
	 * Drawn directly by renderAuto and renderScaledText and passed to the Label; it defaults to a
	 * visible placeholder.
	 */
	public String label;
	/**
	 * A libGDX Align constant used for every text draw and for the Label.
	 */
	int textAlign;
	boolean keepImageAspectRatio;

	/**
	 * The Draggable callbacks have empty bodies, so drag and selection events leave the button
	 * unchanged.
	 */
	@Override
	public void deselect() {
		
	}
	@Override
	public void dragTo(float x, float y) {
		
	}
	@Override
	public void select() {
		
	}

}
