/*
 * Lists moderation actions in two tabs, users and board, each a scroller holding one pane that is
 * filled page by page from the network manager. open sizes the fragment and close button for the
 * orientation, then calls loadContents, which lays out the tabs and, for whichever scroller is
 * current, clears it and requests the first page at offset 0. Replies arrive through
 * onUserModActions and onBoardModActions, which append slides and clear that tab's pending flag.
 * render asks for the next page once the last slide scrolls into view, and updateInput hands
 * touches to the tabs, then the close button, then the scroller.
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

public class ModOverviewFragment extends TabbedFragmentBase
{
	
	/**
	 * Holds the board entries shown in scroller2; onBoardModActions appends to it and render uses
	 * its slide count as the next request offset.
	 */
	Pane blockedPane;
	/**
	 * Holds the user entries shown in scroller1; onUserModActions appends to it.
	 */
	Pane friendsPane;
	
	Scroller scroller1;
	Scroller scroller2;
	
	Button tab1;
	Button tab2;
	
	SlideBase lastSlide;
	
	/**
	 * True from a user-page request until its reply arrives, so render has at most one user
	 * request outstanding.
	 */
	boolean userGetsPending;
	boolean boardGetsPending;
	
	/**
	 * Seconds since loadContents last ran; render makes no paging request until this passes 0.3.
	 */
	float tabAge;
	
	public ModOverviewFragment(EngineController engine,
			EngineController.FragmentStateType stateType) 
	{
		super(engine, stateType);
		isInMainStack = true;
	}
	
	@Override
	public void init()
	{
		super.init();
		
		scroller1 = new Scroller(engine);
		scroller2 = new Scroller(engine);
		
		// Both tabs start at a placeholder 1x1 size; loadContents gives them their real bounds
		// from currentBounds.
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
		tab1.setLabel("Users");
		tab1.setSound(engine.game.assetProvider.buttonSound);
		tab1.setTogglable(true);
		
		tab2 = new Button(engine,
				0,
				0,
				1f,
				1f,
				true);
		tab2.setUnderline(engine.game.assetProvider.underline);
		tab2.setUnderlineColor(underlineColor);
		tab2.setColor(new Color(1f, 1f, 1f, 1f));
		tab2.setWobbleReact(true);
		tab2.setLabel("Board");
		tab2.setSound(engine.game.assetProvider.buttonSound);
		tab2.setTogglable(true);
		
		tabs.add(tab1);
		tabs.add(tab2);
		
		scrollers.add(scroller1);
		scrollers.add(scroller2);
		
		friendsPane = new Pane(engine);
		blockedPane = new Pane(engine);
	}
	
	@Override
	public void loadContents()
	{
		// Resets paging for the tab being shown; reachedEnd is set again only by a reply for that
		// tab.
		reachedEnd = false;
		tabAge = 0f;
		

		// Tabs sit in the top band of height tabHeight, each a quarter of the width, starting 2%
		// and 32% of the way across.
		tab1.set(
				currentBounds.x + currentBounds.width * (0.02f),
				currentBounds.y + currentBounds.height * 1f - tabHeight,
				currentBounds.width * 0.25f,
				tabHeight,
				false);
		
		tab2.set(
				currentBounds.x + currentBounds.width * 0.32f,
				currentBounds.y + currentBounds.height * 1f - tabHeight,
				currentBounds.width * 0.25f,
				tabHeight,
				false);
		
		close.setWobbleReact(true);

		// Only the current tab's scroller is rebuilt and asked for data; the other scroller is not
		// touched here.
		if(scroller == scroller1)
		{

			engine.netManager.getUserModerationActions(0);
			
			
			// Set right after the offset-0 request so render cannot send a second first-page
			// request before the reply.
			userGetsPending = true;
			
			scroller1.clear();
			// The scroller takes the lower 93% of the fragment, leaving the top strip for the
			// tabs.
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
		else if(scroller == scroller2)
		{

			engine.netManager.getBoardModerationActions(0);
			
			
			boardGetsPending = true;
			
			scroller2.clear();
			scroller2.init(currentBounds.x,
					currentBounds.y,
					currentBounds.width * 1f,
					currentBounds.height * 0.93f);
			scroller2.initBlankPane(blockedPane, "", null);
			scroller2.addPane(blockedPane);
			blockedPane.setBackgroundVisibility(false);
			blockedPane.setPaddingYTop(engine.mindim * 0.05f);
			scroller2.scheduleUiUpdate();
			scroller2.setScrollable(true);
			
		}
		
	}
	
	
	/**
	 * Appends a page of board entries and ends the pending request. reachedEnd is shared by both
	 * tabs; each reply only sets it while its own tab is showing.
	 */
	public void onBoardModActions(List<SlideBase> slides, boolean reachedEndIn)
	{
		
		for(SlideBase slide: slides)
		{
			slide.setParentPane(blockedPane);
			blockedPane.addSlide(slide);
		}
		scroller2.scheduleUiUpdate();
		
		boardGetsPending = false;
		if(scroller == scroller2)
		{
			reachedEnd = reachedEndIn;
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
		if(scroller == scroller1)
		{
			reachedEnd = reachedEndIn;
		}
	}
	
	
	/**
	 * Shared by both tabs; cleared in loadContents and set by the reply for the tab on show, it
	 * stops render from asking for more pages.
	 */
	boolean reachedEnd;
	
	@Override
	public void open(boolean forceOpen)
	{
		
		super.open(forceOpen);
		
		// On the first open the users tab is scheduled as the starting tab.
		if(firstOpen)
		{
			scheduleTabChange(tab1);
			firstOpen = false;
		}
		
		// Landscape places the fragment on the right half of the screen; portrait gives it the
		// whole screen.
		if(engine.landscape)
		{
	    	currentBounds.set(
	    			engine.width * 0.5f,
	    			engine.height * 0f,
	    			engine.width * 0.5f,
	    			engine.height * 1f);
	    	
	    	// Close is a closeHeight square whose left edge is tabHeight in from the right,
	    	// centred vertically in the tab band: with tabHeight 100 and closeHeight 60 it spans
	    	// from 80 to 20 below the top.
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
		
		

		// Runs after the bounds are set, since loadContents lays out the tabs and scrollers from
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
			// When the last slide is on screen with its top above the scroller's bottom edge, the
			// list has not ended and no request is pending, the next page is requested at the
			// current slide count; 20 slides loaded gives offset 20.
			if(tabAge > 0.3f)
			{
			
				if(scroller == scroller1)
				{
					// With an empty pane this index is -1, so get throws and the catch below ends
					// the check for that frame.
					lastSlide = (SlideBase) friendsPane.getSlides().get(friendsPane.getSlides().size() -1);
					
					if(lastSlide.isOnScreen())
					{
						if(lastSlide.drawBounds.y + lastSlide.drawBounds.height  > scroller1.drawBounds.y && !reachedEnd)
						{
							if(!userGetsPending)
							{
								engine.netManager.getUserModerationActions(friendsPane.getSlides().size());
								userGetsPending = true;
							}
						}
					}
				}
				if(scroller == scroller2)
				{
					lastSlide = (SlideBase) blockedPane.getSlides().get(blockedPane.getSlides().size() -1);
					if(lastSlide.isOnScreen())
					{
						if(lastSlide.drawBounds.y + lastSlide.drawBounds.height  > scroller2.drawBounds.y && !reachedEnd)
						{
							if(!boardGetsPending)
							{
								engine.netManager.getBoardModerationActions(blockedPane.getSlides().size());
								boardGetsPending = true;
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
