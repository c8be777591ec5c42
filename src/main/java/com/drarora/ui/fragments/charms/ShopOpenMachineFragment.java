/*
 * Shows a preview popup for the machine that the store manager has in focus. The popup has a gift
 * button, a play button, a close button and a button covering the whole image. init builds every
 * widget at a 1x1 placeholder size. open then fetches the focused machine and lays everything out
 * from the screen size. render draws the machine's popup image, once it exists, along with the
 * buttons, labels and icons. updateInput acts on at most one button per call. Because
 * focusShopMachine is first set in open, open must run before render or updateInput.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ShopOpenMachineFragment extends PopupFragmentBase {
    /**
     * Reset to empty in init and copied into the title on every open, so it replaces the "Preview"
     * text that init sets.
     */
    String exitString;
    Label title;
    Button fullPopupButton;
    Button close, playButton, giftButton;
    /**
     * Area of the machine image; currentBounds is this area stretched downward in open.
     */
    Rectangle popupImageBounds;
    /**
     * Set in open from the store manager; render and updateInput dereference it without a null
     * check.
     */
    ShopMachine focusShopMachine;
    float playCostFontScale;
    /**
     * The cost icon is drawn left of the cost text and is built from the soft-currency texture in
     * init.
     */
    Sprite hardCurSprite, giftSprite;
    Label hardCurrencyCostLabel, giftLabel;

    public ShopOpenMachineFragment(EngineController engine, EngineController.FragmentStateType previousFragmentStateType) {
        super(engine, previousFragmentStateType);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();
        exitString = "";
        // Placeholder only; open sets the real bounds each time the popup opens.
        popupImageBounds = new Rectangle(0,0,1,1);

        Color buttonColor = Color.valueOf("91ff4e");
        // Buttons start at the origin with size 1x1; their real geometry comes from open.
        giftButton = new Button(engine,0,0,1,1,false);
        giftButton.setTexture(engine.game.assetProvider.shopButtonInside);
        giftButton.setColor(buttonColor);
        giftButton.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        giftButton.setWobbleReact(true);
        giftButton.setTextAlignment(1);
        giftButton.setLabel("");
        playCostFontScale = engine.game.assetProvider.fontScaleXLarge;
        playButton = new Button(engine,0,0,1,1,false);
        playButton.setTexture(engine.game.assetProvider.shopButtonInside);
        playButton.setColor(buttonColor);
        playButton.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        playButton.setWobbleReact(true);
        playButton.setIgnoreIconForText(true);
        playButton.setLabel("",engine.game.assetProvider.fontMain,playCostFontScale);
        playButton.setTextAlignment(1);
        playButton.setAutoPlacement(true);

        // Single-line cost text at 1.32 times the medium scale, allowed to shrink down to 0.3 of
        // the XXSmall scale so long numbers still fit.
        hardCurrencyCostLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*1.32f);
        hardCurrencyCostLabel.setSingleLine(true);
        hardCurrencyCostLabel.setAlign(Align.center);
        hardCurrencyCostLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .3f);
        hardCurrencyCostLabel.setColor(engine.specializer.getShopButtonFontColor());
        hardCurrencyCostLabel.setCenterVertically(true);
        hardCurrencyCostLabel.setContent("");
        hardCurrencyCostLabel.setSidePadding(0);
        hardCurrencyCostLabel.setTopPadding(0);
        hardCurrencyCostLabel.setBottomPadding(0);

        hardCurSprite = new Sprite(engine.game.assetProvider.softCur);

        giftLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*1.32f);
        giftLabel.setSingleLine(true);
        giftLabel.setAlign(Align.center);
        giftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .3f);
        giftLabel.setColor(engine.specializer.getShopButtonFontColor());
        giftLabel.setCenterVertically(true);
        giftLabel.setContent("");
        giftLabel.setSidePadding(0);
        giftLabel.setTopPadding(0);
        giftLabel.setBottomPadding(0);

        giftSprite = new Sprite(engine.game.assetProvider.giftIcon);

        fullPopupButton = new Button(engine,0,0,1,1,false);
        fullPopupButton.setColor(Color.WHITE);
        fullPopupButton.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        fullPopupButton.setWobbleReact(true);

        close = new Button(engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium * .9f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("Preview");
        title.setCenterVertically(true);
        // Temporary size; open resizes and positions the title from currentBounds.
        title.setSize(.5f*engine.mindim, .06f*engine.mindim);
        setBgVisible(false);
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // Sets the inherited soundPlayed flag, then this fragment plays its own machine popup
        // sound.
        soundPlayed = true;
        engine.game.assetProvider.playSound(engine.game.assetProvider.shopMachinePopup,1.0f);

        focusShopMachine = engine.storeManager.getFocusShopMachine();
        engine.alertManager.alert("Play the " + focusShopMachine.name + " machine!");
        // When the popup asset has not arrived yet, it is requested here; until then render skips
        // drawing the image.
        if(focusShopMachine.shopMachinePopup == null)
        {
            engine.netManager.getShopMachineGiftAndAssetInfo(focusShopMachine);
        }

        title.setContent(exitString);

        // Fixed width-to-height ratio of the machine image, used in both orientations.
        final float imageWidthToHeightRatio = 1.079f;

        float popupTopHeight = engine.mindim * .09f;
        // Landscape takes 85% of screen height. Example: at height 720, ph is 612, pw is about
        // 660.3, and y is (720-612)*0.6 = 64.8, so 60% of the spare height sits below the image.
        if(engine.landscape)
        {
            float ph = .85f*engine.height;
            float pw = imageWidthToHeightRatio*ph;
            popupImageBounds.set(engine.width*.5f - pw*.5f, (engine.height - ph)*.6f, pw, ph);
        }
        else
        {
            // Portrait takes 95% of screen width. Example: at width 1080, pw is 1026 and ph is
            // about 950.9. If that is taller than the screen, the image falls back to 65% of the
            // height.
            float pw = .95f*engine.width;
            float ph = pw / imageWidthToHeightRatio;
            if(ph > engine.height)
            {
                ph = .65f*engine.height;
                pw = ph * imageWidthToHeightRatio;
            }
            popupImageBounds.set(engine.width*.5f - pw*.5f, (engine.height - ph)*.6f, pw, ph);
        }

        // Extends the popup below the image by 7% of its height. Example: ph 612 gives 42.84, and
        // the action buttons are 2.2 times that (about 94.2), so they overlap the image's lower
        // edge by about 51.4.
        float bottomExtension = popupImageBounds.getHeight()*.07f;
        currentBounds.set(popupImageBounds.x, popupImageBounds.y - bottomExtension, popupImageBounds.width, popupImageBounds.height*1.0f + bottomExtension);

        float actionButtonsHeight = bottomExtension*2.2f;
        // Each button is 40% of the width, starting at 7% and 53%, which leaves 7% side margins
        // and a 6% gap between them.
        giftButton.set(currentBounds.x + currentBounds.width*.07f, currentBounds.y, currentBounds.width*.4f,actionButtonsHeight,false);
        playButton.set(currentBounds.x + currentBounds.width*.53f, currentBounds.y, currentBounds.width*.4f,actionButtonsHeight,false);

        // Square close button 9% of mindim on a side, inset by 1.1 times its size from the
        // top-right corner, so it sits inside the image area.
        close.set(currentBounds.x + 1.0f*currentBounds.width - popupTopHeight*1.1f,
                currentBounds.y + 1.0f*currentBounds.height - popupTopHeight*1.1f,
                popupTopHeight, popupTopHeight,true);

        title.setSize(currentBounds.width*.8f,currentBounds.height*.1f);
        title.setPosition(currentBounds.x + currentBounds.width*.1f,currentBounds.y + currentBounds.height*.84f);
        // Covers the whole image, so a tap anywhere on the picture counts as a press; it overlaps
        // the close and action buttons.
        fullPopupButton.set(popupImageBounds.x,popupImageBounds.y,popupImageBounds.width,popupImageBounds.height);

        // The label fills 70% of the button, starting 20% in, which leaves room for the icon on
        // its left. The icon is 88% of the label height, with its width taken from the gift
        // region's aspect ratio.
        giftLabel.setSize(giftButton.bounds.width*.7f,giftButton.bounds.height*.8f);
        giftLabel.setPosition(giftButton.bounds.x + giftButton.bounds.width*.2f,giftButton.bounds.y + giftButton.bounds.height*.07f);
        giftLabel.setContent(engine.languageManager.getLang("POPUP_AVATAR_GIFT"));
        float giftSpriteHeight = giftLabel.getHeight()*.88f;
        float giftAR = engine.game.assetProvider.giftIcon.getRegionWidth() / (float)engine.game.assetProvider.giftIcon.getRegionHeight();
        giftSprite.setSize(giftSpriteHeight*giftAR,giftSpriteHeight);
        giftSprite.setPosition(giftLabel.getX(), giftLabel.getY() + giftLabel.getHeight()*.5f - giftSprite.getHeight()*.45f);

        hardCurrencyCostLabel.setSize(playButton.bounds.width*.7f,playButton.bounds.height*.8f);
        hardCurrencyCostLabel.setPosition(playButton.bounds.x + playButton.bounds.width*.2f,playButton.bounds.y + playButton.bounds.height*.07f);
        // The number shown is the machine's soft-currency cost, converted to a string.
        hardCurrencyCostLabel.setContent(focusShopMachine.getSoftCurrencyCost() + "");

        float costHeight = hardCurrencyCostLabel.getHeight()*.58f;
        hardCurSprite.setSize(costHeight,costHeight);
        hardCurSprite.setPosition(hardCurrencyCostLabel.getX(), hardCurrencyCostLabel.getY() + hardCurrencyCostLabel.getHeight()*.5f - costHeight*.5f);

        // Wobble reaction is switched on again on every open.
        close.setWobbleReact(true);
        giftButton.setWobbleReact(true);
        playButton.setWobbleReact(true);
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        // super.render has already run; this fragment then opens and closes its own batch pass.
        batch.begin();
        batch.setColor(.6f,.6f,.6f,1);

        batch.setColor(1,1,1,1);
        // The machine image is drawn only after its popup asset has been loaded.
        if(focusShopMachine.shopMachinePopup != null)
            focusShopMachine.shopMachinePopup.render(batch, deltaTime, popupImageBounds);

        // Button bodies are drawn at 70% alpha, and their gilded borders are drawn afterward at
        // full opacity.
        batch.setColor(1,1,1,.7f);
        engine.game.assetProvider.fontMain.setColor(engine.specializer.getShopButtonFontColor());
        // fontMain is shared, so its scale is set small here and put back to XLarge before the
        // batch ends.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        giftButton.render(batch,deltaTime);
        playButton.render(batch,deltaTime);
        batch.setColor(1,1,1,1);
        giftButton.renderGildedBorder(batch,deltaTime);
        playButton.renderGildedBorder(batch,deltaTime);

        hardCurrencyCostLabel.render(batch,deltaTime,1);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // Recomputed every frame from the rendered text width, so the icon sits 1.6% of mindim
        // left of the centered text. Example: x 100, width 200, render width 60, gap 16 and sprite
        // 30 give 100+100-30-16-30 = 124.
        hardCurSprite.setX(hardCurrencyCostLabel.getX() + hardCurrencyCostLabel.getWidth()*.5f - hardCurrencyCostLabel.getRenderWidth()*.5f - engine.mindim*.016f - hardCurSprite.getWidth());
        hardCurSprite.draw(batch,1);

        giftLabel.render(batch,deltaTime,1);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        giftSprite.setX(giftLabel.getX() + giftLabel.getWidth()*.5f - giftLabel.getRenderWidth()*.5f - engine.mindim*.016f - giftSprite.getWidth());
        giftSprite.draw(batch,1);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        close.render(batch,deltaTime);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        batch.end();
    }

    @Override
    public void updateInput(float deltaTime) {
        super.updateInput(deltaTime);
        // didSomething chains the checks so that only one action fires per call, in the order
        // close, play, gift, then the image.
        boolean didSomething = false;
        if(close.checkInputWide())
        {
            didSomething = true; close();
        }
        if(!didSomething)
        {
            didSomething = true;
            if(playButton.checkInput())
            {
                // Play shows a waiting overlay, sends the play request for the focused machine,
                // then closes the popup.
                engine.startWaitingOverlay("Tick tock clank clonk");
                engine.netManager.playMachine(focusShopMachine);
                close();
            }
            else didSomething = false;
        }
        if(!didSomething) {
            didSomething = true;
            if(giftButton.checkInput())
            {
                // Gift closes the popup, switches the store to gift mode and opens the friend
                // picker. It then requests gift info and sets the input intent so the chosen user
                // receives the capsule gift.
                close();
                engine.storeManager.setGiftOrbMode();
                engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_FRIENDS,false);
                engine.netManager.getShopMachineGiftAndAssetInfo(focusShopMachine);
                engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_SHOP_CAPSULE_GIFT);
            }
            else didSomething = false;
        }
        // The image button overlaps the other buttons, so it is only checked while none of them is
        // held down; otherwise one press could trigger two actions.
        if(!didSomething && !giftButton.depressed && !playButton.depressed && !close.depressed)
        {
            didSomething = true;
            if(fullPopupButton.checkInput())
            {
                close();
                // Opens the full machine preview fragment in place of this popup.
                engine.game.openFragment(EngineController.FragmentStateType.SHOP_PREVIEW_MACHINE,true);
            }
            else didSomething = false;
        }
    }
}
