/*
 * Shows a popup in which the user picks a VIP badge from a scrolling card table. Each open sizes
 * the popup from the screen size and orientation, places the close button and title inside it,
 * then reapplies the table setup, clears the table, opens it and asks it to load its first
 * objects. Server data comes in through onPacketReceived, which reads indexed keys into
 * VipBadgeImage objects and passes them, with the server's "max" flag, to initBadges, which hands
 * them to the table. render clips all drawing to the popup with a GL scissor. updateInput handles
 * the close button before passing input to the table. init must run before open, because open uses
 * the lists, table, close button and title that init creates.
 */
package com.drarora.ui.fragments.vip;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class VipBadgeSelectorScrollableFragment extends PopupFragmentBase {
    List<VipBadgeImage> badges;
    List<Button> badgeButtons;
    /**
     * Scrolling card table that holds the badge cards; init creates it, each open reconfigures and
     * clears it, initBadges fills it, and render and updateInput drive it.
     */
    CardTable themesTable;

    Button close;
    Label title;
    Rectangle colorButtonArea;
    Color sampleColor;
    Sprite dashSprite;
    Button noBorderButton;
    Button set;
    Button cancel;

    public VipBadgeSelectorScrollableFragment(EngineController engine, EngineController.FragmentStateType myType) {
        super(engine, myType);
    }

    private void initTable() {
        // Sets scroll mode, the VIP badge card type and GETTING_VIP_BADGE_LIST_SCROLLED as the
        // table's populate intent; open calls this again before clearing the table, so every
        // opening starts from the same setup.
        this.themesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.VIP_BADGES);
        this.themesTable.disableAutoHeightFit(true);
        this.themesTable.setPopulateNetIntent(NetIntent.GETTING_VIP_BADGE_LIST_SCROLLED);
        // Badge cards use a shrinker of 0.64; the profile border popup uses 0.54 for its cards.
        this.themesTable.setCardShrinker(0.64f);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        this.badges = new ArrayList<>();
        this.badgeButtons = new ArrayList<>();

        float buttonWidth = 1;
        float buttonHeight = 1;

        // Label scale for the set and cancel buttons, 1.3 times the shared medium scale.
        float fontScaleMedium = engine.game.assetProvider.fontScaleMedium * 1.3f;

        this.colorButtonArea = new Rectangle(0,0,1,1);
        this.sampleColor = new Color(1,1,1,1);

        this.themesTable = new CardTable(this.engine);
        initTable();


        // Set and cancel start at the origin with a 1 by 1 size and have auto placement switched
        // on.
        set = new Button(engine, 0, 0, buttonWidth, buttonHeight, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(Align.center);
        set.setSound(engine.game.assetProvider.buttonSound);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, (fontScaleMedium));
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0, 0, buttonWidth, buttonHeight, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-0.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(Align.center);
        cancel.setSound(engine.game.assetProvider.buttonSound);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, (fontScaleMedium));
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        // Unit-sized at first; open resizes it and moves it into the popup's top-right corner on
        // every opening.
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        this.title = new Label(engine, engine.game.assetProvider.fontMain, (engine.game.assetProvider.fontScaleMedium * 0.9f));
        this.title.setMinFontScale((engine.game.assetProvider.fontScaleXXSmall * 0.7f));
        this.title.setColor(Color.WHITE);
        this.title.setSingleLine(false);
        this.title.setAlign(Align.center);

        this.title.setContent(engine.languageManager.getLang("POPUP_PICK_BADGE"));
        // Half the screen's shorter side wide and 6% of it tall; open sets the same size again
        // before it positions the title.
        title.setSize((engine.mindim * 0.5f),(engine.mindim * 0.06f));

        this.dashSprite = new Sprite(engine.game.assetProvider.pane);
        this.dashSprite.setColor(Color.RED);
    }

    /**
     * Passes a parsed batch and the server's max flag to the table's onVipBadges, then calls
     * keepUpdatingUI and checkScrollCallbacks on the table; in this class only onPacketReceived
     * calls it.
     */
    public void initBadges(List<VipBadgeImage> badgeImages, boolean MAXREACHED) {
        SmartLog.log("VipBadges, count/MAXREACHED: " + badgeImages.size() + "/" + MAXREACHED);
        SmartLog.logMethod();

        this.themesTable.onVipBadges(badgeImages, MAXREACHED);
        this.themesTable.keepUpdatingUI();
        this.themesTable.checkScrollCallbacks();
    }

    public void onPacketReceived(ISFSObject object) {
        // Any throw in here, such as a missing path, id or order id, or a missing max flag, is
        // logged and drops the whole packet, so initBadges is not called for it.
        try {
            List<VipBadgeImage> vipBadgeImages = new ArrayList<>();

            // Entries are keyed by an index suffix, and the loop stops at the first index with no
            // b_id_ key or after 1000 entries. For example, keys b_id_0 to b_id_2 give three
            // badges, and the loop breaks at i = 3.
            for (int i = 0 ; i < 1000; i++) {
                if (!object.containsKey("b_id_"+i)) {
                    break;
                }

                object.getUtfString("b_nm_"+i);
                String path = object.getUtfString("b_pth_"+i);
                int id = object.getInt("b_id_"+i);
                int ordid = object.getInt("b_ord_id_"+i);

                // Each badge stores its image path, id and order id, and the asset cacher receives
                // the path together with the badge object.
                VipBadgeImage badgeImage = new VipBadgeImage(engine);
                badgeImage.setImageName(path);
                engine.assetCacher.loadCachableAsset(path, badgeImage);
                badgeImage.setId(id);
                badgeImage.setOrderId(ordid);

                vipBadgeImages.add(badgeImage);
            }
            
            // Read once after the loop and passed on unchanged as MAXREACHED.
            boolean MAXREACHED = object.getBool("max");

            initBadges(vipBadgeImages, MAXREACHED);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        this.badges.clear();
        this.badgeButtons.clear();

        // Base unit for the close button, 7.8% of the shorter screen side; the button is 0.9 of it
        // square and sits 0.1 of it in from the popup's right edge.
        float a = (engine.mindim * 0.078f);
        // setup currentBounds
        if (engine.landscape) {
            // The landscape popup covers the middle 60% of the width and runs from 10% to 95% of
            // the height. On a 1920 by 1080 screen that is x 384, y 108, width 1152, height 918.
            currentBounds.set((engine.width * 0.2f), (engine.height * 0.1f), (engine.width * 0.6f), (engine.height * 0.85f));
        } else {
            // The portrait popup covers 90% of the width and runs from 19% to 93% of the height.
            currentBounds.set((engine.width * 0.05f), (engine.height * 0.19f), (engine.width * 0.9f), (engine.height * 0.74f));
        }

        colorButtonArea.set(currentBounds.x + (currentBounds.width * 0.05f), currentBounds.y + (currentBounds.height * 0.1f), currentBounds.width * 0.9f, currentBounds.height * 0.8f);
        // set area for close button
        close.set(currentBounds.x + (currentBounds.width * 1.0f) - a, currentBounds.y + (currentBounds.height * 1.0f) - (a * 0.95f), a * 0.9f, a * 0.9f, true);
        title.setSize((engine.mindim * 0.5f),(engine.mindim * 0.06f));
        // The title is 0.5 mindim wide, so subtracting 0.25 mindim from the popup's centre x
        // centres it; its top edge sits at 94% of the popup height.
        title.setPosition(currentBounds.x + (currentBounds.width * 0.5f) - (0.25f * engine.mindim), currentBounds.y + (currentBounds.height * 0.94f) - (engine.mindim * 0.06f));

        // Reapplies the table's mode, card type, intent and shrinker before clear, so leftover
        // state from the last opening does not carry over.
        initTable();

        this.themesTable.clear();

        // The table takes the middle 80% of the popup's width and its bottom 85% of height, which
        // leaves the top 15% for the title and close button.
        this.themesTable.open(currentBounds.x + (currentBounds.width * 0.1f), currentBounds.y + (currentBounds.height * 0), currentBounds.width * 0.8f, currentBounds.height * 0.85f);
        this.themesTable.loadInitialObjects();

        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch fragmentBatch, float delta) {
        super.render(fragmentBatch, delta);

        // Clips the drawing below to the popup rectangle, with each value truncated to whole
        // pixels. The scissor is switched off only after end has flushed the batch, so the table's
        // cards are cut off at the popup edges.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int)currentBounds.x, (int)currentBounds.y,(int)currentBounds.width, (int)currentBounds.height);

        fragmentBatch.begin();

        fragmentBatch.setColor(1.0f,1.0f,1.0f,1.0f);
        fragmentBatch.setColor(1.0f,1.0f,1.0f,0.7f);

        // render close button
        engine.game.assetProvider.fontMain.setColor(1.0f,1.0f,1.0f,1.0f);
        // fontMain is a shared font whose scale stays set after this call, so each frame sets it
        // to small before the close button and to medium before the title.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1.0f,1.0f,1.0f,1.0f);
        close.render(fragmentBatch, delta);
        engine.game.assetProvider.fontMain.setColor(1.0f,1.0f,1.0f,1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        title.render(fragmentBatch, delta, 1.0f);

        // Drawn last, inside the same scissor rectangle as the close button and title.
        this.themesTable.render(fragmentBatch, delta, 0.0f, 1.0f);

        fragmentBatch.end();
        fragmentBatch.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // SINGLE TOUCH RECEIVED
        if (close.checkInputWide()) {
            // A close tap closes the popup and returns, so the table gets no input that frame.
            close();
            return;
        }

        this.themesTable.updateInput(delta);
    }
}
