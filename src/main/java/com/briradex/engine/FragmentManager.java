/*
 * Keeps an ordered list of open UI fragments, bottom first, and drives their per-frame rendering,
 * input and back handling. openFragment and removeFragment only queue changes. At the start of the
 * next frame, render applies the queued removals and then the queued additions, so callers can
 * change the stack while it is being iterated. render then finds a fully open fragment covering
 * the screen, draws only from it upward, and dims the screen beneath the first popup-style
 * fragment. init must run before the other methods, because it creates the lists and the
 * fullscreen rectangle.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.drarora.ui.fragments.ColorSelectorFragmentScrolling;
import com.drarora.ui.fragments.board.LeftFragmentWall;
import com.drarora.ui.fragments.vip.LeftFragmentVip;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class FragmentManager {
	/**
	 * The last fully open fragment found covering fullScreenRect in the current frame; it only
	 * means something while usesFullScreen is true.
	 */
	FragmentBase topStackFullscreenRenderFrag;

	boolean usesFullScreen;
	boolean shouldBeTinted;
	/**
	 * Current shade opacity, kept between 0 and 1 across frames and scaled by 0.7 when drawn.
	 */
	float tintAlpha;
	boolean popupShadeRendered;
	boolean topStackFullscreenFragBeenRenderedThisFrame;
	boolean usesStageArea;
	boolean isMainStackOpen;
	EngineController engine;
	Rectangle fullScreenRect;
	List<FragmentBase> openFragments;
	List<FragmentBase>addScheduledFragments;
	List<FragmentBase>deleteScheduledFragments;
	public FragmentManager(EngineController engine) {
		this.engine=engine;
	}

	EngineController.GeneralFragmentStateType currentGeneralFragmentStateType;
	String generalFragmentMessage;
	public boolean giftFragmentWaiting;

	public void forceCorrectFrags() {
		for(FragmentBase fragBase:openFragments) {
			switch(engine.state.stateType) {
				case LOGIN_MAIN:
					break;

			}
		}
	}

	int stopRenderingStackAfter;
	public void forceRemoveFragsDisconnect() {
		SmartLog.logMethod();
	}

	public String getGeneralFragmentMessage() {
		return generalFragmentMessage;
	}
	public EngineController.GeneralFragmentStateType getGeneralFragmentStateType() {
		return currentGeneralFragmentStateType;
	}
	public List<FragmentBase> getOpenFragments() {
		return openFragments;
	}
	public void init() {
		stopRenderingStackAfter=999;

		usesFullScreen=false;
		openFragments=new ArrayList<FragmentBase>();
		deleteScheduledFragments=new ArrayList<FragmentBase>();
		addScheduledFragments=new ArrayList<FragmentBase>();
		// The rectangle is inset by 0.1% of the screen on each side: at 1000 by 600 it spans x 1
		// to 999 and y 0.6 to 599.4, so a fragment must cover nearly the whole screen to count as
		// fullscreen.
		fullScreenRect=new Rectangle(engine.width*0.001f, engine.height*0.001f, engine.width*0.998f, engine.height*0.998f);
	}

	public boolean isMainStackOpen() {
		return isMainStackOpen;
	}

	public boolean isUsesStageArea() {
		return usesStageArea;
	}

	/**
	 * Shared by onBackPressed and updateInput, both of which walk the list from top to bottom.
	 */
	ListIterator<FragmentBase> reverseIterator;
	public boolean onBackPressed() {
		// Back is reported as unhandled, without asking any fragment, when the connection
		// manager's isOFFICIAL_USER check fails.
		if(!engine.connectionManager.isOFFICIAL_USER())return false;
		reverseIterator=openFragments.listIterator(openFragments.size());
		while(reverseIterator.hasPrevious()) {
			FragmentBase op=reverseIterator.previous();
			if(op.onBackPressed())return true;
		}
		return false;
	}

	public void openFragment(FragmentBase frag) {
		// A fragment is queued when it is absent or queued for deletion, unless it is already
		// queued for addition. Because render removes before it adds, re-opening a fragment that
		// was just removed puts it back at its insertion position rather than losing it.
		// open(false) runs in both cases.
		if((!openFragments.contains(frag) || deleteScheduledFragments.contains(frag)) && !addScheduledFragments.contains(frag)) {
			frag.open(false);
			addScheduledFragments.add(frag); // add on next render
		} else {
			frag.open(false);
		}
	}
	
	public void removeFragment(FragmentBase frag) {
		SmartLog.log("FragmentManager removeFragment " + frag.getType().name());
		SmartLog.logMethod();
		// removed on next render, scheduled only once
		if(!deleteScheduledFragments.contains(frag)) {
			deleteScheduledFragments.add(frag);
		}
	}

	public void render(SpriteBatch batch, float delta) {
		usesFullScreen=false;
		usesStageArea=false;
		popupShadeRendered = false;
		shouldBeTinted=false;
		for(FragmentBase f:deleteScheduledFragments) {
			openFragments.remove(f);
		}
		deleteScheduledFragments.clear();
		for(FragmentBase f:addScheduledFragments) {
			// Main-stack, popup, wall, VIP and color-selector fragments go on top; any other
			// fragment goes to the bottom, or to index 1 when the CHAT fragment is in the list.
			if(f.isInMainStack || f instanceof PopupFragmentBase || f instanceof LeftFragmentWall || f instanceof LeftFragmentVip || f instanceof ColorSelectorFragmentScrolling) {
				openFragments.add(f); // add top
				SmartLog.log ("FragManager adding frag at top: " + f.getType().name());
			} else {
				if(openFragments.contains(engine.game.getFragment(EngineController.FragmentStateType.CHAT))) {
					openFragments.add(1, f);
					SmartLog.log ("FragManager adding frag at bottom+1: " + f.getType().name());

				} else {
					openFragments.add(0, f);
					SmartLog.log ("FragManager adding frag at bottom: " + f.getType().name());
				}
			}
		}
		addScheduledFragments.clear();
		isMainStackOpen=false;
		// loop fwd to see if top stack fullscreen frag exists
		topStackFullscreenFragBeenRenderedThisFrame = false;
		// The loop runs to the end, so when several fragments cover the screen the topmost one
		// wins.
		for(FragmentBase openFragment : openFragments){
			if(openFragment.fullyOpen && openFragment.getCurrentBounds().contains(fullScreenRect) ){
				topStackFullscreenRenderFrag = openFragment;
				usesFullScreen = true;
				usesStageArea = true;
				if(openFragment.isInMainStack){
					isMainStackOpen=true;
				}
			}
		}
		for(FragmentBase op:openFragments) {
			// The shade is drawn just before the first popup-style fragment, so it dims everything
			// below it; AvatarPopupFragment is exempt. Later popups set the flags again, but
			// renderPopupShade returns early once popupShadeRendered is set.
			if((op instanceof PopupFragmentBase || op instanceof LeftFragmentWall || op instanceof LeftFragmentVip) && !(op instanceof AvatarPopupFragment)) {
				shouldBeTinted=true;
				if(op.closing) {
					shouldBeTinted=false;
				}
				renderPopupShade(batch, delta);
			}
			// with a fullscreen frag, skip everything below the topmost one
			if(usesFullScreen){
				if(op==topStackFullscreenRenderFrag){
					topStackFullscreenFragBeenRenderedThisFrame=true;
				}
				if(topStackFullscreenFragBeenRenderedThisFrame) {
					op.render(batch, delta);
				}
			}else{
				op.render(batch, delta);
			}
		}

	}

	public void renderPopupShade(SpriteBatch batch, float delta) {
		if(popupShadeRendered) {
			return;
		}
		if(shouldBeTinted) {
			// Fading in reaches full opacity in about 0.42 seconds (1/2.4) and fading out takes
			// 0.25 seconds; with delta 0.1, one frame adds 0.24 or subtracts 0.4.
			tintAlpha+=delta*2.4f;
		} else {
			tintAlpha-=delta*4.0f;
		}
		if(tintAlpha<0.0f) {
			tintAlpha=0.0f;
		} else if(tintAlpha>1.0f) {
			tintAlpha=1.0f;
		}
		batch.begin();
		batch.setColor(0.0f, 0.0f, 0.0f, tintAlpha*0.7f);
		batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
		batch.end();
		popupShadeRendered=true;
	}

	public boolean lastResizeFromTaskbar;
	public void resize(boolean b) {
		// The flag is true only while the fragments below re-open, and is reset afterwards.
		lastResizeFromTaskbar=b;
		fullScreenRect.set(engine.width*0.001f, engine.height*0.001f, engine.width*0.998f, engine.height*0.998f);
		for(FragmentBase frag:openFragments) {
			// Each re-open is wrapped on its own, so an exception in one fragment is logged and
			// the others still re-open.
			try{
				if(!deleteScheduledFragments.contains(frag) && !frag.closing) {
					frag.open(true);
				}
			}catch(Exception e) {
				SmartLog.logError("error", e);
			}
		}
		lastResizeFromTaskbar=false;
	}

	public void setGeneralFragmentType(EngineController.GeneralFragmentStateType type) {
		currentGeneralFragmentStateType=type;
	}
	public void setGeneralFramentMessage(String message) {
		generalFragmentMessage=message;
	}

	public void setGiftFragmentWaiting() {
		giftFragmentWaiting=true;
	}

	public void setMainStackOpen(boolean b) {
		isMainStackOpen = b;
	}

	public void setOpenFragments(List<FragmentBase> fragments) {
		openFragments = fragments;
	}
	public void setUsesStageArea(boolean b) {
		usesStageArea = b;
	}
	
	
	public void showItemGiftPopup() {
		giftFragmentWaiting=false;
		engine.game.openFragment(EngineController.FragmentStateType.GIFT_ITEM_RECEIVED, false);
	}

	public void signOutHideFrags() {
		for(FragmentBase frag:openFragments) {
			// removeFragment only queues, so iterating openFragments here does not modify it; the
			// fragments leave on the next render.
			removeFragment(frag);
		}
	}
	
	public void updateInput(float delta) {
		reverseIterator=openFragments.listIterator(openFragments.size());
		while(reverseIterator.hasPrevious()) {
			FragmentBase op=reverseIterator.previous();
			if(!engine.inputBound) {
				op.updateInput(delta);
			}
			// Input goes to fragments from the top down and stops after the first popup-style
			// fragment, so nothing beneath an open popup receives input; while engine.inputBound
			// is set, no fragment is updated.
			if(((op instanceof PopupFragmentBase || op instanceof LeftFragmentWall || op instanceof LeftFragmentVip) && !(op instanceof AvatarPopupFragment))) {
				break;
			}
		}
	}

	public boolean usesFullScreen() {
		return usesFullScreen;
	}

	public void checkSort() {
	}
}
