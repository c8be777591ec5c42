/*
 * Draws and handles the touch controls that sit on a focused text input: a submit button, a button
 * that toggles an emoji picker, and a trash button that clears the text. updateEmojiMenu builds
 * one button and one label for each emoji on the current page of the engine's emoji list.
 * openEmojiMenu then lays them out in rows and sizes emojiBounds, which the render methods and the
 * paging arrows read. emojiMenuOpenAlpha is shared by render and renderAutoEmojiMenu and animates
 * the picker pane in and out. updateInput and updateInputAuoEmojis return whether the frame's
 * touch landed on these controls.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class InputMenu {
    /**
     * True while the picker is open; render and updateInput only draw labels and take emoji taps
     * while it is set.
     */
    boolean emojiMenuOpen;
    /**
     * Runs from 0 to 1, rising at 5 per second while open and falling at 6 per second once closed;
     * it scales the pane's height in portrait and its width in landscape.
     */
    float emojiMenuOpenAlpha;
    /**
     * Page p covers list indices p*emojiPageSize up to p*emojiPageSize+emojiPageSize-1, so
     * portrait page 7 with 20 per page shows indices 140 to 159.
     */
    int emojiPage;
    int emojiPageSize;
    /**
     * The right arrow only advances while emojiPage is below this cap, and is only drawn under the
     * same test.
     */
    int maxEmojiPages = 14;
    private boolean autoEmojiMenu;
    EngineController engine;
    InputField inputField;
    List<Button> emojiButtons;
    List<Label> emojiLabels;
    float mainBWidth;
    Rectangle emojiBounds;
    float autoEmojiY;
    Button submit,
            emojiMenu,
            trash,
            emojiRightButton,
            emojiLeftButton;

    public InputMenu(EngineController engine, InputField inputField) {
        this.engine = engine;
        this.inputField = inputField;
        emojiButtons = new ArrayList<>();
        emojiLabels = new ArrayList<>();
        // The same 11% of mindim is used as buttonSize in updateBounds and updatePos, so the gap
        // above the input in openEmojiMenu matches the control size.
        mainBWidth = engine.mindim * 0.11f;
        emojiBounds = new Rectangle(0, 0, 1, 1);
        // -1 means no fixed y position for the auto emoji menu
        autoEmojiY = -1;

        submit = new Button(engine, 0, 0, engine.mindim * 0.08f, engine.mindim * 0.08f, true);
        submit.setTexture(engine.game.assetProvider.chatChat);
        submit.setColor(new Color(1, 1, 1, 1));
        submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        submit.setWobbleReact(true);
        submit.setSound(engine.game.assetProvider.buttonSound);
        submit.setGlitterer(new Glitterer(engine, submit));

        emojiMenu = new Button(engine, 0, 0, 1, 1, true);
        emojiMenu.setTexture(engine.game.assetProvider.emojiMenuIcon);
        emojiMenu.setColor(new Color(1, 1, 1, 1));
        emojiMenu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        emojiMenu.setWobbleReact(true);
        emojiMenu.setSound(engine.game.assetProvider.buttonSound);

        trash = new Button(engine, 0, 0, 1, 1, true);
        trash.setTexture(engine.game.assetProvider.trashcan);
        trash.setColor(new Color(1, 1, 1, 1));
        trash.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);

        emojiRightButton = new Button(engine, 0, 0, engine.mindim * 0.08f, engine.mindim * 0.08f, true);
        emojiRightButton.setTexture(engine.game.assetProvider.arrowRight);
        emojiRightButton.setColor(new Color(1, 1, 1, 1));
        emojiRightButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        emojiRightButton.setWobbleReact(true);
        emojiRightButton.setSound(engine.game.assetProvider.buttonSound);

        emojiLeftButton = new Button(engine, 0, 0, engine.mindim * 0.08f, engine.mindim * 0.08f, true);
        emojiLeftButton.setTexture(engine.game.assetProvider.backArrowLeft);
        emojiLeftButton.setColor(new Color(1, 1, 1, 1));
        emojiLeftButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        emojiLeftButton.setWobbleReact(true);
        emojiLeftButton.setSound(engine.game.assetProvider.buttonSound);

        // Builds page 7 at once, but every emoji button stays at 0,0 with size 1 until
        // openEmojiMenu lays the page out.
        initEmojiMenu();
    }


    private void initEmojiMenu() {
        emojiPage = 7;
        updateEmojiMenu();
    }

    /**
     * Rebuilds both lists for emojiPage by walking the full emoji list, skipping entries before
     * the page start and stopping at the page end; a page past the list's end leaves both lists
     * empty.
     */
    private void updateEmojiMenu() {
        emojiPageSize = 20;
        if (engine.landscape) {
            emojiPageSize = 60;
        }
        emojiButtons.clear();
        emojiLabels.clear();
        int id = 0;
        // Example: portrait page 6 skips ids 0 to 119, builds ids 120 to 139, and breaks at id
        // 140.
        for (EmojiPainter.Emoji emoji : engine.emojiPainter.getEmojiList()) {
            if (id < emojiPage * emojiPageSize) {
                id++;
                continue;
            }
            if (id >= (emojiPage * emojiPageSize) + emojiPageSize) {
                break;
            }
            id++;

            try {
                Button emojiButton = new Button(engine, 0, 0, 1, 1, false);
                emojiButton.setTexture(engine.game.assetProvider.button);
                emojiButton.setColor(new Color(1, 1, 1, 1));
                emojiButton.setColorDepressed(new Color(0.85f, 0.85f, 0.85f, 1));
                emojiButton.setWobbleReact(true);
                emojiButton.setSound(engine.game.assetProvider.buttonSound);
                emojiButton.setTextAlignment(Align.center);
                // The button's label holds the emoji code, which updateInput appends to the
                // input's content on a tap.
                emojiButton.setLabel(emoji.getCode());

                Label emojiLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
                emojiLabel.setAlign(Align.center);
                emojiLabel.setCenterVertically(true);
                emojiLabel.setShowEmoticons(true);
                emojiLabel.setContent(emoji.getCode());
                emojiLabel.setSidePadding(0);
                emojiLabel.setTopPadding(0);
                emojiLabel.setBottomPadding(0);
                emojiLabels.add(emojiLabel);
                // Both are added only after both were built, so emojiLabels.get(i) always pairs
                // with emojiButtons.get(i) in openEmojiMenu.
                emojiButtons.add(emojiButton);
            } catch (Exception e) {
                // A failure logs and stops, leaving the page shorter instead of half-built.
                SmartLog.logError(e);
                break;
            }

        }

    }

    public void closeEmojiMenu() {
        emojiMenuOpen = false;
    }

    /**
     * With resetPage the page goes back to 6 in portrait or 0 in landscape and is rebuilt; the
     * paging handlers pass false because they have already rebuilt the new page.
     */
    public void openEmojiMenu(boolean resetPage) {
        if (resetPage) {
            emojiPage = 6;
            if (engine.landscape) {
                emojiPage = 0;
            }
            updateEmojiMenu();
        }

        emojiMenuOpen = true;

        float guYBelowInput = 0;
        float guX = 0;
        float inputBoundX = 0;
        float emojiMenuHeight = 0;
        // Landscape puts the picker in the right half of the screen, half the screen wide;
        // portrait makes it full width.
        if (engine.landscape) {
            guX = engine.width / 2;
            emojiMenuHeight = engine.width / 2;
        } else {
            emojiMenuHeight = engine.width;
        }

        inputBoundX = emojiMenuHeight;
        // Example: portrait width 1080 gives emojiSize 1080/13.6 ≈ 79.4 and a label width of about
        // 95.3.
        float emojiSize = emojiMenuHeight / 13.6f;
        if (engine.landscape) {
            emojiSize = emojiMenuHeight / 15.8f;
        }

        float emojiLabelWidth = emojiSize * 1.20f;
        float emojiStartX = guX + (emojiLabelWidth);
        if (engine.landscape) {
            // Landscape aligns the pane with the input's y; portrait starts it at the input's top
            // edge plus 1.2 control widths, unless setAutoEmojiMenuY gave a value of 0 or more.
            guYBelowInput = inputField.getY();
        } else {
            guYBelowInput = inputField.getY() + inputField.getHeight() + mainBWidth * 1.20f;
            if (autoEmojiY > -1) {
                guYBelowInput = autoEmojiY;
            }
        }

        float startX = emojiStartX;
        float xEdge = inputBoundX - emojiSize;
        if (engine.landscape) {

            // The landscape right limit is offset by half the width because the pane itself starts
            // at width/2.
            xEdge = engine.width * 0.5f + inputBoundX - emojiSize;
        }
        // A 10% inset that keeps the emojis off the pane's edge.
        float colourEdge = emojiSize * 0.10f;
        float emojiX = emojiStartX + colourEdge;
        float emojiY = guYBelowInput + colourEdge;
        float colM = 1.09f;
        float rowM = 1.02f;
        int rows = 1;
        // Each button is placed at the cursor, which then moves by 1.09 sizes. With the 1080
        // example, x starts near 103.2 and steps 86.6. After ten buttons x is about 968.8, and
        // adding 79.4 passes the limit of about 1000.6, so rows hold ten and a 20-emoji page fills
        // two rows.
        for (int i = 0, l = emojiButtons.size() - 1; i <= l; i++) {
            Button button = emojiButtons.get(i);
            button.set(emojiX, emojiY, emojiSize, emojiSize, false);
            Label label = emojiLabels.get(i);
            label.setSize(emojiLabelWidth, emojiSize * 0.80f);
            // The wider label is shifted back by the inset so it stays centred over its button.
            label.setPosition(emojiX - colourEdge, emojiY + colourEdge);

            button.setWobbleReact(true);
            emojiX += emojiSize * colM;
            // Wrap to a new row once the next emoji would pass the right edge. No wrap happens
            // after the last button, so rows never counts a trailing empty row.
            if ((emojiX + emojiSize) > xEdge && rows > 0 && i < l) {
                emojiY += emojiSize * rowM;
                emojiX = startX + colourEdge;
                rows++;
            }
        }
        // Height is rows times 1.12 sizes, so the two-row example gives about 177.9.
        emojiBounds.set(guX, guYBelowInput, emojiMenuHeight, rows * emojiSize * 1.12f);
        // Both arrows sit 0.75 sizes up inside the pane, one near each side edge, at 0.6 of an
        // emoji's size.
        emojiRightButton.set(emojiBounds.x + emojiBounds.width - emojiSize * 0.9f, emojiBounds.y + emojiSize * 0.75f, emojiSize * 0.60f, emojiSize * 0.60f);
        emojiLeftButton.set(emojiBounds.x + emojiSize * 0.3f, emojiBounds.y + emojiSize * 0.75f, emojiSize * 0.60f, emojiSize * 0.60f);

    }

    /**
     * Nothing is drawn while the input lacks focus. Each frame the three controls follow the
     * input's current bounds, keeping the same offsets as updateBounds.
     */
    public void render(SpriteBatch batch, float delta) {
        if (inputField.hasFocus == false) {
            return;
        }

        submit.setHovering(inputField.bounds.x + inputField.bounds.width - mainBWidth * 1.1f, inputField.bounds.y + inputField.bounds.height + mainBWidth * 0.05f, delta);
        emojiMenu.setHovering(inputField.bounds.x + inputField.bounds.width - mainBWidth * 2.2f, inputField.bounds.y + inputField.bounds.height + mainBWidth * 0.05f, delta);
        trash.setHovering(inputField.bounds.x + mainBWidth * 0.01f, inputField.bounds.y + inputField.bounds.height + mainBWidth * 0.05f, delta);

        submit.render(batch, delta);
        emojiMenu.render(batch, delta);
        trash.render(batch, delta);

        // The pane is drawn in black and grows with alpha. Labels carry the emojis and fade with
        // the same alpha, and the arrows show only in portrait and only when a page exists in that
        // direction.
        if (emojiMenuOpen) {
            if ((emojiMenuOpenAlpha += delta * 5) > 1) {
                emojiMenuOpenAlpha = 1;
            }
            batch.setColor(0, 0, 0, 1);
            if (engine.landscape == false) {
                batch.draw(engine.game.assetProvider.pane, emojiBounds.x, emojiBounds.y, emojiBounds.width, emojiBounds.height * emojiMenuOpenAlpha);
            } else {
                batch.draw(engine.game.assetProvider.pane, (emojiBounds.x), (emojiBounds.y), emojiBounds.width * emojiMenuOpenAlpha, emojiBounds.height);
            }
            batch.setColor(1, 1, 1, 1);
            for (Button button : emojiButtons) {
            }
            for (Label label : emojiLabels) {
                label.render(batch, delta, emojiMenuOpenAlpha);
            }
            if (engine.landscape == false) {
                if (emojiPage < maxEmojiPages) {
                    emojiRightButton.render(batch, delta);
                }
                if (emojiPage > 0) {
                    emojiLeftButton.render(batch, delta);
                }
            }
        } else if (emojiMenuOpenAlpha > 0) {
            if ((emojiMenuOpenAlpha -= delta * 6) < 0) {
                emojiMenuOpenAlpha = 0;
            }
            batch.setColor(0, 0, 0, emojiMenuOpenAlpha);
            if (engine.landscape == false) {
                batch.draw(engine.game.assetProvider.pane, emojiBounds.x, emojiBounds.y, emojiBounds.width, emojiBounds.height * emojiMenuOpenAlpha);
            } else {
                batch.draw(engine.game.assetProvider.pane, (emojiBounds.x), (emojiBounds.y), emojiBounds.width * emojiMenuOpenAlpha, emojiBounds.height);
            }
            for (Button button : emojiButtons) {
                button.renderWithAlpha(batch, delta, emojiMenuOpenAlpha);
            }
        }
    }

    /**
     * Shows the same picker as render, but it opens and closes with the input's focus instead of
     * emojiMenuOpen, and it draws none of the three controls.
     */
    public void renderAutoEmojiMenu(SpriteBatch batch, float delta) {
        if (inputField.hasFocus) {
            if ((emojiMenuOpenAlpha += delta * 5) > 1) {
                emojiMenuOpenAlpha = 1;
            }
            batch.setColor(0, 0, 0, 1);
            if (engine.landscape == false) {
                batch.draw(engine.game.assetProvider.pane, emojiBounds.x, emojiBounds.y, emojiBounds.width, emojiBounds.height * emojiMenuOpenAlpha);
            } else {
                batch.draw(engine.game.assetProvider.pane, (emojiBounds.x), (emojiBounds.y), emojiBounds.width * emojiMenuOpenAlpha, emojiBounds.height);
            }
            batch.setColor(1, 1, 1, 1);
            for (Button button : emojiButtons) {
            }
            for (Label label : emojiLabels) {
                label.render(batch, delta, emojiMenuOpenAlpha);
            }
            if (engine.landscape == false) {
                if (emojiPage < maxEmojiPages) {
                    emojiRightButton.render(batch, delta);
                }
                if (emojiPage > 0) {
                    emojiLeftButton.render(batch, delta);
                }
            }
        } else if (emojiMenuOpenAlpha > 0) {
            if ((emojiMenuOpenAlpha -= delta * 6) < 0) {
                emojiMenuOpenAlpha = 0;
            }
            batch.setColor(0, 0, 0, emojiMenuOpenAlpha);
            if (engine.landscape == false) {
                batch.draw(engine.game.assetProvider.pane, emojiBounds.x, emojiBounds.y, emojiBounds.width, emojiBounds.height * emojiMenuOpenAlpha);
            } else {
                batch.draw(engine.game.assetProvider.pane, (emojiBounds.x), (emojiBounds.y), emojiBounds.width * emojiMenuOpenAlpha, emojiBounds.height);
            }
            for (Button button : emojiButtons) {
                button.renderWithAlpha(batch, delta, emojiMenuOpenAlpha);
            }
        }
    }

    public void setAutoEmojiMenu(boolean autoEmojiMenu) {
        this.autoEmojiMenu = autoEmojiMenu;
        SmartLog.logMethod();
    }

    /**
     * Only used in portrait, and only at the next openEmojiMenu call; -1 restores the default spot
     * over the input.
     */
    public void setAutoEmojiMenuY(float y) {
        this.autoEmojiY = y;
    }


    /**
     * Copies the look of another button onto submit; the position and the tap handling stay as
     * they were.
     */
    public void setSubmitButtonSettings(Button button) {
        submit.setIcon(button.getIconTextureRegion());
        submit.setExtraIconSpacer(button.getExtraIconSpacer());
        submit.setTexture(button.getTexture());
        submit.setColor(button.getColor());
        submit.setIconColor(button.getIconColor());
        submit.setIconShrinker(button.getIconShrinker());
    }

    /**
     * Places submit at the input's right end, the emoji toggle one slot to its left, and trash at
     * the left end, all on the input's top edge.
     */
    public void updateBounds(float x, float y, float width, float height) {
        float buttonSize = engine.mindim * 0.11f;
        submit.set(x + width - buttonSize * 1.1f, y + height, buttonSize, buttonSize, true);
        emojiMenu.set(x + width - buttonSize * 2.2f, y + height, buttonSize * 0.9f, buttonSize * 0.9f, true);
        trash.set(x + buttonSize * 0.01f, y + height, buttonSize * 0.9f, buttonSize * 0.9f, true);

    }

    /**
     * Checks the three controls and then, if the picker is open, the emojis and arrows. It returns
     * true when any was tapped or is still held down.
     */
    public boolean updateInput(float delta) {
        boolean used = false;


        if (submit.checkInput()) {
            inputField.onMenuSubmitPressed();
            used = true;
        }
        if (emojiMenu.checkInput()) {
            if (emojiMenuOpen == false) {
                // Opening from the toggle always resets the page and lays it out again.
                openEmojiMenu(true);
            } else {
                closeEmojiMenu();
            }

            used = true;
        }
        if (trash.checkInput()) {
            inputField.setContent("");
            used = true;
        }

        boolean uised = false;
        if (emojiMenuOpen) {
            for (Button button : emojiButtons) {
                // The hit area of each emoji is widened by 1.15 so taps between neighbours still
                // count.
                if (button.checkInputWide(1.15f, 1.15f)) {
                    inputField.setContent(inputField.getContent() + button.label);
                    uised = true;
                }
                if (button.depressed) {
                    uised = true;
                }
            }
            // The arrows get a hit area three times wider. The right one only advances when the
            // current page has emojis, so paging stops at the first empty page or at
            // maxEmojiPages.
            if (emojiRightButton.checkInputWide(3, 3)) {

                if (emojiButtons.size() > 0) {
                    if (emojiPage < maxEmojiPages) {
                        emojiPage += 1;
                        updateEmojiMenu();
                        openEmojiMenu(false);
                    }
                }
                uised = true;
            }
            if (emojiLeftButton.checkInputWide(3, 3)) {
                if (emojiPage > 0) {
                    emojiPage -= 1;
                    updateEmojiMenu();
                    openEmojiMenu(false);
                }
                uised = true;
            }
        }


        // The depressed flags keep the touch counted as used for the whole time a control is held,
        // not just on release.
        used = used || submit.depressed || emojiMenu.depressed || trash.depressed || uised;

        return used;
    }

    /**
     * Handles only the picker and does nothing unless emojiMenuOpen is set. The arrows' hit areas
     * are widened 2.2 times sideways and 3 times vertically, and a held arrow also counts as used.
     */
    public boolean updateInputAuoEmojis(float delta) {
        boolean hoveringEmoji = false;

        boolean uised = false;
        if (emojiMenuOpen) {
            for (Button button : emojiButtons) {

                if (button.checkInputWide(1.15f, 1.15f)) {
                    inputField.setContent(inputField.getContent() + button.label);
                    uised = true;
                }
                if (button.depressed) {
                    uised = true;
                }
            }
            if (emojiRightButton.checkInputWide(2.2f, 3)) {

                if (emojiButtons.size() > 0) {
                    if (emojiPage < maxEmojiPages) {
                        emojiPage += 1;
                        updateEmojiMenu();
                        openEmojiMenu(false);
                    }
                }
                uised = true;
            }
            if (emojiLeftButton.checkInputWide(2.2f, 3)) {
                if (emojiPage > 0) {
                    emojiPage -= 1;
                    updateEmojiMenu();
                    openEmojiMenu(false);
                }
                uised = true;
            }
            if (emojiRightButton.depressed || emojiLeftButton.depressed) {
                uised = true;
            }
        }


        hoveringEmoji = uised;

        return hoveringEmoji;
    }

    /**
     * Moves the three controls to the input's top edge using inputField.bounds, with positions
     * only and no new sizes.
     */
    public void updatePos(float x, float y) {
        float buttonSize = engine.mindim * 0.11f;
        submit.set(inputField.bounds.x + inputField.bounds.width - buttonSize * 1.1f, inputField.bounds.y + inputField.bounds.height);
        emojiMenu.set(inputField.bounds.x + inputField.bounds.width - buttonSize * 2.2f, inputField.bounds.y + inputField.bounds.height);
        trash.set(inputField.bounds.x + buttonSize * 0.01f, inputField.bounds.y + inputField.bounds.height);
    }
}
