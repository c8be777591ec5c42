/*
 * Popup that lets the user pick an aura type by tapping one of several previews of their own
 * avatar. open sizes the popup, places the grid area colorButtonArea inside it and calls
 * initAuras. initAuras rebuilds two parallel lists, the previews with aura ids 1 to amount and
 * their hit-test buttons, laid out in a grid. updateInput checks the close button first, then
 * sends the tapped tile's aura id to the network manager and closes. render draws the close
 * button, each preview with its aura inside the matching button's bounds, and the title.
 */
package com.drarora.ui.fragments.vip;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class AuraSelectorFragment extends PopupFragmentBase {
    Label title;

    Color sampleColor;
    Sprite dashSprite;

    Button set;
    Button cancel;
    Button close;
    /**
     * This is the region the aura grid is laid out in. initAuras reads it, so open must set it
     * before calling initAuras.
     */
    Rectangle colorButtonArea;

    /**
     * These are parallel lists: index i in both belongs to aura id i + 1. render and updateInput
     * rely on them having the same length.
     */
    List<AvatarImage> userAvatars;
    List<Button> userAvatarsBounds;

    public AuraSelectorFragment(EngineController engine, EngineController.FragmentStateType fragmentState) {
        super(engine, fragmentState);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        userAvatars = new ArrayList<>();

        userAvatarsBounds = new ArrayList<>();

        // Button labels use 1.3 times the medium font scale.
        float buttonFontScale = engine.game.assetProvider.fontScaleMedium * 1.3f;

        //color region
        colorButtonArea = new Rectangle(0,0,1,1);
        sampleColor = new Color(1,1,1,1);

        set = new Button(engine, 0, 0, 1, 1, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(1);
        set.setSound(engine.game.assetProvider.buttonSound);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, buttonFontScale);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0, 0, 1, 1, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-0.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(1);
        cancel.setSound(engine.game.assetProvider.buttonSound);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, buttonFontScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(1);
        title.setContent(engine.languageManager.getLang("POPUP_PICK_AURA_TYPE"));
        // open sets this size again and then positions the title.
        title.setSize(engine.mindim * 0.5f, engine.mindim * 0.06f);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);
    }

    public void initAuras(int amount) {
        SmartLog.logMethod();
        // Clearing first keeps repeated calls from piling up tiles.
        userAvatars.clear();
        userAvatarsBounds.clear();

        for(int i = 0; i < amount; ++i) {
            AvatarImage user = new AvatarImage(engine);
            // Every preview shows the current user; only the aura id differs.
            user.initSimpleAvatar(engine.initializer.getSelf());
            user.setAuraId(i + 1);

            Button avatarBounds = new Button(engine, 0, 0, 1, 1, false);
            avatarBounds.setSound(engine.game.assetProvider.buttonSound);

            userAvatars.add(user);
            userAvatarsBounds.add(avatarBounds);
        }

        // The column count depends on amount: up to 4 items use 2 columns, 5 to 12 use 3, and 13
        // or more use 4.
        int preferredSize = 2;

        if(amount > 4)
            preferredSize = 3;

        if(amount > 12) {
            preferredSize = 4;
        }

        // rows is the zero-based index of the last row: 9 items in 3 columns give 8 / 3 = 2, which
        // is three rows.
        int rows = (amount-1) / preferredSize;
        // This is below preferredSize only when there are fewer items than one row, e.g. 1 item
        // with 2 columns gives 1.
        int lastRowCols = amount >= preferredSize ? preferredSize : 1;
        // columns is the item count of the last row: 9 with 3 columns gives 3, and 5 with 3
        // columns gives 2.
        int columns = amount % preferredSize == 0 ? preferredSize : amount % preferredSize;
        int iterator = 0;

        float areaScale = 1f;

        float areaX = colorButtonArea.x;
        float areaWidth = colorButtonArea.width * areaScale;

        float verticalDistancing = 0.8f;
        float tileEntitySize = areaWidth / preferredSize;
        float tileMargin = tileEntitySize * 0.25f;
        // This is the left x that centres the last row. For 5 items with tile t = width / 3, it is
        // areaX + 1.5t - t = areaX + 0.5t. For a full last row it equals areaX.
        float areaXMiddle = areaWidth*0.5f + areaX - columns*0.5f*tileEntitySize;
        float offsetAreaX = areaX;
        // This centres rows + 1 full-height tiles around the middle of the area, although the rows
        // are stacked only 0.8 of a tile apart.
        float offsetAreaY = colorButtonArea.y + colorButtonArea.height * 0.5f - (rows+1) * tileEntitySize * 0.5f;

        if(lastRowCols != preferredSize)  //fewer items than a full row: center them
            offsetAreaX = areaXMiddle;

        for(AvatarImage avatar : userAvatars) {
            // dX is the row index and dY is the column index.
            int dX = iterator / preferredSize;
            int dY = iterator % preferredSize;

            float ty = tileEntitySize;
            float tx = tileEntitySize;

            float x = 0;

            if(dX == rows) //we've reached the final row with less items! offset X backwards
                x = dY*tx+areaXMiddle;
            else
                x = dY*tx+offsetAreaX;

            // y grows with the row index. With a tile of 100, each button is 50x50 and inset by
            // 25, and rows sit 80 apart, leaving a gap of 30.
            float y = dX*ty*verticalDistancing + offsetAreaY;

            // A margin of a quarter tile on every side leaves a hit box half the tile's size.
            userAvatarsBounds.get(iterator).set(x+tileMargin, y+tileMargin, tx-tileMargin-tileMargin, ty-tileMargin-tileMargin);

            ++iterator;
        }
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // initAuras clears these lists again, so this clearing is not required for correctness.
        userAvatars.clear();
        userAvatarsBounds.clear();

        float tabHeight = engine.mindim * 0.078f;
        float closeHeight = tabHeight;

        // In portrait the popup spans 90% of the width and 52% of the height, starting 32% up the
        // screen.
        if(engine.landscape)
            currentBounds.set(engine.width * 0.2f, engine.height * 0.25f, engine.width * 0.6f, engine.height * 0.65f);
        else
            currentBounds.set(engine.width * 0.05f, engine.height * 0.32f, engine.width * 0.9f, engine.height * 0.52f);

        // The grid area is inset 5% on each side and covers 10% to 80% of the popup's height.
        colorButtonArea.set(currentBounds.x + currentBounds.width*0.05f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width*0.9f, currentBounds.height *0.7f);
        close.set(currentBounds.x + currentBounds.width * 1f - closeHeight, currentBounds.y + currentBounds.height * 1f - closeHeight*0.95f, closeHeight*0.9f, closeHeight*0.9f, true);

        title.setSize(engine.mindim * 0.5f, engine.mindim * 0.06f);
        // The title is centred by subtracting half its width, mindim * 0.25, and its top edge sits
        // at 94% of the popup's height.
        title.setPosition(currentBounds.x + currentBounds.width * 0.50f - engine.mindim * 0.25f, currentBounds.y + currentBounds.height * 0.94f - engine.mindim * 0.06f);

        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);

        // A fixed 9 auras gives preferredSize 3 and a full 3x3 grid.
        int auraAmount = 9;
        initAuras(auraAmount);
    }

    @Override
    public void updateInput(float deltaTime) {
        super.updateInput(deltaTime);

        boolean nextInput = true;

        // The close button takes priority and ends input for this frame.
        if(close.checkInputWide()) {
            close();
            nextInput = false;
        }

        if(!nextInput)
            return;

        int iterator = 0;
        for(Button avatarBounds : userAvatarsBounds) {
            if(avatarBounds.checkInput()) {
                // iterator + 1 matches setAuraId(i + 1) in initAuras, so the aura that was shown
                // is the one sent.
                engine.netManager.setUserAuraType(iterator + 1);
                close();
            }
            ++iterator;
        }
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        batch.begin();

        batch.setColor(1,1,1,1);
        batch.setColor(1,1,1, 0.7f);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1f);

        // The font's scale is shared state; after render it is left at the medium scale.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1f);
        close.render(batch, deltaTime);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        int iterator = 0;
        for(AvatarImage avatar : userAvatars) {
            batch.setColor(1,1,1,1);
            // Each preview is drawn inside the bounds of the button at the same index.
            avatar.renderWithAura(batch, deltaTime, userAvatarsBounds.get(iterator).bounds, engine.initializer.getSelf(), engine);
            ++iterator;
        }

        title.render(batch, deltaTime, 1f);

        batch.end();
    }
}
