/*
 * A feed row that shows one room group, or two side by side, each with a face icon that toggles
 * its favorite flag and a labelled button that opens that group's wall. init builds the buttons
 * and a starting layout. Each updateUi call then moves growAlpha toward 1, or toward 0 while
 * collapsing, and lays every button out relative to fullBounds. updateInput routes a tap to a
 * face, then to a navigation button, then to the row itself. render draws the buttons that
 * updateUi placed. Once a collapse reaches zero, the slide asks its scroller to remove it.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.specialization.Specializer;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * Room group 2, its button and its face are acted on only when roomGroup2 is non-null, although
 * both of its buttons are always built.
 */
public class SlideBoardPair extends SlideBase
{
	public RoomGroupCG roomGroup1;
	public RoomGroupCG roomGroup2;
	
	public Wall wall1;
	public Wall wall2;
	
	public int rank;
	
	Button roomGroup1Button;
	Button roomGroup2Button;
	
	Rectangle textBounds;
	
	float textScale;
	
	Button star1;
	Button star2;

	/**
	 * collapsing drives the shrink animation, and removalRequested makes removeSlide run at most
	 * once.
	 */
	boolean collapsing;
	boolean removalRequested;
	
	String title2;
	
	/**
	 * growAlpha runs from 0 to 1 and scales the row's height and horizontal slide-in.
	 */
	float growAlpha;
	float iconWidth;
	
	Color bgColor;
	
	public SlideBoardPair(EngineController engine) {
		super(engine);
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * The flag takes effect on later updateUi calls, which shrink growAlpha and then remove the
	 * row.
	 */
	public void collapse() {
		collapsing = true;
	}
	
	/**
	 * Sets up this slide for one room group and an optional second one
	 * @param roomGroup1
	 * @param roomGroup2 may be null
	 * @param parentFeed
	 */
	public void init(RoomGroupCG roomGroup1, RoomGroupCG roomGroup2, float x, float y, float width, Pane parentFeed) {
		this.roomGroup1 = roomGroup1;
		this.roomGroup2 = roomGroup2;
		this.setParentPane(parentFeed);
		
		this.title = "";
		if(roomGroup1.getName() != null)
			this.title = roomGroup1.getName();
		
		this.title2 = "";
		if(roomGroup2 != null && roomGroup2.getName() != null)
			this.title2 = roomGroup2.getName();
		
		this.bgColor = engine.specializer.getRandomColor();
		
		this.isOpen = false;
		opening = false;
		closing = false;
		openAge = 0;
		wobbleIntensity = 0;
		
		collapsing = false;
		removalRequested = false;
		
		// The starting height is 16% of width, so width 500 at y 1000 gives height 80 and a bottom
		// edge at 920, and the row hangs below y.
		float targetHeight = width * .16f;
		float targetY = y - targetHeight;
		
		growAlpha = 0;
		
		
		marginBounds.set(x, targetY, width, targetHeight);
		
		marginX = width * .02f;
		marginY = engine.mindim * .025f;
		
		depressed = false;
		
		buttons = new ArrayList<Button>();
		
		drawBounds.set(x + marginX, targetY + marginY, width - (marginX * 2), targetHeight - (marginY * 2));
		
		float textWidth = width * .8f;
		textBounds = new Rectangle(drawBounds.x + drawBounds.width * .37f, 0, textWidth, 0);
		
		textScale = engine.game.assetProvider.fontScaleSmall * .8f;
		// This sets the scale on the shared fontMain, so the sample measurement below uses it and
		// later users of fontMain inherit it.
		engine.game.assetProvider.fontMain.getData().setScale(textScale);
		GlyphLayout glyphLayout = new GlyphLayout();
		// A short sample string wrapped at textWidth gives a one-line text height, which updateUi
		// later uses as the row height.
		glyphLayout.setText(engine.game.assetProvider.fontMain, "asdf", Color.WHITE, textWidth, Align.left, true);
		textBounds.height = glyphLayout.height;
		
		sound = engine.game.assetProvider.buttonSound;

		// Positions given here are provisional, because updateUi resets every button's position
		// relative to fullBounds.
		roomGroup1Button = new Button(
				engine,
				drawBounds.x + drawBounds.width * .84f, 
				drawBounds.y + drawBounds.height * .05f,
				width * .45f, 
				engine.mindim * .06f, false
		);
		
		roomGroup1Button.setColor(Color.WHITE);
		roomGroup1Button.setWobbleReactIntensityX(.2f);
		roomGroup1Button.setWobbleReactIntensityY(.2f);
		roomGroup1Button.setWobbleReact(true);
		roomGroup1Button.setLabel(this.title);
		roomGroup1Button.setSound(engine.game.assetProvider.buttonSound);
		roomGroup1Button.setTextAlignment(Align.topLeft);
		
		// Optional
		{
			roomGroup2Button = new Button(
					engine,
					drawBounds.x + drawBounds.width * .84f, 
					drawBounds.y + drawBounds.height * .05f,
					width * .45f, 
					engine.mindim * .06f, false
			);
			
			roomGroup2Button.setColor(Color.WHITE);
			roomGroup2Button.setWobbleReactIntensityX(.2f);
			roomGroup2Button.setWobbleReactIntensityY(.2f);
			roomGroup2Button.setWobbleReact(true);
			roomGroup2Button.setLabel(this.title2);
			roomGroup2Button.setSound(engine.game.assetProvider.buttonSound);
			roomGroup2Button.setTextAlignment(Align.topLeft);
		}


		TextureRegion star = engine.game.assetProvider.happyFaceEmpty;
		float imageHeight = drawBounds.height * .7f;
		// The face keeps the texture's aspect ratio, so an imageHeight of 42 with a 64x32 region
		// gives a width of 84.
		iconWidth = imageHeight * ((float)star.getRegionWidth() / (float)star.getRegionHeight());
		star1 = new Button(engine, drawBounds.x + drawBounds.width * .87f, drawBounds.y + drawBounds.height * .1f, iconWidth, imageHeight, true);
		star1.setTexture(star);
		star1.setColor(new Color(.9f, .9f, .9f, 1));
		star1.setIconShrinker(-.3f);
		star1.setWobbleReact(true);
		star1.setSound(engine.game.assetProvider.buttonSound);

		// Optional
		{
			star2 = new Button(engine, drawBounds.x + drawBounds.width * .87f, drawBounds.y + drawBounds.height * .1f, iconWidth, imageHeight, true);
			star2.setTexture(star);
			star2.setColor(new Color(.9f, .9f, .9f, 1));
			star2.setIconShrinker(-.3f);
			star2.setWobbleReact(true);
			star2.setSound(engine.game.assetProvider.buttonSound);
		}

		// Textures and colours must match the current favorite flags before the first render.
		updateStarButtonDisplay();
	}
	
	
	/**
	 * Opens the wall of the given room group and closes the boards menu
	 * @param roomGroup
	 */
	public void onRoomGroupNavigationClicked(RoomGroupCG roomGroup) {
		// The focus group is set before onWallOpened runs, so opening the wall can use it; the tab
		// switch and menu close follow.
		engine.wallManager.setNavigationLinkedToRoom(false);
		engine.wallManager.setFocusRoomGroup(roomGroup);
		engine.wallManager.onWallOpened();
		
		engine.game.goToMainWallTab();
		engine.game.closeFragment(EngineController.FragmentStateType.LEFT_MENU_BOARDS);
	}
	
	public void setImageBounds(float height) {
	}
	
	@Override
	public void lockOpen() {
		
	}

	@Override
	public void open() {
		super.open();
		
		// The button sound plays with a factor of .25 on top of the base open behaviour.
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, .25f);
		
	}
	
	@Override 
	public synchronized void render(SpriteBatch sb, float dt) {

		sb.setColor(1, 1, 1, 1);
		
		sb.setColor(1, 1, 1, 1);

		sb.setColor(1, 1, 1, 1);
		
		float fontIntensity = .1f;
		
		// Labels are drawn in dark grey and fade with modAlpha.
		engine.game.assetProvider.fontMain.setColor(fontIntensity, fontIntensity, fontIntensity, modAlpha * 1);
		sb.setColor(1, 1, 1, 1);
		
		roomGroup1Button.render(sb, dt);

		roomGroup1Button.renderText(sb, engine.game.assetProvider.fontMain, .65f, engine.game.assetProvider.fontScaleXSmall);
		star1.render(sb, dt);

		if (roomGroup2Button != null && roomGroup2 != null) {
			roomGroup2Button.render(sb, dt);
			roomGroup2Button.renderText(sb, engine.game.assetProvider.fontMain, .65f, engine.game.assetProvider.fontScaleXSmall);
			star2.render(sb, dt);
		}
	}

	/**
	 * The local favorites list and the group's flag follow the current flag, and the contains
	 * checks keep the list free of duplicates. The network call reports the new value, and the
	 * faces are redrawn to match.
	 */
	public void starPressed(boolean first) {
		RoomGroupCG roomGroup = (first ? roomGroup1 : roomGroup2);
		if(!roomGroup.isFavorite()) {
			if(!engine.initializer.getSelf().favorites.contains(roomGroup)) {
				engine.initializer.getSelf().favorites.add(roomGroup);
			}
			engine.netManager.setFavoriteRoomGroup(roomGroup, true);
			roomGroup.setFavorite(true);
		}
		else {
			if(engine.initializer.getSelf().favorites.contains(roomGroup)) {
				engine.initializer.getSelf().favorites.remove(roomGroup);
			}
			engine.netManager.setFavoriteRoomGroup(roomGroup, false);
			roomGroup.setFavorite(false);
		}
		updateStarButtonDisplay();
	}
	
	@Override
	public void updateInput() {
		
		// A drag in progress cancels any press, so scrolling never triggers a button.
		if (probablyScrolling) {
			depressed = false;
			return;
		}
		
		// Faces are checked first, and a return while a face is only held down keeps the same
		// touch from reaching the navigation buttons or the row.
		if(star1.checkInput()) {
			starPressed(true);
			// The event is sent after starPressed, so the "fav" field reports the new state.
			engine.actionResolver.trackEvent("Left Board Menu","star: " + roomGroup1.getName(), "fav: " + roomGroup1.isFavorite());
			return;
		}
		else if(star1.depressed) {
			return;
		}

		if(roomGroup2 != null) {
			if(star2.checkInput()) {
				starPressed(false);
				engine.actionResolver.trackEvent("Left Board Menu","star: " + roomGroup2.getName(), "fav: " + roomGroup2.isFavorite());
				return;
			}
			else if(star2.depressed) {
				return;
			}
		}

		// The two navigation buttons are checked on their own, with no early return between them.
		if(roomGroup1Button.checkInput()) {
			onRoomGroupNavigationClicked(roomGroup1);
			engine.actionResolver.trackEvent("Left Board Menu", "" + roomGroup1.getName(), "");
		}
		if(roomGroup2 != null) {
			if(roomGroup2Button.checkInput()) {
				onRoomGroupNavigationClicked(roomGroup2);
				engine.actionResolver.trackEvent("Left Board Menu", "" + roomGroup2.getName(), "");
			}
		}

		if (checkInput()) {
			onOpenClicked();
		}
	}
	
	@Override
	public void onOpenClicked() {

	}
	
	public void updateStarButtonDisplay() {

		// A non-favorite shows the empty face in the faded colour, and a favorite shows the full
		// face in white.
		if(!roomGroup1.isFavorite()) {
			star1.setTexture(engine.game.assetProvider.happyFaceEmpty);
			star1.setColor(Specializer.fadedFavColor);
		}
		else {
			star1.setTexture(engine.game.assetProvider.happyFace);
			star1.setColor(Color.WHITE);
		}

		if(roomGroup2 != null) {
			if(!roomGroup2.isFavorite()) {
				star2.setTexture(engine.game.assetProvider.happyFaceEmpty);
				star2.setColor(Specializer.fadedFavColor);
			}
			else {
				star2.setTexture(engine.game.assetProvider.happyFace);
				star2.setColor(Color.WHITE);
			}
		}
	}
	
	@Override
	public synchronized void updateUi(float x, float y, float width, float parentAlpha) {
		super.updateUi(x, y, width, parentAlpha);
		
		updateOverscrollSafe(parentAlpha);
		setSpacer(0f);
		
		if (collapsing) {
			// Collapse runs at 5.2 per second, so it takes about 0.19 s from full. Growth runs at
			// 4.2 per second, about 0.24 s. A UI update is scheduled each frame until the end is
			// reached, so the animation keeps advancing.
			growAlpha -= engine.getDt() * 5.2f;

			if(growAlpha > 0) {
				this.parentPane.parentScroller.scheduleUiUpdate();
			}
			else {
				growAlpha = 0;
				if (!removalRequested) {
					removalRequested = true;
					// Removal is requested once, and the clamp to 0 keeps the row at zero height
					// while removal is pending.
					parentPane.parentScroller.removeSlide(parentPane, this);
				}
				
			}
		}
		else {
			growAlpha += engine.getDt() * 4.2f;
			if(growAlpha < 1) {
				this.parentPane.parentScroller.scheduleUiUpdate();
			}
			else {
				growAlpha = 1;
			}
		}
		
		// A partly grown row is shifted left by half of mindim times (1 - growAlpha), so growAlpha
		// 0.5 with mindim 800 moves it 200 units.
		x -= (1 - growAlpha) * engine.mindim * .5f;
		
		float animHeight = textBounds.height;
		animHeight *= growAlpha;
		
		// The full height is text height plus both margins, each scaled by growAlpha. With text
		// 30, marginY 20 and growAlpha 1 it is 70, so y 1000 gives a row from 930 to 1000.
		float animMarginHeight = marginY * 2 * growAlpha;
		
		float testHeight = animHeight + animMarginHeight;
		
		float animY = y - testHeight;
		
		
		drawBounds.set(x + marginX, animY + marginY, width - marginX * 2, animHeight);
		
		marginBounds.set(x, animY, width, testHeight);
		
		
		
		
		float extraDrawWidth = drawBounds.width;
		float extraDrawHeight = drawBounds.height;

		
		// bounds of the area below the slide that opens
		{
			// The area revealed when the row opens sits directly below drawBounds, is mindim * .10
			// tall and is inset from the left by 14% of the draw width.
			this.extraTargetHeight = engine.mindim * .10f;
			extraTargetBounds.set(
					drawBounds.x + marginX + extraDrawWidth * .14f,
					drawBounds.y - extraTargetHeight,
					extraDrawWidth * .86f - marginX * 2f,
					extraTargetHeight);
		}
		
		// update the draw depth based on progress.
		if (opening) {
			// While opening or closing, updateOpen and updateClose move extraDrawBounds. At rest
			// it is snapped either below the row or up flush with it.
			updateOpen(0, false);
		}
		else if (closing) {
			updateClose(0, false);
		}
		else if (isOpen) {
			extraDrawBounds.y = extraTargetBounds.y;
		}
		else {
			extraDrawBounds.y = drawBounds.y;
		}
		
		float drawHeightUsed = extraDrawBounds.height;

		textBounds.setX(drawBounds.x + engine.mindim * .01f);
		textBounds.setY(drawBounds.y + drawBounds.height - engine.mindim * .022f);
		
		

		// fullBounds reaches from the revealed area's bottom to the row's top, and every button is
		// positioned in proportion to it.
		fullBounds.set(
				marginBounds.x,
				extraDrawBounds.y, 
				marginBounds.width, 
				marginBounds.height + extraDrawBounds.height);
		
		
		
		float scale = engine.mindim;
		
		// Across the width, face 1 sits at 2%, button 1 at 12%, face 2 at 48% and button 2 at 58%.
		roomGroup1Button.set(fullBounds.x + fullBounds.width * .12f, fullBounds.y + fullBounds.height * .01f);

		if (roomGroup2Button != null)
			roomGroup2Button.set(fullBounds.x + fullBounds.width * .58f, fullBounds.y + fullBounds.height * .01f);

		star1.set(fullBounds.x + fullBounds.width * .02f, fullBounds.y + fullBounds.height * .11f);

		if (star2 != null)
			star2.set(fullBounds.x + fullBounds.width * .48f, fullBounds.y + fullBounds.height * .11f);
	}
}
