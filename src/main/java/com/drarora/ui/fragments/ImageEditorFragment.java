/*
 * Shows a full-screen tabbed fragment with one "Photo Editor" tab whose scroller holds a pane for
 * the uploaded image. `open` asks for the focused user's profile, sets the bounds, places the
 * close button and the tab, then builds the contents and resizes every scroller. When a request
 * finishes, the contents are rebuilt, and once the fragment is fully closed the asset uploader's
 * editing cache is cleared. Input goes to the tabs first, then to close, and only after that to
 * the active scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

public class ImageEditorFragment extends TabbedFragmentBase
{
		
    //Editor
    Scroller scroller1;
    Button tab1;
    
    Pane imageUploadedPane;

	public ImageEditorFragment(EngineController _engine, EngineController.FragmentStateType _state)
	{
		super(_engine, _state);
				
		isInMainStack = true;
	}

	@Override
	public void close()
	{
		super.close();

				
	}

	
	@Override
	public void init()
	{
		super.init();

		scroller1 = new Scroller(engine);
		
        tab1 = new Button(engine, 0, 0, 1, 1, true);
		tab1.setUnderline(engine.game.assetProvider.underline);
		tab1.setUnderlineColor(underlineColor);
		tab1.setColor(new Color(1,1,1,1));
		tab1.setWobbleReact(true);
		tab1.setLabel("Photo Editor");
		tab1.setSound(engine.game.assetProvider.buttonSound);
		tab1.setTogglable(true);
		tab1.setTextAlignment(10);

		tabs.add(tab1);
		
		// The tab and its scroller are registered with the base class's lists together.
		scrollers.add(scroller1);
		
		imageUploadedPane = new Pane(engine);

	}

	@Override
	public void loadContents()
	{
		// Contents are built only when scroller1 is the active scroller, so calls made while
		// another scroller is active do nothing.
		if( scroller == scroller1)
		{
			scroller.clear();
			
			// The height is reduced by tabHeight, which leaves the top strip free for the tab row.
			scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, (currentBounds.height*1) - tabHeight);

    		scroller.initImageUploadedPane(imageUploadedPane);
    		scroller.addPane(imageUploadedPane);
    		imageUploadedPane.setBackgroundVisibility(false);
    		imageUploadedPane.setPaddingYTop(engine.mindim * 0.14f);
		}
	}

	
	@Override
	public void onFullyClosed()
	{
		super.onFullyClosed();
		
		// The editing cache is kept while the fragment is closing and is cleared only once the
		// close has finished.
		engine.assetUploader.clearEdittingCache(false);
		
	}

	@Override
	public void open(boolean forceOpen)
	{
		super.open(forceOpen);
		
		// The profile request runs on every open; when it finishes, `setRequestFinished` rebuilds
		// the pane.
		engine.netManager.getProfileInfo(engine.state.focusUser, false);
		
		if(firstOpen)
		{
			scheduleTabChange(tab1);
			
			firstOpen = false;
		}
		
		if(engine.landscape)
		{
	        currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);
			close.set(currentBounds.x + (currentBounds.width*1)-tabHeight, currentBounds.y + (currentBounds.height*1)-(tabHeight*0.90f), tabHeight*0.8f,tabHeight*0.8f, true);
		}
		else
		{
	        // In portrait the ad strip is taken off the bottom; with height 2000 and an ad height
	        // of 100, the bounds start at y=100 and are 1900 tall.
	        currentBounds.set(engine.width * 0.0f, engine.height * 0.0f + engine.getAdHeight(), engine.width * 1, engine.height*1.0f - engine.getAdHeight());
			close.set(currentBounds.x + (currentBounds.width*1)-tabHeight, currentBounds.y + (currentBounds.height*1)-(tabHeight*0.90f), tabHeight*0.8f,tabHeight*0.8f, true);
		}

		// The tab sits at the top-left, 2% in from the edge, spanning 31% of the width.
		tab1.set(currentBounds.x + (currentBounds.width*0.02f), currentBounds.y + (currentBounds.height*1)-tabHeight, currentBounds.width*0.31f, engine.mindim * 0.10f, false);

    	close.setWobbleReact(true);
		
		loadContents();
		
		// Every scroller is resized to the new bounds, with the tab strip removed, because the
		// orientation may have changed since the last open.
		for(Scroller myScroller : scrollers)
		{
			myScroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1.0f-tabHeight);
		}
		
		scheduleTabChange(tab1);
      
		scroller.updateUi();
		
	}

	@Override
	public void preload()
	{
		super.preload();
	}

	@Override
	public void render(SpriteBatch camBatch, float delta)
	{
		super.render(camBatch, delta);

		setBgColor(Color.valueOf("262626"));
		
		camBatch.begin(); 
		
	        	engine.game.assetProvider.fontMain.setColor(1,1,1,1);

	        	for(Button mytab : tabs)
	        	{
	        		mytab.render(camBatch, delta);
	        		mytab.renderText(camBatch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium*0.8f);
	        	}
   
	    camBatch.end();
			
	}

	@Override
	public void setRequestFinished()
	{
		super.setRequestFinished();

    	// Rebuilds the pane with data that arrived after `open` had already laid it out.
    	loadContents();
		
	}

	@Override
	public void updateClose(float delta)
	{
		super.updateClose(delta);

	}

	@Override
	public void updateInput(float delta)
	{
		super.updateInput(delta);

		boolean leave = true;
		
		//Tabs
		 for(Button mytab : tabs)
		 {
			 if(mytab.checkInput())
			 {
				 scheduleTabChange(mytab);
				 leave = false;
			 }
		 }
	     
		 // A tab press uses up the frame, so close and the scroller do not see the same touch.
		 if(!leave) return;
			
		if(close.checkInputWide())
		{
			close();
			leave = false;
		}

		 if(!leave) return;
		 
		 // Scrolling is turned off before the scroller receives input, so the image pane stays
		 // fixed while other input is still passed on.
		 scroller1.setScrollable(false);
	
    	 scroller.updateInput(delta);


	}

	@Override
	public void updateOpen(float delta)
	{
		super.updateOpen(delta);
	}

}
