/*
 * Shows a popup for an item received by one of the player's charms. All displayed data is read
 * from gift fields on engine.itemManager, so those fields must be filled before open runs. init
 * builds every widget once at placeholder size. open sets the label text and lays everything out
 * as fractions of the popup bounds. render draws the popup each frame, and updateInput handles the
 * close button and the "Highlight" button. The background image is created only when the asset
 * paths for this view arrive through onAssetPathsForViewReceived, and render skips it until then.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public class GiftItemReceivedFragment extends PopupFragmentBase
{
        
    Label bannerLabel;
    
    /**
     * topLabel shows the item name, charmLabel the charm name, unLabel the sender's username,
     * giftMessageLabel the gift text, and the two gained labels the valor and exp bonuses.
     */
    Label topLabel, unLabel, giftMessageLabel, expGainedLabel, valorGainedLabel;
    Label charmLabel;

    /**
     * yep is the "Highlight" button. The bounds of avatarPlaceholder place the sender's avatar,
     * and the username and message labels are positioned relative to them.
     */
    Button close, yep, avatarPlaceholder;
    /**
     * Stays null until onAssetPathsForViewReceived runs, so render checks it before drawing.
     */
    GenericCacheableImage popupBgAsset;
    
    /**
     * Ties the popup's width to its height, e.g. a height of 1000 gives a width of 1114.2.
     */
    float whRatio = 1.1142f; // width-to-height ratio of the background image
    /**
     * These rectangles are allocated once in init, recomputed in open, and read by render when
     * drawing images.
     */
    Rectangle bgBounds;
    Rectangle itemBounds;
    Rectangle charmBounds;
    
    float borderWidth, extraEmptyHeight;
    
    Color bannerColor;
    String exitString;
    
    /**
     * True once unLabel holds a real username. open resets it, and render keeps polling until it
     * becomes true.
     */
    boolean usernameSet;

    public GiftItemReceivedFragment(EngineController e,
            EngineController.FragmentStateType s) {
        super(e, s);
        

    }
    
    @Override
    public void close(){
        super.close();
    }

    
    
    @Override
    public void init(){
        // Must run before open, because open and render dereference every widget created here.
        // Sizes of 1x1 are placeholders that open replaces.
        super.init();
        
        // Allocated here so open can reuse them with set() on every opening.
        itemBounds = new Rectangle(0,0,1,1);
        charmBounds = new Rectangle(0,0,1,1);
        bgBounds = new Rectangle(0,0,1,1);

        avatarPlaceholder = new Button(engine, 0,0,1,1, false);
        avatarPlaceholder.setTexture(engine.game.assetProvider.buttonShaded);
        avatarPlaceholder.setColor(Color.WHITE);
        avatarPlaceholder.setWobbleReact(true);
        avatarPlaceholder.setSound(engine.game.assetProvider.buttonSound);
        
        

        
        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.shopButtonWideTimed);
        yep.setColor(Color.WHITE);
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel("Highlight");
        yep.setSound(engine.game.assetProvider.buttonSound);
        
        
        // The single-line labels are centered vertically with zero padding, so their text fills
        // the rectangle open gives them.
        topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.1f);
        topLabel.setSingleLine(true);
        topLabel.setAlign(Align.center);
        topLabel.setMinFontScale(0.4f * engine.game.assetProvider.fontScaleXXSmall);
        topLabel.setColor(Color.WHITE);
        topLabel.setCenterVertically(true);
        topLabel.setContent("");
        topLabel.setSidePadding(0);
        topLabel.setTopPadding(0);
        topLabel.setBottomPadding(0);
   
        charmLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.1f);
        charmLabel.setSingleLine(true);
        charmLabel.setAlign(Align.center);
        charmLabel.setMinFontScale(0.4f * engine.game.assetProvider.fontScaleXXSmall);
        charmLabel.setColor(Color.WHITE);
        charmLabel.setCenterVertically(true);
        charmLabel.setContent("");
        charmLabel.setSidePadding(0);
        charmLabel.setTopPadding(0);
        charmLabel.setBottomPadding(0);
        
        // The valor and exp labels are left-aligned and green. open leaves them empty when the
        // gain is not positive.
        valorGainedLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.1f);
        valorGainedLabel.setSingleLine(true);
        valorGainedLabel.setAlign(Align.left);
        valorGainedLabel.setMinFontScale(0.4f * engine.game.assetProvider.fontScaleXXSmall);
        valorGainedLabel.setColor(Color.GREEN);
        valorGainedLabel.setCenterVertically(true);
        valorGainedLabel.setContent("");
        valorGainedLabel.setSidePadding(0);
        valorGainedLabel.setTopPadding(0);
        
        expGainedLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.1f);
        expGainedLabel.setSingleLine(true);
        expGainedLabel.setAlign(Align.left);
        expGainedLabel.setMinFontScale(0.4f * engine.game.assetProvider.fontScaleXXSmall);
        expGainedLabel.setColor(Color.GREEN);
        expGainedLabel.setCenterVertically(true);
        expGainedLabel.setContent("");
        expGainedLabel.setSidePadding(0);
        expGainedLabel.setTopPadding(0);
                
        bannerLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.1f);
        bannerLabel.setSingleLine(true);
        bannerLabel.setAlign(Align.center);
        bannerLabel.setMinFontScale(0.4f * engine.game.assetProvider.fontScaleXXSmall);
        bannerLabel.setColor(Color.BLACK);
        bannerLabel.setCenterVertically(true);
        // open replaces this text before the popup is shown.
        bannerLabel.setContent("You received an item!");
        bannerLabel.setSidePadding(0);
        bannerLabel.setTopPadding(0);
        bannerLabel.setBottomPadding(0);
        
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.1f);
        unLabel.setSingleLine(true);
        unLabel.setAlign(Align.left);
        unLabel.setMinFontScale(0.4f * engine.game.assetProvider.fontScaleXXSmall);
        unLabel.setColor(Color.WHITE);
        unLabel.setCenterVertically(true);
        unLabel.setContent("");
        unLabel.setSidePadding(0);
        unLabel.setTopPadding(0);
        
        giftMessageLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.1f);
        // The only multi-line label, so a longer gift message can wrap inside its box.
        giftMessageLabel.setSingleLine(false);
        giftMessageLabel.setAlign(Align.left);
        giftMessageLabel.setMinFontScale(0.4f * engine.game.assetProvider.fontScaleXXSmall);
        giftMessageLabel.setColor(Color.WHITE);
        giftMessageLabel.setCenterVertically(true);
        giftMessageLabel.setContent("");
        giftMessageLabel.setSidePadding(0);
        
        
       
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.roomPopupClose);
        close.setColor(new Color(1f,1f,1f,1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
        
        this.bannerColor = Color.CYAN;
        
        // The popup draws its own background image and ribbon in render instead of the base class
        // background.
        this.setBgVisible(false);

    }
    
    @Override
    public void onAssetPathsForViewReceived(ISFSObject sfsob){
        super.onAssetPathsForViewReceived(sfsob);
        
        // Creates the background only on the first delivery of asset paths, so later deliveries do
        // not reload it.
        if(popupBgAsset == null){
            // The lookup key is spelled exactly as the asset data provides it.
            String path = sfsob.getUtfString("popup_gift_recieved");

            popupBgAsset = new GenericCacheableImage(engine);
            popupBgAsset.setLoadingPlaceholder(engine.assets.pane);
            popupBgAsset.setImageName(path);
            // The loading placeholder is set before the load request, so it is in place before the
            // image's load begins.
            engine.assetCacher.loadCachableAsset(path, popupBgAsset);
        }
    }

    
    @Override
    public void open(boolean forceOpen){
        super.open(forceOpen);
        
        EngineController e = engine;
        // Scales with the smaller screen dimension, e.g. a mindim of 720 gives a 64.8 px button.
        float closeButtonWidth = e.mindim * 0.09f;


        // Requests this view's asset paths. The background is created when they arrive through
        // onAssetPathsForViewReceived.
        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "giftItemRecievedPopup");
        
        usernameSet = false;
        String s1 = engine.itemManager.giftReceivedFromUser.username;
        // Treats both a null reference and the literal text "null" as a username that is not yet
        // known. render retries the same check later.
        if(s1 != null && !(s1.equals("null")))
        {
            usernameSet = true;

            unLabel.setContent("" + 
                    engine.itemManager.giftReceivedFromUser.username);
        }

        bannerLabel.setContent("Your charm received an item!");
        // The "" + prefix turns each value into a string, and a null reference becomes the text
        // "null".
        topLabel.setContent("" + engine.itemManager.giftReceivedItemBase.name);
        charmLabel.setContent("" + engine.itemManager.giftReceivedUserCharm.getName());
        giftMessageLabel.setContent("" + engine.itemManager.giftRecievedString);
        
        // Only positive gains are shown, e.g. giftValGained = 5 gives "+5 valor", while 0 leaves
        // the label blank.
        if(engine.itemManager.giftValGained > 0)
            valorGainedLabel.setContent("+" + engine.itemManager.giftValGained + " valor");
        else
            valorGainedLabel.setContent("");
        
        if(engine.itemManager.giftExpGained > 0)
            expGainedLabel.setContent("+" + engine.itemManager.giftExpGained + " exp");
        else
            expGainedLabel.setContent("");
        
        // In landscape the height is fixed at 95% of the screen and the width follows from
        // whRatio. For a 1920x1080 screen, h = 1026 and w ≈ 1143.2. The popup then sits at x ≈
        // 388.4 and y = 0.6 × 54 = 32.4, so it is centered horizontally and sits slightly below
        // the vertical middle.
        if(engine.landscape) {
            float h = e.height * 0.95f;
            float w = whRatio * h;
            
            bgBounds.set(0.5f * e.width - (w * 0.5f),
                    0.6f * (e.height - (h)),
                    w, h);
            
            // currentBounds reaches 7% of the background height below it. Its top edge is y −
            // 0.07h + 1.07h = y + h, which matches the background's top, and the extra strip holds
            // the bottom button.
            currentBounds.set(bgBounds.x,
                    bgBounds.y - (bgBounds.height * 0.07f),
                    bgBounds.width,
                    bgBounds.height * 1.07f);
        }else{
            // In portrait the width starts at 93% of the screen, e.g. a width of 720 gives w =
            // 669.6 and h ≈ 600.9. If that height would exceed the screen, it falls back to the
            // landscape sizing.
            float w = 0.93f * e.width;
            float h = w / whRatio;
            // keep the popup within the screen height
            if(h > e.height){
                h = e.height * 0.95f;
                w = h * whRatio;
            }

            bgBounds.set(0.5f * e.width - (w * 0.5f),
                    0.6f * (e.height - (h)),
                    w, h);
            
            currentBounds.set(bgBounds.x,
                    bgBounds.y - (bgBounds.height * 0.07f),
                    bgBounds.width,
                    bgBounds.height * 1.07f);
        }
        

        // The item image sits on the right (60% across) and the charm image on the left (9%
        // across). Both start 52% up and have the same size, so they mirror each other.
        itemBounds.set(currentBounds.x + (currentBounds.width * 0.60f),
                currentBounds.y + (currentBounds.height * 0.52f),
                currentBounds.width * 0.31f,
                currentBounds.height * 0.32f);
        
        charmBounds.set(currentBounds.x + (currentBounds.width * 0.09f),
                currentBounds.y + (currentBounds.height * 0.52f),
                currentBounds.width * 0.31f,
                currentBounds.height * 0.32f);

        // The avatar box is a square whose side comes from the popup height, so it stays square on
        // any screen shape.
        avatarPlaceholder.set(currentBounds.x + (currentBounds.width * 0.05f),
                currentBounds.y + (currentBounds.height * 0.21f),
                currentBounds.height * 0.22f,
                currentBounds.height * 0.22f);
        
        valorGainedLabel.setSizeForceResize(currentBounds.width * 0.14f,
                currentBounds.height * 0.07f );
        // The valor line is drawn below the exp line (55% vs 72% up), in the gap between the charm
        // and item columns.
        valorGainedLabel.setPosition(currentBounds.x + (currentBounds.width * 0.43f),
                currentBounds.y + (currentBounds.height * 0.55f));
        
        expGainedLabel.setSizeForceResize(currentBounds.width * 0.14f,
                currentBounds.height * 0.07f );
        expGainedLabel.setPosition(currentBounds.x + (currentBounds.width * 0.43f),
                currentBounds.y + (currentBounds.height * 0.72f));
        
        bannerLabel.setSizeForceResize(currentBounds.width * 0.5f,
                currentBounds.height * 0.06f );
        // The banner is flush with the left edge near the top. render draws the ribbon image
        // around these bounds.
        bannerLabel.setPosition(currentBounds.x + (currentBounds.width * 0.0f),
                currentBounds.y + (currentBounds.height * 0.95f));

        // The item title and the charm title share one row at 87.5% height, above the item and the
        // charm image respectively.
        topLabel.setSizeForceResize(currentBounds.width * 0.425f,
                currentBounds.height * 0.05f );
        topLabel.setPosition(currentBounds.x + (currentBounds.width * 0.55f),
                currentBounds.y + (currentBounds.height * 0.875f));
        
        charmLabel.setSizeForceResize(currentBounds.width * 0.425f,
                currentBounds.height * 0.05f );
        charmLabel.setPosition(currentBounds.x + (currentBounds.width * 0.025f),
                currentBounds.y + (currentBounds.height * 0.875f));

        unLabel.setSizeForceResize(currentBounds.width * 0.6f,
                currentBounds.height * 0.07f );
        // Starts 10% of the avatar width to the right of the avatar, with its top aligned to the
        // avatar's top. The size must be set first because this position uses unLabel.getHeight().
        unLabel.setPosition(avatarPlaceholder.bounds.x + (avatarPlaceholder.bounds.width * 1.1f),
                avatarPlaceholder.bounds.y + avatarPlaceholder.bounds.height - unLabel.getHeight()); 
        
        giftMessageLabel.setSizeForceResize(currentBounds.width * 0.6f,
                currentBounds.height * 0.13f );
        // Placed below the username with a gap of 0.2 username heights, which is why both sizes
        // must be set before this line.
        giftMessageLabel.setPosition(avatarPlaceholder.bounds.x + (avatarPlaceholder.bounds.width * 1.1f),
                avatarPlaceholder.bounds.y + avatarPlaceholder.bounds.height - unLabel.getHeight() * 1.2f - giftMessageLabel.getHeight()); 

        // The button is centered horizontally (30% to 70% of the width) along the bottom edge,
        // inside the 7% strip added below the background.
        yep.set(currentBounds.x + (currentBounds.width * 0.30f),
                currentBounds.y,
                currentBounds.width * 0.40f,
                currentBounds.height * 0.14f, false);
        
        // The close button is inset from the top-right corner by 1.1 and 0.9 button widths. For a
        // 64.8 px button, its left edge is 71.3 px from the right side.
        close.set(currentBounds.x + currentBounds.width * 1.0f - closeButtonWidth * 1.1f,
                currentBounds.y + currentBounds.height * 1f - closeButtonWidth * 0.9f,
                closeButtonWidth, closeButtonWidth, true);
        
        close.setWobbleReact(true);
        
        yep.setWobbleReact(true);
        
    }
    
    @Override
    public void preload(){
        super.preload();
        
    }
    
 
    @Override
    public void render(SpriteBatch batch, float delta){
        super.render(batch, delta);
        
        // the sender's username may arrive after the popup was opened
        if(!usernameSet)
        {
            // The sender's data may fill in after open, so the same check as in open is repeated
            // on every frame until it succeeds.
            String s1 = engine.itemManager.giftReceivedFromUser.username;
            if(s1 != null && !(s1.equals("null")))
            {
                usernameSet = true;

                unLabel.setContent("" + 
                        engine.itemManager.giftReceivedFromUser.username);
            }
        }
        
        // Every draw below happens between this begin and the matching end at the bottom of the
        // method.
        batch.begin();
        
        // bg 
        if(popupBgAsset != null)
        {
            batch.setColor(1f, 1f, 1f, 1f);
            popupBgAsset.render(batch, delta, bgBounds.x, bgBounds.y, bgBounds.width);
        }
        batch.setColor(1f, 1f, 1f, 1f);
        // The ribbon is drawn larger than the banner label, starting 7% of its width to the left
        // and 45% of its height below it, at 1.2x width and 1.5x height. It is drawn before the
        // labels so the banner text lands on top.
        batch.draw(engine.assets.giftRecRibbon, 
                bannerLabel.getX() - bannerLabel.getWidth() * 0.07f,
                bannerLabel.getY() - bannerLabel.getHeight() * 0.45f,
                bannerLabel.getWidth() * 1.2f,
                bannerLabel.getHeight() * 1.5f);
        
        // fontMain is shared, so its color and scale are set right before the button text and
        // reset afterward for the drawing that follows.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        
        yep.render(batch, delta);
        yep.renderText(batch, engine.game.assetProvider.fontMain, 0.74f, engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        
        
        // Each image draw has its own try block, so a failure in one (for example, avatar data not
        // yet present) is logged and the other elements still draw.
        try{
            batch.setColor(1f, 1f, 1f, 1f);
            
            AvatarImage avatar = engine.itemManager.giftReceivedFromUser.avatar.getAvatarImage();
            
            avatar.renderWithAura(batch, delta, avatarPlaceholder.bounds, engine.itemManager.giftReceivedFromUser, engine);
        }catch(Exception e){
            SmartLog.logError(e);
        }
        
        batch.setColor(1f, 1f, 1f, 1f);
        
        try{
            batch.setColor(1f, 1f, 1f, 1f);
            
            // The item and charm images are fitted into the boxes computed in open.
            engine.itemManager.giftReceivedItemBase.getImageFull().renderInBox(batch, delta, itemBounds, 1.0f);
        }catch(Exception e){
            SmartLog.logError(e);
        }
        
        try{
            batch.setColor(1f, 1f, 1f, 1f);
            
            engine.itemManager.giftReceivedUserCharm.getCharmBase().getImageFull().renderInBox(batch, delta, charmBounds, 1.0f);
        }catch(Exception e){
            SmartLog.logError(e);
        }
        
        // The label backdrops are drawn before any label text so the text is not covered.
        unLabel.renderBg(batch, delta, 0.4f);
        
        giftMessageLabel.renderBg(batch, delta, 0.4f);
        
        topLabel.render(batch, delta, 1.0f);
        charmLabel.render(batch, delta, 1.0f);
        valorGainedLabel.render(batch, delta, 1.0f);
        expGainedLabel.render(batch, delta, 1.0f);
        
        // The username is drawn only after a real value has been found. Until then only its
        // backdrop shows.
        if(usernameSet)
            unLabel.render(batch, delta, 1.0f);
        
        giftMessageLabel.render(batch, delta, 1.0f);
        bannerLabel.render(batch, delta, 1.0f);

        batch.end();
    }
    
    @Override
    public void updateInput(float delta){
        super.updateInput(delta);
        
        // Close is checked first, and the return stops the Highlight button from also firing on
        // the same frame.
        if(close.checkInputWide()){
            this.close();
            return;
        }
        
        if(yep.checkInput())
        {
            // The popup closes first. Then a highlight request is sent with the charm id, the item
            // base id and the gift's charm item id.
            this.close();
            
            engine.netManager.highlightCharmItem(
                    engine.itemManager.giftReceivedUserCharm.charm_id,
                    engine.itemManager.giftReceivedItemBase.id,
                    engine.itemManager.giftCharmItemId);
            
            // The timestamp is recorded after the request. Any error is only logged, so it does
            // not affect the request already sent.
            try{
                engine.itemManager.setLastHighlightFromGiftTime(
                        System.currentTimeMillis()
                        );
            }catch(Exception ex){
                SmartLog.logError(ex);
            }
        }
    }
    
}
