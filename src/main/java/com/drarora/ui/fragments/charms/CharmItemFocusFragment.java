/*
 * Shows a full-screen or right-half panel for one charm item: its name, rarity icon, image, an
 * optional gift sender avatar and message, and, for the item's owner, a highlight button with
 * expiry text and a hide button. open() resets per-open state, splits the panel into three stacked
 * bands and places every widget from them. refreshItemInfo() fills labels and computes the box the
 * charm image must fit, using the item, base and bands that open() set, so it has to run after
 * open(). render() draws each frame, fitting the image once it has loaded and polling for gift
 * sender details, while updateInput() routes taps to close, rarity alerts, highlight, hide or the
 * sender's profile.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class CharmItemFocusFragment extends FragmentBase {

    /**
     * Fade-in alpha for the charm image, raised in render from 0 and capped at 1.
     */
    float charmAlpha;
    GenericCacheableImage defaultBaseBg;
    GenericCacheableImage defaultBasePf;
    boolean charmBaseMode = false;
    Color glowBoxColor;
    Label topLabel;
    Label unLabel;
    Label expiresLabelMain;
    Label expiresLabelDate;
    String expiresStringMain;
    String expiresStringDate;
    Label giftMessageLabel;
    float giftStuffAlpha;
    UserCG giftingUser;
    Button highlightButton;
    Button hideItemButton;
    boolean itemExpired;
    Button avatarPlaceholderButton;
    Button rarityPlaceholder;
    /**
     * Becomes true only once checkGiftAvatarInfo finds the sender's username, avatar path and
     * avatar image name; until then the gift section is neither drawn nor tappable.
     */
    boolean hasGiftAvatarInfo;
    AvatarImage avatarImage;
    Rectangle avatarDrawBounds;
    long millisInADay;

    Button close;

    Color inverseColor;

    int maxVertices;
    Color buttonColor;
    StoreManager.ItemBase focusCharmBase;
    /**
     * Holds area1, area2 and area3 in top-to-bottom order; open() stacks them downward in this
     * list's order.
     */
    List<Rectangle> allAreas;

    Rectangle area1;
    Rectangle area2;
    Rectangle area3;

    float age;


    Rectangle charmDrawBounds;
    Rectangle charmEncompasingBounds;
    Rectangle charmLimitBounds;
    /**
     * True once charmDrawBounds has been fitted to the loaded image; cleared whenever the limit
     * box may change so the next render refits.
     */
    boolean charmSized;


    boolean fxHaveBeenRandomized;
    boolean progressPolyNeedsRecalc;


    CharmItem focusCharmItem;
    StoreManager.RarityIconWrapper rarityIconWrapper;
    Rectangle rarityBounds;



    Color commonColor;
    Color rareColor;
    Color superRareColor;


    Color expiredFontColor;

    boolean colorHasBeenRandomized;


    public CharmItemFocusFragment(EngineController engine, EngineController.FragmentStateType state){
        super(engine, state);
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
        // 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before widening to long.
        millisInADay=24*60*60*1000;

        commonColor = new Color(.5f,.5f,.5f,1f);
        rareColor = new Color(.7f,1f,.7f,1f);
        superRareColor = new Color(1f, .7f, 1f, 1f);
        expiredFontColor = new Color(1f,1f,1f,0.4f);


        area1 = new Rectangle(0, 0, 1, 1);
        area2 = new Rectangle(0, 0, 1, 1);
        area3 = new Rectangle(0, 0, 1, 1);

        charmEncompasingBounds = new Rectangle(0,0,1,1);
        charmLimitBounds = new Rectangle(0,0,1,1);
        charmDrawBounds = new Rectangle(0, 0, 1,1);
        rarityBounds = new Rectangle(0, 0, 1,1);
        // Invisible tap target over the rarity icon; it is never rendered, only checked in
        // updateInput to show the rarity alert.
        rarityPlaceholder = new Button(engine,0,0, 1,1,false);

        maxVertices = 52;
        allAreas = new ArrayList<Rectangle>();
        allAreas.add(area1);
        allAreas.add(area2);
        allAreas.add(area3);



        // Applied to the highlight button in refreshItemInfo for items that have not expired;
        // expired items get dark gray instead.
        buttonColor = Color.valueOf("3783f8");
        highlightButton = new Button(engine,0,0,1,1, false);
        highlightButton.setTexture(engine.game.assetProvider.shopButtonInside);
        highlightButton.setColor(Colors.get("buttonBlue"));
        highlightButton.setColorDepressed(new Color(.35f,.35f,.35f,1));
        highlightButton.setWobbleReact(true);

        hideItemButton = new Button(engine,0,0,1,1, false);
        hideItemButton.setTexture(engine.game.assetProvider.reportCircleButton);
        hideItemButton.setColor(Color.WHITE);
        hideItemButton.setColorDepressed(new Color(.35f,.35f,.35f,1));
        hideItemButton.setWobbleReact(true);
        hideItemButton.setTextAlignment(Align.center);
        hideItemButton.setLabel("");

        close = new Button(engine,0,0,1,1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(.35f,.35f,.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        avatarPlaceholderButton = new Button(engine, 0,0,1,1, false);
        avatarPlaceholderButton.setColor(new Color(1,1,1,1));
        avatarPlaceholderButton.setSound(engine.game.assetProvider.buttonSound);

        Color markColor = new Color(0.8f,.8f,.8f,1.0f);

        topLabel = new Label(engine,engine.game.assetProvider.fontMain,
                engine.game.assetProvider.fontScaleXLarge);
        topLabel.setSingleLine(true);
        topLabel.setAlign(Align.center);
        topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.5f);
        topLabel.setColor(Color.WHITE);
        topLabel.setCenterVertically(true);
        topLabel.setContent("");
        topLabel.setSidePadding(0);

        giftMessageLabel = new Label(engine,engine.game.assetProvider.fontMain,
                engine.game.assetProvider.fontScaleLarge);
        giftMessageLabel.setSingleLine(false);
        giftMessageLabel.setAlign(Align.left);
        giftMessageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.5f);
        giftMessageLabel.setColor(Color.WHITE);
        giftMessageLabel.setCenterVertically(true);
        giftMessageLabel.setContent("");
        giftMessageLabel.setSidePadding(engine.mindim*.02f);

        expiresLabelMain = new Label(engine,engine.game.assetProvider.fontMain,
                engine.game.assetProvider.fontScaleXLarge*.9f);
        expiresLabelMain.setSingleLine(true);
        expiresLabelMain.setAlign(Align.center);
        expiresLabelMain.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.5f);
        expiresLabelMain.setColor(Color.WHITE);
        expiresLabelMain.setCenterVertically(true);
        expiresLabelMain.setContent("");
        expiresLabelMain.setSidePadding(0);

        expiresLabelDate = new Label(engine,engine.game.assetProvider.fontMain,
                engine.game.assetProvider.fontScaleXLarge*.5f);
        expiresLabelDate.setSingleLine(true);
        expiresLabelDate.setAlign(Align.center);
        expiresLabelDate.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.5f);
        expiresLabelDate.setColor(Color.WHITE);
        expiresLabelDate.setCenterVertically(true);
        expiresLabelDate.setContent("");
        expiresLabelDate.setSidePadding(0);


        unLabel = new Label(engine,engine.game.assetProvider.fontMain,
                engine.game.assetProvider.fontScaleSmall);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(new Color(0,0,0,.6f));
        unLabel.setAlign(Align.left);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.7f);
        unLabel.setCenterVertically(true);
        unLabel.setSidePadding(engine.mindim*.02f);


        // Placeholder size; open() sets the real avatar square below the rarity icon.
        avatarDrawBounds = new Rectangle(0,0,1,1);
        avatarImage = new AvatarImage(engine);

        // The default background image is drawn by render itself over currentBounds.
        setBgVisible(false);
    }

    /**
     * Retries only the default images still null, so images already fetched are not requested
     * again.
     */
    public void onDefaultCharmItemBgPfPathsReceived(){
        downloadDefaultsIfNecessarry();
    }

    @Override
    public void onFullyClosed(){
        super.onFullyClosed();
        // Forces the next opened item to be refitted rather than reusing this item's draw bounds.
        charmSized = false;
    }

    @Override
    public void open(boolean forceOpen)
    {
        super.open(forceOpen);



        // Clears everything tied to the previous item so no gift text, sender or sizing leaks into
        // the new one.
        unLabel.setContent(" ");
        giftMessageLabel.setContent(" ");
        fxHaveBeenRandomized = false;
        colorHasBeenRandomized = false;
        progressPolyNeedsRecalc = true;
        hasGiftAvatarInfo = false;
        giftStuffAlpha = 0;
        giftingUser = null;
        charmSized = false;
        charmBaseMode = false;
        focusCharmItem = null;
        focusCharmBase = null;

        // The close button is 9% of the smaller screen dimension, so it keeps its size across
        // orientations.
        float closeSize = engine.mindim*.09f;
        // Landscape uses the right half of the screen; portrait uses the whole screen.
        if(engine.landscape)
        {
            currentBounds.set(engine.width*.5f,engine.height*.0f,engine.width*.5f,engine.height*1);
        }
        else
        {
            currentBounds.set(engine.width*.0f,engine.height*.0f,engine.width*1f,engine.height*1);
        }

        //Set the areas
        area1.setHeight(currentBounds.height*.15f);
        area2.setHeight(currentBounds.height*.6f);
        area3.setHeight(currentBounds.height*.25f);

        // Stacks bands from the top down: for a panel at y 0 with height 1000, area1 (150) gets y
        // 850, area2 (600) y 250 and area3 (250) y 0; the fractions 0.15 + 0.6 + 0.25 sum to 1, so
        // area3 ends exactly at the panel bottom.
        float y = 0;
        for(Rectangle recty : allAreas)
        {
            y +=recty.height;
            recty.set(currentBounds.x, currentBounds.y +currentBounds.height- y,
                    currentBounds.width, recty.height);
        }


        age =0;
        charmAlpha = 0;
        glowBoxColor=engine.specializer.getNeonColor();
        glowBoxColor.a=1;
        inverseColor = new Color(1-glowBoxColor.r,1-glowBoxColor.g,1-glowBoxColor.b,1);

        charmSized = false;
        // The store manager must hold a focus item here; a null item makes getItemBase() throw.
        focusCharmItem = engine.storeManager.focusCharmItem;
        focusCharmBase = focusCharmItem.getItemBase();
        // Asks the asset cacher for the item's full image and the default backgrounds; render
        // draws each only once it reports loaded.
        engine.assetCacher.checkItemFullDownloaded(focusCharmBase);
        engine.assetCacher.checkDefaultCharmItemBgDownloaded();
        downloadDefaultsIfNecessarry();




        // A square of side 65% of area1's height, 3% in from the left and 23% up; with area1
        // height 150 it is 97.5 wide, its bottom 34.5 up and its top 132 up.
        rarityBounds.set(area1.x + area1.width*.03f, area1.y + area1.height*.23f, area1.height*.65f,area1.height*.65f);

        // The avatar is 80% of the rarity icon's size.
        float raritySize = rarityBounds.height*.8f;
        rarityPlaceholder.set(rarityBounds.x,
                rarityBounds.y,
                rarityBounds.width,
                rarityBounds.height
        );

        // Centers the avatar under the rarity icon, one 1.05 avatar height below the icon's
        // bottom; with the numbers above the avatar is 78 tall and its bottom is 47.4 below area1,
        // so it reaches into area2.
        avatarDrawBounds.set(rarityBounds.x + rarityBounds.width*.5f - raritySize*.5f,
                rarityBounds.y - raritySize*1.05f,
                raritySize,
                raritySize);
        // Tap target for the sender's profile, matching the drawn avatar exactly.
        avatarPlaceholderButton.set(avatarDrawBounds.x,
                avatarDrawBounds.y,
                avatarDrawBounds.width,
                avatarDrawBounds.height
        );



        // Title takes the middle 60% of area1's width, leaving 20% on each side.
        topLabel.setSizeForceResize(area1.width*.6f, area1.height*.4f);
        topLabel.setPosition(area1.x + area1.width*.2f, area1.y + area1.height*.35f);

        // The message starts a quarter avatar width right of the avatar and takes 65% of its
        // height; the username label sits directly above it with the other 35%, so together they
        // span the avatar's height.
        giftMessageLabel.setSizeForceResize(area1.width*.7f, avatarDrawBounds.height*.65f);
        giftMessageLabel.setPosition(avatarDrawBounds.x + avatarDrawBounds.width*1.25f,
                avatarDrawBounds.y);
        unLabel.setBottomPadding(  0);
        unLabel.setTopPadding(0);
        unLabel.setSizeForceResize(area1.width*.7f, avatarDrawBounds.height*.35f);
        unLabel.setPosition(giftMessageLabel.getX(),
                giftMessageLabel.getY() + giftMessageLabel.getHeight());

        // The hide button side is 35% of area3's height, inset from the right edge by 1.15 button
        // sizes.
        float hideSize = area3.height *.35f;

        hideItemButton.set(area3.x + area3.width*1.0f - hideSize*1.15f,
                area3.y + area3.height*.05f + hideSize*1.15f, hideSize, hideSize,false);
        // Centered with 40% of the panel width; its height is 15% of the width, not the height, so
        // its shape stays fixed, and it sits 4% above the bottom.
        highlightButton.set(currentBounds.x + currentBounds.width*.3f,
                currentBounds.y + currentBounds.height*.04f,
                currentBounds.width*.4f, currentBounds.width*.15f, false);

        // Both expiry labels sit inside the highlight button at 90% of its width: the main line
        // from 45% to 85% of its height, the date line from 15% to 45%.
        expiresLabelMain.setSizeForceResize(highlightButton.bounds.width*.9f, highlightButton.bounds.height*.4f);
        expiresLabelMain.setPosition(    highlightButton.bounds.x + highlightButton.bounds.width*.05f,
                highlightButton.bounds.y + highlightButton.bounds.height*.45f );
        expiresLabelDate.setSizeForceResize(highlightButton.bounds.width*.9f, highlightButton.bounds.height*.3f);
        expiresLabelDate.setPosition(    highlightButton.bounds.x + highlightButton.bounds.width*.05f,
                highlightButton.bounds.y + highlightButton.bounds.height*.15f );

        // Pins the close button to the top-right corner with a gap of one tenth of its size.
        close.set(currentBounds.x + currentBounds.width*1f -closeSize*1.1f,
                currentBounds.y + currentBounds.height*1 -closeSize*1.1f, closeSize, closeSize, true);
        close.setWobbleReact(true);

        highlightButton.setWobbleReact(true);
        hideItemButton.setWobbleReact(true);


    }

    @Override
    public void preload()
    {
        super.preload();
    }

    /**
     * Resets the expiry colors first so an item shown earlier cannot leave its styling on this
     * one.
     */
    public void refreshItemInfo(){
        progressPolyNeedsRecalc = true;
        expiresLabelMain.setColor(Color.WHITE);
        expiresLabelDate.setColor(Color.WHITE);
        highlightButton.setColor(buttonColor);

        topLabel.setContent(focusCharmBase.name);
        // Without a gift message the label keeps the blank content set in open().
        if(focusCharmItem != null && focusCharmItem.isGift && focusCharmItem.giftMessage != null)
        {
            giftMessageLabel.setContent(focusCharmItem.giftMessage);
        }

        // if the item hasn't expired show the hilight option
        itemExpired =false;
        // An expiry exactly equal to now still counts as not expired.
        if(focusCharmItem.expires_millis < System.currentTimeMillis())
        {
            itemExpired = true;
        }

        // show copy saying it's expired
        long diff=focusCharmItem.expires_millis - System.currentTimeMillis();

        // Expired items get a dark gray button, the text "Expired" and the time string without the
        // "Expires " prefix used for live items.
        if(itemExpired) {
            highlightButton.setColor(Color.DARK_GRAY);
            expiresLabelMain.setContent("Expired");
            if(diff > -1*millisInADay)
            {

                expiresStringDate="" + engine.itemManager.getTimeTilExpiresString(System.currentTimeMillis(),focusCharmItem.expires_millis);
            }
            else
            {
                expiresStringDate="" + engine.itemManager.getTimeTilExpiresString(System.currentTimeMillis(),focusCharmItem.expires_millis);
            }
            expiresLabelDate.setContent(expiresStringDate);

             rarityIconWrapper = engine.storeManager.getRarityIcon(focusCharmItem.getItemBase().getRarity(), true);

        }
        else{// show Highlight while the item has not expired
            expiresLabelMain.setContent("Highlight");
            expiresStringDate="Expires " + engine.itemManager.getTimeTilExpiresString(System.currentTimeMillis(),focusCharmItem.expires_millis);
            expiresLabelDate.setContent(expiresStringDate);

             rarityIconWrapper = engine.storeManager.getRarityIcon(focusCharmBase.getRarity(), true);

        }


        // The base's scale multiplies both dimensions; with area2 500 by 600 and scale 1 the limit
        // box is 400 by 498, centered horizontally.
        float itemSize = focusCharmBase.scale;
        float charmWidth = area2.width*.8f*itemSize;
        float charmHeight = area2.height*.83f*itemSize;
        // YPosAboveGround picks how much of the spare height lies below the box: for the 102 spare
        // above, 0 puts it on area2's bottom, 1 on its top and 0.5 at 51 up.
        charmLimitBounds.set(area2.x + area2.width*.5f - charmWidth*.5f ,
                area2.y + (area2.height - charmHeight)*focusCharmBase.YPosAboveGround,
                charmWidth,charmHeight);

        // A box 3% larger on each side, so 1.06 times the limit box, sharing its center.
        charmEncompasingBounds.set(charmLimitBounds.x - charmLimitBounds.width*.03f,
                charmLimitBounds.y - charmLimitBounds.height*.03f,
                charmLimitBounds.width*1.06f, charmLimitBounds.height*1.06f);

        // The limit box may have changed, so the image is refitted on the next render.
        charmSized = false;
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {

        super.render(batch,delta);
        // Runs each frame until the sender details are complete, first requesting them and then
        // waiting for them to arrive.
        checkGiftAvatarInfo();
        batch.begin();
        batch.setColor(.1f,.1f,.1f,1);
        batch.setColor(1,1,1,1);

        // Each default image is drawn only once loaded; until then the frame shows whatever lies
        // beneath.
        if(defaultBaseBg!=null && defaultBaseBg.isLoaded){
            batch.setColor(1,1,1,1);
            defaultBaseBg.render(batch, delta, currentBounds);
        }
        if(defaultBasePf!=null && defaultBasePf.isLoaded) {
            batch.setColor(1,1,1,1);
            defaultBasePf.render(batch, delta, area2.x + area2.width*.15f,
                    area2.y - area2.getHeight()*.15f,
                    area2.width*.7f);
        }
        // A 60% black strip behind the title, from the label's bottom and as tall as the label;
        // the zero-scaled terms add nothing.
        batch.setColor(0, 0, 0, 0.6f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x,
                topLabel.getY() - currentBounds.height*.0f,
                currentBounds.width,
                currentBounds.height*.0f + topLabel.getHeight());

        age+=delta;
        // Rising by 4 per second, the image fades in over a quarter of a second, about 15 frames
        // at 60 frames per second.
        charmAlpha+=4*delta;
        if(charmAlpha > 1) charmAlpha = 1;
        // Exceptions are swallowed so a failure drawing the image skips only that element, not the
        // rest of the frame.
        try {
            if (focusCharmBase.getImageFull() != null) {
                // Sizing waits for the image to load, so early frames may skip fitting and draw
                // with the placeholder bounds.
                checkCharmSizingSet();
                focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);
            }
        }
        catch(Exception e)
        {

        }
        try {
            if (rarityIconWrapper != null && rarityIconWrapper.image!=null)
            {
                if (rarityIconWrapper.image.isLoaded)
                    rarityIconWrapper.image.render(batch, delta, rarityBounds);
            }
        }
        catch(Exception e){

        }
        batch.setColor(1, 1, 1, 1);

        close.render(batch, delta);
        topLabel.render(batch,delta,1);

        // The gift section fades in at 3 per second, reaching full alpha after a third of a
        // second, and only once sender details are complete.
        if (focusCharmItem.isGift && hasGiftAvatarInfo)
        {
            batch.setColor(1, 1, 1, 1);
            giftStuffAlpha += 3 * delta;
            if (giftStuffAlpha > 1) giftStuffAlpha = 1;
            unLabel.renderBg(batch, delta, giftStuffAlpha);
            giftMessageLabel.renderBg(batch, delta, giftStuffAlpha);
            unLabel.render(batch, delta, giftStuffAlpha);
            giftMessageLabel.render(batch, delta, giftStuffAlpha);
            batch.setColor(1, 1, 1, 1);
            if (giftingUser != null) {
                try {
                    giftingUser.avatar.getAvatarImage().renderWithAura(batch, delta, avatarDrawBounds, giftingUser, engine);
                } catch (Exception e) {
                }
            }
        }

        // Highlight, expiry and hide controls are shown only when the signed-in user owns the
        // item; updateInput applies the same test.
        if(focusCharmItem.user_id == engine.initializer.getSelf().id)
        {
            highlightButton.render(batch,delta);
            batch.setColor(1,1,1,1);
            highlightButton.renderGildedBorder(batch,delta);

            expiresLabelMain.render(batch,delta,1);
            expiresLabelDate.render(batch, delta, 1);
            hideItemButton.render(batch, delta);
        }

        // Ends the batch begun above; every draw in this method falls between the two.
        batch.end();

    }

    @Override
    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // Returning after close means no other tap is handled in the same frame.
        if (close.checkInputWide())
        {
            close();
            return;
        }

        // Rarity codes 1 to 5 map to alert texts; any other value shows nothing.
        if(rarityPlaceholder.checkInput()) {
            if (focusCharmBase.getRarity() == 1) engine.alertManager.alert("Normal Item");
            else if (focusCharmBase.getRarity() == 2) engine.alertManager.alert("Rare Item");
            else if (focusCharmBase.getRarity() == 3) engine.alertManager.alert("Super-Rare Item");
            else if (focusCharmBase.getRarity() == 4) engine.alertManager.alert("Epic Item");
            else if (focusCharmBase.getRarity() == 5) engine.alertManager.alert("Legendary Item");
        }

        if(focusCharmItem.user_id == engine.initializer.getSelf().id) {
            if (highlightButton.checkInput()) {
                SmartLog.log("###### 1");
                // Taps on an expired item's highlight button are ignored.
                if (!itemExpired) {
                    SmartLog.log("###### 2");
                    if (focusCharmItem.user_id == engine.storeManager.focusCharmItem.user_id) {
                        SmartLog.log("###### 3");

                        // The pending charm is stored before the item is offered for highlighting;
                        // this panel and the chest panel close only when that call returns true.
                        engine.itemManager.charmPendingHilightItem = engine.storeManager.getFocusUserCharm();
                        if (engine.itemManager.onCharmItemSelectedForHilight(focusCharmItem)) {
                            SmartLog.log("###### 4");

                            close();
                            engine.game.closeFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST);
                        }
                    }
                }
            }
            if (hideItemButton.checkInput()) {
                // The hide panel opens on top; this panel stays open beneath it.
                engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_HIDE,true);
            }
        }
        // Opens the sender's profile in place of both this panel and the chest panel, only when
        // the avatar is actually shown.
        if (focusCharmItem.isGift && hasGiftAvatarInfo)
        {
            if(avatarPlaceholderButton.checkInput())
            {
                engine.state.setFocusUser(engine.initializer.getUser(focusCharmItem.giftFromUser_id));
                engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
                engine.game.closeFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST);
                close();
            }
        }
    }
    /**
     * Fits the image into charmLimitBounds keeping its aspect ratio and centering it: with a 400
     * by 500 box, an image of ratio 2 is wider, so it becomes 400 by 200 raised 150; an image of
     * ratio 0.5 becomes 250 by 500 shifted 75 right.
     */
    private void checkCharmSizingSet(){
        if(charmSized) return;
        if(focusCharmBase==null) return;
        if(focusCharmBase.getImageFull()==null) return;
        if(focusCharmBase.getImageFull().isLoaded)
        {
            float widthOverHeight = focusCharmBase.getImageFull().getWidthOverHeight();
            if(widthOverHeight > charmLimitBounds.getWidth()/charmLimitBounds.getHeight())
            {
                charmDrawBounds.set(charmLimitBounds.x, charmLimitBounds.y + (charmLimitBounds.height - charmLimitBounds.width / widthOverHeight) * .5f,
                        charmLimitBounds.width, charmLimitBounds.width / widthOverHeight);
            }
            else
            {
                charmDrawBounds.set(charmLimitBounds.x + (charmLimitBounds.width - charmLimitBounds.height * widthOverHeight) * .5f, charmLimitBounds.y,
                        charmLimitBounds.height * widthOverHeight, charmLimitBounds.height);
            }
            // Set only after a loaded image was measured, so an unloaded image is retried on every
            // frame.
            charmSized = true;
        }
    }
    /**
     * Works in two phases: the first call with a gift looks up the sender and requests their
     * avatar info; later calls wait until the username has at least 2 characters and the avatar
     * path and image name more than 2 each, then fill the username label. A sender id of 0 or less
     * is never looked up, so the gift section never appears.
     */
    private void checkGiftAvatarInfo(){
        if (hasGiftAvatarInfo) return;
        if (focusCharmItem == null) return;
        if(!focusCharmItem.isGift) return;// not a gift

        if (giftingUser == null)
        {
            if (focusCharmItem != null)
            {
                if (focusCharmItem.giftFromUser_id > 0)
                {
                    giftingUser = engine.initializer.getUser(focusCharmItem.giftFromUser_id);
                    engine.netManager.getAvatarInfo(giftingUser,false);
                }
            }
        }
        else
        {
            if(giftingUser.username != null && giftingUser.username.length()>=2)
            {
                if(giftingUser.avatarPath != null && giftingUser.avatarPath.length()>2)
                {
                    if(giftingUser.avatar.getAvatarImage().imageName != null && giftingUser.avatar.getAvatarImage().imageName.length()>2)
                    {
                        SmartLog.log("setting username: " + giftingUser.username);
                        hasGiftAvatarInfo=true;
                        avatarImage.initSimpleAvatar(giftingUser);
                        unLabel.setContent(giftingUser.username);
                    }
                }
            }
        }
    }
    /**
     * Fetches each default image once; a non-null result is kept across opens, while a null one is
     * requested again on the next open or paths callback.
     */
    public void downloadDefaultsIfNecessarry(){
        if(defaultBaseBg==null){
            defaultBaseBg = engine.assetCacher.downloadBaseItemDefaultBg();
        }
        if(defaultBasePf==null){
            defaultBasePf = engine.assetCacher.downloadBaseItemDefaultPf();
        }
    }


}
