/*
 * Shows a paged list of moderation history for the user in engine.state.focusUser, under a single
 * tab over one scroller. open sizes the fragment for the orientation and calls loadContents, which
 * clears the scroller and requests the first page at offset 0 for that user's id. onUserModActions
 * appends each reply's slides and records whether the list has ended, and render requests the next
 * page, offset by the slide count, once the last slide comes into view. updateInput hands touches
 * to the tab first, then the close button, then the scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.List;

public class ModUserHistoryFragment extends TabbedFragmentBase 
{
	
	/**
	 * Receives every history slide; its slide count is the offset for the next request.
	 */
	Pane friendsPane;
	
	Scroller scroller1;
	
	Button tab1;

	
	public ModUserHistoryFragment(EngineController engine,
			EngineController.FragmentStateType stateType) 
	{
		super(engine, stateType);
		isInMainStack = true;
	}
	
	SlideBase lastSlide;
	
	/**
	 * True between sending a history request and getting its reply, so render never sends two at
	 * once.
	 */
	boolean userGetsPending;
	boolean boardGetsPending;
	
	/**
	 * Seconds since loadContents last ran; paging waits until this passes 0.3.
	 */
	float tabAge;
	
	@Override
	public void init()
	{
		super.init();
		
		scroller1 = new Scroller(engine);
		
		tab1 = new Button(engine,
				0,
				0,
				1f,
				1f,
				true);
		tab1.setUnderline(engine.game.assetProvider.underline);
		tab1.setUnderlineColor(underlineColor);
		tab1.setColor(new Color(1f, 1f, 1f, 1f));
		tab1.setWobbleReact(true);
		tab1.setLabel("User Moderation History");
		tab1.setSound(engine.game.assetProvider.buttonSound);
		tab1.setTogglable(true);
		
		tabs.add(tab1);
		
		scrollers.add(scroller1);
		
		friendsPane = new Pane(engine);
	}
	
	@Override
	public void loadContents()
	{
		reachedEnd = false;
		tabAge = 0f;
		

		// The one tab sits in the top band, 45% of the width wide, starting 20% of the way across.
		tab1.set(
				currentBounds.x + currentBounds.width * (0.2f),
				currentBounds.y + currentBounds.height * 1f - tabHeight,
				currentBounds.width * 0.45f,
				tabHeight,
				false);

		
		close.setWobbleReact(true);

		if(scroller == scroller1)
		{

			// Reads focusUser's id, so focusUser has to be set before this fragment loads or this
			// line throws.
			engine.netManager.getUserModeratedHistory(engine.state.focusUser.id, 0);
			
			
			userGetsPending = true;
			
			scroller1.clear();
			// The scroller fills the lower 93% of the fragment, leaving the top strip for the tab.
			scroller1.init(currentBounds.x,
					currentBounds.y,
					currentBounds.width * 1f,
					currentBounds.height * 0.93f);
			scroller1.initBlankPane(friendsPane, "", null);
			scroller1.addPane(friendsPane);
			friendsPane.setBackgroundVisibility(false);
			friendsPane.setPaddingYTop(engine.mindim * 0.05f);
			scroller1.scheduleUiUpdate();
			scroller1.setScrollable(true);
			
			
		}

		
	}
	
	public void onUserModActions(List<SlideBase> slides, boolean reachedEndIn)
	{
		
		for(SlideBase slide: slides)
		{
			slide.setParentPane(friendsPane);
			friendsPane.addSlide(slide);
		}
		scroller1.scheduleUiUpdate();
		
		userGetsPending = false;
		// With only one tab, each reply sets reachedEnd without checking which scroller is
		// current.
		reachedEnd = reachedEndIn;
		
	}
	
	
	boolean reachedEnd;
	
	@Override
	public void open(boolean forceOpen)
	{
		
		super.open(forceOpen);
		
		if(firstOpen)
		{
			scheduleTabChange(tab1);
			firstOpen = false;
		}
		
		
		// Landscape places the fragment on the right half of the screen, portrait on all of it; in
		// both, close sits at the top right, centred in the tab band.
		if(engine.landscape)
		{
	    	currentBounds.set(
	    			engine.width * 0.5f,
	    			engine.height * 0f,
	    			engine.width * 0.5f,
	    			engine.height * 1f);
	    	
	    	close.set(
	    			currentBounds.x + currentBounds.width * 1f - tabHeight,
	    			currentBounds.y + currentBounds.height * 1f - closeHeight - ((tabHeight - closeHeight) * 0.5f),
	    			closeHeight,
	    			closeHeight,
	    			true);
		}
		else
		{
	    	currentBounds.set(
	    			engine.width * 0f,
	    			engine.height * 0f,
	    			engine.width * 1f,
	    			engine.height * 1f);
	    	
	    	close.set(
	    			currentBounds.x + currentBounds.width * 1f - tabHeight,
	    			currentBounds.y + currentBounds.height * 1f - closeHeight - ((tabHeight - closeHeight) * 0.5f),
	    			closeHeight,
	    			closeHeight,
	    			true);
		}
		
		

		// Runs after the bounds are set, since loadContents lays out the tab and scroller from
		// currentBounds.
		loadContents();
		
	}
	
	@Override
	public void preload()
	{
		super.preload();
		
	}
	
	@Override
	public void render(SpriteBatch s, float dt)
	{
		super.render(s, dt);
		
		tabAge += dt;

		if(fullyOpen)
		{
			engine.fragmentManager.setUsesStageArea(true);
		}
		
		
		s.begin();
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		
		for(Button tab: tabs)
		{
			tab.render(s, dt);
			tab.renderText(s, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
		}
		
		
		s.end();


		
		try
		{
			// When the last slide is on screen with its top above the scroller's bottom, the list
			// has not ended and nothing is pending, the next page is requested at the slide count;
			// 15 slides gives offset 15. An empty pane makes get(-1) throw, and the catch skips
			// that frame.
			if(tabAge > 0.3f)
			{
			
				if(scroller == scroller1)
				{
					lastSlide = (SlideBase) friendsPane.getSlides().get(friendsPane.getSlides().size() -1);
					
					if(lastSlide.isOnScreen())
					{
						if(lastSlide.drawBounds.y + lastSlide.drawBounds.height  > scroller1.drawBounds.y && !reachedEnd)
						{
							if(!userGetsPending)
							{
								engine.netManager.getUserModeratedHistory(engine.state.focusUser.id, friendsPane.getSlides().size());
								userGetsPending = true;
							}
						}
					}
				}
	
			
			}
		}
		catch (Exception ex)
		{

		}
		
		
	}

	@Override
	public void updateInput(float dt)
	{
		super.updateInput(dt);
		
		boolean inputLocked = false;

		// A tab hit schedules a tab change and returns before the close button or scroller see the
		// input.
		for(Button tab: tabs)
		{
			if(tab.checkInput())
			{
				scheduleTabChange(tab);
				inputLocked = true;
			}
		}
		
		if(inputLocked)
		{
			return;
		}
		
		// Closing rebinds engine input; a close button still held down also rebinds it and keeps
		// the scroller from getting the touch.
		if(close.checkInputWide())
		{
			inputLocked = true;
			close();
			engine.bindInput();
		}
		if(close.depressed)
		{
			engine.bindInput();
			inputLocked = true;
		}
		
		if(!inputLocked)
		{
			scroller.updateInput(dt);
		}
		
		
	}
	
}
