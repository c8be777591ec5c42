/*
 * Shows a confirmation popup for hiding one of the user's own tiles, posts or responses, and sends
 * the matching hide request when confirmed. `open` reads the kind of content from the transition
 * manager, sizes the popup for landscape or portrait, places the two buttons and builds the prompt
 * text. `render` and `updateInput` depend on the fields that `open` sets, so `open` has to run
 * before either of them. The item that gets hidden is whichever one the wall manager has in focus
 * when the confirm button is pressed.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class HideFragment extends PopupFragmentBase
{


	Button close;
    Button yep;

	String messageString;
	String targetString;
	/**
	 * Kind of content being hidden; it is set in `open` and selects both the prompt noun and the
	 * network call.
	 */
	ReportFragment.ReportTarget target;
	
	public HideFragment(EngineController _engine, EngineController.FragmentStateType _state) {
		
		super(_engine, _state);
		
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
		
        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Color.RED);
        yep.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        yep.setIcon(engine.game.assetProvider.editIcon);
        yep.setIconShrinker(0.12f);
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel(engine.languageManager.getLang("POPUP_REMOVE_CONTENT_REMOVE"));
        yep.setSound(engine.game.assetProvider.buttonSound);
        
        close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1,1,1,1));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
        
        
	}
	
	
    
	@Override
	public void open(boolean forceOpen)
	{
		super.open(forceOpen);

		// The target is read on every open, so one popup instance can serve all three content
		// kinds.
		target = engine.transitionManager.getHideTarget();


        // Close-button size and inset, scaled from the shorter screen side; with mindim 1000 this
        // gives PAD = 78.
        float PAD = engine.mindim * 0.078f;
		if(engine.landscape)
		{
	        currentBounds.set(engine.width * 0.20f, engine.height * 0.32f, engine.width * 0.60f, engine.height * 0.58f);
		}
		else
		{
	        // Portrait example: on a 1000x2000 screen the bounds are x=50, y=740, w=900, h=760, so
	        // the confirm button sits at (275, 892) and is 450 wide.
	        currentBounds.set(engine.width * 0.05f, engine.height * 0.37f, engine.width * 0.90f, engine.height * 0.38f);
		}
		
       	yep.set(currentBounds.x + (currentBounds.width*0.25f), currentBounds.y + (currentBounds.height*0.2f), currentBounds.width*0.5f, engine.mindim * 0.14f, false);
		// Pins the close button inside the top-right corner; with the numbers above it lands at
		// (872, 1425.9) and is 70.2 square.
		close.set(currentBounds.x + (currentBounds.width*1)-PAD, currentBounds.y + (currentBounds.height*1)-(PAD*0.95f), PAD*0.9f,PAD*0.9f, true);

    	messageString = engine.languageManager.getLang("POPUP_REMOVE_CONTENT");
    	
    	// Chooses the localized noun that is appended to the prompt, so the text reads as the
    	// remove message followed by the tile, post or response word.
    	switch(target)
		{
	    	case THREAD:
	    
	    		targetString = engine.languageManager.getLang("GENERAL_TILE");
	    		break;
		
	    	case POST:
	    		
	    		targetString = engine.languageManager.getLang("GENERAL_POST");
	    		break;
		
	    	case RESPONSE:
	    		
	    		targetString = engine.languageManager.getLang("GENERAL_RESPONSE");
	    		break;
    		
		}
	    		
    	close.setWobbleReact(true);
    	yep.setWobbleReact(true);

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
		
		camBatch.begin(); 
			
			camBatch.setColor(1,1,1,0.7f);
			camBatch.setColor(1,1,1,0.7f);

			engine.game.assetProvider.fontMain.setColor(1,1,1,1);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

			yep.render(camBatch, delta);
		    yep.renderText(camBatch, engine.game.assetProvider.fontMain, 0.640f, engine.game.assetProvider.fontScaleLarge);

			engine.game.assetProvider.fontMain.setColor(1,1,1,1);
			
			close.render(camBatch, delta);
			
	    	engine.game.assetProvider.fontMain.setColor(1,1,1,1);
    		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
    		// Draws the prompt centred horizontally and wrapped to 84% of the popup width,
    		// starting at 87% of its height.
    		engine.game.assetProvider.fontMain.draw(camBatch, messageString + targetString + "?", currentBounds.x + currentBounds.width*0.08f,  currentBounds.y + (currentBounds.height * 0.87f), currentBounds.width * 0.84f, 1, true);

		
		camBatch.end();
	}


	@Override
	public void updateInput(float delta)
	{
		super.updateInput(delta);

		// Close is checked first with the wider hit area; when it fires, the confirm button is not
		// checked in that frame.
		if(close.checkInputWide())
		{
			close();
		}
		else
		{
			if(yep.checkInput())
			{
				// The popup closes before the request is sent, so the hide call runs only once for
				// each press.
				close();
				
		    	// Each branch passes the wall manager's focused item of the matching kind to its
		    	// own hide request.
		    	switch(target)
		    	{
			    	case THREAD:
				    
			    		engine.netManager.hideOwnTile(engine.wallManager.getFocusWallThread());
			    		break;
				
			    	case POST:
			    		
			    		engine.netManager.hideOwnPost(engine.wallManager.getFocusWallPost());
			    		break;
				
			    	case RESPONSE:
			    		
			    		engine.netManager.hideOwnResponse(engine.wallManager.getFocusWallResponse());
			    		break;
		    		
		    	}
			}
		}
	}
}
