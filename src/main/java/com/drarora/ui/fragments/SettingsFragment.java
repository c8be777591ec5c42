/*
 * Builds a three-tab settings panel in which each tab button has a scroller, a pane and a list of
 * PrefType entries that fill that pane. init must run before the other methods, because it creates
 * the buttons, scrollers, panes and lists. open then sizes the panel for landscape or portrait,
 * places the tabs and the close button, fills the active scroller through loadContents and
 * schedules the first tab. Swipes move the focus one tab left or right without wrapping.
 * updateInput checks the close button first, then the tabs, and only then passes input to the
 * active scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends TabbedFragmentBase {

    /**
     * Tab buttons from left to right, labelled general, social and other in init; the swipe
     * handlers step through them in this order.
     */
    Button tab1, tab2, tab3;

    /**
     * loadContents fills general from settingsTitles, social from settingsTitlesMessaging and
     * other from settingsTitlesOther.
     */
    Pane general, social, other;

    Scroller scroller1, scroller2, scroller3;

    List<PrefType> settingsTitles;
    List<PrefType> settingsTitlesMessaging;
    List<PrefType> settingsTitlesOther;

    public SettingsFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);

        isInMainStack = true;
    }

    /**
     * Returns the list reference itself, so a caller that changes it changes what loadContents
     * gives the social pane.
     */
    public List<PrefType> getSettingsTitlesMessaging() {
        return settingsTitlesMessaging;
    }

    @Override
    public void init() {
        // The base setup runs first. The lines below append to the inherited tabs and scrollers
        // lists, so each further call to init adds another set.
        super.init();

        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller3 = new Scroller(engine);

        // The 0,0,1,1 geometry is overwritten by tab1.set in open; all three tabs share this
        // styling and differ only in their label.
        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1,1,1,1));
        tab1.setWobbleReact(true);
        tab1.setLabel(engine.languageManager.getLang("MENU_SETTINGS_GENERAL"));
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTextAlignment(10);
        tab1.setTogglable(true);

        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(underlineColor);
        tab2.setColor(new Color(1,1,1,1));
        tab2.setWobbleReact(true);
        tab2.setLabel(engine.languageManager.getLang("MENU_SETTINGS_SOCIAL"));
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTextAlignment(10);
        tab2.setTogglable(true);

        tab3 = new Button(engine, 0, 0, 1, 1, true);
        tab3.setUnderline(engine.game.assetProvider.underline);
        tab3.setUnderlineColor(underlineColor);
        tab3.setColor(new Color(1,1,1,1));
        tab3.setWobbleReact(true);
        tab3.setLabel(engine.languageManager.getLang("MENU_SETTINGS_OTHER"));
        tab3.setSound(engine.game.assetProvider.buttonSound);
        tab3.setTextAlignment(10);
        tab3.setTogglable(true);

        // The order of registration here sets the order used by the loops over tabs and scrollers
        // in open, render and updateInput.
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        scrollers.add(scroller1);
        scrollers.add(scroller2);
        scrollers.add(scroller3);

        general = new Pane(engine);
        social = new Pane(engine);
        other = new Pane(engine);

        // Preferences
        settingsTitles = new ArrayList<>();
        // These lists are created anew on each init, so a list passed to
        // setSettingsTitlesMessaging before init is replaced here.
        settingsTitlesMessaging = new ArrayList<>();
        settingsTitlesOther = new ArrayList<>();

        settingsTitles.add(PrefType.VIBRATION);
        settingsTitles.add(PrefType.SOUND_EFFECTS);
        settingsTitles.add(PrefType.ROOM_BG_IMAGES);
        settingsTitles.add(PrefType.ROOM_BG_EFFECTS);
        settingsTitles.add(PrefType.AVATAR_BOOST_EFFECTS);

        settingsTitlesMessaging.add(PrefType.PM_NOTIFICATION);
        settingsTitlesMessaging.add(PrefType.PM_DISABLED);
        settingsTitlesMessaging.add(PrefType.PM_FROM_FRIENDS_ONLY);
        settingsTitlesMessaging.add(PrefType.VISIBLE_ONLINE);

        settingsTitlesOther.add(PrefType.LANGUAGE);
        settingsTitlesOther.add(PrefType.SIGN_OUT);
        settingsTitlesOther.add(PrefType.RULES);
        settingsTitlesOther.add(PrefType.LICENSES);
        settingsTitlesOther.add(PrefType.EMAIL);
        settingsTitlesOther.add(PrefType.BOARD_SETTINGS);
        settingsTitlesOther.add(PrefType.DOWNLOADABLE_GRAPHICS);
        settingsTitlesOther.add(PrefType.PRIVATE_POLICY_LINK);
        settingsTitlesOther.add(PrefType.TERMS_OF_SERVICE_LINK);
        settingsTitlesOther.add(PrefType.DELETE_ACCOUNT);
        settingsTitlesOther.add(PrefType.APP_SUBSCRIPTIONS);
    }

    @Override
    public void loadContents() {
        // Does nothing until the fragment is flagged as initialized. open calls this method, so an
        // earlier open lays out no content.
        if(!initialized)return;

        // Only the scroller that the inherited scroller field currently points to is rebuilt.
        // Clearing it before init and addPane drops the content of any earlier open. If scroller
        // is none of the three, nothing is loaded.
        if(scroller == scroller1) {
            scroller1.clear();
            scroller1.init(currentBounds.x,currentBounds.y,currentBounds.width * 1.0f,currentBounds.height);
            scroller1.initPane(general, "", settingsTitles, engine.specializer.getRandomColor(), 1, 1, 0);
            scroller1.addPane(general);
            general.setBackgroundVisibility(false);
            // The top padding scales with the smaller screen side; for example, mindim 720 gives
            // 720 × 0.14 = 100.8.
            general.setPaddingYTop(engine.mindim * 0.14f);
        } else
        if(scroller == scroller2){
            scroller2.clear();
            scroller2.init(currentBounds.x,currentBounds.y,currentBounds.width * 1.0f,currentBounds.height);
            scroller2.initPane(social, "", settingsTitlesMessaging, engine.specializer.getRandomColor(), 1, 1, 0);
            scroller2.addPane(social);
            social.setBackgroundVisibility(false);
            social.setPaddingYTop(engine.mindim * 0.14f);
        } else
        if(scroller == scroller3){
            scroller3.clear();
            scroller3.init(currentBounds.x,currentBounds.y,currentBounds.width * 1.0f,currentBounds.height);
            scroller3.initPane(other, "", settingsTitlesOther, engine.specializer.getRandomColor(), 1, 1, 0);
            scroller3.addPane(other);
            other.setBackgroundVisibility(false);
            other.setPaddingYTop(engine.mindim * 0.14f);
        }
    }

    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();
        // A left swipe moves the focus one tab to the right: tab1 goes to tab2 and tab2 goes to
        // tab3. On tab3 nothing happens, so the tabs don't wrap.
        if(focusTab == tab1) {
            scheduleTabChange(tab2);
        } else
        if(focusTab == tab2) {
            scheduleTabChange(tab3);
        }
    }

    @Override
    public void onSwipeRight() {
        super.onSwipeRight();
        // This mirrors onSwipeLeft: tab3 goes to tab2 and tab2 goes to tab1. On tab1 nothing
        // happens.
        if(focusTab == tab3) {
            scheduleTabChange(tab2);
        } else
        if(focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);


        if(firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        // Landscape uses the right half of the screen at full height, and portrait uses the bottom
        // half at full width. On a 1920×1080 landscape screen the bounds are x 960, y 0, w 960, h
        // 1080. The close button sits one tabHeight in from the right edge and is centred
        // vertically in the tab strip: with tabHeight 100 and closeHeight 60 its y is 1080 − 60 −
        // 20 = 1000, so it spans 1000–1060 inside the strip from 980 to 1080.
        if(engine.landscape){
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);
            close.set(currentBounds.x + currentBounds.width * 1.0f - tabHeight, currentBounds.y + currentBounds.height * 1.0f - closeHeight -  (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        } else {
            currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 0.5f);
            close.set(currentBounds.x + currentBounds.width * 1.0f - tabHeight, currentBounds.y  + currentBounds.height * 1.0f - closeHeight -  (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        }

        // Each tab's x and width are fractions of the panel width. On a 960-wide panel, tab1
        // starts 19.2 in and is 249.6 wide, tab2 starts 345.6 in and tab3 starts 566.4 in, each
        // 153.6 wide.
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y  + currentBounds.height * 1.0f - tabHeight , currentBounds.width * 0.26f, engine.mindim * 0.1f, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.36f, currentBounds.y  + currentBounds.height * 1.0f - tabHeight , currentBounds.width * 0.16f, engine.mindim * 0.1f, false);
        tab3.set(currentBounds.x + currentBounds.width * 0.59f, currentBounds.y  + currentBounds.height * 1.0f - tabHeight , currentBounds.width * 0.16f, engine.mindim * 0.1f, false);

        close.setWobbleReact(true);

        // loadContents sizes the active scroller to the full height. The loop below then re-inits
        // every scroller to the height minus tabHeight, so that the content ends below the tab
        // strip.
        loadContents();
        // Every open schedules tab1, so reopening the panel returns to the general tab.
        scheduleTabChange(tab1);

        for(Scroller s : scrollers) {
            s.init(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height * 1.0f - tabHeight);
        }

        scroller.updateUi();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch2D, float deltaT) {

        setScissorStencil(true);

        super.render(batch2D, deltaT);

        if(fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }

        // SpriteBatch.begin throws if a batch is already drawing, so this step relies on
        // super.render having ended its own batch. The tabs drawn here then appear on top.
        batch2D.begin();

        batch2D.setColor(1, 1, 1, 0.7f);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        for(Button b : tabs) {
            b.render(batch2D, deltaT);
            // The label is drawn at 80% of the medium font scale.
            b.renderText(batch2D, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }

        batch2D.end();
    }

    /**
     * Replaces the reference used for the social pane; the new list is shown the next time
     * loadContents runs while scroller2 is active.
     */
    public void setSettingsTitlesMessaging(List<PrefType> settingsTitles) {
        this.settingsTitlesMessaging = settingsTitles;
    }

    @Override
    public void updateClose(float deltaT) {
        super.updateClose(deltaT);
    }

    @Override
    public void updateInput(float delta) {

        super.updateInput(delta);

        boolean proceed = true;

        // A tap on the close button closes the panel. While that button is held down, input also
        // stops here, so the press never reaches the tabs or the scroller.
        if (close.checkInputWide()) {
            close();
            proceed = false;
        }

        if (close.depressed) {
            proceed = false;
        }

        if (!proceed) return;

        // Check the tab buttons.
        for (Button b : tabs) {
            // Every tab is checked, even after a hit. A tap on any tab keeps that frame's input
            // from reaching the scroller.
            if (b.checkInput()) {
                scheduleTabChange(b);
                proceed = false;
            }
        }

        if (!proceed) return;

        if (!proceed) return;

        // Otherwise pass input to the active scroller.
        scroller.updateInput(delta);
    }

    @Override
    public void updateOpen(float deltaT) {
        super.updateOpen(deltaT);
    }
}
