/*
 * Fits a text string into a padded rectangle with a BitmapFont and draws it, with an optional
 * background, ring effect and inline emoji. Layout is lazy: setters that change content, size or
 * scale only set rescaleScheduled, and the next render runs rescaleFont. rescaleFont lays the text
 * out at maxFontScale and shrinks it until it fits, then either grows the label's height or
 * centres the text vertically. It then asks the engine's emoji painter to rebuild emojiDrawList.
 * Content changes, rescaling and rendering are synchronized on the label, so a content update and
 * a frame's layout don't interleave.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;

import java.util.ArrayList;
import java.util.List;

public class Label {
    private BitmapFont font;

    /**
     * Scale reached by the last fit; render applies it to the font before drawing.
     */
    float fontScale;

    float maxFontScale; // max when rendering

    float minFontScale; // the limit for resizing

    String content;

    EngineController engine;

    /**
     * Text actually laid out; rescaleFont may trim it, so it can be shorter than content.
     */
    String contentToRender;

    GlyphLayout renderGlyphs;

    Rectangle bounds;
    /**
     * bounds minus the paddings; the text is laid out inside this rectangle.
     */
    Rectangle paddedBounds;

    Color color;
    Color backgroundColor;
    boolean fadeColorAlpha;
    int align;

    float topPadding;
    float sidePadding;
    float bottomPadding;

    boolean singleLine;

    boolean rescaleScheduled;

    boolean setsOwnHeight;

    boolean centerVertically;

    float renderWidth, renderHeight;

    /**
     * Offset of the last setPosition call, applied to existing emoji draws so they move without a
     * new layout.
     */
    float translateX, translateY;

    /**
     * Seconds summed by renderBgRing to drive its pulsing rings.
     */
    float bgRingAge;

    /**
     * Fade-in factor from 0 to 1, reset to 0 whenever new content is accepted.
     */
    float contentSetAlphaFadein;

    boolean showEmoticons;

    List<EmojiPainter.EmojiDraw> emojiDrawList;

    public Label(EngineController engine, BitmapFont bf, float maxScale) {

        this.engine = engine;

        this.singleLine = true;

        this.setColor(Color.WHITE);

        this.font = bf;

        this.content = "";
        this.contentToRender = "";
        this.renderGlyphs = new GlyphLayout();

        this.bounds = new Rectangle(0, 0, 1, 1);
        this.paddedBounds = new Rectangle(0, 0, 1, 1);

        this.align = Align.topLeft;

        float mindim = engine.mindim;
        this.setTopPadding(mindim * 0.01f);
        this.setSidePadding(mindim * 0.01f);
        this.setBottomPadding(mindim * 0.005f);

        this.contentSetAlphaFadein = 0;
        emojiDrawList = new ArrayList<>();

        this.setShowEmoticons(true);
        // Alpha 0 makes setColor turn on fadeColorAlpha, so text fades in through render's alpha
        // by default.
        this.setColor(new Color(1, 1, 1, 0));
        this.setMaxFontScale(maxScale);
        // Runs after setMaxFontScale so fontScale starts at the max scale and a first layout is
        // pending.
        reset();
    }

    public int getAlign() {
        return align;
    }

    public Color getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    /**
     * Concatenates the string form of each layout run's glyph array; on an exception it logs and
     * returns what it built so far.
     */
    public String getGlyphs() {

        String glyphs = "";

        try {
            for (GlyphLayout.GlyphRun run : renderGlyphs.runs) {

                glyphs += run.glyphs.toString();
            }
        }
        catch (Exception e) {
            SmartLog.logError(e);
        }

        return glyphs;
    }

    public float getHeight() {
        return bounds.height;
    }

    public float getPaddedHeight() {
        return paddedBounds.height;
    }

    public float getRenderHeight() {
        return renderHeight;
    }

    public float getRenderWidth() {
        return renderWidth;
    }

    public float getSidePadding() {
        return sidePadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public float getWidth() {
        return bounds.width;
    }

    public float getX() {
        return bounds.x;
    }

    public float getY() {
        return bounds.y;
    }

    public boolean isShowEmoticons() {
        return showEmoticons;
    }

    /**
     * A pending layout is done here, on the render path, so many setter calls in one frame cost
     * one layout.
     */
    public synchronized void render(SpriteBatch batch, float delta, float alpha) {

        if (rescaleScheduled) {
            rescaleFont();
        }

        // Rises by 3.6 per second and is clamped to 1, so the fade-in takes about 0.28 s; with
        // delta 0.1 it goes 0.36, 0.72, then 1.
        contentSetAlphaFadein += delta * 3.6f;
        if (contentSetAlphaFadein > 1) {
            contentSetAlphaFadein = 1;
        }

        if (fadeColorAlpha) {
            // This writes into the stored Color object itself, so its alpha changes for every
            // holder of that object.
            color.a = alpha * contentSetAlphaFadein;
        }

        final int render_col = color.toIntBits();

        if (renderGlyphs.glyphCount > 0) {
            // Replaces the colour value at index 1 of the layout's colour array, so a new alpha
            // shows without calling setText again; skipped when the layout has no glyphs.
            renderGlyphs.colors.set(1, render_col);
        }

        // The font's scale belongs to the BitmapFont, so it is set again before every draw.
        font.getData().setScale(fontScale);
        // The y passed is the top edge of the padded area, because the font draws downward from
        // there.
        font.draw(batch, renderGlyphs, paddedBounds.x, paddedBounds.y + paddedBounds.height);

        if (showEmoticons) {
            for (EmojiPainter.EmojiDraw emojiDraw : emojiDrawList) {
                try {
                    // A failing emoji is logged and skipped so the rest still draw.
                    emojiDraw.render(batch, delta, alpha * contentSetAlphaFadein);
                }
                catch (Exception e) {
                    SmartLog.log("label error 14123");
                }
            }
        }

        // Restores opaque white so later draws on the batch are not tinted.
        batch.setColor(1,1,1,1);
    }

    public void renderBg(SpriteBatch batch, float delta, float alpha) {

        if (backgroundColor != null) {
            batch.setColor(backgroundColor);
        }
        else {
            // With no background colour set, a black pane at half the given alpha is used; a set
            // colour ignores alpha.
            batch.setColor(0, 0, 0, alpha * 0.5f);
        }
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void renderBgRing(SpriteBatch batch, float delta, Color col, float alpha) {

        batch.setColor(col.r, col.g, col.b, 0.5f + 0.5f * alpha);
        // Each ring is a square of side bounds.width centred on the label's vertical middle.
        batch.draw(engine.game.assetProvider.ring, bounds.x, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f, bounds.width, bounds.width);

        bgRingAge += delta;
        // Pulse amplitude is 3.5% of width; with width 100 and age 0, mod is 3.5, so the ring is
        // drawn 107 wide starting 3.5 left. A negative mod shrinks it.
        float mod = (float) Math.cos(bgRingAge * 1.3f) * 0.035f * bounds.width;

        batch.setColor(col.r * 0.4f, col.g * 0.4f, col.b * 0.4f, 0.4f + 0.5f * alpha);
        batch.draw(engine.game.assetProvider.ring, bounds.x - mod, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f - mod, bounds.width + mod * 2, bounds.width + mod * 2);

        // The third ring uses sine with 2.2% amplitude, so it pulses out of phase with the second.
        mod = (float) Math.sin(bgRingAge * 1.3f) * 0.022f * bounds.width;

        batch.setColor(col.r, col.g, col.b, 0.2f + 0.5f * alpha);
        batch.draw(engine.game.assetProvider.ring, bounds.x - mod, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f - mod, bounds.width + mod * 2, bounds.width + mod * 2);
    }

    public void renderBgYella(SpriteBatch batch) {

        batch.setColor(1, 1, 0, 0.5f);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public synchronized void rescaleFont() {

        // On empty content the layout is cleared and rescaleScheduled stays set, so every render
        // retries until content arrives.
        if (contentToRender.length() < 1) {
            renderGlyphs.reset();
            return;
        }

        rescaleScheduled = false;

        // A fresh layout each pass leaves no runs or colours from earlier text.
        renderGlyphs = new GlyphLayout();

        fontScale = maxFontScale;

        font.getData().setScale(fontScale);
        renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);

        // The first check compares height only, so in single-line mode a wrapped layout that still
        // fits the height keeps the max scale.
        boolean overCap = (renderGlyphs.height - paddedBounds.height) > 0;

        if (singleLine) {

            int secCap = 0;

            // Each pass shrinks the scale by 10%; with max 1 and min 0.5 the seventh pass (0.478)
            // clamps to 0.5 and each later pass cuts 3 characters while more than 4 remain. With
            // setsOwnHeight the loop never runs.
            while (overCap && !setsOwnHeight) {

                fontScale *= 0.9f;

                if (fontScale < minFontScale) {
                    fontScale = minFontScale;

                    if (contentToRender.length() > 4) {
                        contentToRender = contentToRender.substring(0, contentToRender.length() - 3);
                    }
                }

                font.getData().setScale(fontScale);
                renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);

                float heightDiff = renderGlyphs.height - paddedBounds.height;

                // Single-line mode also counts more than one run as overflow, so wrapped text
                // keeps shrinking.
                overCap = heightDiff > 0 || renderGlyphs.runs.size > 1;

                secCap++;

                // Stops after 51 passes whatever the result, so text that never fits can't loop
                // forever.
                if (secCap > 50) {
                    overCap = false;
                }
            }
        }
        else {

            int secCap = 0;

            // Same shrink-then-trim loop as above, but wrapping is allowed and only height counts
            // as overflow.
            while (overCap && !setsOwnHeight) {

                fontScale *= 0.9f;

                if (fontScale < minFontScale) {
                    fontScale = minFontScale;

                    if (contentToRender.length() > 4) {
                        contentToRender = contentToRender.substring(0, contentToRender.length() - 3);
                    }
                }

                font.getData().setScale(fontScale);
                renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);

                float heightDiff = renderGlyphs.height - paddedBounds.height;

                overCap = heightDiff > 0;

                secCap++;

                if (secCap > 50) {
                    overCap = false;
                }
            }
        }

        this.renderWidth = renderGlyphs.width;
        this.renderHeight = renderGlyphs.height;

        // The label grows to its text. For example, text 40 high with paddings 5 and 3 gives
        // height 48.
        if (setsOwnHeight) {
            this.bounds.height = this.topPadding + renderGlyphs.height + this.bottomPadding;
            this.paddedBounds.height = renderGlyphs.height;
        }

        if (centerVertically) {
            // Splits leftover space evenly: height 100, paddings 5 and 3 and text 40 give
            // (100-5-3-40)/2 = 26, so the text starts 29 above the bottom.
            float availHeight = this.bounds.height;
            availHeight -= this.topPadding;
            availHeight -= this.bottomPadding;
            availHeight -= this.renderHeight;
            availHeight *= 0.5f;

            this.paddedBounds.y = this.bounds.y + this.bottomPadding + availHeight;
            this.paddedBounds.height = this.renderHeight;
        }

        // Emoji positions come from the finished layout; the untrimmed content and the alignment
        // flags are passed along.
        engine.emojiPainter.findEmojis(renderGlyphs, paddedBounds, this.font, content, emojiDrawList, false, this.align == Align.center, this.align == Align.right);
    }

    public void reset() {
        content = "";
        contentToRender = "";
        // The constructor calls this after setMaxFontScale, so fontScale starts at the max.
        fontScale = maxFontScale;
        rescaleScheduled = true;

        // Null check covers reset running before emojiDrawList exists.
        if (emojiDrawList != null) {
            emojiDrawList.clear();
        }
    }

    public void scheduleRescale() {
        rescaleScheduled = true;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public void setBoundsInButton(Button clusterButton) {

        this.setSize(clusterButton.drawBounds.width * 0.9f, clusterButton.drawBounds.height * 0.8f);
        // Gives the label 90% of the button's width and 80% of its height, centred: a 200 by 50
        // button at (0,0) gives 180 by 40 at (10,5).
        this.setPosition(clusterButton.drawBounds.x + clusterButton.drawBounds.width * 0.05f, clusterButton.drawBounds.y + clusterButton.drawBounds.height * 0.1f);
    }

    public void setCenterVertically(boolean centerVertically) {
        this.centerVertically = centerVertically;
    }

    public void setColor(Color color) {
        this.color = color;
        // Only a colour with alpha below 1 turns on fading from render's alpha; null turns it off.
        this.fadeColorAlpha = color != null && color.a < 1;
    }

    public synchronized void setContent(String content) {

        // A rescale scheduled earlier, for example by setSize, stays pending.

        if (!this.content.equals(content)) {
            rescaleScheduled = true;

            if (emojiDrawList != null) {
                emojiDrawList.clear();
            }
            contentSetAlphaFadein = 0;
        }
        else {
            // With vertical centring, the same text still gets a fresh layout and fade-in.
            if (centerVertically) {
                rescaleScheduled = true;

                if (emojiDrawList != null) {
                    emojiDrawList.clear();
                }
                contentSetAlphaFadein = 0;
            }
        }

        this.content = content;
        this.contentToRender = content;
    }

    /**
     * Like setContent, but unchanged text never triggers a new layout or fade-in.
     */
    public synchronized void setContentSafeUpdate(String content) {

        if (!this.content.equals(content)) {
            rescaleScheduled = true;

            if (emojiDrawList != null) {
                emojiDrawList.clear();
            }
            contentSetAlphaFadein = 0;
        }

        this.content = content;
        this.contentToRender = content;
    }

    public void setMaxFontScale(float maxFontScale) {
        this.maxFontScale = maxFontScale;
        this.rescaleScheduled = true;
    }

    public void setMinFontScale(float minFontScale) {
        this.minFontScale = minFontScale;
        this.rescaleScheduled = true;
    }

    public void setNoPadding() {
        this.setTopPadding(0);
        this.setSidePadding(0);
        this.setBottomPadding(0);
    }

    /**
     * Padding changes made after sizing only reach paddedBounds here or in setSize.
     */
    public void setPosition(float x, float y) {

        translateX = x - bounds.x;
        translateY = y - bounds.y;

        bounds.x = x;
        bounds.y = y;

        paddedBounds.x = x + this.sidePadding;
        paddedBounds.y = y + this.bottomPadding;

        // Uses renderHeight from the last layout, so centring follows the text as it was last
        // fitted.
        if (centerVertically) {
            float availHeight = this.bounds.height;
            availHeight -= this.topPadding;
            availHeight -= this.bottomPadding;
            availHeight -= this.renderHeight;
            availHeight *= 0.5f;

            this.paddedBounds.y = this.bounds.y + this.bottomPadding + availHeight;
        }

        for (EmojiPainter.EmojiDraw e : this.emojiDrawList) {
            e.translate(translateX, translateY);
        }
    }

    public void setShowEmoticons(boolean showEmoticons) {
        this.showEmoticons = showEmoticons;
    }

    public void setSidePadding(float sidePadding) {
        this.sidePadding = sidePadding;
        rescaleScheduled = true;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    /**
     * paddedBounds loses side padding on both sides and top plus bottom padding vertically.
     */
    public void setSize(float width, float height) {
        bounds.width = width;
        bounds.height = height;
        paddedBounds.width = width - 2 * sidePadding;
        paddedBounds.height = height - this.topPadding - this.bottomPadding;
        rescaleScheduled = true;
    }

    /**
     * Updates bounds the same way as setSize and schedules a rescale.
     */
    public void setSizeForceResize(float width, float height) {
        bounds.width = width;
        bounds.height = height;
        paddedBounds.width = width - 2 * sidePadding;
        paddedBounds.height = height - this.topPadding - this.bottomPadding;
        rescaleScheduled = true;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * Gives the label a width and lets it take its height from the text; this sets setsOwnHeight
     * for good, and the immediate layout makes getHeight valid at once.
     */
    public synchronized void setContent(String content, float width) {

        if (emojiDrawList != null) {
            emojiDrawList.clear();
        }

        rescaleScheduled = true;
        setsOwnHeight = true;

        this.content = content;
        this.contentToRender = content;

        this.bounds.width = width;

        this.paddedBounds.width = width - 2 * this.sidePadding;

        this.paddedBounds.x = this.bounds.x + this.sidePadding;
        this.paddedBounds.y = this.bounds.y + this.bottomPadding;

        contentSetAlphaFadein = 0;

        rescaleFont();
    }
}
