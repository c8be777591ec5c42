/*
 * Builds one row of a settings list from a PrefType and drives its drawing and input. init lays
 * the row out and creates two buttons: a checkbox for togglable prefs and an arrow for the others.
 * render, renderText and updateUi then run each frame, with updateUi recomputing the geometry from
 * the parent's position and alpha. updateInput first handles checkbox taps, which flip the stored
 * pref with per-type side effects. It then handles taps on the row itself, which onOpenClicked
 * turns into fragments, links or asset checks. init must run before the other methods, because it
 * assigns the type, the buttons and the bounds they read.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideSetting extends SlideBase {

    /**
     * Selects the title, the layout and every input action; it stays null until init runs.
     */
    PrefType type;
    /**
     * Set in init as a square 90% of the row's inner height, then reset by updateUi to a square
     * whose side is 12% of the inner width.
     */
    public Rectangle checkBounds;
    Rectangle textBounds;
    Button itemIcon;
    Button checkButton;
    public int rank;
    public int exp;
    /**
     * Mirrors the stored toggle value as of the last checkSettingsGraphics call; updateInput reads
     * it as the state before the tap.
     */
    boolean isChecked;
    /**
     * Fixed at init from the type, and decides whether render draws the checkbox or the arrow.
     */
    boolean isCheckable;
    boolean isGrayedOut;



    public SlideSetting(EngineController engine) {
        super(engine);


    }

    /**
     * Copies the stored pref into the checkbox texture and isChecked; for non-togglable types
     * nothing changes, so isChecked keeps its prior value.
     */
    public void checkSettingsGraphics(){

        if(type.getTogglable()){
            if (engine.userPrefs.getTogglableSetting(type)){
                checkButton.setTexture(engine.game.assetProvider.checkYes);
                isChecked = true;
            }else{
                checkButton.setTexture(engine.game.assetProvider.checkNo);
                isChecked = false;
            }
        }
    }

    public void init(PrefType type , int rank, float x, float y, float width, Pane parent) {
        this.type = type;
        this.title = engine.languageManager.getLang(type.getTitle());


        this.isCheckable = type.getTogglable();



        // Row height is 16% of width, and y is moved down by it so the given y acts as the top
        // edge; width 500 gives height 80.
        float height = width*0.16f;
        y -= height;

        setParentPane(parent);

        // Clears open and animation state so a reused slide starts closed and still.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;

        marginBounds.set(x,y,width,height);
        // With width 500 and height 80, marginX is 20 and marginY is 6.4, so drawBounds becomes
        // 460 by 67.2, offset by (20, 6.4).
        marginX = 0.04f * width;
        marginY = 0.08f * height;
        depressed = false;

        buttons = new ArrayList<Button>();


        drawBounds.set(
                x + marginX, y + marginY,
                width - 2 * marginX, height - 2 * marginY
        );
        // Every type falls to the default layout; textBounds gets a zero y and height here, and
        // updateUi fills in y.
        switch (type){


            default:

            checkBounds = new Rectangle(
                    drawBounds.x + 0.02f * drawBounds.width,
                    drawBounds.y + 0.05f * drawBounds.height,
                    drawBounds.height * 0.9f,
                    drawBounds.height * 0.9f
            );

            textBounds = new Rectangle(
                    drawBounds.x + 0.16f *  drawBounds.width,
                    0,
                    width * 0.88f,
                    0
            );

        }

        // This sets the shared font's scale for everything that draws with it; renderText sets its
        // own scale before drawing.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);



        AssetProvider ap = engine.game.assetProvider;

        sound = ap.buttonSound;


        TextureRegion itemIconTx = ap.slideArrowRight;

        float playHeight = drawBounds.height * 0.3f;
        // Keeps the arrow's aspect ratio: at height 0.3 of 67.2, about 20.16, a region twice as
        // tall as wide gets width about 10.08.
        float playWidth = playHeight * ((float) itemIconTx.getRegionWidth() / (float) itemIconTx.getRegionHeight());
        itemIcon = new Button(engine, drawBounds.x + drawBounds.width  * 0.87f , drawBounds.y + drawBounds.height * 0.20f, playWidth, playHeight, false);
        itemIcon.setTexture(itemIconTx);
        itemIcon.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        itemIcon.setWobbleReact(true);
        itemIcon.setLabel(" ");
        itemIcon.setSound(engine.game.assetProvider.buttonSound);



        // The checkbox is sized from engine.mindim rather than from the row, so it stays square at
        // 12% of mindim whatever the row width.
        checkButton = new Button(
                engine
                ,drawBounds.x + drawBounds.width  * 0.87f
                , drawBounds.y + drawBounds.height * 0.1f,
                engine.mindim * 0.12f,
                engine.mindim * 0.12f,
                false
        );
        checkButton.setTexture(engine.game.assetProvider.checkNo);
        checkButton.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        checkButton.setWobbleReact(true);
        checkButton.setLabel(" ");
        checkButton.setSound(engine.game.assetProvider.buttonSound);

        this.color = engine.specializer.settingsSlideColor;



        // Runs last so checkButton exists before its texture is chosen from the stored pref.
        checkSettingsGraphics();
    }

    /**
     * Dispatches on the type; types not listed open nothing, and the button sound plays after
     * every dispatch.
     */
    @Override
    public void onOpenClicked() {
        // Destructive actions only set a confirmation message and type on the general fragment;
        // the action itself is left to that fragment.
        if(type == PrefType.SIGN_OUT){
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_SIGN_OUT"));
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.SIGN_OUT);
            engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
        }else if(type == PrefType.DELETE_ACCOUNT){
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DELETE_ACCOUNT"));
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DELETE_ACCOUNT);
            engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
        }else if(type == PrefType.LICENSES){
            engine.fragmentManager.setGeneralFramentMessage("Attributions:\n" +
                    "\n" +
                    "LIBGDX\n" +
                    "https://libgdx.badlogicgames.com/\n" +
                    "\n" +
                    "Twitter Emojis for Everyone\n" +
                    "https://github.com/twitter/twemoji\n" +
                    "\n" +
                    "SOUNDSMITH Sound Effects\n" +
                    "https://freesound.org/people/soundsmith/");
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.GENERAL_TEXT);
            engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
        }else if(type == PrefType.LANGUAGE){
            engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, true);
        }else if(type == PrefType.RULES){
            engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
            engine.game.setRulesTitle(engine.languageManager.getLang("PREF_RULES"));

        }else if(type == PrefType.EMAIL){
            engine.game.openFragment(EngineController.FragmentStateType.EMAIL_CHANGER, true);
        }else if(type == PrefType.BOARD_SETTINGS){
            // The settings fragment is closed before the wall settings one opens, so the two are
            // not stacked.
            engine.game.closeFragment(EngineController.FragmentStateType.SETTINGS);
            engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
        }else if(type == PrefType.DOWNLOADABLE_GRAPHICS){
            engine.assetCacher.onUserRequestsCheckAssetPrefix();
        }else if(type == PrefType.PRIVATE_POLICY_LINK){
            engine.actionResolver.goToLink("https://web.messenger.example/Privacy-and-Security-Policy");
        }else if(type == PrefType.TERMS_OF_SERVICE_LINK){
            engine.actionResolver.goToLink("https://web.messenger.example/Terms-of-Use/");
        }else if(type == PrefType.APP_SUBSCRIPTIONS){
            engine.actionResolver.goToLink("https://play.google.com/store/account/subscriptions");
        }

        AssetProvider a = engine.game.assetProvider;


        a.playSound(a.buttonSound,a.getDefaultSlideVolume());

    }

    /**
     * Rows never expand, so locking open has no effect.
     */
    @Override
    public void lockOpen() {

        //nothing

    }


    /**
     * Draws the slide shadow tinted with depressedColor while pressed, or else the slide color,
     * with alpha taken from the parent through modAlpha.
     */
    @Override
    public void render(SpriteBatch spriteBatch, float deltaTime) {



        spriteBatch.setColor(this.color);

        if(depressed)
            spriteBatch.setColor(depressedColor.r, depressedColor.g, depressedColor.b, 1 * modAlpha);
        else
            spriteBatch.setColor(this.color.r, this.color.g, this.color.b, 1 * modAlpha);


        TextureRegion slideShadow = engine.game.assetProvider.slideShadow;

        spriteBatch.draw(slideShadow,
                drawBounds.x,
                drawBounds.y,
                drawBounds.width,
                drawBounds.height

        );

        switch(type){
            default:

                // Exactly one control is drawn per row, chosen by isCheckable.
                if(isCheckable){ // draw checkbox
                    checkButton.renderWithAlpha(spriteBatch, deltaTime, modAlpha);

                }else{ // draw arrow

                    itemIcon.renderWithAlpha(spriteBatch, deltaTime, modAlpha);

                }

        }

    }

    /**
     * Color and scale are set on each call because the font is shared; the title wraps inside 80%
     * of textBounds width, top-aligned at 59% of the row height.
     */
    @Override
    public void renderText(SpriteBatch spriteBatch, float deltaTime) {

        switch(type){
            default:
                engine.game.assetProvider.fontMain.setColor(1,1,1,1 * modAlpha);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.8f);
                engine.game.assetProvider.fontMain.draw(spriteBatch, title,
                        textBounds.x,
                        drawBounds.y + drawBounds.height *0.59f,
                        textBounds.width * 0.8f,
                        Align.topLeft,
                        true
                );
        }
    }


    /**
     * Checkbox taps are handled before row taps, and a row tap is ignored while the checkbox is
     * held, so one touch cannot both toggle and open.
     */
    @Override
    public void updateInput() {

        if(checkButton.checkInput()){ // checkbox toggle
            if(type.getTogglable()) {
                switch (type) {
                    default:

                        // isChecked still holds the state before the tap. Turning this pref on
                        // goes through a confirmation fragment and leaves the pref unchanged here.
                        // Turning it off toggles it at once and shows an alert.
                        if(type == PrefType.PM_DISABLED){
                            if(!isChecked){
                                engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DISABLE_PMS"));
                                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DISABLE_PMS_ARE_YOU_SURE);
                                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                            }else{
                                engine.userPrefs.toggleSetting(type);
                                engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_ENABLED"));
                            }
                            // Logs the requested new state, !isChecked, even when the change waits
                            // on confirmation.
                            engine.actionResolver.trackEvent("Settings",""+type.name(),"checked: " +!isChecked);
                        }else if(type == PrefType.PM_FROM_FRIENDS_ONLY) {
                            if(!isChecked){
                                engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_ONLY_ACCEPT_PM_FROM_FRIENDS"));
                                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE);
                                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                            }else{
                                engine.userPrefs.toggleSetting(type);
                                engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_NOT_JUST_FRIENDS_ANYMORE"));
                            }
                            engine.actionResolver.trackEvent("Settings",""+type.name(),"checked: " +!isChecked);
                        }else if(type == PrefType.ROOM_BG_IMAGES || type == PrefType.ROOM_BG_EFFECTS) {
                            engine.userPrefs.toggleSetting(type);
                            engine.game.updateRoomRendering();

                            if(type == PrefType.ROOM_BG_IMAGES && !isChecked){
                                // bg images were just switched on
                                engine.roomManager.onUserSwitchedBgImagesOn();

                            }

                            engine.actionResolver.trackEvent("Settings",""+type.name(),"checked: " +!isChecked);
                        }else if(type == PrefType.AVATAR_BOOST_EFFECTS){
                            engine.userPrefs.toggleSetting(type);
                            engine.game.updateRoomRendering();
                            engine.actionResolver.trackEvent("Settings",""+type.name(),"checked: " +!isChecked);

                        }else{
                            // toggle pref
                            engine.userPrefs.toggleSetting(type);
                            // track user feed settings
                            if(type.isFeedRelated()) {
                                engine.netManager.updateFeedListenSetting(type, engine.userPrefs.getTogglableSetting(type));
                                engine.actionResolver.trackEvent("Feed/Wall Settings",""+type.name(),"checked: " +!isChecked);
                            }else{
                                engine.actionResolver.trackEvent("Settings",""+type.name(),"checked: " +!isChecked);
                            }

                            // Reads the pref back after the toggle, so the network layer gets the
                            // new value rather than the old one.
                            if(type == PrefType.PM_NOTIFICATION){
                                boolean pms = engine.userPrefs.getTogglableSetting(PrefType.PM_NOTIFICATION);
                                engine.netManager.setPMNotification(pms);
                            }
                        }

                }
            }

            // Re-syncs the checkbox after any tap. In the confirmation branches the pref is
            // unchanged, so the box keeps its old look.
            checkSettingsGraphics();


        }

        if(checkInput()){ // open clicked
            if(checkButton.depressed == false){
                onOpenClicked();
            }
        }
    }

    /**
     * Rebuilds the layout each frame. Height here is 14% of mindim rather than init's 16% of
     * width: mindim 600 gives 84. The margins computed in init are reused unchanged.
     */
    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        this.modAlpha = parentAlpha;

        float height = engine.mindim * 0.14f;
        y -= height;

        marginBounds.set(x,y,width,height);


        drawBounds.set(x + marginX, y + marginY, width - 2 * marginX, height - 2 * marginY);

        // Overrides init's checkBounds with a square based on width: an inner width of 460 gives a
        // side of 55.2.
        checkBounds.set(
                drawBounds.x + drawBounds.width * 0.03f,
                drawBounds.y + drawBounds.height * 0.03f,
                drawBounds.width * 0.12f,
                drawBounds.width * 0.12f
        );

        textBounds.setY(drawBounds.y + drawBounds.height * 0.62f);
        textBounds.setX(drawBounds.x + drawBounds.width *0.05f);
        textBounds.setWidth(drawBounds.width * 0.87f);

        itemIcon.set(drawBounds.x + drawBounds.width * 0.93f, drawBounds.y + drawBounds.height * 0.3f);
        // Right-aligns the checkbox at 99% of the inner width and centers it vertically on the
        // row, using its own size.
        checkButton.set(
                    drawBounds.x + drawBounds.width * 0.99f - checkButton.bounds.width,
                    drawBounds.y + drawBounds.height * 0.5f - checkButton.bounds.height * 0.5f
        );

        // fullBounds starts at extraDrawBounds.y and adds its height to the row's, so it covers
        // any extra drawn area as well as the row.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width , marginBounds.height  + extraDrawBounds.height);




    }
}
