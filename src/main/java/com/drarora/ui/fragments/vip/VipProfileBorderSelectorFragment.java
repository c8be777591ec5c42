/*
 * Shows a popup in which the user picks a VIP profile border from a scrolling card table, with the
 * same layout, drawing and close handling as the badge selector. It differs in how it parses
 * server data. It reads at most 500 brder_ keyed entries, wraps each entry in its own try so that
 * a bad entry is skipped, and gives entries without a server order id a fallback order from
 * orderMap. Parsed borders go to the table through onNewThemeImages, with VIP_THEMES cards and the
 * profile border NetIntent. init must run before open or onPacketReceived, because it creates
 * orderMap, the lists, the table and the buttons.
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
import com.briradex.engine.ui.element.VipProfBorderImagePop2;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VipProfileBorderSelectorFragment extends PopupFragmentBase {
    List<VipProfBorderImagePop2> badges;
    List<Button> badgeButtons;
    CardTable themesTable;
    /**
     * Maps a border id to its fallback order id. init creates it once and open never clears it, so
     * an id keeps the order it first received for the life of this fragment.
     */
    ConcurrentHashMap<Integer, Integer> orderMap;

    Button close;
    Label title;
    Rectangle colorButtonArea;
    Color sampleColor;
    Sprite dashSprite;
    Button noBorderButton;
    Button set;
    Button cancel;

    /**
     * Next fallback order id that getOrderId hands out; initTable resets it to 0 on every open.
     */
    int orderInInsertIndex;

    public VipProfileBorderSelectorFragment(EngineController engine, EngineController.FragmentStateType myType) {
        super(engine, myType);
    }

    // assigns insertion-ordered ids to borders that arrive without an order id
    private int getOrderId(int id) {
        // An unseen id takes the current counter and advances it, and a seen id returns its stored
        // value. For example, ids 42, 7, 42 give 0, 1, 0 and leave the counter at 2.
        if (!orderMap.containsKey(id)) {
            orderMap.putIfAbsent(id, orderInInsertIndex);
            orderInInsertIndex++;
        }

        return orderMap.get(id);
    }

    private void initTable() {
        // The counter resets here while orderMap keeps its entries, so ids not seen before count
        // again from 0 after each open.
        orderInInsertIndex = 0;

        // Uses the VIP_THEMES card type and GETTING_VIP_PROF_BORDER_LIST_SCROLLED as the populate
        // intent, unlike the badge popup.
        this.themesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.VIP_THEMES);
        this.themesTable.disableAutoHeightFit(true);
        this.themesTable.setPopulateNetIntent(NetIntent.GETTING_VIP_PROF_BORDER_LIST_SCROLLED);
        this.themesTable.setCardShrinker(0.54f);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        // Created only here, so getOrderId depends on init having run.
        this.orderMap = new ConcurrentHashMap<>();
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

        // Same size as in the badge popup; open sets it again before positioning the title.
        this.title.setContent(engine.languageManager.getLang("POPUP_PICK_PROFILE_BORDER"));
        title.setSize((engine.mindim * 0.5f),(engine.mindim * 0.06f));

        this.dashSprite = new Sprite(engine.game.assetProvider.pane);
        this.dashSprite.setColor(Color.RED);
    }

    /**
     * Passes the batch and max flag to the table's onNewThemeImages, not onVipBadges, then calls
     * keepUpdatingUI and checkScrollCallbacks on the table.
     */
    public void initBadges(List<VipProfBorderImagePop2> badgeImages, boolean MAXREACHED) {
        SmartLog.log("VipProfBorders, count/MAXREACHED: " + badgeImages.size() + "/" + MAXREACHED);
        SmartLog.logMethod();

        this.themesTable.onNewThemeImages(badgeImages, MAXREACHED);
        this.themesTable.keepUpdatingUI();
        this.themesTable.checkScrollCallbacks();
    }

    public void onPacketReceived(ISFSObject object) {
        try {
            List<VipProfBorderImagePop2> vipBadgeImages = new ArrayList<>();

            // Reads at most 500 entries and stops at the first index with no brder_id_ key.
            for (int i = 0 ; i < 500; i++) {
                if (!object.containsKey("brder_id_"+i)) {
                    break;
                }

                // An entry whose name, path or id cannot be read is logged and skipped, and the
                // loop moves on to the next index; the badge popup instead drops the whole packet.
                try {
                    object.getUtfString("brder_nm_" + i);
                    String path = object.getUtfString("brder_pth_" + i);
                    int id = object.getInt("brder_id_" + i);
                    String ordStr = "brder_ord_id_" + i;

                    // Uses the server's brder_ord_id_ value when that key is present and otherwise
                    // a fallback from getOrderId. An id first seen without the key is recorded in
                    // orderMap.
                    int ordid = (!object.containsKey(ordStr)) ? this.getOrderId(id) : object.getInt(ordStr);

                    VipProfBorderImagePop2 badgeImage = new VipProfBorderImagePop2(engine);
                    badgeImage.setImageName(path);
                    // The asset cacher's profile border loader receives the path together with the
                    // border object.
                    engine.assetCacher.loadProfileBorderImagePop2(path, badgeImage);
                    badgeImage.setId(id);
                    badgeImage.orderId = ordid;

                    vipBadgeImages.add(badgeImage);
                } catch (Exception e) {
                    SmartLog.logError(e);
                }
            }

            // A failure reading max, or inside initBadges, still drops the whole batch through the
            // outer catch.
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

        // Base unit for the close button, 7.8% of the shorter screen side.
        float a = (engine.mindim * 0.078f);
        // setup currentBounds
        if (engine.landscape) {
            // The landscape popup covers the middle 60% of the width and runs from 25% of the
            // height to the top edge. On a 1920 by 1080 screen that is x 384, y 270, width 1152,
            // height 810.
            currentBounds.set((engine.width * 0.2f), (engine.height * 0.25f), (engine.width * 0.6f), (engine.height * 0.75f));
        } else {
            // The portrait popup covers 90% of the width and runs from 32% to 94% of the height.
            currentBounds.set((engine.width * 0.05f), (engine.height * 0.32f), (engine.width * 0.9f), (engine.height * 0.62f));
        }

        colorButtonArea.set(currentBounds.x + (currentBounds.width * 0.05f), currentBounds.y + (currentBounds.height * 0.1f), currentBounds.width * 0.9f, currentBounds.height * 0.8f);
        // set area for close button
        close.set(currentBounds.x + (currentBounds.width * 1.0f) - a, currentBounds.y + (currentBounds.height * 1.0f) - (a * 0.95f), a * 0.9f, a * 0.9f, true);
        title.setSize((engine.mindim * 0.5f),(engine.mindim * 0.06f));
        // Subtracting half the 0.5 mindim title width from the centre x centres the title; its top
        // edge sits at 94% of the popup height.
        title.setPosition(currentBounds.x + (currentBounds.width * 0.5f) - (0.25f * engine.mindim), currentBounds.y + (currentBounds.height * 0.94f) - (engine.mindim * 0.06f));

        // Also resets the fallback order counter before the table is cleared and reloaded.
        initTable();

        this.themesTable.clear();

        // The table takes the middle 80% of the popup's width and its bottom 85% of height, below
        // the title and close button.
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

        // Clips the drawing below to the popup rectangle in whole pixels; the scissor is switched
        // off only after end has flushed the batch.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int)currentBounds.x, (int)currentBounds.y,(int)currentBounds.width, (int)currentBounds.height);

        fragmentBatch.begin();

        fragmentBatch.setColor(1.0f,1.0f,1.0f,1.0f);
        fragmentBatch.setColor(1.0f,1.0f,1.0f,0.7f);

        // render close button
        engine.game.assetProvider.fontMain.setColor(1.0f,1.0f,1.0f,1.0f);
        // The shared font's scale stays set after this call, so it is set to small before the
        // close button and to medium before the title on every frame.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1.0f,1.0f,1.0f,1.0f);
        close.render(fragmentBatch, delta);
        engine.game.assetProvider.fontMain.setColor(1.0f,1.0f,1.0f,1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        title.render(fragmentBatch, delta, 1.0f);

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
