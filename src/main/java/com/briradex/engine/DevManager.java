/*
 * Draws a developer overlay on top of the game and turns a few desktop keys into debug actions.
 * init creates the buttons and rectangles, then calls resize, which places them from the engine's
 * screen size once initial assets are loaded. render runs every frame and opens and closes the
 * batch itself. When the panel is visible it draws the main panel, then a network-client block
 * above it, then a right column of pending net items and a left column of open fragments and the
 * state stack; these areas share the stackingY, leftStackingY and rightStackingY cursors, so each
 * starts where the previous one ended and the call order fixes the layout. render and update keep
 * a flag per key so that a held key acts once per press.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.NetItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

import java.text.DecimalFormat;

import welvedor.client.SmartFox;
import welvedor.client.entities.User;

/**
 * Each draw method wraps its text in catch-all blocks, so a missing manager, room or thread leaves
 * that text out instead of stopping the frame.
 */
public class DevManager {
    /**
     * When false, render draws nothing except the J-key sheet. init forces it true on desktop, and
     * the dev button and panel respond only while it is set.
     */
    public boolean devMode;
    /**
     * Source of the screen size (width, height, mindim, landscape), the fonts and textures, and
     * the managers whose state the panel shows.
     */
    EngineController engine;

    /**
     * Small corner button that shows the frame rate. A tap toggles the panel, and a second tap
     * within 800 ms also shows the sprite sheet.
     */
    Button devButton;
    /**
     * Button inside the main panel labelled "sheet"; update sets spriteSheetVisible when it
     * reports input.
     */
    Button spritesheetButton;
    /**
     * Time in milliseconds, from System.currentTimeMillis, of the last dev-button tap; the next
     * tap is compared against it to detect a double tap.
     */
    long lastDevButtonPressTime;

    /**
     * Whether the panel areas are drawn. update returns at once while this is false, so the sheet
     * button and the UP and RIGHT keys act only while the panel is open.
     */
    boolean visible;
    /**
     * While this is true and devMode is set, render draws the room asset sheet each frame before
     * it begins the batch.
     */
    boolean spriteSheetVisible;
    /**
     * Edge flags: each is set on the first frame a key is seen down and cleared once the key is
     * up. A key's action therefore fires once per press instead of on every frame it is held.
     */
    boolean backHasBeenPressed;
    boolean upHasBeenPressed;
    boolean rightHasBeenPressed;
    boolean dHasBeenPressed;

    /**
     * Set by registerScrollerUIUpdate and cleared right after the main panel shows it, so "UI
     * ANIM: true" appears for one drawn frame after each registration.
     */
    boolean scrollerUIUpdateRegistered;

    /**
     * Records that setDevMode was called; at construction time it still holds its default of
     * false.
     */
    boolean modeHasBeenSet;

    /**
     * Rectangles for the panel's areas, in screen coordinates. userBounds is reused by the
     * fragment, state and user lists, and each of them overwrites it just before drawing.
     */
    Rectangle mainAreaBounds;
    Rectangle userBounds;
    Rectangle netIntentBounds;
    /**
     * mainAreaInitialBounds is the base box whose height sets every main-panel text row.
     * mainAreaBounds is the same box stretched by mainAreaSpecialRatio; the background and the
     * stacked areas measure from it.
     */
    Rectangle mainAreaInitialBounds;
    Rectangle sfsAreaBounds;

    public boolean spoofing;

    /**
     * Layout cursors holding the y where the next area starts. drawSfsArea advances stackingY and
     * copies it into both column cursors; after that the right column (net items) and the left
     * column (fragments, states) grow independently.
     */
    float stackingY;
    float leftStackingY;
    float rightStackingY;

    public boolean adsEnabled;

    /**
     * Height multiplier from the base box to the full main area. init sets 1.6, so a base height
     * of 140 gives a 224-tall background, and the highest row at 1.58 × 140 = 221.2 still fits
     * inside it.
     */
    float mainAreaSpecialRatio;

    /**
     * Groups digits in threes with the locale's separator and shows no fraction digits, e.g.
     * 1234567 becomes "1,234,567" in an English locale.
     */
    DecimalFormat format;

    //<editor-fold desc="Settings Options">
    boolean settings1Mode;
    /**
     * Two panel modes: settings1Mode draws every area and settings2Mode draws only the main panel.
     * init starts in settings1Mode, and updateSettingsGraphics shades the matching button.
     */
    boolean settings2Mode;
    Button settings1;
    Button settings2;

    Button checkboxAura;
    Button checkboxEmojination;
    //</editor-fold>

    public DevManager(EngineController engine) {
        // Only the engine and the formatter are set up here. The buttons and rectangles are made
        // in init, which must run before resize, render or update reach them.
        this.engine = engine;

        format = new DecimalFormat("###,###,###,###,###");

        // modeHasBeenSet cannot be true yet at this point, so devMode starts false until
        // setDevMode or init changes it.
        if (!modeHasBeenSet) {
            this.devMode = false;
        }
    }

    /**
     * Left-column list of open fragment type names, one line each, with an "OPEN FRAGS" label in
     * the last slot. The height is one line per fragment plus one for the label: with mindim 1000,
     * lineH is 33, and three open fragments give 33 × 4 = 132. The box starts at leftStackingY and
     * moves that cursor on by its height, so the state list drawn next lands right after it.
     */
    private void drawFragmentArea(SpriteBatch batch, float delta) {
        if (engine.fragmentManager == null) {
            return;
        }
        try {
            float lineH = engine.mindim * 0.033f;
            float areaH = lineH * (1 + engine.fragmentManager.getOpenFragments().size());
            userBounds.set(mainAreaBounds.x, leftStackingY, mainAreaBounds.width * 0.4f, areaH);
            leftStackingY += userBounds.getHeight();
            float curY = userBounds.getY();

            // Text starts 0.8 of a line past the box's y, and each fragment advances a full line,
            // which puts the label in the final slot of the box.
            float fontYIncrement = lineH * 0.8f;

            batch.setColor(1f, 1f, 1f, 0.6f);
            // Translucent background (alpha 0.6), sized to the whole list, drawn before any text
            // goes over it.
            batch.draw(engine.game.assetProvider.button, userBounds.x, userBounds.y,
                    userBounds.width, userBounds.height * 1f);
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);

            engine.roomManager.sortCurrentRoomUsersByID();


            float startY = userBounds.getY() + fontYIncrement;
            float workingY = startY;

            for (FragmentBase fragmentBase: engine.fragmentManager.getOpenFragments()) {
                engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
                engine.game.assetProvider.fontMain.draw(batch,
                        fragmentBase.getType().name() + "",
                        userBounds.x + userBounds.width * 0.225f, workingY,
                        userBounds.width * 0.98f, Align.topLeft, true);
                workingY += lineH;

            }
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
            engine.game.assetProvider.fontMain.draw(batch, "OPEN FRAGS",
                    userBounds.x + userBounds.width * 0.120f, workingY,
                    userBounds.width * 0.98f, Align.topLeft, true);
        } catch (Exception e) {
        }
    }

    /**
     * Draws the background, the sheet button and the fixed text rows of the main panel. Rows sit
     * at fixed fractions of the base box height, from 1.58 down to 0.18, in three columns chosen
     * by alignment: left, centred and right. Each group has its own catch-all block, so a null
     * lookup in one group, such as no focused private-message thread, skips only the rest of that
     * group.
     */
    private void drawMainPanel(SpriteBatch batch, float delta) {
        try {
            batch.setColor(1f, 1f, 1f, 0.6f);
            batch.draw(engine.game.assetProvider.button, mainAreaBounds.x, mainAreaBounds.y,
                    mainAreaBounds.width, mainAreaBounds.height);

            spritesheetButton.render(batch, delta);
            spritesheetButton.renderText(batch, engine.game.assetProvider.fontMain, "sheet", 0.6f);


            // Scale and colour are set on the shared font object and stay in effect after this
            // method returns; render later sets the scale to 0.8 of the extra-small size before
            // drawing the dev button.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall *
                    0.9f);
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
            engine.game.assetProvider.fontMain.draw(batch, "DEV PANEL", mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 1.58f,
                    mainAreaInitialBounds.width * 0.8f, Align.topLeft, true);

            // Throws when there is no focused thread or other user, which ends this block; the
            // background and sheet button have already been drawn by then.
            engine.game.assetProvider.fontMain.draw(batch, "PM Focus User: " + Utils.shortenStringSafely(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser().username, 15, true),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 1.38f,
                    mainAreaInitialBounds.width * 1f, Align.topLeft, true);
        } catch (Exception e) {
        }
        // Centred rows from 0.98 down to 0.38: the frame rate, then the asset cacher's loading and
        // processing flags, each showing "---" when the flag is off.
        try {
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall *
                    0.9f);
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
            engine.game.assetProvider.fontMain.draw(batch, "FPS:" + Gdx.graphics.getFramesPerSecond(),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.98f,
                    mainAreaInitialBounds.width * 0.98f, Align.center, true);

            engine.game.assetProvider.fontMain.draw(batch, "v- ASSETS -v",
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.78f,
                    mainAreaInitialBounds.width * 0.98f, Align.center, true);

            if (engine.assetCacher.isLoading) {
                engine.game.assetProvider.fontMain.draw(batch, "LOADING",
                        mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                        mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.58f,
                        mainAreaInitialBounds.width * 0.98f, Align.center, true);
            } else {
                engine.game.assetProvider.fontMain.draw(batch, "---",
                        mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                        mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.58f,
                        mainAreaInitialBounds.width * 0.98f, Align.center, true);
            }

            if (engine.assetCacher.isProcessing) {
                engine.game.assetProvider.fontMain.draw(batch, "PROCESSING",
                        mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                        mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.38f,
                        mainAreaInitialBounds.width * 0.98f, Align.center, true);
            } else {
                engine.game.assetProvider.fontMain.draw(batch, "---",
                        mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                        mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.38f,
                        mainAreaInitialBounds.width * 0.98f, Align.center, true);
            }
        } catch (Exception e) {
        }


        // Right-aligned account rows. AUTH is true only for the OFFICIAL user type. FB A/L shows
        // whether the auth type is Facebook and whether an account is linked. GUEST is the
        // negation of isOFFICIAL_USER.
        try {
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
            engine.game.assetProvider.fontMain.draw(batch, "AUTH: " + (engine.connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.98f,
                    mainAreaInitialBounds.width * 0.98f, Align.topRight, true);

            engine.game.assetProvider.fontMain.draw(batch, "CRED: " + (engine.connectionManager.isCREDENTIALS_EXIST()),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.78f,
                    mainAreaInitialBounds.width * 0.98f, Align.topRight, true);


            engine.game.assetProvider.fontMain.draw(batch, "FB A/L:" + (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) + "/" +
                            engine.connectionManager.isFacebookLinked(),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.58f,
                    mainAreaInitialBounds.width * 0.98f, Align.topRight, true);

            engine.game.assetProvider.fontMain.draw(batch, "GUEST: " + (!engine.connectionManager.isOFFICIAL_USER()),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.38f,
                    mainAreaInitialBounds.width * 0.98f, Align.topRight, true);
        } catch (Exception e) {
        }

        // Left-aligned rows for the current screen state, the connection status and the current
        // room name. A null current room stops at the room row, after the first two rows have been
        // drawn.
        try {
            engine.game.assetProvider.fontMain.draw(batch, "SCREEN: " + engine.state.stateType.name(),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.02f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.78f,
                    mainAreaInitialBounds.width * 0.96f, Align.topLeft, true);

            engine.game.assetProvider.fontMain.draw(batch, "Net Status: " + engine.connectionManager.currentStatus.name(),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.02f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.58f,
                    mainAreaInitialBounds.width * 0.96f, Align.topLeft, true);

            engine.game.assetProvider.fontMain.draw(batch, "Room: " + engine.roomManager.getCurrentRoom().
                            getName(),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.02f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.38f,
                    mainAreaInitialBounds.width * 0.96f, Align.topLeft, true);
        } catch (Exception e) {
        }


        try {
            engine.game.assetProvider.fontMain.draw(batch, "Version: " + engine.version,
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.02f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.18f,
                    mainAreaInitialBounds.width * 0.96f, Align.topLeft, true);

        } catch (Exception e) {
        }

        try {
            // Concatenating with "" turns a null name into the text "null" before shortening, so
            // only a missing focus thread skips this row.
            engine.game.assetProvider.fontMain.draw(batch, "Focus Tile: " + Utils.shortenStringSafely("" + engine.wallManager.getFocusWallThread().getName(), 9, true),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.02f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 1.58f,
                    mainAreaInitialBounds.width * 0.96f, Align.topRight, true);


        } catch (Exception e) {
        }

        try {
            engine.game.assetProvider.fontMain.draw(batch, "INIT: " + engine.isGAME_INITIALIZED(),
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 1.38f,
                    mainAreaInitialBounds.width * 0.98f, Align.topRight, true);

            // The flag is shown and then cleared, so each registration is visible for one drawn
            // frame. If the INIT row above throws, the clear is not reached and the flag stays
            // set.
            engine.game.assetProvider.fontMain.draw(batch, "UI ANIM: " + scrollerUIUpdateRegistered,
                    mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.01f,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 1.18f,
                    mainAreaInitialBounds.width * 0.98f, Align.topRight, true);

            if (scrollerUIUpdateRegistered) {
                scrollerUIUpdateRegistered = false;
            }
        } catch (Exception e) {
        }

        try {
            // A null focus user ends this block before the transition row, so neither transition
            // line is drawn in that case.
            engine.game.assetProvider.fontMain.draw(batch, "Focus User: " + Utils.shortenStringSafely(engine.state.focusUser.username, 15, true),
                    mainAreaInitialBounds.x + 0.01f * mainAreaInitialBounds.width,
                    mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 1.18f,
                    mainAreaInitialBounds.width * 0.98f, Align.topLeft, true);
            // During a transition, shows the target state and the current transition alpha;
            // otherwise shows the fixed text "inTransition: false".
            if (engine.transitionManager.inStateTransition) {

                engine.game.assetProvider.fontMain.draw(batch, "inTransition to:" + engine.transitionManager.engineStateNext.name()
                                + "," + engine.transitionManager.transitionAlpha,
                        mainAreaInitialBounds.x + 0.02f * mainAreaInitialBounds.width,
                        mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.98f,
                        mainAreaInitialBounds.width * 0.8f, Align.topLeft, true);
            } else {
                engine.game.assetProvider.fontMain.draw(batch, "inTransition: false",
                        mainAreaInitialBounds.x + 0.02f * mainAreaInitialBounds.width,
                        mainAreaInitialBounds.y + (mainAreaInitialBounds.height) * 0.98f,
                        mainAreaInitialBounds.width * 0.8f, Align.topLeft, true);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Right-column list of pending network items. It is 59% of the main width and starts at 41%,
     * so it sits beside the 40%-wide left column with a 1% gap. Each item shows "id:intent" on the
     * left and its priority on the right of the same line, in red when the item is blocking, and a
     * closing line gives the count. With mindim 1000, lineH is 35, and four items give 35 × 5 =
     * 175.
     */
    private void drawNetIntentArea(SpriteBatch batch, float delta) {
        if (engine.netManager == null) {
            return;
        }

        // A null list draws nothing, while an empty list still draws the box and the count line.
        if (engine.netManager.getNetItems() == null) { return; }

        try {
            float lineH = engine.mindim * 0.035f;
            float areaH = lineH * (1 + engine.netManager.getNetItems().size());
            netIntentBounds.set(mainAreaBounds.x + mainAreaBounds.width * 0.41f,
                    rightStackingY, mainAreaBounds.width * 0.59f, areaH);
            // Advances only the right cursor, so the left column's start is unchanged.
            rightStackingY += netIntentBounds.getHeight();
            float curY = netIntentBounds.getY();

            float fontYIncrement = lineH * 0.8f;

            // The first row sits 0.8 of a line past the box's y, and each item then advances a
            // full line.
            float workingY = curY + fontYIncrement;

            batch.setColor(1f, 1f, 1f, 0.6f);
            batch.draw(engine.game.assetProvider.button, netIntentBounds.x, netIntentBounds.y,
                    netIntentBounds.width, netIntentBounds.height * 1f);
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);

            for (NetItem netItem : engine.netManager.getNetItems()) {
                if (netItem.isBlocking()) {
                    engine.game.assetProvider.fontMain.setColor(1f, 0f, 0f, 0.7f);
                } else {
                    engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
                }
                engine.game.assetProvider.fontMain.draw(batch,
                        netItem.id + ":" + netItem.intent.name(),
                        netIntentBounds.x + netIntentBounds.width * 0.01f, workingY,
                        netIntentBounds.width * 0.98f, Align.topLeft, true);
                engine.game.assetProvider.fontMain.draw(batch,
                        "pty: " + netItem.getPriority(),
                        netIntentBounds.x + netIntentBounds.width * 0.01f, workingY,
                        netIntentBounds.width * 0.98f, Align.topRight, true);

                workingY += lineH;
            }

            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
            engine.game.assetProvider.fontMain.draw(batch,
                    "Pending Net Requests: " + engine.netManager.getNetItems().size(),
                    netIntentBounds.x + netIntentBounds.width * 0.02f, workingY,
                    netIntentBounds.width * 0.98f, Align.topLeft, true);
        } catch (Exception e) {
        }
    }

    /**
     * Left-column list of the transition manager's state stack, drawn after the fragment list and
     * continuing from where it ended, with a "STATES" label in the last slot. Sizing matches the
     * fragment list: one 0.033 × mindim line per state plus one.
     */
    private void drawScreensArea(SpriteBatch batch, float delta) {
        if (engine.fragmentManager == null) {
            return;
        }
        try {
            float lineH = engine.mindim * 0.033f;
            float areaH = lineH * (1 + engine.transitionManager.getStateStack().size());
            userBounds.set(mainAreaBounds.x, leftStackingY, mainAreaBounds.width * 0.4f, areaH);
            leftStackingY += userBounds.getHeight();
            float curY = userBounds.getY();

            float fontYIncrement = lineH * 0.8f;

            batch.setColor(1f, 1f, 1f, 0.6f);
            batch.draw(engine.game.assetProvider.button, userBounds.x, userBounds.y,
                    userBounds.width, userBounds.height * 1f);
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);

            engine.roomManager.sortCurrentRoomUsersByID();


            float startY = userBounds.getY() + fontYIncrement;
            float workingY = startY;

            for (EngineState engineState: engine.transitionManager.getStateStack()) {
                engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
                engine.game.assetProvider.fontMain.draw(batch,
                        engineState.stateType.name() + "",
                        userBounds.x + userBounds.width * 0.225f, workingY,
                        userBounds.width * 0.98f, Align.topLeft, true);
                workingY += lineH;
            }
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
            engine.game.assetProvider.fontMain.draw(batch, "STATES",
                    userBounds.x + userBounds.width * 0.120f, workingY,
                    userBounds.width * 0.98f, Align.topLeft, true);
        } catch (Exception e) {
        }
    }

    /**
     * Fixed eight-line block, the full main-area width, listing SmartFox client and socket-engine
     * fields in left/right pairs per row. It is the first area after the main panel, and after
     * adding its own height it copies stackingY into both column cursors, so the net list and the
     * fragment list both start right after it. With mindim 1000 it is 8 × 35 = 280 tall.
     */
    private void drawSfsArea(SpriteBatch batch, float delta) {
        try {
            float lineH = engine.mindim * 0.035f;

            float areaH = lineH * 8;
            sfsAreaBounds.set(mainAreaBounds.x, stackingY, mainAreaBounds.width, areaH);
            stackingY += sfsAreaBounds.getHeight();
            leftStackingY = stackingY;
            rightStackingY = stackingY;
            float curY = sfsAreaBounds.getY();

            float fontYIncrement = lineH * 0.8f;

            float workingY = curY + fontYIncrement;

            batch.setColor(1f, 1f, 1f, 0.6f);
            batch.draw(engine.game.assetProvider.button, sfsAreaBounds.x, sfsAreaBounds.y,
                    sfsAreaBounds.width, sfsAreaBounds.height * 1f);

            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);
            engine.game.assetProvider.fontMain.draw(batch, "last room: " + engine.connectionManager.getSfsClient().getLastJoinedRoom(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topLeft, true);
            // Only the first row is offset by 0.8 of a line from the box edge; from here on each
            // pair of rows advances a full line.
            fontYIncrement = lineH;
            workingY += fontYIncrement;


            engine.game.assetProvider.fontMain.draw(batch, "isConnected() " + engine.connectionManager.getSfsClient().isConnected(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(batch, "getConnectionMode() " + engine.connectionManager.getSfsClient().getConnectionMode(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topRight, true);
            workingY += fontYIncrement;

            engine.game.assetProvider.fontMain.draw(batch, "isConnecting() " + engine.connectionManager.getSfsClient().isConnecting(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(batch, "getSessionToken() " + Utils.shortenStringSafely(engine.connectionManager.getSfsClient().getSessionToken(), 14, true),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topRight, true);




            workingY += fontYIncrement;
            engine.game.assetProvider.fontMain.draw(batch, "sfsClient isJoining() " + engine.connectionManager.getSfsClient().isJoining(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(batch, Utils.shortenStringSafely("getDispatcher() " + engine.connectionManager.getSfsClient().getDispatcher().toString(), 38, true),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topRight, true);



            workingY += fontYIncrement;
            engine.game.assetProvider.fontMain.draw(batch, "sfsClient joinedRooms size: " + engine.connectionManager.getSfsClient().getRoomManager().getJoinedRooms().size(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(batch, "getReconnectionSeconds() " + engine.connectionManager.getSfsClient().getReconnectionSeconds(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topRight, true);



            workingY += fontYIncrement;
            // Held in a local for the socket-engine rows. Any null in these call chains ends the
            // block and leaves the later rows undrawn.
            SmartFox client = engine.connectionManager.getSfsClient();
            engine.game.assetProvider.fontMain.draw(batch, "se.getCryptoKey " + client.getSocketEngine().getCryptoKey(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(batch, "se.isConnected " + client.getSocketEngine().isConnected(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f,
                    Align.topRight, true);

            workingY += fontYIncrement;
            engine.game.assetProvider.fontMain.draw(batch, "se.isReconnecting " + client.getSocketEngine().isReconnecting(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(batch, "se.getRe...Millis " + client.getSocketEngine().getReconnectionDelayMillis(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f,
                    Align.topRight, true);



            workingY += fontYIncrement;
            engine.game.assetProvider.fontMain.draw(batch, "se.getSocket.isConnected " + client.getSocketEngine().getSocket().isConnected(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(batch, "se.getReconnectionSeconds " + client.getSocketEngine().getReconnectionSeconds(),
                    sfsAreaBounds.x + sfsAreaBounds.width * 0.01f, workingY, sfsAreaBounds.width * 0.98f,
                    Align.topRight, true);
        } catch (Exception e) {

        }
    }

    /**
     * Lists the current room's users in two columns side by side: the engine's UserCG list (id and
     * shortened name, 22.5% in) and the server room's user list (its "uid" variable, 2% in). Both
     * columns start from the same y, so the height uses the larger count plus one label line; 5
     * engine users and 7 server users give 8 lines. Returns early when there is no room manager,
     * room or server room.
     */
    private void drawUserArea(SpriteBatch batch, float delta) {
        if (engine.roomManager == null) {
            return;
        }
        if (engine.roomManager.getCurrentRoom() == null) {
            return;
        }
        if (engine.roomManager.getCurrentRoom().getRoomSfs() == null) {
            return;
        }
        try {
            float lineH = engine.mindim * 0.033f;
            float areaH = lineH * (1 + Math.max(engine.roomManager.getCurrentRoom().getUsers().size(),
                    engine.roomManager.getCurrentRoom().getRoomSfs().getUserList().size()));
            userBounds.set(mainAreaBounds.x, leftStackingY, mainAreaBounds.width * 0.4f, areaH);
            leftStackingY += userBounds.getHeight();
            float curY = userBounds.getY();

            float fontYIncrement = lineH * 0.8f;

            batch.setColor(1f, 1f, 1f, 0.6f);
            batch.draw(engine.game.assetProvider.button, userBounds.x, userBounds.y,
                    userBounds.width, userBounds.height * 1f);
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);

            // Sorting first means the engine column is listed in id order on every frame.
            engine.roomManager.sortCurrentRoomUsersByID();


            float startY = userBounds.getY() + fontYIncrement;
            float workingY = startY;
            for (UserCG userCG: engine.roomManager.getCurrentRoom().getUsers()) {
                engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
                engine.game.assetProvider.fontMain.draw(batch,
                        userCG.id + ": " + Utils.shortenStringSafely(userCG.username, 12, true),
                        userBounds.x + userBounds.width * 0.225f, workingY,
                        userBounds.width * 0.98f, Align.topLeft, true);
                workingY += lineH;
            }
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
            engine.game.assetProvider.fontMain.draw(batch, "GAME",
                    userBounds.x + userBounds.width * 0.22f, workingY,
                    userBounds.width * 0.98f, Align.topLeft, true);

            // The server column restarts at the same y as the engine column, so the two lists line
            // up row by row.
            workingY = startY;

            for (User user: engine.roomManager.getCurrentRoom().getRoomSfs().getUserList()) {
                engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
                // Catch per user: a user whose "uid" variable is missing is skipped without
                // advancing workingY, so the next user takes that line.
                try {
                    engine.game.assetProvider.fontMain.draw(batch,
                            user.getVariable("uid").getIntValue() + "",
                            userBounds.x + userBounds.width * 0.02f, workingY,
                            userBounds.width * 0.98f, Align.topLeft, true);
                    workingY += lineH;
                } catch (Exception e) {
                }
            }
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.7f);
            engine.game.assetProvider.fontMain.draw(batch, "SFS |",
                    userBounds.x + userBounds.width * 0.02f, workingY,
                    userBounds.width * 0.98f, Align.topLeft, true);
        } catch (Exception e) {
        }
    }

    /**
     * Shades the active mode's button dark grey and the other light grey; when neither mode flag
     * is set, the colours are left unchanged.
     */
    private void updateSettingsGraphics() {
        if (settings1Mode) {
            settings1.setColor(Color.DARK_GRAY);
            settings2.setColor(Color.LIGHT_GRAY);
        } else if (settings2Mode) {
            settings1.setColor(Color.LIGHT_GRAY);
            settings2.setColor(Color.DARK_GRAY);
        }

    }

    /**
     * Resets the panel state, creates every button and rectangle, then calls resize to place them.
     * On desktop it forces devMode on, which overrides an earlier setDevMode(false). If resize
     * returns early because initial assets aren't loaded, the buttons keep their constructor
     * values until resize is called again.
     */
    public void init() {
        settings1Mode = true;
        settings2Mode = false;
        visible = false;
        adsEnabled = true;
        backHasBeenPressed = false;
        upHasBeenPressed = false;
        dHasBeenPressed = false;
        stackingY = 0;
        leftStackingY = 0;
        rightStackingY = 0;
        mainAreaSpecialRatio = 1.6f;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            devMode = true;
        }
        engine.checkDevLogging();

        devButton = new Button(engine, 0.25f, 0.935f, 0.09f, 0.065f, false);
        spritesheetButton = new Button(engine, 0.25f, 0.935f, 0.09f, 0.065f, false);
        settings1 = new Button(engine, 0f, 0f, 1f, 1f, false);
        settings2 = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkboxAura = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkboxEmojination = new Button(engine, 0f, 0f, 1f, 1f, false);

        mainAreaInitialBounds = new Rectangle(0f, 0f, 1f, 1f);
        mainAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
        sfsAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
        userBounds = new Rectangle(0f, 0f, 1f, 1f);
        netIntentBounds = new Rectangle(0f, 0f, 1f, 1f);

        resize();
    }

    /**
     * False before init has created the button.
     */
    public boolean isButtonDepressed() {
        if (devButton == null) {
            return false;
        }
        return devButton.depressed;
    }

    /**
     * Marks that the scroller UI updated; the main panel shows this once and then clears it.
     */
    public void registerScrollerUIUpdate() {
        scrollerUIUpdateRegistered = true;
    }

    /**
     * Per-frame entry point. The J-key sheet draw runs first, with no devMode check; with devMode
     * off, nothing else happens. Otherwise it draws the optional sheet, begins the batch, handles
     * the D and LEFT keys, draws the areas when the panel is visible, then draws and polls the dev
     * button. batch.end() sits outside the catch-all block, so the batch is closed once begun even
     * when drawing throws.
     */
    public void render(SpriteBatch batch, float delta) {
        if (Gdx.input.isKeyPressed(Input.Keys.J)) {
            engine.assetCacher.roomAssetSheet.renderSheet(batch, delta);
        }
        if (!devMode) {
            return;
        }
        try {
            if (spriteSheetVisible) { engine.assetCacher.roomAssetSheet.renderSheet(batch, delta); }
        } catch (Exception e) { SmartLog.logError(e); }
        batch.begin();

        try {
            // D only sets its flag here; update clears it once the key is up.
            if (Gdx.input.isKeyPressed(Input.Keys.D) && Gdx.app.getType() == Application.ApplicationType.Desktop) {
                if (!dHasBeenPressed) {
                    dHasBeenPressed = true;
                }
            }
            // LEFT runs the engine's back handling once per press and skips it for
            // admin-privileged sessions. The flag is set either way, so the key must be released
            // and pressed again to act.
            if (Gdx.input.isKeyPressed(Input.Keys.LEFT) && Gdx.app.getType() == Application.ApplicationType.Desktop) {
                if (!backHasBeenPressed) {
                    if (!engine.adminPriv) {
                        engine.onBackPressed();
                    }
                    backHasBeenPressed = true;
                }
            } else if (!Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                backHasBeenPressed = false;
            }

            // The cursors restart each frame at the end of the main area, so the areas are laid
            // out fresh, and the order of the draw calls below decides where each one lands.
            if (visible) {
                stackingY = mainAreaBounds.y + mainAreaBounds.height;
                rightStackingY = stackingY;
                leftStackingY = stackingY;


                if (settings1Mode) {
                    drawMainPanel(batch, delta);
                    drawSfsArea(batch, delta);
                    drawNetIntentArea(batch, delta);
                    drawFragmentArea(batch, delta);
                    drawScreensArea(batch, delta);
                } else if (settings2Mode) {
                    drawMainPanel(batch, delta);
                }
            }
            if (devMode) {
                // The dev button is drawn faint (tint alpha 0.2, text alpha 0.27) and shows the
                // frame rate as its text.
                batch.setColor(1f, 1f, 1f, 0.2f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall *
                        0.8f);
                engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 0.27f);
                devButton.render(batch, delta);
                devButton.renderText(batch, engine.game.assetProvider.fontMain, "" + Gdx.graphics.getFramesPerSecond(), 0.6f);
            }

            // If the sheet is showing, a tap only hides it. Otherwise the tap toggles the panel,
            // and a tap within 800 ms of the previous one also shows the sheet. Trace: a tap at
            // 1000 ms opens the panel; a tap at 1500 ms (500 < 800) closes the panel again and
            // then sets spriteSheetVisible, so the sheet stays shown without the panel.
            if (devButton.checkInputWide() && devMode) {
                if (spriteSheetVisible) { spriteSheetVisible = false; }
                else { toggleVisible();
                    // Double tap spritesheet show/hide.
                    if (System.currentTimeMillis() - lastDevButtonPressTime < 800) {
                        spriteSheetVisible = true;
                    } else if (spriteSheetVisible) {
                        spriteSheetVisible = false;
                    }
                }
                // Recorded on every tap, including one that only hides the sheet.
                lastDevButtonPressTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }

        batch.end();
    }

    /**
     * Places the panel, the stacked areas and the buttons from the engine size, and does nothing
     * until the engine, the game and the initial assets are ready. The base box is 0.96 × mindim
     * wide and 0.14 × mindim tall and rests on the ad height; in landscape it starts at 27% of the
     * screen width, otherwise at 2%. Example: landscape width 1920 and mindim 1000 give x 518.4, a
     * 960 × 140 box and a main height of 224.
     */
    public void resize() {
        if (engine == null) {
            return;
        }
        if (engine.game == null) {
            return;
        }
        if (!engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            return;
        }

        if (engine.landscape) {
            mainAreaInitialBounds.set(engine.width * 0.27f, engine.mindim * 0.0f + engine.getAdHeight(),
                    engine.mindim * 0.96f, engine.mindim * 0.14f);
        } else {
            mainAreaInitialBounds.set(engine.width * 0.02f, engine.mindim * 0.0f + engine.getAdHeight(),
                    engine.mindim * 0.96f, engine.mindim * 0.14f);
        }
        mainAreaBounds.set(mainAreaInitialBounds.x, mainAreaInitialBounds.y,
                mainAreaInitialBounds.width, mainAreaInitialBounds.height * mainAreaSpecialRatio);

        // These stacked rectangles are only a starting layout: on every visible frame, the draw
        // methods reset sfsAreaBounds, userBounds and netIntentBounds from the live stacking
        // cursors.
        stackingY = mainAreaInitialBounds.getY();
        stackingY += mainAreaInitialBounds.getHeight();
        sfsAreaBounds.set(mainAreaBounds.x, stackingY, mainAreaBounds.width, engine.mindim * 0.14f);
        stackingY += sfsAreaBounds.getHeight();
        userBounds.set(mainAreaBounds.x, stackingY, mainAreaBounds.width * 0.5f, engine.mindim * 0.14f);
        stackingY += userBounds.getHeight();
        netIntentBounds.set(mainAreaBounds.x, stackingY, mainAreaBounds.width, engine.mindim * 0.14f);
        stackingY += netIntentBounds.getHeight();

        // x is the screen width minus the button width, so the button's right edge meets the right
        // screen edge; it sits at 72.5% of the screen height.
        devButton.set(engine.width * 1f - engine.mindim * 0.038f, engine.height * 0.725f,
                engine.mindim * 0.038f, engine.height * 0.032f, false);
        devButton.setTexture(engine.game.assetProvider.button);
        devButton.setColor(new Color(0.65f, 0.65f, 0.65f, 0.27f));
        devButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 0.2f));
        devButton.setWobbleReact(true);
        devButton.setLabel("D");

        // The position is taken from the main area's width and height only, not from its x or y.
        spritesheetButton.set(mainAreaBounds.width * 0.45f, mainAreaBounds.height * 0.95f,
                engine.mindim * 0.1f, engine.mindim * 0.04f, false);
        spritesheetButton.setTexture(engine.game.assetProvider.button);
        spritesheetButton.setColor(new Color(1f, 1f, 1f, 0.87f));
        spritesheetButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 0.2f));
        spritesheetButton.setWobbleReact(true);
        spritesheetButton.setLabel("");

        // Two small circle toggles placed side by side, at 46% and 51% of the main-area width.
        settings1.set(mainAreaBounds.width * 0.46f, mainAreaBounds.height * 0.83f,
                engine.mindim * 0.025f, engine.mindim * 0.025f, false);
        settings1.setTexture(engine.game.assetProvider.circle);
        settings1.setColor(new Color(0.65f, 0.65f, 0.65f, 1f));
        settings1.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 0.2f));
        settings1.setWobbleReact(true);
        settings1.setTogglable(true);

        settings2.set(mainAreaBounds.width * 0.51f, mainAreaBounds.height * 0.83f,
                engine.mindim * 0.025f, engine.mindim * 0.025f, false);
        settings2.setTexture(engine.game.assetProvider.circle);
        settings2.setColor(new Color(0.65f, 0.65f, 0.65f, 1f));
        settings2.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 0.2f));
        settings2.setWobbleReact(true);
        settings2.setTogglable(true);

        // Reapplies the mode shading, because the setColor calls above just gave both buttons the
        // same grey.
        updateSettingsGraphics();
    }

    /**
     * When this is called before init on desktop, init overrides the value with true.
     */
    public void setDevMode(boolean devMode) {
        this.devMode = devMode;
        modeHasBeenSet = true;
    }

    /**
     * Hiding the panel also hides the sprite sheet, while showing it leaves the sheet as it was.
     * The action resolver is notified on every toggle.
     */
    public void toggleVisible() {
        if (visible) {
            visible = false;
            spriteSheetVisible = false;
        } else {
            visible = true;
        }
        engine.actionResolver.toggleDevViewVisibiity();
    }

    /**
     * Runs only while the panel is visible. It binds engine input and lets the sheet button open
     * the sprite sheet, then, on desktop only, clears key flags on release and handles the RIGHT
     * key.
     */
    public void update(float delta) {
        if (!visible) {
            return;
        }
        engine.bindInput();
        if (spritesheetButton.checkInput()) {
            spriteSheetVisible = true;
        }


        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return;
        }

        // Clearing the LEFT flag on release lets render fire the back action on the next press.
        if (!Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            backHasBeenPressed = false;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.UP) && !upHasBeenPressed) {
            backHasBeenPressed = true;
        } else if (!Gdx.input.isKeyPressed(Input.Keys.UP)) {
            upHasBeenPressed = false;
        } else {
            Gdx.input.isKeyPressed(Input.Keys.Q);
        }

        // RIGHT triggers the connection manager's connection-problem handling once per press and
        // skips it for admin-privileged sessions.
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            if (!rightHasBeenPressed) {
                rightHasBeenPressed = true;
                if (!engine.adminPriv) {
                    engine.connectionManager.onConnectionProblem();
                }
            }
        } else if (!Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            rightHasBeenPressed = false;
        }

        // Clears the D flag, set in render, once the key is up.
        if (!Gdx.input.isKeyPressed(Input.Keys.D)) {
            dHasBeenPressed = false;
        }
    }

}
