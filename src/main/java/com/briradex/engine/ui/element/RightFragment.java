/*
 * Slide-in right-hand side menu panel showing the player's avatar, username, a title and a column
 * of navigation buttons. init loads the background, builds the menu lists and, through resize, the
 * panel geometry. open, close and toggle only set state flags; the per-frame render call advances
 * the slide through updateOpen or updateClose, which also drag the main camera and reposition
 * labels via updateUiPos. updateInput is polled while visible to route taps to other fragments.
 * menuNames, menuNamesLocalized, menuList and labelList are parallel lists kept aligned by index.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.ArrayList;
import java.util.List;

public class RightFragment {
    public boolean             visible;
    EngineController           engine;
    /**
     * startBounds is the closed rectangle just past the right screen edge, targetBounds the fully
     * open rectangle, and drawBounds the current animated position that drawing and layout read.
     */
    Rectangle startBounds, targetBounds, drawBounds;

    TextureRegion background;
    boolean      opening, closing;
    /**
     * openAge accumulates appTime since open() and drives the decaying wobble computed in
     * updateOpen.
     */
    float              openAge, wobbleIntensity, badgeWidth;
    /**
     * Opacity of the dark overlay left of the panel, rising to at most 0.58 while opening and
     * falling to 0 while closing.
     */
    float screenAlpha;
    Button      avatarPlaceholder;
    Button      back, menuButton;
    String               title;
    AvatarImage   avatarImage;
    Rectangle avRect;

    float          avSize;
    List<Button> menuList;
    List<Label>  labelList;
    List<String> menuNames, menuNamesLocalized;
    /**
     * Set after the first open so the avatar popup info is requested from the network once per
     * instance.
     */
    boolean avLookedUp;
    Label unLabel;
    /**
     * The username is copied into unLabel on the first frame the player exists and then kept; init
     * clears this flag.
     */
    boolean unLabelSet;

    String locString;

    public RightFragment(EngineController engine){
        this.engine = engine;
    }

    /**
     * English names serve as button labels and as the keys updateMenuList and updateInput match
     * on, while the localized list supplies the visible text; both lists must keep the same order
     * and length because updateMenuList reads them by a shared index.
     */
    public void buildMenuList(){
        menuNames = new ArrayList<String>();
        menuNames.add("Rooms");
        menuNames.add("Friends");
        menuNames.add("Settings");
        menuNames.add("Collection");
        menuNames.add("Achievements");
        menuNamesLocalized = new ArrayList<String>();
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_ROOMS"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_FRIENDS"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_SETTINGS"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_COLLECTION"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_ACHIEVEMENTS"));
        // Mod is appended last with an untranslated label; render and updateInput skip its button
        // for users whose moderatorLevel is below 1.
        menuNames.add("Mod");
        menuNamesLocalized.add("Mod");
        menuList = new ArrayList<Button>();
        labelList = new ArrayList<Label>();
    }

    /**
     * Only starts the closing animation; the panel stays visible until updateClose, driven by
     * render, has slid it fully off-screen.
     */
    public void close() {
        if (visible){
            closing = true;
        }
    }

    /**
     * Skips the animation: parks the panel at its closed position and resets the main camera to a
     * plain orthographic view of the screen size, undoing any shift the slide applied.
     */
    public void forceClose(){
        drawBounds.x = startBounds.x;
        closing = false;
        visible = false;
        engine.mainCamera.setToOrtho(false, engine.width, engine.height);
    }

    public void init() {
        visible= false;
        opening = false;
        closing = false;
        screenAlpha = 0f;
        targetBounds = new Rectangle();
        drawBounds = new Rectangle();
        startBounds = new Rectangle();

        background = new TextureRegion(engine.game.assetProvider.atlas.findRegion("ui/sideBarBg"));
        // The sidebar region is mirrored horizontally before use.
        background.flip(true, false);
        buildMenuList();

        // Avatar placeholder button
        avatarPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        avatarPlaceholder.registerWithBubble(BubbleGuide.BubbleType.MENU_AVATAR, -1);
        
        // Menu button
        menuButton = new Button(engine, 0, 0, 1, 1, true);
        menuButton.setIcon(engine.game.assetProvider.menuIcon);
        menuButton.setColor(new Color(1f,1f,1f,1f));
        menuButton.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        menuButton.setWobbleReact(true);
        menuButton.setSound(engine.game.assetProvider.buttonSound);
        avRect = new Rectangle(0, 0, 1, 1);
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(Color.YELLOW);
        unLabel.setAlign(Align.center);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * .7f);
        // Geometry and menu buttons are computed here only when the user lacks admin privilege;
        // otherwise the three rectangles stay empty until resize runs.
        if (!engine.isAdminPriv())
            resize();
        unLabelSet = false;
    }

    public void open(){
        // The avatar image is created lazily and re-initialised from the current player on every
        // call; failures are only logged so the menu still opens.
        try{

            if (avatarImage == null)
                avatarImage = new AvatarImage(engine);
            avatarImage.initSimpleAvatar(engine.initializer.getSelf());
        } catch (Exception e){
           SmartLog.logError(e);
        }
        // A call while already visible does not restart the slide; it only refreshes the avatar.
        if (!visible){
            // open menu
            engine.game.assetProvider.playSound(engine.game.assetProvider.rightMenuOpen, .45f);
            visible = true;
            opening = true;
            openAge = 0;
            wobbleIntensity = 1f;
            screenAlpha = 0f;
            // Starting from the off-screen rectangle makes updateOpen swing the panel in from the
            // right edge.
            drawBounds.set(startBounds);

            // allow animation on buttons
            for (Button button : menuList){
                button.setWobbleReact(true);
            }
        }

        if (!avLookedUp){
            engine.netManager.getAvatarPopupInfo(engine.initializer.getSelf(), false);
            avLookedUp=true;
        }
    }

    public void render(SpriteBatch batch, float appTime){
        // Draws nothing while hidden; otherwise the active animation advances by the appTime step
        // before anything is drawn.
        if (!visible) return;

        // Opening or closing animation inputs and outputs updated positions
        if (opening) updateOpen(appTime);
        else if (closing) updateClose(appTime);

        batch.begin();
        batch.setColor(1f,1f,1f,1f);

        float rightFragCurStart = drawBounds.x;
        float rightFragCurEnd = targetBounds.x;

        batch.setColor(.5f,.5f,.5f,1f);
        // sidebar background
        batch.draw(background, drawBounds.x, drawBounds.y, drawBounds.width * 1.3f, drawBounds.height);

        // shading overlay
        batch.setColor(0,0,0,screenAlpha);
        // A dark pane 80% of the screen wide is drawn directly left of the panel's current edge,
        // so the dimming slides with the panel and fades through screenAlpha.
        batch.draw(engine.game.assetProvider.pane, drawBounds.x - engine.width * .8f, 0, engine.width * .8f, drawBounds.height);

        batch.setColor(1f,1f,1f,1f);
        // draw avatar placeholder
        // check for avatar
        if (engine.initializer.getSelf()!=null && engine.initializer.getSelf().avatar!=null) {
            float avY;
            // The avatar sits at 74% of the panel height in portrait and 78% in landscape, centred
            // horizontally in the panel.
            if (!engine.landscape) {
                avY = (drawBounds.y + drawBounds.height * (0.74f));
            }
            else{
                avY = (drawBounds.y + drawBounds.height * (0.78f));
            }
            avRect.set(drawBounds.x + drawBounds.width * .5f - avSize * .5f, avY, avSize, avSize);
            avatarImage.renderWithAura(batch, appTime, avRect, engine.state.focusUser, engine);

            if (!unLabelSet){
                unLabel.setContent(engine.initializer.getSelf().username);
                unLabelSet = true;
            }
            // Offsetting the label left by 0.3 avatar sizes centres its 1.6-avatar-wide box under
            // the avatar: with avSize 100 the label spans avRect.x-30 to avRect.x+130, centre at
            // +50 like the avatar.
            unLabel.setPosition(avRect.x - avSize * .3f, avRect.y - avSize * .23f);
            unLabel.render(batch, appTime, 1f);
            avatarPlaceholder.renderOverlayEffects(batch, appTime);
        }

        // draw title
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        engine.game.assetProvider.fontMain.draw(batch, title, engine.width * .1f, drawBounds.y + drawBounds.height * .4f, engine.width * .8f, Align.center, true);
        
        Label curLabel;
        boolean nextIsFront = true;
        int labelInd = 0;

        for (Button button : menuList){
            curLabel = labelList.get(labelInd);
            labelInd++;
            // see if user is mod if getting to that points
            if (button.label.equals("Mod") && engine.userPrefs.moderatorLevel < 1) continue;
            button.render(batch, appTime);
            if (engine.landscape){
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            }
            else {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
            }
            if (nextIsFront) nextIsFront = false;
            else {
                float effectScale = 1f;
                if (nextIsFront){
                    effectScale = button.iconBounds.width;
                }
            }

            curLabel.render(batch, appTime, 1f);
        }
        batch.end();
    }

    /** recomputes bounds for the current screen size and orientation */
    public void resize(){

        // The panel fills the full height and is anchored to the right edge at 28% of the width in
        // landscape or 58% in portrait; e.g. a 1000-wide portrait screen gives targetBounds x 420
        // and width 580, and startBounds x 1000.
        float height = engine.height;
        if (engine.landscape) {
            this.targetBounds.set(0, 0, engine.width * .28f, height);
            targetBounds.setX(engine.width-targetBounds.width);
        }
        else {
            this.targetBounds.set(0, 0, engine.width * .58f, height);
            targetBounds.setX(engine.width - targetBounds.width);
        }

        startBounds.set(engine.width, 0, targetBounds.width, height);
        // drawBounds snaps back to the closed position here; the visible and animation flags are
        // left as they are.
        this.drawBounds.set(startBounds);

        // The avatar edge is 20% of the panel height; the username box is 1.6 avatars wide and 0.2
        // tall.
        avSize = drawBounds.height * .2f;
        unLabel.setSize(avSize * 1.6f, avSize * .2f);
        title = "";
        // Buttons are rebuilt only once menuButton exists and initial assets are loaded, since
        // their icons come from the asset provider.
        if (menuButton!=null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            updateMenuList();
            updateUiPos();
        }

    }

    public void setTitle(String title){
        this.title = title;
    }

    public void toggle(){
        if (visible){
            close();
        }
        else {
            open();
        }
    }

    public void updateClose(float appTime){
        float rightFragCurStart = drawBounds.x;

        // Each step moves the panel right by 4 times appTime panel widths, so a full close takes
        // about 0.25 of accumulated appTime, while the overlay fades at 3 per unit.
        screenAlpha -= appTime * 3f;
        if (screenAlpha < 0f) screenAlpha = 0f;

        // move drawBounds away
        if (rightFragCurStart < startBounds.x){
            drawBounds.x = rightFragCurStart + 4f * appTime * targetBounds.width;
        }

        // The main camera shifts by half the panel's movement each step, dragging the scene behind
        // partway; the reset below once the panel is off-screen clears the accumulated offset.
        engine.mainCamera.translate((rightFragCurStart - drawBounds.x) * .5f, 0);
        engine.mainCamera.update();

        // clean up once off screen
        if (drawBounds.x >= startBounds.x){
            drawBounds.x = startBounds.x;
            closing = false;
            visible = false;
            engine.mainCamera.setToOrtho(false, engine.width, engine.height);
        }

        updateUiPos();
    }

    public void updateInput() {
        if (!visible) return;

        // Handle tap outside menu to close
        if (Gdx.input.justTouched()){
            // Any new touch left of the panel's current edge starts closing it; buttons are still
            // checked afterwards in the same call.
            if (Gdx.input.getX() < drawBounds.x) {
                close();
            }
        }

        for (Button button : menuList) {
            // Actions dispatch on the English label rather than the localized text, so a renamed
            // entry in buildMenuList must be matched here; every pressed button also starts
            // closing the panel.
            if (button.label.equals("Mod") && engine.userPrefs.moderatorLevel < 1) continue;
            if (button.checkInput()) {
                // do something with this button
                SmartLog.log("Right frag button pushed: " + button.label);
                engine.actionResolver.trackEvent("Main-Right Menu", button.label + "", "open");
                if (button.label.equalsIgnoreCase("Rooms")) {
                    engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST_TILES, true);
                } else if (button.label.equalsIgnoreCase("Friends")) {
                    engine.game.openFragment(EngineController.FragmentStateType.FRIENDS, true);
                } else if (button.label.equalsIgnoreCase("Settings")) {
                    engine.game.openFragment(EngineController.FragmentStateType.SETTINGS, true);
                } else if (button.label.equalsIgnoreCase("Collection")) {
                    engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                    engine.game.openFragment(EngineController.FragmentStateType.SHOP_USER_CHARMS, true);
                } else if (button.label.equalsIgnoreCase("Achievements")) {
                    engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                    engine.storeManager.setFocusUserAchievements(engine.initializer.getSelf());
                    engine.game.openFragment(EngineController.FragmentStateType.ACHIEVEMENTS, true);
                } else if (button.label.equalsIgnoreCase("Ad Free")) {
                    engine.actionResolver.goToDownloadLink("RIGHT_MENU");
                } else if (button.label.equalsIgnoreCase("Mod")) {
                    engine.game.openFragment(EngineController.FragmentStateType.MOD_OVERVIEW, true);
                }
                close();
            }
        }

        // Tapping the avatar focuses both the transition manager and the state on the player
        // before opening their profile.
        if (engine.initializer.getSelf() != null) {
            if (avatarPlaceholder.checkInput()) {
                engine.actionResolver.trackEvent("Main-Right Menu", "Avatar", "open");
                engine.transitionManager.setFocusUserNext(engine.initializer.getSelf());
                engine.state.setFocusUser(engine.initializer.getSelf());
                engine.game.openProfile();
                close();
            }
        }

        engine.bindInput();
    }

    public void updateMenuList(){
        // Rebuilds every button and label from menuNames, stacking them downward from about
        // two-thirds of the panel height; posY grows by each button's bounds height plus a 1%
        // mindim gap. E.g. portrait with height 1000: h is 68 and the first button's y is 680 - 0
        // - 68 = 612.
        float posY = 0;
        int labelInd = 0;
        menuList.clear();
        labelList.clear();
        for (String name : menuNames){
            Button newButton = new Button(engine, 0, 0, 1, 1, false);
            TextureRegion iconTexture = null;
            if (name.equalsIgnoreCase("rooms")) {
                iconTexture = engine.game.assetProvider.roomHome;
            } else if (name.equalsIgnoreCase("friends")) {
                iconTexture = engine.game.assetProvider.friends;
            } else if (name.equalsIgnoreCase("settings")) {
                iconTexture = engine.game.assetProvider.settings;
            } else if (name.equalsIgnoreCase("collection")) {
                iconTexture = engine.game.assetProvider.shopCardStack;
            } else if (name.equalsIgnoreCase("achievements")) {
                iconTexture = engine.game.assetProvider.menuAch;
            } else if (name.equalsIgnoreCase("mod")){
                iconTexture = engine.game.assetProvider.modGavel;
            } else if (name.equalsIgnoreCase("ad free")) {
                iconTexture = engine.game.assetProvider.removeAds;
            }
            if (iconTexture != null)
                newButton.setIcon(iconTexture);
            else{
                SmartLog.log("null texture! " + name);
            }

            // Laid out from drawBounds.x, which right after resize is the off-screen start;
            // updateUiPos later moves bounds.x along with the panel.
            float x = drawBounds.x;
            float w, h, y;
            if (engine.landscape) {
                h = engine.height * .078f;
                w = drawBounds.width * .96f;
                x += drawBounds.width * .02f;
                y = drawBounds.y + drawBounds.height * 0.67f - posY - h;
            }
            else {
                h = engine.height * .068f;
                w = drawBounds.width * .98f;
                x += drawBounds.width * .02f;
                y = drawBounds.y + drawBounds.height * 0.68f - posY - h;
            }

            newButton.set(x, y, w, h, false);
            newButton.setColor(new Color(1f,1f,1f,1f));
            newButton.setColorDepressed(new Color(.35f,.35f,.35f,1f));
            newButton.setWobbleReact(true);
            newButton.setLabel(name);
            newButton.setSound(engine.game.assetProvider.buttonSound);

            // setting different icon sizes here to make them look even in the
            // menu
            newButton.setTextAlignment(Align.left);
            if (name.equalsIgnoreCase("rooms")) {
                newButton.setExtraIconSpacer(engine.mindim * .04f);
                newButton.setIconShrinker(.18f);
            } else if (name.equalsIgnoreCase("friends")) {
                newButton.setExtraIconSpacer(engine.mindim * .04f);
                newButton.setIconShrinker(.14f);
            } else if (name.equalsIgnoreCase("settings")) {
                newButton.setExtraIconSpacer(engine.mindim * .04f);
                newButton.setIconShrinker(.14f);
            } else if (name.equalsIgnoreCase("collection")) {
                newButton.setExtraIconSpacer(engine.mindim * .04f);
                newButton.setIconShrinker(.14f);
                newButton.registerWithBubble(BubbleGuide.BubbleType.RIGHT_MENU_COLLECTION, -1);
                engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.RIGHT_MENU_COLLECTION, -1, engine.mindim * -.02f, engine.mindim * -.01f, 0, 0);
            } else if (name.equalsIgnoreCase("achievements")) {
                newButton.setExtraIconSpacer(engine.mindim * .045f);
                newButton.setIconShrinker(.15f);
            } else if (name.equalsIgnoreCase("mod")) {
                newButton.setExtraIconSpacer(engine.mindim * .04f);
                newButton.setIconShrinker(.15f);
            } else if (name.equalsIgnoreCase("ad free")) {
                newButton.setExtraIconSpacer(engine.mindim * .045f);
                newButton.setIconShrinker(.15f);
            }

            posY += newButton.bounds.height + engine.mindim * .01f;

            Label newLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
            newLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .7f);
            newLabel.setAlign(Align.left);
            newLabel.setCenterVertically(true);
            newLabel.setSingleLine(false);
            newLabel.setTopPadding(engine.mindim * .01f);
            newLabel.setSidePadding(engine.mindim * .01f);
            newLabel.setBottomPadding(engine.mindim * .01f);
            // The label takes the button width left after the icon and spacer, and 60% of the
            // button height.
            newLabel.setSize(newButton.drawBounds.width - newButton.iconBounds.width - newButton.extraIconSpacer, newButton.drawBounds.height * .6f);
            // labelInd pairs this label with the entry at the same position in menuNamesLocalized.
            newLabel.setContent(menuNamesLocalized.get(labelInd));
            labelList.add(newLabel);
            menuList.add(newButton);
            labelInd++;
        }
    }

    public void updateOpen(float appTime){
        openAge += appTime;

        // The overlay darkens at 2 per unit of appTime, capped at 0.58.
        screenAlpha += appTime * 2f;
        if (screenAlpha > 0.58f) screenAlpha = 0.58f;
        // wobbleIntensity = -0.17 ln(1.6 openAge) shrinks to zero at openAge 0.625 and turns
        // negative after, which ends the animation; until then the panel oscillates around
        // targetBounds.x. E.g. openAge 0.2: intensity about 0.19 and cos(3) about -0.99, so the
        // panel sits about 0.19 widths left of its target.
        wobbleIntensity = -.17f * (float)Math.log(openAge * 1.6f);
        float rightFragCurStart = drawBounds.x;
        float oscVal = (float)Math.cos(openAge * 15f);
        drawBounds.x = targetBounds.x + targetBounds.width * wobbleIntensity * oscVal ;
        // Same camera rule as closing: the camera follows half of this step's panel movement.
        engine.mainCamera.translate((rightFragCurStart - drawBounds.x) * .5f, 0);
        engine.mainCamera.update();

        // stop once the wobble has settled
        if (wobbleIntensity < 0f){
            drawBounds.x = targetBounds.x;
            opening = false;
        }

        updateUiPos();
    }

    public void updateUiPos(){
        float xStart = 0;

        int labelInd = 0;
        float mindim = engine.mindim;

        // The avatar hit area copies avRect, which render recomputes, but only for official users
        // with a loaded player.
        if (engine.connectionManager.isOFFICIAL_USER()) {
            if (engine.initializer.getSelf() != null){
                avatarPlaceholder.set(avRect.x, avRect.y, avRect.width, avRect.height);
            }
        }

        for (Button button : menuList) {

            // Each button's bounds.x tracks the panel edge, while every label uses the x offset
            // computed from the first button and sits 20% up its own button.
            button.bounds.x = drawBounds.x;

            Label curLabel;
            if (labelInd == 0){
                xStart = button.drawBounds.x + button.iconBounds.width * 1.1f + button.extraIconSpacer + button.getTextIconPadding();
            }

            curLabel = labelList.get(labelInd);
            labelInd++;
            curLabel.setPosition(xStart, button.drawBounds.y + button.drawBounds.height * .2f);

        }
    }

    public void dispose(){

    }

}
