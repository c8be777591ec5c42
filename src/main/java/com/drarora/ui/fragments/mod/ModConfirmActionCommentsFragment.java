/*
 * A popup in which a moderator enters comments before removing the focused user's bio, profile
 * picture or background picture. init builds the input field, label and buttons once. Each open
 * lays them out inside currentBounds and takes the title from the initializer's current mod
 * action. render draws them, and updateInput handles closing or confirming. A confirm only goes
 * through when at least three characters of comment are present; it then closes the popup and
 * sends the netManager request that matches the action.
 */
package com.drarora.ui.fragments.mod;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.Initializer;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ModConfirmActionCommentsFragment extends PopupFragmentBase {

	Button close;
	Button mute;
	InputField inputField;
	Label muteLabel;
	boolean blockChecked;
	
	String actionTitle;
	
	public ModConfirmActionCommentsFragment(EngineController engine, EngineController.FragmentStateType priority) {
		super(engine, priority);
	}
	
	@Override
	public void close(){
		super.close();
	}

	@Override
	public void init(){
		super.init();
		
		inputField = new InputField(engine);
		inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		inputField.set(engine.width*0.1f,engine.height*0.56f,engine.width*0.5f,engine.mindim*0.14f);
		inputField.setPlaceholderContent("Comments");
		// Comments are capped at 244 characters.
		inputField.setMaxChars(244);
		inputField.setNormalFontColor(new Color(0.9f,0.9f,0.9f,1));
		inputField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.4f));
		inputField.setBackgroundColor(new Color(0.45f,0.45f,0.45f,1));
		inputField.setUseShapeBackground(true);
		
		Color fontColor = new Color(0.7f,0.7f,0.7f,1f);
		
		muteLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.9f);
		muteLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		muteLabel.setColor(Color.WHITE);
		muteLabel.setSingleLine(false);
		muteLabel.setAlign(Align.topLeft);
		muteLabel.setContent(" ");
		muteLabel.setCenterVertically(true);
		
		Color muteColor = new Color(1f, 0.1f, 0.1f, 1f);
		
		// The zero-origin 1x1 bounds are only placeholders, because open repositions the mute and
		// close buttons every time the popup is shown.
		mute = new Button(engine,0,0,1,1, false);
		mute.setTexture(engine.game.assetProvider.buttonShaded);
		mute.setColor(muteColor);
		mute.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		mute.setWobbleReact(true);
		mute.setTextAlignment(Align.center);
		mute.setLabel("");
		mute.setIcon(engine.game.assetProvider.modMute);
		mute.setIconShrinker(0.12f);
		mute.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine,0,0,1,1,true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f,1f,1f,1));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}
	
	@Override
	public void open(boolean forceOpen){
		super.open(forceOpen);
		
		// h is 7.8% of the smaller screen dimension and sizes the close button, so with mindim
		// 1000 the button is 70.2 pixels square.
		float h = engine.mindim*0.078f;
		if(engine.landscape){
			currentBounds.set(engine.width*0.2f, engine.height*0.32f, engine.width*0.6f, engine.height*0.58f);
		}else{
			currentBounds.set(engine.width*0.05f, engine.height*0.45f, engine.width*0.9f, engine.height*0.38f);
		}

		// Any action other than these three leaves actionTitle as it was set by an earlier open.
		if(engine.initializer.getModAction() == Initializer.ModAction.DELETE_BIO){
			actionTitle = "Remove Bio";
		}else if(engine.initializer.getModAction() == Initializer.ModAction.DELETE_PROFILE_PIC){
			actionTitle = "Remove Profile Pic";
		}else if(engine.initializer.getModAction() == Initializer.ModAction.DELETE_BACKGROUND_PIC){
			actionTitle = "Remove Background Pic";
		}
		
		muteLabel.setContent(actionTitle);
		
		// The confirm button spans the middle 60% of the popup width, 6% above its bottom; with a
		// width of 600 it starts 120 in and is 360 wide.
		mute.set(currentBounds.x+currentBounds.width*0.2f, currentBounds.y+currentBounds.height*0.06f, currentBounds.width*0.6f, currentBounds.height*0.18f, false);
		// The label covers 70% of the button width and starts 25% in, so its right edge lands at
		// 95% of the button.
		muteLabel.setSize(mute.bounds.width*0.7f, mute.bounds.height*0.8f);
		muteLabel.setPosition(mute.bounds.x+mute.bounds.width*0.25f, mute.bounds.y+mute.bounds.height*0.1f);
		
		// Subtracting h from the right and top edges keeps the close button inside the popup's
		// top-right corner.
		close.set(currentBounds.x+currentBounds.width*1f-h,currentBounds.y+currentBounds.height*1f-h*0.95f,h*0.9f,h*0.9f,true);
		close.setWobbleReact(true);
		mute.setWobbleReact(true);
		
		// The input field fills 5% to 95% of the width and 44% to 86% of the height, between the
		// confirm button and the title.
		inputField.set(currentBounds.x+currentBounds.width*0.05f,currentBounds.y+currentBounds.height*0.44f,currentBounds.width*0.9f,currentBounds.height*0.42f);
		
		blockChecked = false;
	}
	
	@Override
	public void preload(){
		super.preload();
	}
	
	@Override
	public void render(SpriteBatch s, float d){
		super.render(s,d);
		
		s.begin();
		
		s.setColor(1,1,1,0.7f);
		s.setColor(1,1,1,0.7f);
		
		// fontMain is a shared asset, so its color and scale are set before each use and reset
		// after the mute button draws.
		engine.game.assetProvider.fontMain.setColor(0,0,0,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		mute.render(s,d);
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);

		close.render(s,d);
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*0.7f);
		// The title and the focused username are centered and wrapped within 70% of the popup
		// width, starting at 15%, at 94% of its height.
		engine.game.assetProvider.fontMain.draw(s,actionTitle+" "+engine.state.focusUser.username,currentBounds.x+currentBounds.width*0.15f,currentBounds.y+currentBounds.height*0.94f,currentBounds.width*0.7f,Align.center,true);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall*0.9f);
		
		muteLabel.render(s,d,1);
		inputField.render(s,engine.game.assetProvider.fontInput,d);
		
		
		s.end();
		
	}

	/**
	 * Prefills the comment field, replacing whatever text it held.
	 */
	public void setMuteReason(String content){
		inputField.setContent(content);
	}
	
	@Override
	public void updateInput(float d){
		super.updateInput(d);
		
		// The field is updated before the buttons are checked, so the length test below reads this
		// frame's text.
		inputField.updateInput(d, false);
		
		// The early return keeps a close and a confirm from both being handled in the same frame.
		if(close.checkInputWide()){
			close();
			return;
		}
		
		if(mute.checkInput()){
			// the moderator must give a comment of at least 3 characters
			if(inputField.getContent().length() < 3){
				engine.alertManager.alert("Comments needed");
			}else{
				// The popup closes first; the request afterwards still reads the comment from
				// inputField.
				close();
				if(engine.initializer.getModAction() == Initializer.ModAction.DELETE_BIO){
					engine.netManager.modRemoveBio(engine.state.focusUser, inputField.getContent());
				}else if(engine.initializer.getModAction() == Initializer.ModAction.DELETE_PROFILE_PIC){
					engine.netManager.modRemoveAvatarPic(engine.state.focusUser, inputField.getContent());
				}else if(engine.initializer.getModAction() == Initializer.ModAction.DELETE_BACKGROUND_PIC){
					engine.netManager.modRemoveProfileBgPic(engine.state.focusUser, inputField.getContent());
				}
			}
		}
	}
	
}
