package com.briradex.engine.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;

/**
 * A text box drawn by the engine whose text is typed into the platform's soft keyboard. A tap
 * gives it focus through the InputManager, which hands it the platform's text as it changes
 * (onFocusTextChanged). Text set from the app while focused is pushed back to the platform.
 * Enter marks a submit that the owner polls with wasSubmitFired; the submit button of the optional
 * menu calls the registered InputCallback instead.
 */
public class InputField {

    EngineController engine;

    public Rectangle bounds = new Rectangle(0, 0, 1, 1);
    public boolean hasFocus;
    public boolean isPasswordField;

    LineOfText line = new LineOfText();
    GlyphLayout layout = new GlyphLayout();
    String placeholderContent = "";
    int maxChars = 255;

    Color normalFontColor = new Color(Color.WHITE);
    Color placeholderFontColor = new Color(1, 1, 1, 0.5f);
    Color backgroundColor = new Color(Color.WHITE);
    TextureRegion backgroundTextureRegion;
    BitmapFont font;
    boolean useShapeBackground;
    float fontScale;
    float topPadding;
    float baseHeight = 1;
    float maxExpandedHeight;

    boolean hasMenu, hasAutoEmojiMenu, takesEmojis, takesPaste;
    InputMenu menu;
    InputCallback callback;
    boolean submitFired;

    float renderAlpha = 1;
    float cursorAge;
    boolean pressed;
    float pressAge;
    boolean pasteMenuOpen;
    Button paste;

    public InputField(EngineController engine) {
        this.engine = engine;
        fontScale = engine.game.assetProvider.textFieldFontScale;
        topPadding = engine.mindim * 0.02f;
    }

    private InputMenu menu() {
        if (menu == null) {
            menu = new InputMenu(engine, this);
            menu.updateBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        return menu;
    }

    public void closePasteMenu() {
        pasteMenuOpen = false;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public String getContent() {
        return line.getContent();
    }

    public float getHeight() {
        return bounds.height;
    }

    public int getMaxChars() {
        return maxChars;
    }

    public float getRenderAlpha() {
        return renderAlpha;
    }

    public float getX() {
        return bounds.x;
    }

    public float getY() {
        return bounds.y;
    }

    public void giveFocus() {
        hasFocus = true;
        cursorAge = 0;
        engine.inputManager.setInputFocus(this);
    }

    public boolean isAutoEmojiMenuOpen() {
        return menu != null && menu.emojiMenuOpen;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    /**
     * New text of the platform's input while this field has focus. Emoji (surrogate pairs) are
     * dropped unless the field takes them, and the text is cut at maxChars. The cursor goes to the
     * end of the changed run (start + count).
     */
    public void onFocusTextChanged(String text, int start, int before, int count) {
        if (!takesEmojis) {
            text = text.replaceAll("[^\\u0000-\\uFFFF]", "");
        }
        if (text.length() > maxChars) {
            text = text.substring(0, maxChars);
        }
        line.setContent(text);
        line.setCursorIndex(start + count);
        cursorAge = 0;
    }

    public void onMenuSubmitPressed() {
        if (callback != null) {
            callback.onSubmit();
        } else {
            submit();
        }
    }

    public void openAutoEmojiMenu() {
        menu().openEmojiMenu(true);
    }

    public void registerCallback(InputCallback callback) {
        this.callback = callback;
    }

    /**
     * With hideKeyboard the soft keyboard is hidden too; callers that hide it themselves pass
     * false.
     */
    public void removeFocus(boolean hideKeyboard) {
        hasFocus = false;
        pressed = false;
        closePasteMenu();
        if (menu != null) {
            menu.closeEmojiMenu();
        }
        engine.inputManager.removeInputFocus(this);
        if (hideKeyboard) {
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }

    public void render(SpriteBatch batch, BitmapFont font, float delta) {
        render(batch, font, delta, 1, false);
    }

    /**
     * Draws the background, then the text (or the placeholder while empty and unfocused) from the
     * top-left corner inside the padding, wrapped to the width. A focused field shows a bar cursor
     * blinking once a second unless hideCursor. An expandable field keeps its bottom edge while its
     * height follows the text, from the set height up to the expandable maximum.
     */
    public void render(SpriteBatch batch, BitmapFont font, float delta, float alpha, boolean hideCursor) {
        renderAlpha = alpha;
        cursorAge += delta;
        if (this.font != null) font = this.font;

        String shown;
        Color color;
        if (getContent().length() < 1 && !hasFocus) {
            shown = placeholderContent;
            color = placeholderFontColor;
        } else {
            String before = line.getContentBeforeCursor();
            String after = line.getContentAfterCursor();
            if (isPasswordField) {
                before = before.replaceAll(".", "*");
                after = after.replaceAll(".", "*");
            }
            boolean showCursor = hasFocus && !hideCursor && cursorAge % 1f < 0.5f;
            shown = before + (showCursor ? "|" : "") + after;
            color = normalFontColor;
        }
        float sidePadding = engine.mindim * 0.02f;
        font.getData().setScale(fontScale);
        font.setColor(color.r, color.g, color.b, color.a * alpha);
        layout.setText(font, shown, font.getColor(), bounds.width - sidePadding * 2, Align.left, true);
        if (maxExpandedHeight > 0) {
            bounds.height = Math.max(baseHeight, Math.min(maxExpandedHeight, layout.height + topPadding * 2));
        }

        TextureRegion background = useShapeBackground ? engine.game.assetProvider.pane : backgroundTextureRegion;
        if (background != null) {
            batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * alpha);
            batch.draw(background, bounds.x, bounds.y, bounds.width, bounds.height);
        }
        font.draw(batch, layout, bounds.x + sidePadding, bounds.y + bounds.height - topPadding);
        batch.setColor(1, 1, 1, 1);

        if (menu != null) {
            if (hasMenu) menu.render(batch, delta);
            if (hasAutoEmojiMenu) menu.renderAutoEmojiMenu(batch, delta);
        }
        if (pasteMenuOpen) {
            paste.render(batch, delta);
            paste.renderText(batch, font, 0.65f, fontScale);
        }
    }

    public void set(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        baseHeight = height;
        if (menu != null) {
            menu.updateBounds(x, y, width, height);
        }
    }

    public void setAutoEmojiMenuY(float y) {
        menu().setAutoEmojiMenuY(y);
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundTextureRegion(TextureRegion region) {
        this.backgroundTextureRegion = region;
    }

    /**
     * Pushes the new text to the platform's input when focused, so the next keystroke there
     * continues from it. The cursor goes to the end.
     */
    public void setContent(String content) {
        if (content.length() > maxChars) {
            content = content.substring(0, maxChars);
        }
        line.setContent(content);
        line.setCursorIndex(content.length());
        if (hasFocus) {
            engine.actionResolver.setInputContentsFromApp(content, maxChars);
        }
    }

    /**
     * The field grows with its text up to maxHeight.
     */
    public void setExpandable(float maxHeight) {
        this.maxExpandedHeight = maxHeight;
    }

    /**
     * A font set here is used in place of the one passed to render.
     */
    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setHasAutoEmojiMenu(boolean hasAutoEmojiMenu) {
        this.hasAutoEmojiMenu = hasAutoEmojiMenu;
        menu().setAutoEmojiMenu(hasAutoEmojiMenu);
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
        if (hasMenu) menu();
    }

    public void setHeight(float height) {
        bounds.height = height;
        baseHeight = height;
    }

    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }

    public void setNormalFontColor(Color color) {
        this.normalFontColor = color;
    }

    public void setPasswordField(boolean isPasswordField) {
        this.isPasswordField = isPasswordField;
    }

    public void setPlaceholderContent(String placeholderContent) {
        this.placeholderContent = placeholderContent;
    }

    public void setPlaceholderFontColor(Color color) {
        this.placeholderFontColor = color;
    }

    public void setPosition(float x, float y) {
        bounds.setPosition(x, y);
        if (menu != null) menu.updatePos(x, y);
    }

    public void setTakesEmojis(boolean takesEmojis) {
        this.takesEmojis = takesEmojis;
    }

    public void setTakesPaste(boolean takesPaste) {
        this.takesPaste = takesPaste;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void setUseShapeBackground(boolean useShapeBackground) {
        this.useShapeBackground = useShapeBackground;
    }

    public void setY(float y) {
        setPosition(bounds.x, y);
    }

    /**
     * Marks a submit (the keyboard's enter); the owner reads it once with wasSubmitFired.
     */
    public void submit() {
        submitFired = true;
    }

    /**
     * Takes this frame's touch and returns whether it used it. touchTaken tells that another
     * control already took it; the field then leaves it alone. The menus come first. A touch that
     * starts inside the field gives it focus; held for half a second on a field that takes paste,
     * it opens the paste button, whose tap asks the platform for the clipboard.
     */
    public boolean updateInput(float delta, boolean touchTaken) {
        if (touchTaken) {
            pressed = false;
            return false;
        }
        if (hasFocus && menu != null) {
            if (hasMenu && menu.updateInput(delta)) return true;
            if (hasAutoEmojiMenu && menu.updateInputAuoEmojis(delta)) return true;
        }
        if (pasteMenuOpen) {
            if (paste.checkInput()) {
                closePasteMenu();
                engine.actionResolver.getClipboardContents(engine);
                return true;
            }
            if (paste.depressed) return true;
        }
        if (Gdx.input.justTouched() && bounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
            giveFocus();
            pressed = true;
            pressAge = 0;
            return true;
        }
        if (pressed) {
            pressed = Gdx.input.isTouched();
            pressAge += delta;
            if (pressed && takesPaste && !pasteMenuOpen && pressAge > 0.5f) {
                if (paste == null) {
                    paste = new Button(engine, 0, 0, 1, 1, false);
                    paste.setTexture(engine.game.assetProvider.button);
                    paste.setLabel("Paste");
                }
                paste.set(bounds.x, bounds.y + bounds.height, engine.mindim * 0.22f, engine.mindim * 0.09f);
                pasteMenuOpen = true;
            }
            return true;
        }
        return false;
    }

    public boolean wasSubmitFired() {
        boolean fired = submitFired;
        submitFired = false;
        return fired;
    }
}
