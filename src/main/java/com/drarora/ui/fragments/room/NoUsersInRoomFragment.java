/*
 * Shows a popup with a localized empty-room message and two ways out: join the general room, or
 * open the room list tiles. A close button dismisses it. init builds the three buttons and looks
 * up the message. open lays out the panel and buttons against currentBounds, so it must run before
 * render and updateInput use those positions. render draws the buttons and text inside one batch
 * begin/end pair. updateInput checks close first, then the two actions, and each action also
 * closes the popup.
 */
package com.drarora.ui.fragments.room;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class NoUsersInRoomFragment extends PopupFragmentBase {

	public NoUsersInRoomFragment(EngineController engine, FragmentStateType identifier) {
		super(engine, identifier);

	}

	Button join;
	Button moreInfo;
	
	String roomEmptyString;
	
	Button close;

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void init() {
		super.init();
		// The message is looked up once here and kept in the field that render draws every frame.
		roomEmptyString = engine.languageManager.getLang("POPUP_EMPTY_ROOM");
		
		// The geometry passed to the constructor is replaced by the set calls in open, so button
		// positions only hold after open has run.
		join = new Button(engine, 0, 0, 1, 1, false);
		join.setColor(new Color(0.3f, 1.0f, 0.3f, 1.0f));
		join.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1));
		join.setIconColor(Color.DARK_GRAY);
		join.setTexture(engine.game.assetProvider.buttonShaded);
		join.setIcon(engine.game.assetProvider.home);
		join.setIconShrinker(0.13f);
		join.setWobbleReact(true);
		join.setTextAlignment(1);
		join.setIgnoreIconForText(true);
		join.setLabel(this.engine.languageManager.getLang("POPUP_EMPTY_ROOM_SWITCH"));
		join.setSound(engine.game.assetProvider.buttonSound);

		moreInfo = new Button(engine, 0, 0, 1, 1, false);
		moreInfo.setColor(engine.specializer.getSpecializedColor(2));
		moreInfo.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1));
		moreInfo.setTexture(engine.game.assetProvider.buttonShaded);
		moreInfo.setIcon(engine.game.assetProvider.home);
		moreInfo.setIconShrinker(0.13f);
		moreInfo.setWobbleReact(true);
		moreInfo.setTextAlignment(1);
		moreInfo.setIgnoreIconForText(true);
		moreInfo.setLabel(this.engine.languageManager.getLang("POPUP_EMPTY_ROOM_VIEW"));
		moreInfo.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);

		// The close button size follows the smaller screen dimension. With mindim 1000 this gives
		// 78: a square of side 70.2, placed 78 in from the panel's right edge and 74.1 below its
		// top.
		float closeDimensionHeight = engine.mindim * 0.078f;

		// In landscape the panel is half the screen width and sits a quarter in from the left. At
		// 1600x900 that is x 400, y 171, w 800, h 540, so join lands at x 480, y 343.8, w 640, h
		// 86.4.
		if (this.engine.landscape) {
			// landscape
			this.currentBounds.set(engine.width * 0.25f, engine.height * 0.19f, engine.width * 0.5f, engine.height * 0.6f);
			
			join.set(currentBounds.x + currentBounds.width * .1f, 
					currentBounds.y + currentBounds.height * .32f, 
					currentBounds.width * .8f, 
					currentBounds.height * .16f, false);
			
			moreInfo.set(currentBounds.x + currentBounds.width * .20f, 
					currentBounds.y + currentBounds.height * .08f, 
					currentBounds.width * .60f, 
					currentBounds.height * .15f, false);
			
			close.set(currentBounds.x + currentBounds.width * 1f - closeDimensionHeight, 
					currentBounds.y + currentBounds.height * 1f - closeDimensionHeight * .95f, 
					closeDimensionHeight * .9f, 
					closeDimensionHeight * .9f, true);
		} else {
			// portrait
			this.currentBounds.set(engine.width * 0.05f, engine.height * 0.29f, engine.width * 0.9f, engine.height * 0.4f);
			
			join.set(currentBounds.x + currentBounds.width * .1f, 
					currentBounds.y + currentBounds.height * .35f, 
					currentBounds.width * .8f, 
					currentBounds.height * .16f, false);
			
			moreInfo.set(currentBounds.x + currentBounds.width * .20f, 
					currentBounds.y + currentBounds.height * .08f, 
					currentBounds.width * .60f, 
					currentBounds.height * .15f, false);
			
			
			close.set(currentBounds.x + currentBounds.width * 1f - closeDimensionHeight, 
					currentBounds.y + currentBounds.height * 1f - closeDimensionHeight * .95f, 
					closeDimensionHeight * .9f, 
					closeDimensionHeight * .9f, true);
		}
		
		// Wobble is turned on again on each open, whichever branch placed the buttons.
		close.setWobbleReact(true);
		join.setWobbleReact(true);
		moreInfo.setWobbleReact(true);
	}

	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void render(SpriteBatch g, float delta) {
		super.render(g, delta);

		g.begin();

		g.setColor(1, 1, 1, 0.7f);

		g.setColor(1, 1, 1, 0.7f);

		// Black text at small scale is set before the button labels; each renderText call also
		// receives its own scale argument.
		engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		join.render(g, delta);
		join.renderText(g, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		
		moreInfo.render(g, delta);
		moreInfo.renderText(g, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleSmall);
		
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		close.render(g, delta);
		
		// The message is drawn near the panel top at 83% height, wrapped to 90% of the width, with
		// alignment 1, which libGDX treats as centered.
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
		engine.game.assetProvider.fontMain.draw(g, roomEmptyString, currentBounds.x + currentBounds.width * .05f, currentBounds.y + currentBounds.height * .83f, currentBounds.width * .9f, 1, true);
		
		// The separator is drawn at 33% of the panel height with the same font settings as the
		// message.
		engine.game.assetProvider.fontMain.draw(g, "or", currentBounds.x + currentBounds.width * .05f, currentBounds.y + currentBounds.height * .33f, currentBounds.width * .9f, 1, true);
		
		g.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		// Close uses the wide hit check and returns at once, so no other button can act in the
		// same frame.
		if (close.checkInputWide()) {
			this.close();
			return;
		}
		
		if (join.checkInput()) {
			// Both arguments come from the general room, so the join targets that room and its own
			// group.
			this.engine.netManager.joinRoom(this.engine.roomManager.getGeneralRoom(), this.engine.roomManager.getGeneralRoom().getRoomGroup());
			this.close();
		}
		

		
		if (moreInfo.checkInput()) {
    		// The room list fragment is opened before this popup closes itself.
    		this.engine.game.openFragment(FragmentStateType.ROOM_LIST_TILES, true);
    		this.close();
		}
		
	}

	/**
	 * The icon and label show the action that would flip the focused user's block state: Block
	 * when not blocked, Unblock when blocked.
	 */
	public void updateBlockButtonDisplay() {
		if (!this.engine.state.focusUser.isBlocked) {
			this.moreInfo.setIcon(engine.game.assetProvider.blockFriend);
			this.moreInfo.setLabel("Block");
		} else {
			this.moreInfo.setIcon(engine.game.assetProvider.addFriend);
			this.moreInfo.setLabel("Unblock");
		}
	}
}
