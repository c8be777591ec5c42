/*
 * Shows a scrolling popup listing the colors available for a target. open asks netManager for the
 * color list of target, lays out the popup, then loadContents rebuilds the inherited scroller with
 * one pane holding one SlideColorList. onColorsReceived hands a color list to that slide together
 * with target. setTarget has to run before open, since both the request and the slide use target.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideColorList;

import java.util.List;

public class ColorSelectorFragmentScrolling extends PopupFragmentBase implements ScrollerListener {

	Button close;
	Button set;
	Button cancel;

	/**
	 * Set by setTarget; sent with the list request in open and passed on to the slide with the
	 * received colors.
	 */
	AssetProviderBase.ColorTarget target;

	Scroller colorScroller;

	Pane colorPane;

	Label title;

	boolean firstColorEmpty;

	public ColorSelectorFragmentScrolling (EngineController engineInit, EngineController.FragmentStateType stateInit) {
		super(engineInit, stateInit);
	}

	@Override
	public void init () {
		super.init();

		colorScroller = new Scroller(engine);
		colorScroller.setRenderListener(this);

		colorPane = new Pane(engine);
		colorPane.setBackgroundVisibility(false);

		float buttonFontBigScale = engine.game.assetProvider.fontScaleMedium*1.3f;

		set = new Button(engine,0f,0f,1f,1f,false);
		set.setTexture(engine.game.assetProvider.buttonShaded);
		set.setIcon(engine.game.assetProvider.checkYes);
		set.setIconShrinker(-0.1f);
		set.setColor(engine.specializer.getSpecializedColor(0));
		set.setWobbleReact(true);
		set.setTextAlignment(1);
		set.setSound(engine.game.assetProvider.buttonSound);
		set.setIgnoreIconForText(true);
		set.setLabel("set",engine.game.assetProvider.fontMain,buttonFontBigScale);
		set.setTogglable(true);
		set.setAutoPlacement(true);

		cancel = new Button(engine,0f,0f,1f,1f,false);
		cancel.setTexture(engine.game.assetProvider.buttonShaded);
		cancel.setIconShrinker(-0.1f);
		cancel.setColor(engine.specializer.getSpecializedColor(0));
		cancel.setWobbleReact(true);
		cancel.setTextAlignment(1);
		cancel.setSound(engine.game.assetProvider.buttonSound);
		cancel.setIgnoreIconForText(true);
		cancel.setLabel("cancel",engine.game.assetProvider.fontMain,buttonFontBigScale);
		cancel.setTogglable(true);
		cancel.setAutoPlacement(true);

		close = new Button(engine,0f,0f,1f,1f,true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f,1f,1f,1f));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		title = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
		title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		title.setColor(Color.WHITE);
		title.setSingleLine(false);
		title.setAlign(1);
		title.setContent("");
		title.setSize(engine.mindim*(float)(0.5f),engine.mindim*(float)(0.06f));
	}

	@Override
	public synchronized void loadContents () {
		SmartLog.log("ColorSelectorFrag loadContents");
		scroller.clear();
		// Scroll area keeps a 10% side margin and the lower 86% of the popup, leaving the top
		// strip for the title placed in open.
		scroller.init(
			currentBounds.x+(currentBounds.width*0.1f),
			currentBounds.y,
			currentBounds.width*0.8f,
			currentBounds.height*0.86f
		);
		scroller.initBlankPane(colorPane,"",null);

		colorPane.setBackgroundVisibility(false);
		scroller.addPane(colorPane);

			SlideColorList slideColorList = new SlideColorList(engine);

			// Passes the top edge (y plus height) of the scroller's draw area as the slide's y.
			slideColorList.init(
				scroller.drawBounds.x,
				scroller.drawBounds.y+scroller.drawBounds.height,
				scroller.drawBounds.width,
				colorPane
			);
			colorPane.addSlide(slideColorList);

		scroller.scheduleUiUpdate();

		// Records a view of the GENERAL_FEED_VIEW guide goal each time contents load.
		engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW,-1);
	}

	/**
	 * Reaches the slide by position, so it relies on loadContents having built one pane whose
	 * first slide is a SlideColorList.
	 */
	public void onColorsReceived (List<Color> colors, String nameColorWasLastSetAs) {
		((SlideColorList)((Pane)scroller.getPanes().get(0)).getSlides().get(0)).onColorsReceived(colors,target);
	}

	@Override
	public void preload () {
		super.preload();
	}

	@Override
	public void open (boolean forceOpen) {
		super.open(forceOpen);
		// Asks for the colors of the current target, so target must already be set.
		engine.netManager.getColorList(target);

		float closeWidth = engine.mindim * 0.078f;

		// Landscape leaves 10% side margins and portrait 5%; both take 65% of the screen height,
		// starting 22% or 25% up.
		if (engine.landscape) {
			currentBounds.set(
				engine.width*0.1f,
				engine.height*0.22f,
				engine.width*0.8f,
				engine.height*0.65f
			);
		} else {
			currentBounds.set(
				engine.width*0.05f,
				engine.height*0.25f,
				engine.width*0.9f,
			engine.height*0.65f
			);
		}

		close.set(
			currentBounds.x+(currentBounds.width*1f)-closeWidth,
			currentBounds.y+(currentBounds.height*1f)-(closeWidth*0.95f),
			closeWidth*0.9f,
			closeWidth*0.9f,
			true
		);

		title.setSize(engine.mindim*(float)(0.5f),engine.mindim*(float)(0.06f));
		// The title's bottom sits at 86% of the popup height, where the scroller area ends.
		title.setPosition(
			currentBounds.x+(currentBounds.width*0.5f)-(engine.mindim*(float)(0.25f)),
			currentBounds.y+(currentBounds.height*(float)(0.86f))
		);

		close.setWobbleReact(true);
		set.setWobbleReact(true);
		cancel.setWobbleReact(true);

		scroller.scheduleUiUpdate();
		// Layout comes first because loadContents sizes the scroller from currentBounds.
		loadContents();
	}

	@Override
	public void updateInput (float delta) {
		super.updateInput(delta);

		// Pressing close does not keep the scroller from getting input in the same frame.
		if (close.checkInputWide()) close();

		scroller.updateInput(delta);
	}

	@Override
	public void render (SpriteBatch batch, float delta) {
		super.render(batch,delta);
		batch.begin();
			batch.setColor(1f,1f,1f,1f);

			// Drawn first so close and the title appear over the scroller contents.
			scroller.render(batch,delta,0f,1f);

			batch.setColor(1f,1f,1f,0.7f);

			engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

			engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
			close.render(batch,delta);

			engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

			title.render(batch,delta,1f);
		batch.end();
	}

	/**
	 * Runs init if it has not happened yet so the title exists; the stored target is read by the
	 * list request in open and by onColorsReceived.
	 */
	public void setTarget (String titleString, AssetProviderBase.ColorTarget targetInit) {
		if (title == null) {
			init();
		}

		title.setContent(titleString);

		target = targetInit;
	}

	@Override
	public void close () {
		super.close();
	}

	/**
	 * Hooks required by ScrollerListener; this popup adds no drawing or input of its own through
	 * them.
	 */
	@Override
	public void onScrollerRenderCall (Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {

	}

	@Override
	public void onScrollerPreRenderCall (Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {

	}

	@Override
	public void onScrollerUpdateInput (Scroller scroller, float delta) {

	}
}
