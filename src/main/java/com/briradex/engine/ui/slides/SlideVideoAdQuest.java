/*
 * Shows a shop slide offering a gum reward for watching a video ad. init builds the labels, button
 * and bounds once, updateUi lays them out again from the scroller's x, y and width, and render and
 * renderText draw everything with an alpha that fades in over about a third of a second.
 * renderText copies the store manager's next reward each frame, and a zero reward greys the art
 * and hides the reward text. updateInput sends taps on the "Do It!" button to the ad or to an
 * alert, and other taps toggle the slide open or closed.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideVideoAdQuest extends SlideBase {
	Label titleLabel;
	DoubleLabel rewardLabel;
	Color bgColor;
	Button doQuestButton;
	Rectangle bigCircleBounds;
	Rectangle lilCircleBounds;

	float minHeight;
	float age;
	float tweenAlpha;
	float tweenedX;
	float tweenedY;

	boolean labelSizeSet;
	boolean rewardLabelSet;

	/**
	 * Last reward copied from the store manager; zero hides the reward label and switches the
	 * tints to grey.
	 */
	int rewardAmountRendering;

	/**
	 * Time in milliseconds of the last accepted button tap; starts at 0, so the first tap is never
	 * throttled.
	 */
	long lastVideoClick;

	public SlideVideoAdQuest(EngineController engine) {
		super(engine);
	}
	private void updateRewardLabel() {
		// The two parts take the two colours given to the label, e.g. "Receive " and "25 Gum!".
		rewardLabel.setContent("Receive ", rewardAmountRendering + " Gum!");
	}

	public void init(Pane parentPane) {
		SmartLog.log("SlideVideoAdQuest init()");
		EngineController e = engine;
		title = "Video Quest";
		setParentPane(parentPane);

		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0;
		wobbleIntensity = 0;
		bgColor = Color.WHITE;

		titleLabel = new Label(e, e.game.assetProvider.fontMain, e.game.assetProvider.fontScaleLarge*0.9f);
		titleLabel.setSingleLine(false);
		titleLabel.setAlign(Align.center);
		titleLabel.setMinFontScale(e.game.assetProvider.fontScaleXXSmall);
		titleLabel.setTopPadding(0);
		titleLabel.setBottomPadding(0);
		// bgColor is still white here, so the title and the first reward part are white; bgColor
		// only becomes the teal tint at the end of init.
		titleLabel.setColor(bgColor);
		titleLabel.setCenterVertically(true);

		rewardLabel = new DoubleLabel(e, e.game.assetProvider.fontMain, e.game.assetProvider.fontScaleSmall*0.8f);
		rewardLabel.setColor(bgColor, Color.RED);
		rewardLabel.setMinFontScale(e.game.assetProvider.fontScaleXXSmall*0.99f);
		rewardLabel.setAlign(Align.right);

		Color buttonColor = Color.valueOf("f6c844");
		doQuestButton = new Button(engine,0,0,1,1, false);
		doQuestButton.setTexture(engine.game.assetProvider.shopButtonInside);
		doQuestButton.setColor(buttonColor);
		doQuestButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		doQuestButton.setWobbleReact(true);

		doQuestButton.setTextAlignment(Align.center);
		doQuestButton.setFontColor(Color.BLACK);

		doQuestButton.setLabel("Do It!");
		doQuestButton.registerWithBubble(BubbleGuide.BubbleType.SHOP_VIDEO_QUEST_DO_IT, -1);

		engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SHOP_VIDEO_QUEST_DO_IT, -1, engine.mindim * 0.02f, engine.mindim * 0.02f, 0f, 0f);

		final float HEIGHT_PERC = 0.16f;

		Rectangle paneBounds = parentPane.drawBounds;
		float width = paneBounds.width;
		// Height follows pane width, e.g. width 1000 gives a 160 tall slide before margins.
		float height = HEIGHT_PERC *width;
		float touchY = paneBounds.y;

		age = 0;
		tweenedX = 0;
		tweenedY = 0;
		tweenAlpha = 0;

		marginBounds.set(width, touchY, width, height);
		marginX = 0.08f * width;
		marginY = engine.mindim * 0.008f;
		depressed = false;

		buttons = new ArrayList<>();

		drawBounds.set(parentPane.drawBounds.x + marginX, touchY + marginY, width - (marginX * 2), height - (2 * marginY));

		minHeight = engine.mindim * 0.084f;
		sound = engine.game.assetProvider.buttonSound;

		extraTargetHeight = engine.mindim * 0.11f;
		// The extra area sits just below drawBounds, and its draw bounds start with zero height at
		// the slide's bottom edge.
		extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - (2 * marginX), extraTargetHeight);
		extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

		bigCircleBounds = new Rectangle(0, 0, 1f, 1f);
		lilCircleBounds = new Rectangle(0, 0, 1f, 1f);

		titleLabel.setContent(title);

		// Until renderText reads the store value, the label holds a reward of 0.
		rewardAmountRendering = 0;
		updateRewardLabel();

		// Assigned after the labels took their colours, so they keep white while the slide art
		// gets this tint.
		bgColor = Color.valueOf("2ea2b3");

		initExtra();
	}

	@Override
	public void onOpenClicked() {
		if (isOpen) {
			close();
		} else {
			open();
		}
		AssetProvider assets = engine.game.assetProvider;
		assets.playSound(assets.buttonSound, assets.getDefaultSlideVolume());
	}

	@Override
	public void open() {
		super.open();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		age += delta;

		// Alpha rises by 3 per second, so it reaches 1 after about 0.33 s; until then the scroller
		// is asked to update the UI each frame.
		tweenAlpha += delta * 3f;

		if (tweenAlpha > 1) {
			tweenAlpha = 1;
		} else {
			parentPane.parentScroller.scheduleUiUpdate();
		}

		if (tweenAlpha < 1 && tweenAlpha > 0.5f) {
			float ang = 6.285f * (tweenAlpha - 0.5f);
			float ca = 1.0f - (float) Math.cos(ang);
		}

		float endTweenPerc = tweenAlpha;;

		// Offsets shrink to zero as alpha reaches 1, e.g. landscape with mindim 1000 at alpha 0.5
		// gives x 145 and y 40.
		if (engine.landscape) {
			endTweenPerc = tweenAlpha;
			tweenedX = 0;
			tweenedX += (1.0f - endTweenPerc) * engine.mindim * 0.29f;
			tweenedY = 0;
			tweenedY += (1.0f - endTweenPerc) * engine.mindim * 0.08f;
		} else {
			endTweenPerc = tweenAlpha;
			tweenedX = 0;
			tweenedX += (1.0f - endTweenPerc) * engine.mindim * 0.05f;

			tweenedY = 0;
			tweenedY -= (1.0f - endTweenPerc) * engine.mindim * 0.23f;
		}

		// The inner layer takes the teal tint, and the outer layer is drawn over it in white so
		// its own colours show.
		if (rewardAmountRendering > 0) {
			batch.setColor(bgColor.r, bgColor.g, bgColor.b, tweenAlpha * modAlpha);
		} else {
			batch.setColor(0.6f, 0.6f, 0.6f, tweenAlpha * modAlpha);
		}
		batch.draw(engine.assets.questSlideIn,  drawBounds.x,  drawBounds.y,  drawBounds.width, drawBounds.height);

		batch.setColor(1f, 1f, 1f, tweenAlpha * modAlpha);
		batch.draw(engine.assets.questSlideOut, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

		doQuestButton.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
		batch.setColor(1, 1, 1, tweenAlpha * modAlpha);
		doQuestButton.renderGildedBorder2(batch, delta);

		// The big circle goes green when a reward is available, then the cursor and ring are drawn
		// on top in that order.
		if (rewardAmountRendering > 0) {
			batch.setColor(0.45f, 1.0f, 0.5f, tweenAlpha * modAlpha);
		} else {
			batch.setColor(0.6f, 0.6f, 0.6f, tweenAlpha * modAlpha);
		}
		batch.draw(engine.assets.circle,  bigCircleBounds.x,  bigCircleBounds.y,  bigCircleBounds.width, bigCircleBounds.height);
		batch.setColor(1f, 1f, 1f, tweenAlpha * modAlpha);
		batch.draw(engine.assets.softCur,  lilCircleBounds.x,  lilCircleBounds.y,  lilCircleBounds.width, lilCircleBounds.height);

		batch.draw(engine.assets.questRingOut,  bigCircleBounds.x,  bigCircleBounds.y,  bigCircleBounds.width, bigCircleBounds.height);
	}

	@Override
	public void renderText(SpriteBatch batch, float delta) {
		// The label is rebuilt only when the store value changes, not every frame.
		if (rewardAmountRendering != engine.storeManager.nextVideoQuestReward) {
			rewardAmountRendering = engine.storeManager.nextVideoQuestReward;
			updateRewardLabel();
		}

		titleLabel.render(batch, delta, tweenAlpha * modAlpha);
		if (rewardAmountRendering > 0) {
			rewardLabel.render(batch, delta, tweenAlpha * modAlpha);
		}
		// The shared font's colour is set with the current fade alpha just before the button text
		// is drawn.
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, tweenAlpha * modAlpha);


		doQuestButton.renderText(batch, engine.game.assetProvider.fontMain, 0.68f, engine.game.assetProvider.fontScaleMedium);
	}

	@Override
	public void renderCachebles(SpriteBatch batch, float delta) {

	}

	@Override
	public void updateInput() {
		// While scrolling, the pressed state is cleared and the return also skips the slide's own
		// open/close check.
		if (probablyScrolling) {
			depressed = false;
			return;
		} else {
			try {
				if (doQuestButton.checkInput()) {
					// Rejected on the daily limit or within 1000 ms of the last accepted tap, e.g.
					// taps at 5000 and 5600 ms: 5000 >= 4600, so the second one is refused.
					if (engine.storeManager.earnedTooMuchVideoGumToday || lastVideoClick >= System.currentTimeMillis() - 1000) {
						// reject
						engine.alertManager.alert("No available video quests. Please check back later!");
					} else {
						// show ad
						lastVideoClick = System.currentTimeMillis();
						engine.actionResolver.showVideoQuestAd();
					}
					depressed = false;
				}
			} catch (Exception e) {
				SmartLog.logError(e);
				engine.netManager.sendClientErrorLog(e);
			}
		}

		if (checkInput()) {
			onOpenClicked();
		}

	}

	@Override
	public void updateUi(float x, float y, float width, float parentAlpha) {
		super.updateUi(x, y, width, parentAlpha);

		// Slide height is 18% of the given width and it hangs below y, e.g. width 1000 at y 2000
		// gives drawY 1820.
		float h = width * 0.18f;

		float drawY = y - h;
		drawBounds.set(x + marginX, drawY + marginY, width - (2f * marginX), h);
		// The margin area is taller than the drawn area by one marginY above and below.
		marginBounds.set(x, drawY, width, h + (2f * marginY));

		extraTargetBounds.set(marginBounds.x + (drawBounds.width * 0.02f), drawBounds.y - extraTargetHeight, parentPane.drawBounds.width * 1.1f, extraTargetHeight);
		fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);

		titleLabel.setPosition(drawBounds.x + (drawBounds.width * 0.22f), drawBounds.y + (drawBounds.height * 0.5f));
		// The button is anchored 80% across and 15% up the slide, with its size set only on the
		// first layout.
		doQuestButton.set(drawBounds.x + (drawBounds.width * 0.8f), drawBounds.y + (drawBounds.height * 0.15f));

		// The big circle is 1.24 times the slide height and shifted left and down so it overhangs
		// the slide; the small one is 60% of it, centred by the 0.2 offsets.
		bigCircleBounds.set(drawBounds.x - drawBounds.width * 0.06f, drawBounds.y - drawBounds.height * 0.12f, drawBounds.height * 1.24f, drawBounds.height * 1.24f);
		lilCircleBounds.set(bigCircleBounds.x + bigCircleBounds.width * 0.2f, bigCircleBounds.y + bigCircleBounds.height * 0.2f, bigCircleBounds.width * 0.6f, bigCircleBounds.height * 0.6f);

		// Sizes come from the first layout only, so later width changes move the title and button
		// but do not resize them.
		if (!labelSizeSet) {
			titleLabel.setSize(0.54f * drawBounds.width, 0.35f * drawBounds.height);

			doQuestButton.set(doQuestButton.bounds.x, doQuestButton.bounds.y, 0.23f * drawBounds.width, 0.7f * drawBounds.height);



			labelSizeSet = true;
		}


		if (!rewardLabelSet) {
			rewardLabel.setSize(0.35f * drawBounds.width, 0.2f * drawBounds.height);
			rewardLabelSet = true;
		}

		// Position is refreshed on every layout, although the size was fixed once above.
		rewardLabel.setPosition(drawBounds.x + (drawBounds.width * 0.2f), drawBounds.y + (drawBounds.height * 0.25f));
	}

	@Override
	public void initExtra() {

	}
}
