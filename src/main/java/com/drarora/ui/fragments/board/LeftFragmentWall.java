/*
 * Slides a side panel in from the left edge with a decaying wobble, listing the current room's
 * group, the user's favourite room groups and recent walls as two-per-row slides inside one
 * scrolling pane. open sizes the panel and rebuilds the pane through loadContents. Each render
 * advances the opening or closing animation, applies any expand or collapse requested since the
 * previous frame, and draws the pane clipped to the panel's height. Favourites and recent walls
 * first show at most eight entries, followed by a dots slide when more exist. expandFavs and
 * expandLast toggle the remaining entries by setting flags that the next render consumes.
 */
package com.drarora.ui.fragments.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.slides.SlideBoardPair;
import com.briradex.engine.ui.slides.SlideDots;
import com.briradex.engine.ui.slides.SlideTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeftFragmentWall extends FragmentBase {

	EngineController engine;
	/**
	 * True from open until the closing slide finishes; render, updateInput and close all do
	 * nothing useful while it is false.
	 */
	public boolean visible;
	/**
	 * Panel rectangle parked fully off-screen to the left (x equals minus its width); closing
	 * animates back to it.
	 */
	Rectangle startBounds;
	/**
	 * Panel rectangle at rest, with x at 0; set in open and used as the anchor for the wobble.
	 */
	Rectangle targetBounds;
	/**
	 * Rises by 2 per second while opening, capped at 0.58, and falls by 3 per second while
	 * closing, floored at 0.
	 */
	float screenAlpha;
	/**
	 * Seconds since the opening animation started; drives both the wobble decay and its
	 * oscillation.
	 */
	float openAge;
	float wobbleIntensity;
	TextureRegion background;

	Button avatarPlaceholder;
	Button menuButton;
	Button back;

	SlideDots slideDotsFavs;
	SlideDots slideDotsLast;

	List<Button> menuList;
	List<String> menuNames;

	Rectangle avRect;
	String title;

    /**
     * True while the extra favourite pairs are shown; each expandFavs call flips it and schedules
     * the matching work.
     */
    boolean favsExpanded;
    boolean lastExpanded;
    /**
     * Set by expandFavs, expandLast, or their collapse branches, and consumed once by the next
     * render; open clears them so a request made while closed is dropped.
     */
    boolean expandFavsScheduled;
    boolean expandLastScheduled;
    boolean expandSugScheduled;
    boolean removeFavsScheduled;
    boolean removeLastScheduled;
    boolean removeSugScheduled;
    boolean reloadScheduled;

    Pane pane;
    /**
     * Pairs inserted by the last expand, kept so the matching remove can collapse exactly those
     * slides.
     */
    List<SlideBoardPair> extraFavSlides;
    List<SlideBoardPair> extraLastSlides;
    List<SlideBoardPair> extraSugSlides;

    /**
     * Number of entries shown before the dots slide; set to 8 in init, so pairs cover indices 0 to
     * 7.
     */
    int maxFavs;

	public LeftFragmentWall(EngineController engine, EngineController.FragmentStateType stateType) {
		super(engine, stateType);
		this.engine = engine;
        pane = new Pane(engine);
        extraFavSlides = new ArrayList<SlideBoardPair>();
        extraLastSlides = new ArrayList<SlideBoardPair>();
        extraSugSlides = new ArrayList<SlideBoardPair>();
	}

    /**
     * Toggles the hidden favourites; the pane is only changed on the next render, so calling this
     * twice before a frame schedules both an expand and a remove.
     */
    public void expandFavs(){

        if(!favsExpanded) {
            expandFavsScheduled = true;
            favsExpanded = true;
        } else {
            removeFavsScheduled = true;
            favsExpanded = false;
        }

    }

    public void expandLast(){

        if(!lastExpanded) {
            expandLastScheduled = true;
            lastExpanded = true;
        } else {
            removeLastScheduled = true;
            lastExpanded = false;
        }

    }

    /**
     * Builds pairs for favourites from index 8 onward, matching where loadContents stopped. The
     * test i >= 7 together with the even check skips index 7, which is already shown, so with 13
     * favourites it yields pairs (8,9), (10,11) and (12,null).
     */
    private void doExpandFavs(){

        int i=-1;
        int idx = getDotsIndex("favs");
        extraFavSlides.clear();


        for (RoomGroupCG rg : engine.initializer.getSelf().favorites) {
            i++;
            if(i>=maxFavs-1) {

                if (i % 2 != 1) {

                    SlideBoardPair sp = new SlideBoardPair(engine);
                    RoomGroupCG rgn = null;


                    if(i<engine.initializer.getSelf().favorites.size()-1) {
                        rgn = engine.initializer.getSelf().favorites.get(i + 1);
                    }

                    sp.init(
                            rg,
                            rgn,
                            pane.drawBounds.x,
                            pane.drawBounds.y,
                            pane.drawBounds.width,
                            pane);

                    extraFavSlides.add(sp);

                }

            }

        }

        // The list is reversed and each slide is placed at the dots slide's index. If addSlide
        // inserts before that position, the pairs end up above the dots in ascending order.
        Collections.reverse(extraFavSlides);

        for(SlideBase sb : extraFavSlides) {
            pane.addSlide(idx, sb);
        }


        // The scroller recomputes its layout on a later update rather than immediately.
        scroller.scheduleUiUpdate();


    }

    /**
     * Same as doExpandFavs but over the filtered recent walls: entries are iterated from
     * getLastWallsAndFilter while the partner of each pair is read from getLastWalls.
     */
    private void doExpandLast(){

        int i=-1;
        int idx = getDotsIndex("last");
        extraLastSlides.clear();

        for (RoomGroupCG rg : engine.wallManager.getLastWallsAndFilter()) {
            i++;
            if(i>=maxFavs-1) {

                if (i % 2 != 1) {

                    SlideBoardPair sp = new SlideBoardPair(engine);
                    RoomGroupCG rgn = null;


                    if(i<engine.wallManager.getLastWalls().size()-1) {
                        rgn = engine.wallManager.getLastWalls().get(i + 1);
                    }

                    sp.init(
                            rg,
                            rgn,
                            pane.drawBounds.x,
                            pane.drawBounds.y,
                            pane.drawBounds.width,
                            pane);

                    extraLastSlides.add(sp);

                }

            }

        }

        Collections.reverse(extraLastSlides);

        for(SlideBase sb : extraLastSlides) {
            pane.addSlide(idx, sb);
        }


        scroller.scheduleUiUpdate();


    }

    /**
     * Only collapses the slides from the last expand; the list is cleared and rebuilt on the next
     * expand.
     */
    private void doRemoveFavs(){

        for(SlideBoardPair sp : extraFavSlides) {
            sp.collapse();
        }

        scroller.scheduleUiUpdate();

    }

    private void doRemoveLast(){

        for(SlideBoardPair sp : extraLastSlides) {
            sp.collapse();
        }

        scroller.scheduleUiUpdate();

    }


    /**
     * Returns the position of the first SlideDots whose tag matches what, or 0 when none is found.
     */
    private int getDotsIndex(String what){
        int i=0;
        int j=0;

        for (SlideBase sb : pane.getSlides()) {
           if(sb instanceof SlideDots) {
               if(((SlideDots)sb).what.equals(what)) {
                   i = j;
                   break;
               }
           }
           j++;
        }

        return i;

    }


    @Override
	public void close(){

        // Logs the caller's stack each time the panel is asked to close.
        SmartLog.logStackTrace("LeftFragment close() trace");

		// The base close only runs while visible, so repeated back presses or outside touches
		// after closing do nothing.
		if(visible){
			super.close();
		}
	}

	@Override
	public void init(){

		visible = false;
		opening = false;
		closing = false;
		screenAlpha = 0;
		targetBounds = new Rectangle();
		startBounds = new Rectangle();

		background = new TextureRegion(engine.game.assetProvider.atlas.findRegion("ui/sideBarBg"));
		// The side bar texture is mirrored horizontally.
		background.flip(true, false);


		// A 1x1 button that updateUiPos later moves over the user's avatar so the bubble guide can
		// point at it.
		avatarPlaceholder = new Button(engine, 0, 0, 1, 1, false);
		avatarPlaceholder.registerWithBubble(BubbleGuide.BubbleType.MENU_AVATAR, -1);

		menuButton = new Button(engine,0,0,1,1,true);
		menuButton.setIcon(engine.game.assetProvider.menuIcon);
		menuButton.setColor(new Color(1.0f,1.0f,1.0f, 1.0f));
		menuButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		menuButton.setWobbleReact(true);
		menuButton.setSound(engine.game.assetProvider.buttonSound);


        avRect = new Rectangle(0,0,1,1);

        maxFavs = 8;

	}


	@Override
	public void loadContents(){

		// Discards every slide and rebuilds the whole pane at the target size; it also resets both
		// expanded flags, so hidden entries start collapsed after each rebuild.
		scroller.clear();
        scroller.init(targetBounds.x,targetBounds.y,targetBounds.width,targetBounds.height * 1.00f);
        scroller.initBlankPane(pane, "", Color.BLACK);
        scroller.addPane(pane);


		Color headerColor=Color.valueOf("08c9ec");
        Color headerGreen=Color.valueOf("08e971");
        Color headerPink=Color.valueOf("e678a9");

        favsExpanded = false;
        lastExpanded = false;

        {
            SlideTitle slideTitle = new SlideTitle(engine);
            slideTitle.init(engine.languageManager.getLang("MENU_SUGGESTED"), pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, headerPink);
            slideTitle.setTextAlign(Align.left);
            pane.addSlide(slideTitle);
        }


        {
            SlideBoardPair sp = new SlideBoardPair(engine);

            SmartLog.log("LeftFragmentWall currentRoom==null: "+ ((engine.roomManager.getCurrentRoom()==null) ? true : false));
            // getCurrentRoom is dereferenced here and in the init below, so a current room must
            // exist when the panel loads.
            SmartLog.log("LeftFragmentWall currentRoom.RG==null: "+ ((engine.roomManager.getCurrentRoom().getRoomGroup()==null) ? true : false));

            sp.init(
                    engine.roomManager.getCurrentRoom().getRoomGroup(),
                    null,
                    pane.drawBounds.x,
                    pane.drawBounds.y,
                    pane.drawBounds.width,
                    pane);
            pane.addSlide(sp);
        }


		{
            SlideTitle slideTitle = new SlideTitle(engine);
			slideTitle.init(engine.languageManager.getLang("MENU_LIKED"), pane.drawBounds.x,pane.drawBounds.y,pane.drawBounds.width, pane,headerColor);
			slideTitle.setTextAlign(Align.left);
			pane.addSlide(slideTitle);
		}

        {

            int i=-1;

            // Each even index starts a pair with the following entry, or with null when it is the
            // last; for 5 favourites this gives (0,1), (2,3) and (4,null).
            for (RoomGroupCG rg : engine.initializer.getSelf().favorites) {
                i++;
                // Stops at the first index of 8 or more. Any list of 9 or more entries gets the
                // dots slide.
                if(i<maxFavs) {

                    if (i % 2 != 1) {

                        SlideBoardPair sp = new SlideBoardPair(engine);
                        RoomGroupCG rgn = null;


                        if(i<engine.initializer.getSelf().favorites.size()-1) {
                            rgn = engine.initializer.getSelf().favorites.get(i + 1);
                        }

                        sp.init(
                                rg,
                                rgn,
                                pane.drawBounds.x,
                                pane.drawBounds.y,
                                pane.drawBounds.width,
                                pane);
                        pane.addSlide(sp);

                    }

                } else {
                    // more favorites than shown: add the expand dots instead
                    SlideDots sl = new SlideDots(engine);
                    slideDotsFavs = sl;
                    sl.init("", pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, headerGreen, "favs");
                    pane.addSlide(slideDotsFavs);
                    break;
                }

            }
        }



		{
            SlideTitle slideTitle = new SlideTitle(engine);
			slideTitle.init(engine.languageManager.getLang("MENU_LAST"), pane.drawBounds.x,pane.drawBounds.y,pane.drawBounds.width, pane,headerGreen);
			slideTitle.setTextAlign(Align.left);
			pane.addSlide(slideTitle);
		}



        {

            int i=-1;

            // Recent walls follow the same pairing and eight-entry limit as favourites; this dots
            // slide is tagged "last" so getDotsIndex can find it.
            for (RoomGroupCG rg : engine.wallManager.getLastWallsAndFilter()) {
                i++;
                if(i<maxFavs) {

                    if (i % 2 != 1) {

                        SlideBoardPair sp = new SlideBoardPair(engine);
                        RoomGroupCG rgn = null;


                        if(i<engine.wallManager.getLastWalls().size()-1) {
                            rgn = engine.wallManager.getLastWalls().get(i + 1);
                        }

                        sp.init(
                                rg,
                                rgn,
                                pane.drawBounds.x,
                                pane.drawBounds.y,
                                pane.drawBounds.width,
                                pane);
                        pane.addSlide(sp);

                    }

                } else {
                    // more walls than shown: add the expand dots instead
                    SlideDots sl = new SlideDots(engine);
                    sl.init("", pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, headerGreen, "last");
                    pane.addSlide(sl);
                    break;
                }

            }
        }



		pane.setBackgroundVisibility(false);

        // A top padding of 2% of the smaller screen dimension.
        pane.setPaddingYTop(engine.mindim*0.02f);

		// Lays out the new slides at once instead of waiting for a scheduled update.
		scroller.updateUi();
		
		
	}
	
	@Override
	public boolean onBackPressed(){

		close();
		return true;
	
	}
	
	/**
	 * Touches outside the panel close it unless it is still opening.
	 */
	@Override
	public void onTouchOutsideBounds(){

		if(!opening){
			close();
		}
		
		// Gdx reports touch y from the top, so engine.height minus it gives a bottom-up y. Input
		// is rebound to the engine when the touch is right of the panel and below its top edge.
		if((Gdx.input.getX() > currentBounds.getX()+currentBounds.getWidth()) & (engine.height - Gdx.input.getY() < currentBounds.y + currentBounds.height) ){
			engine.bindInput();
		}
			
	}
	
	@Override
	public void open(boolean forceOpen){


        // Drops expand or remove requests left pending from a previous session.
        removeLastScheduled=false;
        removeFavsScheduled=false;
        removeSugScheduled=false;
        expandFavsScheduled=false;
        expandLastScheduled=false;
        expandSugScheduled=false;


		if(!visible){

			super.open(forceOpen);

			// The panel height leaves 2.7 menu-button heights free at the top; for mindim 1000 and
			// height 1600 that is 1600 − 210.6 = 1389.4.
			float menuBtnSize = engine.mindim*0.078f;
			float verticalPad = menuBtnSize*2.7f;
			verticalPad = engine.height - verticalPad;

			if(engine.landscape){

				// Landscape uses 48% of the screen width and portrait 68%, both anchored at x = 0.
				targetBounds.set(0, 0, engine.width*0.48f, verticalPad);
				targetBounds.setX( 0 );

				startBounds.set(0 - targetBounds.width, 0, targetBounds.width, verticalPad);
				currentBounds.set(startBounds);
			} else {

				targetBounds.set(0, 0, engine.width*0.68f, verticalPad);
				targetBounds.setX( 0 );

				startBounds.set( 0 - targetBounds.width , 0, targetBounds.width, verticalPad);
				currentBounds.set(startBounds);

			}

			title = "";

			if(menuButton != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED){

				updateUiPos();
			}


			visible = true;
			opening = true;
			closing = false;

			openAge = 0;

			wobbleIntensity = 1f;
			screenAlpha = 0;

			currentBounds.set(startBounds);
		}

		// The pane is rebuilt even when already visible, so opening again refreshes favourites and
		// recent walls.
		loadContents();
	}
	
	@Override
	public void render(SpriteBatch batcher,float delta){

		if(!visible){
			return;
		}
		
		if(opening){
			updateOpen(delta);
		} else if(closing){
			updateClose(delta);
		}


        // Scheduled work runs in a fixed order: expand favourites, expand recent walls, remove
        // favourites, remove recent walls, then a full reload.
        if(expandFavsScheduled){
            expandFavsScheduled = false;
            doExpandFavs();
        }

        if(expandLastScheduled){
            expandLastScheduled = false;
            doExpandLast();
        }

        if(removeFavsScheduled){
            removeFavsScheduled = false;
            doRemoveFavs();
        }

        if(removeLastScheduled){
            removeLastScheduled = false;
            doRemoveLast();
        }


        if(reloadScheduled){
            reloadScheduled = false;
            loadContents();
        }

		{

			Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
			// The clip covers the full screen width but only the panel's vertical span, so
			// anything drawn above or below the panel is cut off.
			Gdx.gl.glScissor(0,(int)currentBounds.y, (int)engine.width, (int)currentBounds.height);


			batcher.begin();
            batcher.setColor(1f, 1f, 1f, 1f);

            // During the wobble the panel can overshoot to the right of x = 0; this fills the gap
            // between the screen edge and the panel.
            if(currentBounds.x > targetBounds.x){
                batcher.draw(engine.game.assetProvider.pane, 0, currentBounds.y, currentBounds.x, currentBounds.height);
            }

            // The background starts 30% of the panel width left of the panel and spans 1.3 widths,
            // so it still ends at the panel's right edge.
            batcher.draw(engine.game.assetProvider.pane, currentBounds.x - 0.3f * currentBounds.width, currentBounds.y, currentBounds.width * 1.3f, currentBounds.height);

			batcher.setColor(1,1,1,1.0f);

			scroller.render(batcher,delta,0,1);

			batcher.end();

			Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		}

	}
	
	@Override
	public void setFullyClosed(){
		super.setFullyClosed();
        // startBounds is copied whole on the next line as well.
        currentBounds.x = startBounds.x;
		currentBounds.set(startBounds);
		closing = false;
		opening = false;
		visible = false;
		openAge = 0;
		wobbleIntensity = 1f;
		screenAlpha = 0;

	}

	@Override
	public void setFullyOpen(){

		super.setFullyOpen();

		currentBounds.x = targetBounds.x;
		opening = false;
	}
	
	@Override
	public void dispose(){
	
	
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	@Override
	public void updateInput(float delta){

        super.updateInput(delta);

        if(!visible){
            return;
        }

		scroller.updateInput(delta);
	}

	
	@Override
	public void updateOpen(float delta){
	
		// wobbleIntensity = −0.17 · ln(1.6 · openAge) is positive until openAge reaches 0.625
		// seconds and negative afterwards, which ends the animation. On a first frame of 0.016 s
		// it is about 0.62, placing the panel about 60% of its width left of target.
		openAge += delta;
		screenAlpha += delta*2;
		
		if(screenAlpha > 0.58f){
			screenAlpha = 0.58f;
		}
		
		wobbleIntensity = -0.17f * (float)Math.log(1.6f*openAge);
		
		// The cosine swings the panel back and forth around target at 15 radians per second while
		// the log term shrinks the swing.
		currentBounds.x  = targetBounds.x - targetBounds.width*(float)(Math.cos(15*openAge))*wobbleIntensity;

		
		if(wobbleIntensity < 0.0f){
			currentBounds.x = targetBounds.x;
			opening = false;
			setFullyOpen(); // one last call to recalibrate to target bounds
		}
		
		// The scroller and the menu button follow the panel on every animation frame.
		scroller.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		scroller.updateUi();
		
		updateUiPos();
	}
	
	@Override
	public void updateClose(float delta){


		float x = currentBounds.x;

		screenAlpha -= 3*delta;
		if(screenAlpha < 0){
			screenAlpha = 0;
		}

        // Slides left at four panel widths per second, so a full close takes about a quarter
        // second.
        if(x > startBounds.x) {
            currentBounds.x = x - 4 * delta * targetBounds.width;
        }

		// Once past the parked position the panel snaps to it and setFullyClosed resets all
		// animation state.
		if(currentBounds.x < startBounds.x){
			currentBounds.x = startBounds.x;
			closing = false;
			visible = false;
			setFullyClosed();
		}
		
		scroller.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		scroller.updateUi();
		
		updateUiPos();
	}


	/**
	 * Places the menu button near the panel's top-left corner: 2% of the panel width in, with its
	 * top at 99% of the panel height. Its width is 6% of the screen in landscape and 12% in
	 * portrait.
	 */
	public void updateUiPos(){

		float menuBtnSize = engine.mindim*0.078f;

        if(engine.landscape) {

            menuButton.set(
                    currentBounds.x + (currentBounds.width * 0.020f),
                    (currentBounds.y + currentBounds.height * 0.99f) - menuBtnSize,
                    engine.width * 0.06f,
                    menuBtnSize,
                    false
            );
        } else {

            menuButton.set(
                    currentBounds.x + (currentBounds.width * 0.02f),
                    (currentBounds.y + currentBounds.height * 0.99f) - menuBtnSize,
                    engine.width * 0.12f,
                    menuBtnSize,
                    false
            );

        }

		// The avatar placeholder only follows the user's avatar for official users with a loaded
		// self; otherwise it keeps its previous bounds.
		if((engine.connectionManager.isOFFICIAL_USER()) && (engine.initializer.getSelf() != null)) {

			avatarPlaceholder.set(
					engine.initializer.getSelf().avatar.avatarBounds.x,
					engine.initializer.getSelf().avatar.avatarBounds.y,
					engine.initializer.getSelf().avatar.avatarBounds.width,
					engine.initializer.getSelf().avatar.avatarBounds.height
			);

        }
		// The input bounds are refreshed after every reposition, so touch areas track the sliding
		// panel.
		setInputBounds();
	}

}
