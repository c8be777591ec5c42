/*
 * Shows a popover card for a gift from another user: their avatar and name, a message split into
 * main and sub lines, a time-ago line and an optional shop capsule image. init casts the payload
 * to a UserCG and builds the Report and Settings buttons through initExtra. Those buttons must
 * exist before updateUi runs, because updateUi sizes them and their icon sprites. render drives
 * the shared age, alpha and offset state that renderCachebles, renderText and updateInput all
 * read. Outside a scroller the card fades in, wobbles, fades out, folds away and is handed to the
 * feed.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.ShopCapsuleImage;

public class PopoverUserGiftedShopCapsule extends PopoverBase {
	/**
	 * Payload from init; it supplies the avatar and username, and is set as the focus user when
	 * reporting, so it must be non-null before rendering.
	 */
	public UserCG otherUser;

	/**
	 * Stays null until setCapsuleImage is called; renderCachebles skips drawing it while null.
	 */
	ShopCapsuleImage shopCapsuleImage;

	public PopoverUserGiftedShopCapsule(EngineController engine) {
		super(engine);
		this.timeAgoMessage = "";
	}

	@Override
	public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
		super.init(payload, isInScroller, x, y, w, parentPane, bgColor,message);

		// The cast throws ClassCastException for any payload that is not a UserCG.
		otherUser = (UserCG)payload;
		this.message = message;
		initExtra();

		this.subMessageLabel.setColor(Color.WHITE);
		this.messageLabel.setColor(Color.WHITE);
		this.titleLabel.setColor(Color.WHITE);
	}

	@Override
	public void initExtra() {
		// Padding is 2.8% of the smaller screen dimension; for example, mindim 1080 gives about
		// 30.2.
		float fontScale = engine.mindim * 0.028f;
		// Both buttons start in the same placeholder rectangle; updateUi later moves them apart
		// and resizes them.
		extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width*0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width*0.47f, extraDrawBounds.height*0.3f, false);

		extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
		extraButtonBR.setColor(new Color(1f,1f,1f,1f));
		extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
		extraButtonBR.setWobbleReact(true);
		extraButtonBR.setLabel("Report");

		extraButtonBR.setTextIconPadding(fontScale);
		extraButtonBR.setTextAlignment(Align.topLeft);
		extraButtonBR.setSound(engine.game.assetProvider.buttonSound);



		extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width*0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width*0.47f, extraDrawBounds.height*0.3f, false);

		extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
		extraButtonTR.setColor(new Color(1f,1f,1f,1f));
		extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
		extraButtonTR.setWobbleReact(true);
		extraButtonTR.setLabel("Settings");

		extraButtonTR.setTextIconPadding(fontScale);
		extraButtonTR.setTextAlignment(Align.topLeft);
		extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

		settingsSprite = new Sprite(engine.game.assetProvider.settings);
		reportSprite = new Sprite(engine.game.assetProvider.report);

		// Registering the buttons here is what makes the open-tab loop in render draw them.
		buttons.add(extraButtonBR);
		buttons.add(extraButtonTR);
	}

	Sprite settingsSprite;
	Sprite reportSprite;

	@Override
	public void onOpenClicked() {
		super.onOpenClicked();

		AssetProvider assets = engine.game.assetProvider;
		assets.playSound(assets.buttonSound, assets.getDefaultSlideVolume());

		// Plays the button sound, then switches to the shop overview fragment.
		engine.game.openFragment(EngineController.FragmentStateType.SHOP_OVERVIEW,false);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		if(visible) {
			// Outside a scroller the card has a full lifecycle. As an example with maxAge 5,
			// tweenTime 0.5 and tweenTimeRatio 2, age 4.75 gives alpha 0.5.
			if(!isInScroller)
			{
				age += delta;
				if(age > maxAge) {
					visible = false;
					// The expired card is passed to the feed, and the early return skips all
					// drawing for this frame.
					engine.popoverManager.sendSlideToFeed(this);
					return;
				} else if(age > maxAge-tweenTime) {
					alpha = (maxAge-age)*tweenTimeRatio;
				} else if(age < tweenTime) {
					alpha = age*tweenTimeRatio;
				} else {
					alpha = 1f;
				}

				// The card slides by up to 17% of mindim, fully offset at alpha 0 and settled at
				// alpha 1.
				yTweener = ( (1f-alpha)*engine.mindim*0.17f );
			}
			else
			{
				// Inside a scroller the card only fades in and never expires.
				age += delta;
				if(age < tweenTime) {
					alpha = age*tweenTimeRatio;
				} else {
					alpha = 1f;
				}

				yTweener = ( (1f-alpha)*engine.mindim*0.17f );
			}
			// Once fully visible, a sine wobble at 9 rad/s replaces the slide. Its intensity drops
			// by 2.7 per second and is clamped at 0, so an intensity of 1 dies out in about 0.37
			// s.
			if(alpha == 1f) {
				wobbleTweenAge = wobbleTweenAge + delta;
				wobbleTweenIntensity -= 2.7f*delta;
				if(wobbleTweenIntensity < 0f) wobbleTweenIntensity = 0f;
				yTweener = (float)Math.sin(wobbleTweenAge*9f)*engine.mindim*-0.05f*wobbleTweenIntensity;
			}


			xTweener = -1f*yTweener;
			// Horizontal drift applies only during the fade-out window.
			if(age < (maxAge-tweenTime)) xTweener = 0f;

			float foldPercent = 0f;

			// Folds once the card is in the fade-out window and alpha has reached foldThreshold or
			// lower. As an example, with threshold 0.5 and alpha 0.25, foldPercent is 0.5, which
			// shifts the card left by 0.4 of its width in landscape or 0.2 in portrait.
			if(!(age < (maxAge-tweenTime) || alpha > foldThreshold))
			{
				foldPercent = (1f-alpha/foldThreshold);
				if(engine.landscape)
				{
					xTweener = xTweener-drawBounds.width*foldPercent*0.8f;
				}
				else
				{
					xTweener = xTweener-drawBounds.width*foldPercent*0.4f;
				}

				engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, xTweener+drawBounds.x, yTweener+drawBounds.y, drawBounds.width*(1f-foldPercent), drawBounds.height*(1f-foldPercent), foldPercent);
			}
			else
			{

				// Shadow strip 2% of mindim tall, drawn just under the card.
				batch.setColor(0f, 0f, 0f, alpha*0.5f);
				batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x+xTweener, drawBounds.y+yTweener-engine.mindim*0.02f, drawBounds.width, engine.mindim*0.02f);

				batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
				// The body pane stops below the header band; the header is drawn over it at 70% of
				// the background colour.
				batch.draw(engine.game.assetProvider.pane, bgBounds.x+xTweener, bgBounds.y+yTweener, bgBounds.width, bgBounds.height-paddingTop);

				batch.setColor(bgColor.r*0.7f, bgColor.g*.7f, bgColor.b*.7f, alpha);

				batch.draw(engine.game.assetProvider.pane, bgBounds.x+xTweener, bgBounds.y+bgBounds.height-paddingTop+yTweener, bgBounds.width, paddingTop);

				batch.setColor(1f, 1f, 1f, 0.15f*alpha);

				// Faint highlight across the top half of the header band.
				batch.draw(engine.game.assetProvider.crescent, bgBounds.x+xTweener, bgBounds.y+bgBounds.height-paddingTop*0.5f+yTweener, bgBounds.width, paddingTop*0.5f);



				// The extra buttons and their icons are drawn while the tab is open or animating,
				// faded by openAlpha.
				if(isOpen || opening || closing)
				{
					engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, this.openAlpha);
					for (Button button :
							buttons) {
						button.render(batch, delta);
						button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
					}

					reportSprite.draw(batch, openAlpha);
					settingsSprite.draw(batch, openAlpha);
				}

				batch.setColor(1, 1, 1, alpha);
				if(close != null) {
					// Pins the close control to the top-right corner, inset by 10% of its own
					// size.
					close.set(this.drawBounds.x+this.drawBounds.width-close.bounds.width*1.1f+xTweener, this.drawBounds.y+this.drawBounds.height-close.bounds.height*1.1f+yTweener);
					close.render(batch, delta);
				}

				if(settings != null)
				{
					settings.set(this.drawBounds.x+this.drawBounds.width-settings.drawBounds.getWidth()*2.8f+xTweener, this.drawBounds.y+this.drawBounds.height*0.08f+yTweener);
					settings.renderWithAlpha(batch, delta, alpha);
				}

				batch.setColor(1f, 1f, 1f, alpha);
			}
		}
	}

	@Override
	public void renderCachebles(SpriteBatch batch, float delta)
	{
		// While folding, the folding sprite stands in for the card, so avatar and capsule drawing
		// is skipped.
		if(folding) return;

		if(otherUser.avatar != null) {
			otherUser.avatar.render(batch, delta, picBounds.x+xTweener, picBounds.y+yTweener, picBounds.width);
		}

		if(shopCapsuleImage != null)
		{
			// The capsule sits 79% across and 11% up the card. It is passed 70% of the card height
			// and that value divided by getWidthOverHeight.
			shopCapsuleImage.render(batch, delta, (drawBounds.x+ drawBounds.width*0.79f)+xTweener, (drawBounds.y+ drawBounds.height*0.11f)+yTweener, drawBounds.height*0.7f,drawBounds.height*0.7f/shopCapsuleImage.getWidthOverHeight(), modAlpha);
		}
	}

	@Override
	public void renderText(SpriteBatch batch, float delta) {
		if(folding) return;

		subMessageFontSize = messageFontSize*0.85f;
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);


		if(otherUser.username != null) {
			// Content is written once, the first frame after the label reports it is sized.
			if(!titleLabelSet && titleLabelSized) {
				titleLabel.setContent("" + otherUser.username);
				titleLabelSet = true;
			}
			titleLabel.setPosition(titleBounds.x+xTweener, titleBounds.y+yTweener);
			titleLabel.render(batch, delta, alpha);
		}


		if(message != null) {
			if(!subMessageLabelSet && subMessageLabelSized) {
				String mainMessage;
				String subMessage = "";
				// Splits on the six-character "<subl>" tag. For example, "Sent a
				// gift<subl>Capsule" gives the main line "Sent a gift" and the sub line "Capsule".
				// A tag at index 0 is not split, so the whole string becomes the main line.
				int subMessageStart = message.indexOf("<subl>");
				if(subMessageStart > 0) {
					mainMessage = message.substring(0, subMessageStart);
					subMessage = this.message.substring(subMessageStart+6,this.message.length());
				}
				else
				{
					mainMessage = this.message;
				}

				// Both labels are filled inside the same once-only guard, which subMessageLabelSet
				// closes.
				subMessageLabel.setContent(subMessage);
				subMessageLabelSet = true;

				messageLabel.setContent(mainMessage);
			}

			subMessageLabel.setPosition(subMessageBounds.x+xTweener,subMessageBounds.y+yTweener);
			subMessageLabel.render(batch, delta, alpha);

			messageLabel.setPosition(messageBounds.x+xTweener,messageBounds.y+yTweener);
			messageLabel.render(batch, delta, alpha);
		}

		// The time text uses 0.85 × 0.65 of the message font size, right-aligned and wrapped to
		// timeBounds.
		engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize*0.65f);
		engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
		engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x+xTweener,timeBounds.y+timeBounds.height*0.98f+yTweener, timeBounds.width, Align.right, true);
	}


	public void setCapsuleImage(ShopCapsuleImage capsuleImage)
	{
		this.shopCapsuleImage = capsuleImage;
	}

	@Override
	public void updateInput() {

		// Same condition as the non-folding branch in render, so a folding card ignores its own
		// buttons before super.updateInput runs.
		if(age < (maxAge-tweenTime) || alpha > foldThreshold)
		{
			//Open tab
			if(this.settings.checkInputWide(4.6f,1.7f)) {
				if(isOpen) close();
				else open();

				// Resetting age to tweenTime restarts the fully visible period, which pushes back
				// expiry.
				age = tweenTime;
			}

			if (isOpen)
			{
				if(this.extraButtonBR.checkInput())
				{
					// The focus user must be set before the report fragment opens so the report
					// targets this sender. Setting age to maxAge-tweenTime then starts the
					// fade-out at once.
					engine.state.setFocusUser(otherUser);
					engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);

					engine.game.openFragment(EngineController.FragmentStateType.REPORT,true);

					age = maxAge-tweenTime;
					close();

				}
				if(this.extraButtonTR.checkInput())
				{
					engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS,true);

					age = maxAge-tweenTime;
					close();

				}
			}
		}

		super.updateInput();
	}


	@Override
	public void updateUi(float x, float y, float width, float parentAlpha) {
		super.updateUi(x,y,width,parentAlpha);

		// The header band is the top 25% of the card.
		paddingTop = drawBounds.height*0.25f;

		float picHeight = drawBounds.height*1f;

		float subWidth = 0.02f*drawBounds.width;

		// The avatar is a square as tall as the card on its left, and the background fills the
		// rest. For example, a 400×100 card gives a 100×100 picture, a 300-wide background,
		// paddingTop 25 and subWidth 8.
		picBounds.set(drawBounds.x,drawBounds.y, picHeight, picHeight);
		bgBounds.set(drawBounds.x+picBounds.width, drawBounds.y, drawBounds.width-picBounds.width, drawBounds.height);

		// The message takes the upper half below the header, and the sub-message takes the lower
		// half.
		messageBounds.set(bgBounds.x+subWidth+subWidth,drawBounds.y+drawBounds.height*0.01f+(drawBounds.height*0.5f), (drawBounds.width-picHeight-subWidth-subWidth)*0.84f-drawBounds.width*0.08f,drawBounds.height-paddingTop-(drawBounds.height*0.5f));
		subMessageBounds.set(bgBounds.x+subWidth+subWidth,drawBounds.y+drawBounds.height*0.01f, (drawBounds.width-picHeight-subWidth-subWidth)*0.84f*0.87f, (drawBounds.height*0.5f));
		titleBounds.set(bgBounds.x+subWidth+subWidth,drawBounds.y+drawBounds.height-paddingTop, (drawBounds.width-picHeight-subWidth-subWidth)*0.84f, paddingTop);
		timeBounds.set(bgBounds.x+subWidth,drawBounds.y+drawBounds.height*0.01f, (drawBounds.width-picHeight-subWidth-subWidth)*0.84f*0.9f, (drawBounds.height*0.5f)*0.22f);

		// Button heights scale with openAlpha, so the buttons collapse to zero height when the tab
		// is closed. TR sits halfway up extraDrawBounds.
		extraButtonBR.set(extraDrawBounds.x,extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight*openAlpha);
		extraButtonTR.set(extraDrawBounds.x,extraDrawBounds.y+extraDrawBounds.height*0.5f, extraButtonTargetWidth, extraButtonTargetHeight*openAlpha);

		// Each icon is half its button's height, placed 76% across and a quarter of the way up.
		settingsSprite.setSize(extraButtonTR.drawBounds.height*0.5f,extraButtonTR.drawBounds.height*0.5f);
		settingsSprite.setPosition(extraButtonTR.drawBounds.x+extraButtonTR.drawBounds.width*0.76f, extraButtonTR.drawBounds.y+extraButtonTR.drawBounds.height*0.25f);

		reportSprite.setSize(extraButtonBR.drawBounds.height*0.5f,extraButtonBR.drawBounds.height*0.5f);
		reportSprite.setPosition(extraButtonBR.drawBounds.x+extraButtonBR.drawBounds.width*0.76f, extraButtonBR.drawBounds.y+extraButtonBR.drawBounds.height*0.25f);
	}
}
