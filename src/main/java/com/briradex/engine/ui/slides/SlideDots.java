/*
 * A list row that shows only a button with a dots sprite on it; pressing the button asks the game
 * to expand one of two board lists on the left menu, chosen by the `what` key. init must run
 * first, because it creates dotsButton, the dots sprite and titleTextBounds, and fixes marginX and
 * marginY. Each frame, updateUi lays out the row and saves the old y in lastY, and render then
 * turns the row's movement since that update into a rotation of the dots. The open, close and lock
 * hooks do nothing.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideDots extends SlideBase
{
	Button dotsButton;
	float titleHeight;
	float titleWidth;

	GlyphLayout titleTextBounds;
	float iconAspectRatio;
	boolean hasIcon;
	TextureRegion iconRegion;
	Rectangle iconBounds;
	float age;
	float textScalar;
	public String what;
	Sprite dots;

	public SlideDots(EngineController engine)
	{
		super(engine);
	}

	@Override
	public void updateClose(float deltaTime, boolean forceClose)
	{

	}

	@Override
	public void updateOpen(float deltaTime, boolean forceOpen)
	{

	}

	@Override
	public void open()
	{

	}

	@Override
	public void lockOpen()
	{

	}

	@Override
	public void close()
	{

	}

	public void init(String title, float x, float y, float width, Pane parentPane, Color sectionColor, String which)
	{
		this.title = title;
		color = sectionColor;

		what = which;

		titleTextBounds = new GlyphLayout();
		titleHeight = 0;

		// An empty title leaves titleHeight at 0 and skips text layout.
		if (this.title.length() < 1)
		{
			titleHeight = 0f;
		}
		else
		{
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
			// The wrap width drops 4% from each side, so a width of 500 wraps at 460; alignment 8
			// is Align.left.
			titleTextBounds.setText(engine.game.assetProvider.fontMain, this.title, Color.WHITE, width - 2 * (width * 0.04f), 8, true);
			titleHeight = titleTextBounds.height;
			titleWidth = titleTextBounds.width;
		}

		setParentPane(parentPane);
		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0f;
		wobbleIntensity = 0f;

		// Here height follows width, so a width of 500 gives an 80 high box, marginX 20 and
		// marginY 6.4; updateUi keeps these margins even after it changes the height.
		float fixedDrawHeight = 0.16f * width;
		float boxX = x;
		float boxW = width;
		float boxY = y - fixedDrawHeight;
		float boxH = fixedDrawHeight;

		marginBounds.set(boxX, boxY, boxW, boxH);

		marginX = marginBounds.width * 0.04f;
		marginY = marginBounds.height * 0.08f;

		depressed = false;

		buttons = new ArrayList<Button>();

		drawBounds.set(boxX + marginX, boxY + marginY, boxW - 2 * marginX, boxH - 2 * marginY);

		sound = engine.game.assetProvider.buttonSound;

		iconBounds = new Rectangle(0, boxY, width, boxH);

		dots = new Sprite(engine.game.assetProvider.moreDots);
		dots.setSize(engine.mindim * 0.02f, engine.mindim * 0.06f);
		dots.setPosition(0, 0);
		dots.setCenter(dots.getX() + dots.getWidth() * 0.5f, dots.getY() + dots.getHeight() * 0.5f);

		// Only the size, width * 0.2 by mindim * 0.05, lasts, because updateUi moves the button
		// with set() every frame.
		dotsButton = new Button(engine, engine.width * 0.1f, engine.height * 0.15f, width * 0.2f, engine.mindim * 0.05f, false);
		dotsButton.setIconShrinker(0.2f);

		dotsButton.setColor(new Color(0.0f, 0.0f, 1.0f, 1.0f));
		dotsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		dotsButton.setWobbleReactIntensityX(0.3f);
		dotsButton.setWobbleReactIntensityY(0.3f);
		dotsButton.setWobbleReact(true);
		dotsButton.setLabel("");
		dotsButton.setSound(engine.game.assetProvider.buttonSound);
		dotsButton.setTextAlignment(Align.center);

		hasIcon = false;
		textScalar = 1.0f;
	}

	@Override public void onOpenClicked()
	{

	}

	@Override
	public void render(SpriteBatch batch, float heightScalar)
	{
		batch.setColor(Color.WHITE);

		dotsButton.render(batch, heightScalar);

		// Places the dots near the button's centre, shifted left by 0.95 of their width and down
		// by 0.7 of their height.
		dots.setPosition(dotsButton.drawBounds.x + dotsButton.drawBounds.width * 0.5f - dots.getWidth() * 0.95f,
						 dotsButton.drawBounds.y + dotsButton.drawBounds.height * 0.5f - dots.getHeight() * 0.7f);

		// The scale is the button's drawn width over its bounds width, so the dots follow any size
		// change of the drawn button.
		dots.setScale(dotsButton.drawBounds.width / dotsButton.bounds.width);

		// rotate the dots in proportion to how far the slide moved since the last frame
		float offset = marginBounds.y - lastY;
		// With mindim 1000 the divisor is 5, so a move of 5 units gives 7 degrees and a rotation
		// of 83; a still row keeps 90.
		float rot = offset * 7 / (engine.mindim * .005f);
		dots.setRotation(90 - rot);


		lastY = marginBounds.y;

		dots.draw(batch);
	}


	public void setIcon(TextureRegion region)
	{
		hasIcon = true;

		iconRegion = region;
		// A region 0 pixels high gives an infinite or NaN ratio.
		iconAspectRatio = (float)iconRegion.getRegionWidth() / (float)iconRegion.getRegionHeight();

		Gdx.app.log("GUM", "setting icon ratio: " + iconAspectRatio);
		// Reads titleTextBounds, so setIcon must come after init.
		Gdx.app.log("GUM", "setting icon, text width: " + titleTextBounds.width);
	}

	@Override
	public void updateInput()
	{
		if(dotsButton.checkInputWide())
		{
			// Any other `what` value ignores the press.
			if(what.equals("favs"))
			{
				engine.game.expandFavBoardsOnLeftMenu();
			}
			else if(what.equals("last"))
			{
				engine.game.expandLastBoardsOnLeftMenu();
			}
		}
	}

	@Override
	public void updateUi(float x, float y, float width, float parentAlpha)
	{
		updateOverscrollAlpha(parentAlpha);

		// Height comes from mindim here, not from width as in init. With mindim 1000, titleHeight
		// is 40 and the box is 52 high; locked slides shrink to 2% of width.
		float fixedDrawHeight = engine.mindim * 0.04f;
		titleHeight = fixedDrawHeight;
		fixedDrawHeight *= 1.3f;

		if(locked)
		{
			fixedDrawHeight = width * .02f;
		}

		float boxX = x;
		float boxW = width;
		float boxY = y - fixedDrawHeight;
		float boxH = fixedDrawHeight;

		// Saved before marginBounds moves, so render measures this frame's movement.
		lastY = marginBounds.y;

		marginBounds.set(boxX, boxY, boxW, boxH);

		drawBounds.set(boxX + marginX, boxY + marginY, boxW - 2 * marginX, boxH - 2 * marginY);
		
		// The button is centred at 45% of the draw width, using its current drawn width, and sits
		// 23% up.
		dotsButton.set(drawBounds.x + drawBounds.width * .45f - dotsButton.drawBounds.width * .5f, drawBounds.y + drawBounds.height * .23f);

		// Here fullBounds is exactly marginBounds.
		fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);
	}
}
