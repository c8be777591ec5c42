/*
 * Shows a popover announcing a new wall post: the post image or the creator's avatar on the left,
 * a "<user> posted / on <thread>" header, the post content, and a board and time line. init casts
 * the payload to a WallPost and builds two extra buttons, Report and Settings, which updateUi lays
 * out each frame. render advances age to drive the fade, wobble and slide offsets. renderCachebles
 * and renderText reuse the alpha, xTweener and yTweener that render last computed. Outside a
 * scroller, once age passes maxAge the popover hides and is handed to
 * popoverManager.sendSlideToFeed.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverNewPost extends PopoverBase
{
	/**
	 * Every render and input path dereferences this, so init must have run with a WallPost payload
	 * first.
	 */
	public WallPost post;

	Sprite settingsSprite, reportSprite;

	public PopoverNewPost (EngineController engine)
	{
		super(engine);
	}

	@Override
	public void init (Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message)
	{
		super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);

		// A payload of another type throws ClassCastException here; a null payload leaves post
		// null, and the later getCreator and getThread calls then fail.
		this.post = (WallPost) payload;
		initExtra();
	}

	@Override
	public void initExtra ()
	{
		float buttonFontSize = engine.mindim * 0.028f;
		// Both buttons start in the same rectangle; updateUi moves them each frame, BR to the
		// bottom of extraDrawBounds and TR half its height above.
		extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.30f, false);
		extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
		extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
		extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
		extraButtonBR.setWobbleReact(true);
		extraButtonBR.setLabel("Report");
		extraButtonBR.setTextIconPadding(buttonFontSize);
		extraButtonBR.setTextAlignment(Align.topLeft);
		extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

		extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.30f, false);
		extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
		extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
		extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
		extraButtonTR.setWobbleReact(true);
		extraButtonTR.setLabel("Settings");
		extraButtonTR.setTextIconPadding(buttonFontSize);
		extraButtonTR.setTextAlignment(Align.topLeft);
		extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

		// These icons are drawn over the right end of the matching buttons; updateUi sizes and
		// places them.
		settingsSprite = new Sprite(engine.game.assetProvider.settings);
		reportSprite = new Sprite(engine.game.assetProvider.report);

		buttons.add(extraButtonBR);
		buttons.add(extraButtonTR);
	}

	@Override
	public void onOpenClicked ()
	{
		super.onOpenClicked();

		engine.game.clearAnimThread();

		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

		SmartLog.log("PopoverNewPost onOpenClicked() wall id: " + post.getThread().getWall().getId());
		SmartLog.log("PopoverNewPost onOpenClicked() thread id: " + post.getThread().getId());

		engine.game.onWallPostClicked(post);

		// Jumping age to the start of the fade-out window makes the next render begin fading out
		// and sliding sideways.
		age = maxAge - tweenTime;
	}

	@Override
	public void render (SpriteBatch batch, float delta)
	{
		super.render(batch, delta);

		if (visible)
		{
			// Fade in / out by age; expired popovers go to the feed
			if (!isInScroller)
			{
				// Alpha ramps linearly up over the first tweenTime and down over the last. For
				// example, if tweenTimeRatio were 2, with maxAge 5 an age of 4.8 gives alpha 2 ×
				// 0.2 = 0.4.
				if ((age += delta) > maxAge)
				{
					visible = false;
					engine.popoverManager.sendSlideToFeed(this);
					return;
				} else if (age > maxAge - tweenTime)
				{
					alpha = tweenTimeRatio * (maxAge - age);
				} else if (age < tweenTime)
				{
					alpha = tweenTimeRatio * age;
				} else
				{
					alpha = 1;
				}
				// The vertical offset shrinks as alpha grows: at alpha 0.5 it is 0.085 × mindim,
				// and at alpha 1 it is 0.
				yTweener = engine.mindim * 0.17f * (1f - alpha);
			} else
			{
				// Inside a scroller there is no fade-out or hand-off, so alpha stays at 1 once the
				// fade-in ends.
				if ((age += delta) < tweenTime)
				{
					alpha = tweenTimeRatio * age;
				} else
				{
					alpha = 1f;
				}
				yTweener = engine.mindim * 0.17f * (1f - alpha);
			}

			// The wobble runs only at full alpha. Its intensity drops by 2.7 per second and clamps
			// at 0, after which yTweener settles at 0. The sine uses age × 9, a period of about
			// 0.70 s.
			if (alpha == 1f)
			{
				wobbleTweenAge += delta;
				wobbleTweenIntensity -= 2.7f * delta;
				if (wobbleTweenIntensity < 0f)
				{
					wobbleTweenIntensity = 0f;
				}
				yTweener = engine.mindim * -0.05f * (float) Math.sin(wobbleTweenAge * 9f) * wobbleTweenIntensity;
			}

			// The sideways slide has the same size as the vertical offset but the opposite sign.
			xTweener = -1f * yTweener;

			// Only slide sideways while fading out
			if (age < maxAge - tweenTime)
			{
				xTweener = 0f;
			}

			// Render background
			if (!folding)
			{
				batch.setColor(0f, 0f, 0f, alpha * 0.5f);
				// Draws a shadow strip 0.02 × mindim tall just below the popover, at half the
				// current alpha.
				batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.02f, drawBounds.width, engine.mindim * 0.02f);

				batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
				// The body excludes the top paddingTop band, which the next draw fills with the
				// background colour darkened to 65%.
				batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

				batch.setColor(bgColor.r * 0.65f, bgColor.g * 0.65f, bgColor.b * 0.65f, alpha);
				batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

				batch.setColor(1f, 1f, 1f, alpha * 0.15f);
				batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

				// The extra buttons and their icons fade with openAlpha, not alpha, so the panel
				// animates on its own while opening or closing.
				if (isOpen || opening || closing)
				{
					engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);

					for (Button button : buttons)
					{
						button.render(batch, delta);
						button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
					}

					settingsSprite.draw(batch, openAlpha);
					reportSprite.draw(batch, openAlpha);
				}

				batch.setColor(1f, 1f, 1f, alpha);
				if (close != null)
				{
					// Pins the close control to the top-right corner, inset by 10% of its own
					// size.
					close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
					close.render(batch, delta);
				}

				if (settings != null)
				{
					settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
					settings.renderWithAlpha(batch, delta, alpha);
				}

				batch.setColor(1f, 1f, 1f, alpha);
			} else
			{
				// foldAmount is 0 at foldThreshold and 1 at alpha 0. For example, with threshold
				// 0.5 and alpha 0.25 it is 0.5, so the sprite is drawn at half size and, in
				// portrait, shifted left by 0.2 × width.
				float foldAmount = 1f - (alpha / foldThreshold);
				if (engine.landscape)
				{
					xTweener -= drawBounds.width * foldAmount * 0.8f;
				} else
				{
					xTweener -= drawBounds.width * foldAmount * 0.4f;
				}
				engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1f - foldAmount), drawBounds.height * (1f - foldAmount), foldAmount);
			}
		}
	}

	@Override
	public void renderCachebles (SpriteBatch batch, float delta)
	{
		// While folding, renderFoldingSprite in render draws the whole popover, so the picture is
		// skipped.
		if (folding)
		{
			return;
		}

		// Render the post image, or else the creator's avatar
		if (post.getImage() != null)
		{
			batch.setColor(1f, 1f, 1f, alpha);
			// The post image is drawn as a square of picBounds.width on each side.
			post.getImage().render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width, picBounds.width);
		} else if (post.getCreator().avatar != null)
		{
			batch.setColor(1f, 1f, 1f, alpha);
			post.getCreator().avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
		}
	}

	@Override
	public void renderText (SpriteBatch batch, float delta)
	{
		if (folding)
		{
			return;
		}

		// Recomputed on every call, so it follows any change to messageFontSize.
		subMessageFontSize = messageFontSize * 0.85f;

		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);

		if (post.getCreator().username != null)
		{
			// Each label's content is set only once, and only after the label is marked sized. The
			// Set flags stop the string from being rebuilt on every frame.
			if (!titleLabelSet && titleLabelSized)
			{
				titleLabel.setContent(post.getCreator().username + " posted");
				titleLabelSet = true;
			}
			titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
			titleLabel.render(batch, delta, alpha);
		}

		if (post.getThread().getName() != null)
		{
			if (!messageLabelSet && messageLabelSized)
			{
				messageLabel.setContent("on " + post.getThread().getName());
				messageLabelSet = true;
			}
			messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
			messageLabel.render(batch, delta, alpha);
		}

		if (post.getContent() != null)
		{
			if (!subMessageLabelSet && subMessageLabelSized)
			{
				subMessageLabel.setContent(post.getContent());
				subMessageLabelSet = true;
			}
			subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
			subMessageLabel.render(batch, delta, alpha);
		}

		// The scale and colour stay set on the shared fontMain after this method returns.
		engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
		engine.game.assetProvider.fontMain.setColor(0.45f, 0.60f, 0.45f, alpha);

		if (timeAgoMessage != null)
		{
			// If any link in the thread, wall, room group chain fails, the exception is swallowed
			// and the time line is not drawn for that frame.
			try
			{
				engine.game.assetProvider.fontMain.draw(batch, "in " + post.getThread().getWall().getRoomGroup().getName() + " board - " + timeAgoMessage,
						timeBounds.x + xTweener,
						timeBounds.y + timeBounds.height * 0.98f + yTweener,
						timeBounds.width,
						Align.right,
						true);
			} catch (Exception e)
			{
			}
		}
	}

	@Override
	public void updateInput ()
	{
		// Input is accepted before the fade-out starts, or while alpha is still above
		// foldThreshold.
		if (age < maxAge - tweenTime || alpha > foldThreshold)
		{
			// Settings
			if (settings.checkInputWide(4.6f, 1.7f))
			{
				if (isOpen)
				{
					close();
				} else
				{
					open();
				}
				// Setting age to tweenTime restores full alpha and restarts the visible period,
				// even during a fade-out.
				age = tweenTime;
			}

			if (isOpen)
			{
				// The focus user, the focused wall post and the report target are set before the
				// report fragment opens, then the popover starts fading out.
				if (extraButtonBR.checkInput())
				{
					engine.state.setFocusUser(post.getCreator());
					engine.wallManager.setFocusWallPost(post);
					engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.POST);
					engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
					age = maxAge - tweenTime;
					close();
				}

				if (extraButtonTR.checkInput())
				{
					engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
					age = maxAge - tweenTime;
					close();
				}
			}
		}

		// The base input handling runs on every call, whatever the state above.
		super.updateInput();
	}

	@Override
	public void updateUi (float x, float y, float width, float parentAlpha)
	{
		super.updateUi(x, y, width, parentAlpha);

		// paddingTop is the header band, a quarter of the height. For a 400×100 drawBounds this
		// gives a 100×100 picture on the left, a 300-wide background, and paddingTop 25.
		paddingTop = drawBounds.height * 0.25f;
		picBounds.set(drawBounds.x, drawBounds.y, drawBounds.height * 1.0f, drawBounds.height * 1.0f);

		bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

		// The message sits in the upper half under the header. In the 400×100 case it is 400 − 100
		// − 16 − 32 = 252 wide and 96 − 25 − 50 = 21 tall, starting at y + 51.
		messageBounds.set(bgBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.50f + drawBounds.height * 0.01f, (drawBounds.width - drawBounds.height * 1.0f - drawBounds.width * 0.02f * 2) - drawBounds.width * 0.08f, drawBounds.height * 0.96f - paddingTop - drawBounds.height * 0.50f);
		subMessageBounds.set(bgBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.01f, (drawBounds.width - drawBounds.height * 1.0f - drawBounds.width * 0.02f * 2), drawBounds.height * 0.50f);
		titleBounds.set(bgBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height - paddingTop, (drawBounds.width - drawBounds.height * 1.0f - drawBounds.width * 0.02f * 2), paddingTop);
		// The time line shares the bottom edge with the content, at 90% of its width and 11% of
		// the height.
		timeBounds.set(bgBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.01f, (drawBounds.width - drawBounds.height * 1.0f - drawBounds.width * 0.02f * 2) * 0.90f, drawBounds.height * 0.22f * 0.50f);

		// Button heights scale with openAlpha, so they grow from zero while the panel opens and
		// collapse to zero when it is closed.
		extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
		extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

		settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
		// Each icon is half the button height, placed 76% across. The 0.25 × height offset centres
		// it vertically.
		settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

		reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
		reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);
	}
}
