/*
 * A single-button slide that starts a friend invite. Pressing the button calls onOpenClicked,
 * which sends the top Facebook friends to the action resolver when the connection manager reports
 * Facebook auth or a link, and shows an alert otherwise. open, close and lockOpen do nothing, so
 * the slide never expands.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideInviteFriends extends SlideBase {


	Button inviteFriends;

	public SlideInviteFriends(EngineController eng) {
		super(eng);
	}

	/**
	 * close is empty, so this only clears the pressed flags. buttons is created empty in init and
	 * inviteFriends is never added to it, so this loop does not reset inviteFriends.
	 */
	@Override
	public void cancelTouch(){
		close();
		depressed = false;
		for(Button b : buttons){
			b.depressed = false;
		}
	}

	public void init(float x, float y, float width, Pane parentPaneIn) {

		title = "";

		if (title.length() > 14) {
			title = title.substring(0, 13) + "";
		}

		setParentPane(parentPaneIn);

		isOpen = false;
		opening = false;
		closing = false;

		openAge = 0;

		wobbleIntensity = 0f;

		// For a width of 500 this gives a height of 80, marginX 20 and marginY 6.4. updateUi keeps
		// these margins.
		float height = 0.16f * width;
		y -= height;

		marginBounds.set(x, y, width, height);

		marginX = width * 0.04f;
		marginY = height * 0.08f;

		depressed = false;

		buttons = new ArrayList<Button>();

		drawBounds.set(x + marginX, y + marginY, width - (2 * marginX), height - (2 * marginY));

		sound = engine.game.assetProvider.buttonSound;

		// This first position uses screen coordinates; updateUi moves the button onto drawBounds.
		inviteFriends = new Button(engine, engine.width * 0.1f, engine.height * 0.15f, width * 0.8f, engine.height * 0.12f, false);
		inviteFriends.setTexture(engine.game.assetProvider.buttonShaded);
		inviteFriends.setIcon(engine.game.assetProvider.friends);
		inviteFriends.setIconShrinker(0.12f);
		inviteFriends.setExtraIconSpacer(engine.width * 0.14f);
		inviteFriends.setColor(new Color(1f, 1f, 1f, 1f));
		inviteFriends.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriends.setWobbleReact(true);
		inviteFriends.setLabel("Invite Friends");
		inviteFriends.setSound(engine.game.assetProvider.buttonSound);
		inviteFriends.setTextAlignment(Align.topLeft);
		inviteFriends.setGlitterer(new Glitterer(engine, inviteFriends));
	}

	@Override
	public void lockOpen() {
	}

	@Override
	public void open() {

	}

	@Override
	public void close() {

	}

	@Override
	public void onOpenClicked() {
		Gdx.app.log("GUM", "Invite Friends SlideBase Clicked");

		if (engine.connectionManager.hasFbAuthOrLink()) {
			String ids = engine.initializer.getTopFacebookFriends();
			engine.actionResolver.doInviteFriend(ids);
		} else {
			engine.alertManager.alert("no input action set for this case");
		}


	}

	@Override
	public boolean checkButtonsDepressed() {
		// Reports no pressed buttons whatever the state of inviteFriends.
		return false;
	}

	@Override
	public void render(SpriteBatch batch, float dt) {

		batch.setColor(color);
		if (depressed) {
			batch.setColor(depressedColor);
		}

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		inviteFriends.render(batch, dt);
		inviteFriends.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleMedium);

	}

	@Override
	public void updateInput() {

		if(inviteFriends.checkInput()){
			onOpenClicked();
		}

	}

	@Override
	public void updateUi(float x, float y, float width, float parentAlpha) {

		this.modAlpha = parentAlpha;

		// For a width of 500 the slide is 110 high, or 10 when locked, and uses the margins
		// computed in init.
		float height = 0.22f * width;

		if (locked) {
			height = 0.02f * width;
		}

		y -= height;

		marginBounds.set(x, y, width, height);
		drawBounds.set(x + marginX, y + marginY, width - (2 * marginX), height - (2 * marginY));

			inviteFriends.set(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

		// y and the extra height come from extraDrawBounds, which this class never sets.
		fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

	}
}
