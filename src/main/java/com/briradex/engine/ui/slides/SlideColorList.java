/*
 * Lays out a received list of colours as a centred grid of circular buttons inside the parent
 * scroller, and applies the tapped colour to the user's profile. onColorsReceived must run before
 * any buttons exist. It prepends a white "no colour" entry, computes the column count, row count,
 * last-row size and cell size, creates the buttons, and marks the first one with a red diagonal
 * dash. updateUi moves the same grid to the slide's current bottom edge using those stored values,
 * and render clips drawing to the scroller bounds. updateInput maps a tap to a ColorTarget,
 * updates the local user and sends the change through the net manager, then closes the colour
 * selector.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

public class SlideColorList extends SlideBase {

    List<Color> availColors;
    List<Button> colorButtons;
    AssetProviderBase.ColorTarget target;
    Sprite dashSprite;
    Rectangle colorButtonArea;
    /**
     * Grid metrics shared by onColorsReceived and updateUi: paddedWidth is the square cell size,
     * padding is the gap on each side, and baseWidth is the button size inside a cell.
     */
    float paddedWidth, baseWidth, padding;
    /**
     * rowsN is the zero-based index of the last row, not the number of rows; lastRowCount is how
     * many buttons that last row holds.
     */
    int rowsN, columnsN, maxColumns, lastRowCount;
    float lastRowX, firstRowX, firstRowY;

    /**
     * Utilizes first item in list as default empty color
     */
    boolean firstColorEmpty;

    public SlideColorList(EngineController engine) {
        super(engine);

    }

    public void init(float startX, float startY, float width, Pane parentPane){

        title = "";

        setParentPane(parentPane);
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;

        // The slide starts with the parent pane's full height and no margins; updateUi later
        // resizes it to fit the grid.
        float height = parentPane.drawBounds.height;
        float y = startY - height;

        colorButtonArea = new Rectangle(0,0,1,1);
        marginBounds.set(startX,y, width, height);
        marginX = width * 0f;
        marginY = height * 0f;
        depressed = false;
        buttons = new ArrayList<Button>();

        drawBounds.set(startX + marginX,y + marginY,width - marginX * 2, height - marginY*2);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        // The red dash is drawn over the first button to mark the empty choice.
        dashSprite.setColor(Color.RED);
        availColors = new ArrayList<Color>();
        colorButtons = new ArrayList<Button>();

    }

    public void onColorsReceived(List<Color> availColors, AssetProviderBase.ColorTarget target){
        this.target = target;
        Scroller sc = parentPane.parentScroller;
        colorButtonArea.set(sc.drawBounds.x,sc.drawBounds.y,sc.drawBounds.width,sc.drawBounds.height);

        SmartLog.logMethod();

        // Set to true on every call, so index 0 of the grid is the white empty entry and tapping
        // it sends null.
        firstColorEmpty = true;

        this.availColors.clear();
        this.availColors.addAll(availColors);
        colorButtons.clear();

        if (firstColorEmpty){
            this.availColors.add(0,Color.WHITE);
        }

        int total = this.availColors.size();
        SmartLog.log("color list size: " + total);
        rowsN = 1;
        columnsN = 1;
        maxColumns = 4;
        lastRowCount = 1;

        // Totals include the prepended white. Up to 11 entries use 4 columns; 12 or more use 6.
        if (total >= 12){
            maxColumns = 6;
        }

        paddedWidth = 0;
        baseWidth = 0;
        padding = 0;
        firstRowY = 0;

        firstRowX = 0;
        lastRowX = 0;

        // Example: 8 entries with 4 columns give rowsN = 7 / 4 = 1 (two rows) and columnsN = 4.
        // Since 8 % 4 = 0, lastRowCount becomes a full row of 4.
        rowsN = (total-1) / maxColumns;

        if (total >= maxColumns){
            columnsN = maxColumns;
        }

        lastRowCount = total % maxColumns;

        if (lastRowCount == 0){

            lastRowCount = maxColumns;
        }

        paddedWidth= colorButtonArea.width / maxColumns;
        // Centres the whole grid vertically in the scroller. Rows stack upward, because each
        // higher row adds paddedWidth to y.
        firstRowY = colorButtonArea.y + colorButtonArea.height * 0.5f - paddedWidth * (rowsN + 1) *  0.5f;

        // Centres the last row horizontally. For example, 13 entries with 6 columns leave 1
        // button, placed at the area's middle minus half a cell.
        lastRowX = colorButtonArea.x + colorButtonArea.width * 0.5f - (paddedWidth * lastRowCount * 0.5f);

        // With fewer entries than maxColumns there is a single row, which uses the centred
        // last-row x. Otherwise full rows start at the area's left edge, and because cells are
        // width / maxColumns wide they span it exactly.
        boolean firstRowCentered = columnsN == maxColumns;

        if (firstRowCentered){
            firstRowX = colorButtonArea.x;
        }else{
            firstRowX = lastRowX;
        }

        padding = paddedWidth * 0.05f;
        baseWidth = paddedWidth -padding*2;

        int i = 0;

        for (Color color : this.availColors){

            SmartLog.log("ColorSelector onColorsReceived Color found!: " + color);

            // Integer division already floors, so row is i / maxColumns; e.g. i = 5 with 4 columns
            // lands in row 1, column 1.
            int row= (int)Math.floor(i / maxColumns);
            int col = i % maxColumns;

            float startX = (row == rowsN) ? (lastRowX) : (firstRowX);
            float startY = firstRowY;

            startX += col * paddedWidth;
            startY += row * paddedWidth ;

            Button newColorButton = new Button(engine, startX + padding, startY + padding, baseWidth, baseWidth,false);

            newColorButton.setTexture(engine.game.assetProvider.circle);
            newColorButton.setColor(color);
            newColorButton.setWobbleReact(true);
            newColorButton.setSound(engine.game.assetProvider.buttonSound);

            // The button label holds the cell's column,row coordinates.
            newColorButton.setLabel(col + "," + row);
            newColorButton.setWobbleReactIntensityX(0.22f);
            newColorButton.setWobbleReactIntensityY(0.22f);
            newColorButton.setWobbleReact(true);

            colorButtons.add(newColorButton);

            i++;

        }

        // Sets the area height to rowsN + 1 cells so updateUi can size the slide to fit the grid.
        colorButtonArea.setHeight((rowsN * paddedWidth) + paddedWidth);

        if (firstColorEmpty){
            Button tempB = colorButtons.get(0);

            dashSprite.setSize(paddedWidth*1.2f, paddedWidth*0.18f);
            dashSprite.setOriginCenter();
            // The dash is 1.2 cells long and rotated 45° around its centre, so it crosses the
            // first button diagonally.
            dashSprite.setPosition(tempB.bounds.x - (paddedWidth * 0.1f), tempB.bounds.y + (paddedWidth * 0.34f));
            dashSprite.setRotation(45);

        }

        // Requests a layout pass so updateUi moves the new buttons to the slide's actual position.
        sc.scheduleUiUpdate();
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    @Override
    public void onOpenClicked() {

    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        // Until colours have arrived, nothing is drawn and scissoring is left untouched.
        if (colorButtons.size() < 1)
            return;

        // The scissor clips buttons scrolled outside the scroller's visible area. The batch is
        // flushed before the scissor is disabled, so queued sprites are drawn under the clip.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int)parentPane.parentScroller.drawBounds.x,(int)parentPane.parentScroller.drawBounds.y,(int)parentPane.parentScroller.drawBounds.width,(int)parentPane.parentScroller.drawBounds.height);


        batch.setColor(1,1,1,1 * modAlpha);
        engine.game.assetProvider.fontMain.setColor(1,0.7f,0.7f,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        for (Button b: colorButtons){
            b.render(batch, delta);
        }

        if (firstColorEmpty)
            dashSprite.draw(batch);

        batch.flush();

        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

    }

    public void updateFriendButtonDisplay() {
        SmartLog.logStackTrace("updateFriendButtonDisplay()");

        SmartLog.logMethod();

    }

    @Override
    public void updateInput() {

        boolean doClose = false;

        int i = 0;
        for (Button b: colorButtons){

            // Every tapped button in the loop is handled. Index 0 stands for clearing the colour,
            // so null is stored and sent.
            if (b.checkInput()){

                close();
                Color realColor = b.color;

                if (i == 0 && firstColorEmpty){
                    realColor = null;
                }

                // VIP targets apply only when the local user has VIP; otherwise nothing changes
                // and the selector stays open.
                if (target == AssetProviderBase.ColorTarget.VIP_CHAT){

                    if (engine.initializer.getSelf().isHasVip()) {

                        engine.initializer.getSelf().setChatColor(realColor);
                        engine.netManager.setUserColor(realColor, target);
                        doClose = true;
                    }

                }else if (target == AssetProviderBase.ColorTarget.VIP_USERNAME){

                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setUsernameColor(realColor);
                        engine.netManager.setUserColor(realColor, target);
                        doClose = true;
                    }

                }else if (target == AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE){

                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setUsernameProfileColor(realColor);
                        engine.netManager.setUserColor(realColor, target);
                        doClose = true;
                    }

                }else if (target == AssetProviderBase.ColorTarget.VIP_AURA){

                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setAuraColor(realColor);
                        engine.netManager.setUserColor(realColor, target);
                        doClose = true;
                    }

                }else if (target == AssetProviderBase.ColorTarget.VIP_PM_BOX){

                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setPmBoxColor(realColor);
                        engine.netManager.setUserColor(realColor, target);
                        doClose = true;
                    }

                }else if (target == AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX){

                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setBoardPostBoxColor(realColor);
                        engine.netManager.setUserColor(realColor, target);
                        doClose = true;
                    }

                }else if (target == AssetProviderBase.ColorTarget.CHARM_FX_COLOR){

                    // The charm effect colour skips the VIP check and is only sent through the net
                    // manager, not stored on the local user.
                    engine.netManager.setUserColor(realColor, target);
                    doClose = true;

                }


            }

            i++;
        }

        // The selector fragment closes only after a colour has actually been applied.
        if (doClose){

            engine.game.closeFragment(EngineController.FragmentStateType.COLOR_SELECTOR);

        }

    }

    @Override
    public void updateUi(float startX, float startY, float width, float modAlpha) {

        this.modAlpha = modAlpha;

        // Slide height is the grid height, but at least half the scroller height, so a short list
        // still fills a reasonable area.
        float height = colorButtonArea.height;

        if (height < parentPane.parentScroller.drawBounds.height * 0.5f){
            height = parentPane.parentScroller.drawBounds.height * 0.5f;
        }

        float y = startY - height;

        marginBounds.set(startX, y,width, height);
        drawBounds.set(startX + marginX, y + marginY,width - marginX * 2, height - marginY*2);
        fullBounds.set(marginBounds.x,marginBounds.y,marginBounds.width,marginBounds.height);

        // From here the grid is anchored to the slide's bottom edge, replacing the centred y
        // computed in onColorsReceived; x positions and cell sizes stay as computed there.
        firstRowY = y;

        int i = 0;

        for (Button b: colorButtons){

            int row= (int)Math.floor(i / maxColumns);
            int col = i % maxColumns;

            float startX2 = (row == rowsN) ? (lastRowX) : (firstRowX);
            float startY2 = firstRowY;

            startX2 += col * paddedWidth;
            startY2 += row * paddedWidth ;

            b.set(startX2 + padding, startY2 + padding);

            i++;

        }

        // The dash follows the first button after it moves.
        if (colorButtons.size() > 0){
            Button tempB = colorButtons.get(0);

            if (tempB != null){
                dashSprite.setPosition(tempB.bounds.x - (paddedWidth * 0.1f), tempB.bounds.y + (paddedWidth * 0.34f));
            }

        }

    }
}
