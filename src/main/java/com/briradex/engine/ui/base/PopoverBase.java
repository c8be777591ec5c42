/*
 * Base for feed notification cards that either float on screen with a timed life or sit inside a
 * scroller pane. init resets all state and lays out the card from a top edge. updateUi lays it out
 * again each frame and grows or shrinks it in a scroller through growAlpha. render advances the
 * open or close tween and decides folding, and updateInput routes taps to the close button, the
 * card body or input binding. For floating cards, age runs against maxAge, and the last tweenTime
 * seconds before maxAge form the closing window that closePopover jumps into and that input and
 * folding check against.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class PopoverBase extends SlideBase {

	// elements
	protected Button close;
	protected Button settings;
	protected Label titleLabel;
	protected Label messageLabel;
	protected Label subMessageLabel;
	protected Rectangle messageBounds;
	protected Rectangle picBounds;
	protected Rectangle titleBounds;
	protected Rectangle timeBounds;
	protected Rectangle bgBounds;
	protected Rectangle subMessageBounds;
	protected boolean messageLabelSet;
	protected boolean titleLabelSet;
	/**
	 * Each Sized flag makes checkLabelSizes size its label once, and init clears them so a reused
	 * card sizes its labels again.
	 */
	protected boolean messageLabelSized;
	protected boolean titleLabelSized;
	protected boolean subMessageLabelSized;
	protected boolean subMessageLabelSet;
	protected float xTweener;
	protected float yTweener;
	protected float tweenTime;
	protected float tweenTimeRatio;
	protected float paddingTop;
	protected float messageFontSize;
	protected float titleFontSize;
	protected float subMessageFontSize;
	protected float alpha;
	protected float age;
	protected float maxAge;
	protected float extraButtonTargetWidth;
	protected float extraButtonTargetHeight;
	protected String timeAgoMessage;
	protected int feedEventTypeID;
	protected int feedUserIDOther;
	protected float enlargeRatio;
	protected long createMillis;
	protected float heightInScroller;
	boolean sized;
	protected float foldThreshold;
	protected boolean folding;
	protected float wobbleTweenAge;
	protected float wobbleTweenIntensity;
	protected boolean visible;
	protected Color bgColor;
	protected boolean isInScroller;
	protected boolean removalRequested;
	protected boolean collapsing;
	/**
	 * Fraction from 0 to 1 of the scroller height shown; it is fixed at 1 for floating cards and
	 * ramped in updateUi for scroller cards.
	 */
	protected float growAlpha;
	float textScalar;
	public String message;
	protected boolean userHasActedUpon;

	/**
	 * Labels are built only here, with base and minimum font scales that shrink from title to
	 * sub-message; init does not recreate them.
	 */
	public PopoverBase(EngineController engine) {
		super(engine);

		titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*1.1f);
		titleLabel.setColor(engine.specializer.darkGreyFontColor);
		titleLabel.setShowEmoticons(true);

		messageLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.95f);
		messageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*1.0f);
		messageLabel.setColor(engine.specializer.messageDarkGreyFontColor);
		messageLabel.setShowEmoticons(true);

		subMessageLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.9f);
		subMessageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.90f);
		subMessageLabel.setColor(engine.specializer.subMessageDarkGreyFontColor);
		subMessageLabel.setSingleLine(false);
		subMessageLabel.setShowEmoticons(true);

	}


	/**
	 * Places the extra panel directly below drawBounds and as tall as it, inset by 14% of the
	 * width plus marginX on the left and by marginX on the right; extraDrawBounds starts at the
	 * card's bottom edge with zero height.
	 */
	private void updateExtraDrawboundsUI(float dt) {
		this.extraTargetHeight = this.drawBounds.height*1f;
		this.extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width*0.140f, drawBounds.y-extraTargetHeight, drawBounds.width*0.86f - marginX*2, extraTargetHeight);
		this.extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);
	}

	@Override
	public void cancelTouch() {
		close();
		depressed = false;
		for(Button b : buttons) {
			b.depressed = false;
		}
	};

	public void checkLabelSizes(float dt) {
		// Labels are sized only once the card is fully faded in and done opening, so they take the
		// bounds as they stand at that point.
		if(alpha < 1f) {
			return;
		}

		if(opening) return;

		if(!titleLabelSized) {
			titleLabel.setSize(titleBounds.width, titleBounds.height);
			titleLabelSized = true;
		}
		if(!messageLabelSized) {
			messageLabel.setSize(messageBounds.width, messageBounds.height);
			messageLabelSized = true;
		}
		if(!subMessageLabelSized) {
			subMessageLabel.setSize(subMessageBounds.width, subMessageBounds.height);
			subMessageLabelSized = true;
		}

	}

	public void closePopover() {
		if(isInScroller) {
			return;
		}

		// Pulls age forward to the start of the closing window, so maxAge 4.5 with tweenTime 0.35
		// gives 4.15; an age already past that point is left alone, so a second call does not
		// restart the fade.
		if(age < maxAge - tweenTime) {
			age = maxAge - tweenTime;
		}
	}

	/**
	 * Flags the card so that updateUi shrinks growAlpha to zero and removes it. It then deletes
	 * the matching feed entry, keyed by creation time, event type and other user id, and drops the
	 * card from the feed manager.
	 */
	public void collapse() {

		if(isInScroller) {
			this.parentPane.parentScroller.scheduleUiUpdate();
		}

		collapsing = true;
		close();
		engine.netManager.deleteFeed(false, createMillis, feedEventTypeID, feedUserIDOther);
		engine.feedManager.removeSlide(this);
	}

	public Button getClose() {
		return close;
	}

	public int getFeedEventTypeID() {
		return feedEventTypeID;
	}

	public int getFeedUserIDOther() {
		return feedUserIDOther;
	}

	public float getTextScalar() {
		return textScalar;
	};

	/**
	 * Resets the card for reuse. The card hangs down from y with height w*0.16, so w 1000 gives
	 * 160, and drawBounds is that box inset by marginX and marginY, which are wider in a scroller.
	 * New buttons and bounds rectangles are created on each call.
	 */
	public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {

		this.visible = true;
		this.title = "";
		this.message = message;
		this.bgColor = bgColor;
		this.isInScroller = isInScroller;
		this.age = 0;
		this.yTweener = 0f;
		this.wobbleTweenAge = 0f;
		this.wobbleTweenIntensity = 1;
		sized = false;
		titleLabelSized = false;
		messageLabelSized = false;
		subMessageLabelSized = false;
		this.alpha = 0f;
		this.maxAge = 4.5f;
		this.tweenTime = 0.35f;
		this.enlargeRatio = 1.3f;
		this.tweenTimeRatio = 1f/tweenTime;
		this.setParentPane(parentPane);
		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0f;
		wobbleIntensity = 0;
		collapsing = false;
		removalRequested = false;
		growAlpha = 0;

		float drawHeight = w*0.16f;

		this.marginBounds.set(x, y - drawHeight, w, drawHeight);
		if(isInScroller) {
			this.marginX = engine.mindim*0.040f;
			this.marginY = engine.mindim*0.015f;
		} else {
			this.marginX = engine.mindim*0.01f;
			this.marginY = engine.mindim*0.01f;
		}

		depressed = false;
		// The list is replaced here, so buttons a subclass adds before this call are lost.
		buttons = new ArrayList<Button>();

		drawBounds.set(x + marginX, y - drawHeight + marginY, w - 2 * marginX, drawHeight - 2 * marginY);

		messageBounds = new Rectangle(0f, 0f, 1f, 1f);
		picBounds = new Rectangle(0f, 0f, 1f, 1f);
		titleBounds = new Rectangle(0f, 0f, 1f, 1f);
		timeBounds = new Rectangle(0f, 0f, 1f, 1f);
		bgBounds = new Rectangle(0f, 0f, 1f, 1f);
		subMessageBounds = new Rectangle(0f, 0f, 1f, 1f);

		sound = engine.game.assetProvider.buttonSound;

		close = new Button(engine, 0f, 0f, engine.mindim*0.04f, engine.mindim*0.04f, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		settings = new Button(engine, 0f, 0f, engine.mindim*0.015f, engine.mindim*0.045f, true);
		settings.setTexture(engine.game.assetProvider.moreDots);
		settings.setColor(new Color(1f, 1f, 1f, 1f));
		settings.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		settings.setWobbleReact(true);
		settings.setSound(engine.game.assetProvider.buttonSound);

		textScalar = 0.85f;

		this.extraButtonTargetHeight = engine.mindim*0.094f;
		this.extraButtonTargetWidth = engine.mindim*0.27f;
		this.heightInScroller = engine.mindim*0.225f;
	}

	public boolean isUserHasActedUpon() {
		return userHasActedUpon;
	}

	@Override
	public void onOpenClicked() {

		setUserHasActedUpon(true);

	}

	@Override
	public void render(SpriteBatch batch, float dt) {
		if(opening) {
			updateOpen(dt, true);
		}
		else if(closing) {
			updateClose(dt, true);
		}

		titleFontSize = engine.game.assetProvider.fontScaleXSmall*1.15f;
		messageFontSize = engine.game.assetProvider.fontScaleXSmall*1.1f;

		foldThreshold = 0.65f;

		// Folding holds only inside the closing window while alpha is at or below 0.65, so age 4.2
		// with alpha 0.5 folds and with alpha 0.7 does not.
		if(visible) {
			folding = true;
			if(age< maxAge - tweenTime || alpha > foldThreshold) {

				folding = false;
			}
		}

		checkLabelSizes(dt);

	}

	public void setClose(Button close) {
		this.close = close;
	}

	public void setCreateMillis(long createMillis) {
		this.createMillis = createMillis;
	}

	public void setFeedEventTypeID(int feedEventTypeID) {
		this.feedEventTypeID = feedEventTypeID;
	}

	public void setFeedUserIDOther(int feedUserIDOther) {
		this.feedUserIDOther = feedUserIDOther;
	}

	public void setTextScalar(float textScalar) {
		this.textScalar = textScalar;
	}

	public void setTimeAgoMessage(String timeAgoMessage) {
		this.timeAgoMessage = timeAgoMessage;
	}

	public void setUserHasActedUpon(boolean userHasActedUpon) {
		this.userHasActedUpon = userHasActedUpon;
	}

	/**
	 * Floating cards ignore input during their first 0.2 seconds and again once the closing window
	 * begins; scroller cards take input whenever they are visible.
	 */
	@Override
	public void updateInput() {

		if(!visible) {
			return;
		}

		if(!isInScroller) {
			if(age > maxAge-tweenTime) return;
			if(age < 0.2f) return;
		}

		// While folding, the close button is not checked. Otherwise a close tap marks a floating
		// card as acted on and starts its fade, or collapses a scroller card.
		if(age >= maxAge-tweenTime && alpha <= foldThreshold) {

		} else if(close.checkInputWide(3f, 1.9f)) {
			if(!isInScroller) {
				setUserHasActedUpon(true);
				closePopover();
			} else {
				collapse();
			}
		}

		// The body only counts as tapped while neither the close nor the settings button is held,
		// so pressing either one is not also read as opening the card.
		if(!close.depressed && !settings.depressed) {
			if(checkInput()) {

				setUserHasActedUpon(true);
				onOpenClicked();
			};
		}

		if(!isInScroller) {
			// check on input
			if(Gdx.input.isTouched() || Gdx.input.justTouched()) {
				// Touch y from Gdx runs down from the top, so it is flipped to match the bottom-up
				// bounds. Touches on the card, or on its extra panel once open, bind input only
				// when the card is fully faded in.
				if(drawBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight()-Gdx.input.getY())) {
					if(alpha == 1) {
						engine.bindInput();
					}
				} else if(isOpen && extraDrawBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight()-Gdx.input.getY())) {
					if(alpha == 1) {
						engine.bindInput();
					}
				}
			}
		}
	}

	private void updateFloaterTween() {
	}

	@Override
	public boolean checkButtonsDepressed() {
		return false;
	};

	@Override
	public void updateUi(float x, float y, float width, float parentAlpha) {
		if(isInScroller) {
			updateOverscrollAlpha(parentAlpha);
		} else {
			updateFloaterTween();
		}

		// check on the size of the element;
		if(isInScroller) {

			// In a scroller, growAlpha grows at 4.2 per second and shrinks at 5.2 per second while
			// collapsing, about 0.24 s and 0.19 s end to end. The card asks the scroller for
			// another layout until it settles, and on reaching zero it requests its removal once,
			// guarded by removalRequested.
			if(collapsing) {
				growAlpha-=5.2f*engine.getDt();
				if(growAlpha > 0f) {
					this.parentPane.parentScroller.scheduleUiUpdate();
				} else {
					growAlpha = 0;
					if(!removalRequested) {
						removalRequested = true;
						this.parentPane.parentScroller.removeSlide(this.parentPane, this);
					}
				}
			} else {

				growAlpha+=4.2f*engine.getDt();
				if(growAlpha < 1f) {
					this.parentPane.parentScroller.scheduleUiUpdate();
				} else {
					growAlpha = 1;
				}
			}
		} else {
			growAlpha = 1f;
		}

		// Height hangs down from y: floating cards use a fixed mindim*0.2, and scroller cards
		// scale heightInScroller by growAlpha, so mindim 1000 with growAlpha 0.5 gives 112.5.
		float h = engine.mindim*0.2f;

		if(isInScroller) {
			h = heightInScroller*growAlpha;
		}

		float newY = y - h;

		marginBounds.set(x, newY, width, h);
		drawBounds.set(marginX + x, newY + marginY*1f, width - 2 * marginX, h - 2 * marginY);

		// The extra panel gets one button row for each extra button present and none when neither
		// exists; with mindim 1000 and both buttons it is 2*94 = 188 at full growth.
		if(extraButtonBR == null || extraButtonTR == null) {
			if(extraButtonTR != null) {
				this.extraTargetHeight = extraButtonTargetHeight*1f*growAlpha;
			}
			else if(extraButtonBR != null) {
				this.extraTargetHeight = extraButtonTargetHeight*1f*growAlpha;
			} else {
				extraTargetHeight = 0;
			}
		} else {
			this.extraTargetHeight = extraButtonTargetHeight*2f*growAlpha;
		}

		// The target sits flush with the card's right edge, directly below it; extraDrawBounds.y
		// only snaps to it when the card is fully open and not tweening.
		this.extraTargetBounds.set(drawBounds.x + drawBounds.width - extraButtonTargetWidth, drawBounds.y-extraTargetHeight, extraButtonTargetWidth, extraTargetHeight);
		if(!opening && !closing && isOpen) {
			this.extraDrawBounds.y = extraTargetBounds.y;
		}

		// Close sits in the top-right corner with a gap of 2% of its own size, and settings sits
		// 2.2 of its widths in from the right, near the bottom.
		close.set(drawBounds.x + drawBounds.width - close.drawBounds.getWidth()*1.02f, drawBounds.y + drawBounds.height - close.drawBounds.getHeight()*1.02f);
		settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth()*2.2f, drawBounds.y + drawBounds.height*0.08f);

		// fullBounds starts at the extra panel's current bottom, and its height is the card's
		// height plus the extra panel's drawn height.
		this.fullBounds.set(marginBounds.x, this.extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

	}
}
