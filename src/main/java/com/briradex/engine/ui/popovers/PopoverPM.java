/*
 * Shows a private message as a timed popover: the sender's avatar on the left, their username in a
 * darker header strip, the message text below it, and a fold-out panel with two extra buttons
 * (Report and Settings) with icons. init casts the content to a PrivateMessage, sets colours and
 * calls initExtra to build the buttons; updateUi lays out every bound from drawBounds; render
 * advances age, derives alpha and the x/y offsets, and either draws the full popover or hands off
 * to the popover manager's folding sprite. renderText and updateInput read the age, alpha and
 * offsets that render leaves in the shared fields.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverPM extends PopoverBase {
	
	/**
	 * Sender and text source for the avatar, title, message label and the Open action; it is set
	 * from the init content, so any other content type fails the cast.
	 */
	PrivateMessage message;
	Sprite settingsSprite;
	Sprite reportSprite;

	/**
	 * Used for button labels (at openAlpha) and for the font colour reset after the buttons (at
	 * alpha).
	 */
	Color fontColor;
	
	public PopoverPM(EngineController engine) {
		super(engine);
	}
	
	@Override
	public void init(Object content, boolean user, float width, float height, float delay, Pane parent, Color bgColor, String title) {
		super.init(content, user, width, height, delay, parent, bgColor, title);
		
		message = (PrivateMessage) content;
		this.bgColor = engine.specializer.popoverPrivateMessage;

		messageLabel.setSingleLine(false);
		messageLabel.setMaxFontScale(0.92f * engine.game.assetProvider.fontScaleLarge);
		fontColor = engine.specializer.darkGreyFontColor;
		
		initExtra();
	}
	
	@Override
	public void initExtra() {
		float extraButtonPadding = 0.028f * engine.mindim;
		
		// Both extra buttons start at the same bounds; updateUi repositions them, so these
		// starting values matter only until the first layout pass.
		extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.020f, extraDrawBounds.y + extraDrawBounds.height * 0.520f, extraDrawBounds.width * 0.470f, extraDrawBounds.height * 0.300f, false);
		extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
		extraButtonBR.setColor(new Color(1, 1, 1, 1.00f));
		extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
		extraButtonBR.setWobbleReact(true);
		extraButtonBR.setLabel("Report");
		extraButtonBR.setTextIconPadding(extraButtonPadding);
		extraButtonBR.setTextAlignment(Align.topLeft);
		extraButtonBR.setSound(engine.game.assetProvider.buttonSound);
		
		extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.020f, extraDrawBounds.y + extraDrawBounds.height * 0.520f, extraDrawBounds.width * 0.470f, extraDrawBounds.height * 0.300f, false);
		extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
		extraButtonTR.setColor(new Color(1, 1, 1, 1.00f));
		extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
		extraButtonTR.setWobbleReact(true);
		extraButtonTR.setLabel("Settings");
		extraButtonTR.setTextIconPadding(extraButtonPadding);
		extraButtonTR.setTextAlignment(Align.topLeft);
		extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

		settingsSprite = new Sprite(engine.game.assetProvider.settings);
		reportSprite = new Sprite(engine.game.assetProvider.report);
		
		buttons.add(extraButtonBR);
		buttons.add(extraButtonTR);
	}
	
	@Override
	public void onOpenClicked() {
		super.onOpenClicked();
		// Opens the private message thread keyed by the sender's id, then dismisses this popover.
		engine.game.openPMThread(message.getFromUser().id);
		closePopover();
	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		
		if (visible) {
			
			// age drives the whole lifecycle: fade in over the first tweenTime, full opacity in
			// the middle, then fade out over the last tweenTime, and hidden once it passes maxAge.
			age += delta;
			
			if (age > maxAge) {
				visible = false;
				return;
			} else {
				if (age > maxAge - tweenTime) {
					// Linear fade-out: alpha falls to 0 exactly when age reaches maxAge.
					alpha = tweenTimeRatio * (maxAge - age);
				} else if (age < tweenTime) {
					alpha = tweenTimeRatio * age;
				} else {
					alpha = 1;
				}
			}
			
			// While fading, the popover is offset by up to 0.17 of mindim. At alpha 0.5 the offset
			// is 0.085 × mindim.
			yTweener = (1 - alpha) * engine.mindim * 0.17f;
			// alpha is exactly 1 only in the middle phase, where a decaying sine wobble replaces
			// the slide. It has a period of 2π/9, about 0.70 s, and intensity drops 2.7 per
			// second, so an intensity of 1 settles to 0 after about 0.37 s.
			if (alpha == 1) {
				wobbleTweenAge += delta;
				wobbleTweenIntensity -= 2.7f * delta;
				if (wobbleTweenIntensity < 0) {
					wobbleTweenIntensity = 0;
				}
				yTweener = (float) Math.sin(wobbleTweenAge * 9) * engine.mindim * -0.05f * wobbleTweenIntensity;
				
			}

			// Keeps the vertical offset for the fold branch, because xTweener is changed there.
			float yTweenerTotal = yTweener;
			this.xTweener = yTweener;
			
			// The horizontal shift only applies during fade-out, so the popover slides sideways
			// only when leaving.
			if (age < maxAge - tweenTime) {
				this.xTweener = 0;
			}
			
			// Draws the full popover until fade-out begins, and during fade-out while alpha stays
			// above foldThreshold. Below that, the folding branch takes over.
			if (age < maxAge - tweenTime || alpha > foldThreshold) {

				
				// shadow
				batch.setColor(0, 0, 0, alpha * 0.5f);
				batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - 0.04f * engine.mindim, drawBounds.width, 0.04f * engine.mindim);
				
				// bg
				batch.setColor(bgColor.r * 1, bgColor.g * 1, bgColor.b * 1, alpha);
				// The body is drawn without the top paddingTop strip, which the next draw fills in
				// a darker 70% shade as the title header.
				batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);
				
				// title
				batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
				batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);
				batch.setColor(1, 1, 1, alpha * 0.15f);
				batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - 0.5f * paddingTop + yTweener, bgBounds.width, 0.5f * paddingTop);
				
				// Color reset
				batch.setColor(1, 1, 1, alpha);
				
				// The extra buttons and their icons are drawn only while the panel is open or
				// animating, faded by openAlpha rather than alpha.
				if (isOpen || opening || closing) {
					
					// buttons
					engine.game.assetProvider.fontMain.setColor(fontColor.r, fontColor.g, fontColor.b, openAlpha);
					for (Button button : buttons) {
						button.render(batch, delta);
						button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
					}
					
					settingsSprite.draw(batch, openAlpha);
					reportSprite.draw(batch, openAlpha);
				}
				
				// Close and settings
				if (close != null) {
					// Pins the close control to the top-right corner, inset by paddingTop ×
					// enlargeRatio, and moves it with the popover.
					close.set(drawBounds.x + drawBounds.width - paddingTop * enlargeRatio + xTweener, drawBounds.y + drawBounds.height - paddingTop * enlargeRatio + yTweener);
					close.render(batch, delta);
				}
				
				if (settings != null) {
					settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + 0.08f * drawBounds.height + yTweener);
					settings.render(batch, delta);
				}
				
				batch.setColor(1, 1, 1, alpha);
				engine.game.assetProvider.fontMain.setColor(fontColor.r, fontColor.g, fontColor.b, alpha);
				
				// Profile pic
				if (message.getFromUser().avatar != null) {
					message.getFromUser().avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
				}
				
			} else {
				// Fold the popover away while it fades out
				float foldRatio = 1 - alpha / foldThreshold;
				// foldRatio goes from 0 at alpha = foldThreshold to 1 at alpha 0. At half the
				// threshold the ratio is 0.5, so landscape shifts by 0.8 × width, portrait by 0.4
				// × width, and the sprite shrinks to half size.
				if (engine.landscape) {
					xTweener += drawBounds.width * foldRatio * 1.6f;
				} else {
					xTweener += drawBounds.width * foldRatio * 0.8f;
				}
				engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweenerTotal, drawBounds.width * (1 - foldRatio), (1 - foldRatio) * drawBounds.height, foldRatio);
			}
		}
	}
	
	@Override
	public void renderText(SpriteBatch batch, float delta) {
		
		// Text is skipped while folding because the folding sprite stands in for the whole
		// popover.
		if (folding) return;
		
		subMessageFontSize = messageFontSize * .85f;
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);
		
		if (message.getFromUser().username != null) {
			// Label content is assigned once, and only after the label reports it has been sized;
			// the flag stops it being reset every frame.
			if (!titleLabelSet && titleLabelSized) {
				titleLabel.setContent(message.getFromUser().username);
				titleLabelSet = true;
			}
			// Text uses the same offsets as render so it moves with the background.
			titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
			titleLabel.render(batch, delta, alpha);
		}
		
		if (message.getMessage() != null) {
			if (!messageLabelSet && messageLabelSized) {
				messageLabel.setContent(message.getMessage());
				messageLabelSet = true;
			}
			messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
			messageLabel.render(batch, delta, alpha);
		}
	}
	
	@Override
	public void updateInput() {
		// Update settings
		if (age < maxAge - tweenTime || alpha > foldThreshold) {
			
			// Toggling the panel sets age to tweenTime, which is the start of the full-opacity
			// phase, so an interaction restarts the popover's visible time.
			if (settings.checkInputWide(4.6f, 1.7f)) {
				
				if (isOpen) {
					close();
				} else {
					open();
				}
				
				age = tweenTime;
			}
			
			if (isOpen) {
				if (extraButtonBR.checkInput()) {
					engine.state.setFocusUser(message.getFromUser());
					engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
					engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
					// Jumping age to maxAge − tweenTime starts the fade-out on the next render.
					age = maxAge - tweenTime;
					close();
				}
				
				if (extraButtonTR.checkInput()) {
					age = maxAge - tweenTime;
					close();
				}
			}
		}
		super.updateInput();
	}
	
	@Override
	public void updateUi(float x, float y, float width, float parentAlpha) {
		super.updateUi(x, y, width, parentAlpha);

		// The header strip is the top quarter of the popover, shared by the title bounds and the
		// header draw.
		paddingTop = 0.25f * drawBounds.height;
		float padding = 0.02f * drawBounds.width;
		float topPadding = 0.00f * drawBounds.width;
		
		// topPadding is zero, so the avatar is a square as tall as the popover and the background
		// starts right after it.
		float picWidth = drawBounds.height - topPadding * 2;
		picBounds.set(drawBounds.x + topPadding, drawBounds.y  + topPadding, picWidth, picWidth);
		
		bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);
		
		// Four paddings are taken from the width left beside the avatar. The text starts three
		// paddings into bgBounds.
		float messageWidth = (drawBounds.width - picBounds.width - 4 * padding);
		float messageHeight = drawBounds.height * 0.92f - paddingTop;
		messageBounds.set(bgBounds.x + padding + padding * 2, drawBounds.y + drawBounds.height * 0.02f, messageWidth, messageHeight);
		titleBounds.set(bgBounds.x + padding + padding * 2, drawBounds.y + drawBounds.height * 1.02f - paddingTop, messageWidth, paddingTop);
		
		// Button heights scale with openAlpha, so the panel grows and shrinks with the open
		// animation. The Settings button sits half the extra height above Report.
		extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
		extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
		
		// Each icon is half its button's height and is placed 76% across and a quarter up, so it
		// follows the button as it resizes.
		settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
		settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.760f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);
		reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
		reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.760f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);
	}
}
