/*
 * A selectable row for a GraphUserNq that draws a shadow panel, the user's name, a placeholder
 * avatar and a check button. The selected state lives in user.isSelected, and select and deSelect
 * keep the check texture matching it. A press on the row runs onOpenClicked, which records an
 * analytics event for the new state and toggles it. init must run first, since it sets user and
 * creates avatarBounds and checkButton. updateUi rebuilds the layout from the current width each
 * frame and then calls updateOnScreen.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.FacebookIcon;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideGraphUser extends SlideBase
{
	public GraphUserNq user;
	public FacebookIcon icon;
	boolean isGrayedOut;

	public Rectangle avatarBounds;
	public Button checkButton;

	public SlideGraphUser(EngineController engine)
	{
		super(engine);
	}

	@Override
	public void updateClose(float deltaTime, boolean skipClose)
	{

	}

	@Override
	public void updateOpen(float deltaTime, boolean skipOpen)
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

	public void deSelect()
	{
		user.isSelected = false;
		checkButton.setTexture(engine.game.assetProvider.checkNo);
	}

	public void init(GraphUserNq p_u, float p_x, float p_y, float p_width, Pane p_parentPane, int p_index)
	{
		user = p_u;
		title = user.getName();

		// A 20-character name becomes its first 14 characters plus a hyphen, 15 in all; a name of
		// exactly 15 stays whole.
		if (title.length() > 15)
		{
			title = title.substring(0, 14) + "-";
		}

		setParentPane(p_parentPane);
		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0f;
		wobbleIntensity = 0f;

		// A width of 500 gives marginX 20, marginY 6.4 and a draw area of 460 by 67.2.
		float fixedDrawHeight = 0.16f * p_width;
		float boxX = p_x;
		float boxW = p_width;
		float boxY = p_y - fixedDrawHeight;
		float boxH = fixedDrawHeight;

		marginBounds.set(boxX, boxY, boxW, boxH);
		marginX = marginBounds.width * 0.04f;
		marginY = marginBounds.height * 0.08f;

		depressed = false;

		buttons = new ArrayList<Button>();

		drawBounds.set(boxX + marginX, boxY + marginY, boxW - 2 * marginX, boxH - 2 * marginY);
		// The avatar is a square 0.9 of the draw height, about 60.5 here, inset 2% of the width
		// from the left.
		avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);

		sound = engine.game.assetProvider.buttonSound;

		// The button starts at 87% across, but updateUi moves it to 88%.
		checkButton = new Button(engine, drawBounds.x + drawBounds.width * 0.87f, drawBounds.y + drawBounds.height * 0.1f, drawBounds.height * 0.8f, drawBounds.height * 0.8f, false);
		// Starts from the stored selection, so earlier picks show again when a row is rebuilt.
		checkButton.setTexture(user.isSelected ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
		checkButton.setColor(new Color(0.0f, 0.0f, 0.0f, 1.0f));
		checkButton.setWobbleReact(true);
		checkButton.setLabel(" ");
		checkButton.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void onOpenClicked()
	{
		// Branches on the state before the toggle, so the event label names the new state.
		if (user.isSelected)
		{
			engine.actionResolver.trackEvent("Main-Friends", "Facebook Friend", "Deselected");
			deSelect();
		}
		else
		{
			engine.actionResolver.trackEvent("Main-Friends", "Facebook Friend", "Selected");
			select();
		}
	}

	@Override
	public void render(SpriteBatch batch, float heightScalar)
	{
		batch.setColor(color);

		if (depressed)
		{
			batch.setColor(depressedColor);
		}

		batch.draw(engine.game.assetProvider.slideShadow, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

		engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);

		// fontMain is shared, and other slides such as SlideDots set other scales, so the scale is
		// set again before drawing.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		// The name starts 20% across to clear the avatar; alignment 10 is Align.left (8) with
		// Align.top (2).
		engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x + drawBounds.width * 0.2f, drawBounds.y + drawBounds.height * 0.6f, drawBounds.width * 0.8f, 10, true);

		batch.draw(engine.game.assetProvider.mysteryAvatar, avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);

		checkButton.render(batch, heightScalar);
	}

	public void select()
	{
		user.isSelected = true;
		checkButton.setTexture(engine.game.assetProvider.checkYes);
	}

	@Override
	public void updateInput()
	{
		// checkButton's own input is never polled, so the slide's checkInput alone decides the
		// toggle.
		if (checkInput())
		{
			onOpenClicked();
		}
	}

	@Override
	public void updateUi(float x, float y, float width, float parentAlpha)
	{
		// The base update runs first, and the row then sets marginBounds, drawBounds and
		// fullBounds itself.
		super.updateUi(x, y, width, parentAlpha);

		updateOverscrollAlpha(parentAlpha);

		// Worked number: a width of 500 gives an 80 high row; locked rows shrink to 10.
		float fixedDrawHeight = 0.16f * width;

		if (locked)
		{
			fixedDrawHeight = width * .02f;
		}

		float boxX = x;
		float boxW = width;
		float boxY = y - fixedDrawHeight;
		float boxH = fixedDrawHeight;

		marginBounds.set(boxX, boxY, boxW, boxH);

		// marginX and marginY keep their init values and are not derived from the new width.
		drawBounds.set(boxX + marginX, boxY + marginY, boxW - 2 * marginX, boxH - 2 * marginY);

		avatarBounds.set(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);

		checkButton.set(drawBounds.x + drawBounds.width * 0.88f, drawBounds.y + drawBounds.height * 0.1f);

		// fullBounds starts at extraDrawBounds.y and adds its height, so it covers the row plus
		// that extra area.
		fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
		// Called last, so it sees this frame's fullBounds.
		super.updateOnScreen();
	}
}
