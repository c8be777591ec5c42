/*
 * Shows a notification popover saying another user liked one of the current user's wall threads.
 * init reads the selected object as that user, then initExtra builds Report and Settings buttons
 * with icon sprites. updateUi lays out the picture, background, text and extra-button bounds from
 * drawBounds; render and renderText draw into them, shifted by the tween offsets. render also
 * drives the fade-in, hold and fade-out, and hands the popover to the feed when it expires outside
 * a scroller. updateInput toggles the extra panel and routes its presses; the thread must be set
 * through setThread before text is drawn or the popover is opened, since both read it directly.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverThreadLiked extends PopoverBase {

	public WallThread thread;
	/**
	 * The user who liked the thread: supplies the avatar and username, and becomes the focus user
	 * when reported.
	 */
	public UserCG otherUser;
	
	/**
	 * Created in initExtra, sized and placed beside the extra buttons in updateUi, and drawn in
	 * render with openAlpha.
	 */
	Sprite settingsSprite, reportSprite;
	
	public WallThread getThread() {
		return thread;
	}
	
	public PopoverThreadLiked(EngineController engine) {
		super(engine);
		this.timeAgoMessage = "";
	}

	@Override
	public void init(Object oObjectSelected, boolean bInScroller, float xTarget,
			float yTarget, float heightScaler, Pane parentPane, Color color, String message) {
		super.init(oObjectSelected, bInScroller, xTarget, yTarget, heightScaler, parentPane, color, message);
	
		// render darkens this tint by 0.7 for the top strip.
		bgColor = engine.specializer.popoverLikedColor;
		// The selected object must be a UserCG, or this cast throws ClassCastException.
		otherUser = (UserCG)oObjectSelected;
		this.message = message;
		
		initExtra();
	}
	
	public void setThread(WallThread thread) {
		this.thread = thread;
	}
	
	/** Builds the report and settings buttons shown when the popover is opened **/
	@Override
	public void initExtra() {
		float margin = engine.mindim * 0.028f;
		
		// Both buttons start with the same bounds; updateUi moves the Report button to the bottom
		// of extraDrawBounds and the Settings button halfway up.
		extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
		extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
		extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
		extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
		extraButtonBR.setWobbleReact(true);
		extraButtonBR.setLabel("Report");
		extraButtonBR.setTextIconPadding(margin);
		extraButtonBR.setTextAlignment(10);
		extraButtonBR.setSound(engine.game.assetProvider.buttonSound);
		
		extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
		extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
		extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
		extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
		extraButtonTR.setWobbleReact(true);
		extraButtonTR.setLabel("Settings");
		extraButtonTR.setTextIconPadding(margin);
		extraButtonTR.setTextAlignment(10);
		extraButtonTR.setSound(engine.game.assetProvider.buttonSound);
		
		settingsSprite = new Sprite(engine.game.assetProvider.settings);
		reportSprite = new Sprite(engine.game.assetProvider.report);
		
		// Adding them here lets render draw them in its button loop while the panel is open.
		this.buttons.add(extraButtonBR);
		this.buttons.add(extraButtonTR);
	}
	
	@Override
	public void onOpenClicked() {
		super.onOpenClicked();
		
		engine.game.onThreadClicked(this.thread, this.picBounds.x, this.picBounds.y, this.picBounds.width, this.picBounds.height);
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
		// The wall's room group and the thread are made the focus before the WALL transition, so
		// the wall view opens on this thread.
		engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(thread.getWall().getId()));
		engine.wallManager.setFocusWallThread(thread);
		engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
		engine.game.viewThread();
		// Jumping age to the start of the fade-out makes render fade the popover away and then
		// send it to the feed.
		this.age = this.maxAge - this.tweenTime;		
	}

	@Override
	public void render(SpriteBatch batch, float delta) {	
		super.render(batch, delta);
		if (!visible)
			return;
	
		// Outside a scroller the popover fades in, holds, fades out and expires. For example, with
		// tweenTimeRatio 2 and age 0.25, alpha is 0.5 and yTweener is 0.5 * 0.17 = 0.085 of
		// mindim; that offset shrinks to 0 as alpha reaches 1.
		if (!isInScroller) {
			age += delta;
			
			if (age > maxAge) {
				visible = false;
				engine.popoverManager.sendSlideToFeed(this);
				return;
			} else {
				if (age > maxAge - tweenTime) {
					alpha = tweenTimeRatio * (maxAge - age);
				} else if (age < tweenTime) {
					alpha = tweenTimeRatio * age;
				} else {
					alpha = 1f;
				}
				yTweener = (1f - alpha) * engine.mindim * 0.17f;
			}
		} else {
			// In a scroller age still grows but is never compared with maxAge, so the popover only
			// fades in and never expires.
			age += delta;
			if (age < tweenTime) {
				alpha = tweenTimeRatio * age;
			} else {
				alpha = 1f;
			}
			yTweener = (1f-alpha) * engine.mindim * 0.17f;
		}
	
		// Once fully visible, a decaying sine wobble replaces the tween offset. Intensity drops by
		// 2.7 per second and is clamped at 0, so an intensity of 1 dies out in about 0.37 seconds.
		if (alpha == 1f) {
			wobbleTweenAge += delta;
			wobbleTweenIntensity -= 2.7f * delta;
			if (wobbleTweenIntensity < 0) {
				wobbleTweenIntensity = 0;
			}
			yTweener = (float) Math.sin(wobbleTweenAge*9f) * engine.mindim * -0.05f * wobbleTweenIntensity;
		}
		
		xTweener = yTweener * -1f;
	
		// Before the fade-out starts, the x offset is cleared; the popover only moves diagonally
		// as it leaves.
		if (age < maxAge - tweenTime) {
			xTweener = 0;
		}
	
		// Cleared each frame so that renderCachebles and renderText go on to draw.
		folding = false;
		
		// shadow
		batch.setColor(0f, 0f, 0f, alpha*0.5f);
		batch.draw(engine.game.assetProvider.tabbedFragShadow , drawBounds.x + xTweener, yTweener + drawBounds.y - 0.02f * engine.mindim, drawBounds.width, 0.02f * engine.mindim);
		
		// bg
		batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
		// The body stops paddingTop short of the top, and the darker strip below fills that
		// height.
		batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);
		
		// top
		batch.setColor(bgColor.r * 0.7f, bgColor.g*0.7f, bgColor.b*0.7f, alpha);
		batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);
		
		// LIGHTING
		batch.setColor(1f, 1f, 1f, alpha * 0.15f);
		batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);
		
		// The extra buttons and icons fade with openAlpha, not alpha, so they can animate while
		// the popover itself stays opaque.
		if (isOpen || opening || closing) {
			engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
			for (Button b : this.buttons) {
				b.render(batch,  delta);
				b.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
			}
			reportSprite.draw(batch,openAlpha);
			settingsSprite.draw(batch,openAlpha);
		}
		
		
		// close button
		batch.setColor(1, 1, 1, alpha);
		if (close != null) {
			// The close button is anchored to the top-right corner, with a margin of 10% of its
			// own size.
			close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
			close.render(batch, delta);
		}
		
		// settings button
		if (settings != null) {
			settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
			settings.renderWithAlpha(batch, delta, alpha);
		}
	}
	
	@Override
	public void renderCachebles(SpriteBatch batch, float delta) {
		if (folding)
			return;
	
		// The avatar fills the square picBounds on the left.
		if (otherUser.avatar != null) {
			otherUser.avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
		}
	}
	
	@Override
	public void renderText(SpriteBatch batch, float delta) {
		if (folding)
			return;
		// text
		batch.setColor(1f, 1f, 1f, alpha);
		subMessageFontSize = 0.85f * messageFontSize;
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);
		if (otherUser.username != null) {
			// Label content is set only once, and only after the label reports it is sized; until
			// then it is retried on each frame.
			if (!titleLabelSet && titleLabelSized) {
				titleLabel.setContent(otherUser.username + " liked your tile!");
				titleLabelSet = true;
			}
			titleLabel.setPosition(this.titleBounds.x + xTweener, this.titleBounds.y + yTweener);
			titleLabel.render(batch, delta, alpha);
		}
		
		if (thread.getName() != null) {
			if (!messageLabelSet && messageLabelSized) {
				messageLabel.setContent(thread.getName());
				messageLabelSet = true;
			}
			messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
			messageLabel.render(batch, delta, alpha);
		}
		if (message != null) {
			if (!subMessageLabelSet && subMessageLabelSized) {
				subMessageLabel.setContent(message);
				subMessageLabelSet = true;
			}
			subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
			subMessageLabel.render(batch,  delta, alpha);
		}
		
		// Any exception here, for example from a null wall or room group, just skips the board and
		// time line for that frame.
		try {
			engine.game.assetProvider.fontMain.getData().setScale(0.65f * subMessageFontSize);
			engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 0.5f, alpha);
			engine.game.assetProvider.fontMain.draw(batch,  "in " + thread.getWall().getRoomGroup().getName() + " board - " + timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, Align.right, true);
		}catch (Exception e) {}
	}
	
	@Override
	public void updateInput() {
		// Input is accepted while the popover has not started fading out, or while it is still
		// more opaque than foldThreshold.
		if (age < maxAge - tweenTime || alpha > foldThreshold) {
			if (settings.checkInputWide(5f-0.4f, 2f-0.3f)) {
				if (isOpen) {
					close();
				} else {
					open();
				}
				// Resetting age to tweenTime restarts the hold period, so opening or closing the
				// panel keeps the popover on screen longer.
				age = this.tweenTime;
			}
				
			if (isOpen) {
				// The focus user and the report target are set before the report fragment opens,
				// so that the report applies to this user.
				if (extraButtonBR.checkInput()) {
					engine.state.setFocusUser(otherUser);
					engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
					engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
					this.age = this.maxAge - this.tweenTime;
					this.close();
				}
				
				if (extraButtonTR.checkInput()) {
					engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
					this.age = this.maxAge - this.tweenTime;
					this.close();
				}
			}			
		}
		// The base input handling runs after the popover's own buttons.
		super.updateInput();
	}
	
	@Override
	public void updateUi(float x, float y, float width, float parentAlpha) {
		super.updateUi(x, y, width, parentAlpha);
		// The top quarter of the height is the title strip.
		this.paddingTop = this.drawBounds.height * 0.25f;
		// For drawBounds of 400 by 100, the picture is 100 by 100 at the left, the background is
		// the remaining 300 wide, padding is 8 and the title strip is 25 high.
		picBounds.set(this.drawBounds.x,  this.drawBounds.y, this.drawBounds.height * 1f, this.drawBounds.height * 1f);	
		bgBounds.set(this.drawBounds.x + picBounds.width, this.drawBounds.y, this.drawBounds.width-picBounds.width, this.drawBounds.height);
		float padding = this.drawBounds.width * 0.02f;
		
		// The thread name goes in the upper half below the title; it is narrowed by a further 8%
		// of the width to clear the settings button drawn at the right.
		messageBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f + drawBounds.height * 0.5f, drawBounds.width - picBounds.width - padding*2  - drawBounds.width * 0.08f, drawBounds.height - paddingTop - drawBounds.height * 0.5f);
		
		subMessageBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f, drawBounds.width - picBounds.width - padding*2, drawBounds.height * 0.5f);
		
		this.titleBounds.set(this.bgBounds.x + padding, this.drawBounds.y + this.drawBounds.height - paddingTop, this.drawBounds.width - picBounds.width - padding * 2, paddingTop);
		
		// The time line sits in the bottom 22% of the lower half and spans 90% of the text width,
		// right-aligned by renderText.
		this.timeBounds.set(this.bgBounds.x + padding, this.drawBounds.y + this.drawBounds.height * 0.01f, (this.drawBounds.width - picBounds.width - padding*2) * 0.90f, (this.drawBounds.height * 0.5f) * 0.22f);
	
		
		// Button heights scale with openAlpha, so the buttons grow as the panel opens and collapse
		// to zero height when it is closed.
		this.extraButtonBR.set(this.extraDrawBounds.x, this.extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

		this.extraButtonTR.set(this.extraDrawBounds.x,this.extraDrawBounds.y + this.extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
		
		// Each icon is half the button height, placed at 76% of the button width and offset a
		// quarter of the height from the bottom, which centres it vertically.
		settingsSprite.setSize(this.extraButtonTR.drawBounds.height*0.5f, this.extraButtonTR.drawBounds.height*0.5f);
		settingsSprite.setPosition(this.extraButtonTR.drawBounds.x + this.extraButtonTR.drawBounds.width * 0.76f, this.extraButtonTR.drawBounds.y + this.extraButtonTR.drawBounds.height*0.25f);
	
		reportSprite.setSize(this.extraButtonBR.drawBounds.height*0.5f, this.extraButtonBR.drawBounds.height*0.5f);
		reportSprite.setPosition(this.extraButtonBR.drawBounds.x + this.extraButtonBR.drawBounds.width * 0.76f, this.extraButtonBR.drawBounds.y + this.extraButtonBR.drawBounds.height*0.25f);
	}
}
