/*
 * Lays out two single-line labels that share one rectangle and draw as a pair. In right mode
 * label1 sits just left of label2's rendered text; otherwise both are centered together as one
 * run. The position, size and content setters store the bounds, pass them to both labels and clear
 * labelAdjusted. The next render then works out label placement once from the labels' render
 * widths and keeps it until another of those setters clears the flag. renderBg fills the same
 * bounds with a pane texture behind the text.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;

public class DoubleLabel {
    EngineController engine;

    Label label1;
    Label label2;

    int align;

    Rectangle bounds;

    /**
     * True once render has placed the labels for the current content, bounds and size. setContent,
     * setPosition and setSize clear it, so placement is redone on the next render.
     */
    boolean labelAdjusted;

    float totalWidthForCentering;

    public Color backgroundColor;

    public DoubleLabel(EngineController engine, BitmapFont bitmapFont, float fontScale) {
        this.engine = engine;

        label1 = new Label(engine, bitmapFont, fontScale);
        label2 = new Label(engine, bitmapFont, fontScale);

        label1.setSingleLine(true);
        label2.setSingleLine(true);
        // setAlign configures both labels, so it must run after they are created above.
        setAlign(Align.right);

        label1.setCenterVertically(true);
        label1.setSidePadding(0);

        label2.setCenterVertically(true);
        label2.setSidePadding(0);

        bounds = new Rectangle(0, 0, 1, 1);
    }

    public float getHeight() {
        return bounds.height;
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

    /**
     * draws the text
     */
    public void render(SpriteBatch spriteBatch, float x, float y) {

        // Any align value other than Align.right, including Align.left, takes the centered layout
        // below.
        if (align == Align.right) {
            // label2 renders first, so its render width read below comes after this frame's render
            // pass.
            label2.render(spriteBatch, x, y);

            // if the 2nd label has resized the font, then reposition the 1st label
            if (!labelAdjusted) {
                if (label1.rescaleScheduled) {
                    label1.rescaleFont();
                }

                // Shifts label1 left of the shared bounds by label2's render width and keeps its
                // current y. For example, bounds.x 100 and a 40-wide label2 put label1's box at x
                // 60.
                label1.setPosition(bounds.x - label2.getRenderWidth(), label1.getY());
                labelAdjusted = true;
            }

            label1.render(spriteBatch, x, y);
        } else {
            // center both labels together within the bounds
            if (!labelAdjusted) {
                if (label1.rescaleScheduled) {
                    label1.rescaleFont();
                }

                if (label2.rescaleScheduled) {
                    label2.rescaleFont();
                }

                // Example: bounds.x 100, width 200 and widths 60 and 40 give a total of 100.
                // label1 starts at 100 + 100 - 50 = 150 and label2 at 150 + 60 = 210, which
                // centers the 100-wide run on x 200.
                totalWidthForCentering = label1.getRenderWidth() + label2.getRenderWidth();
                label1.setPosition(bounds.x + (0.5f * bounds.width) - (0.5f * totalWidthForCentering), label1.getY());
                // label2 takes label1's y, so both sit on the same line.
                label2.setPosition(bounds.x + (0.5f * bounds.width) - (0.5f * totalWidthForCentering) + label1.getRenderWidth(), label1.getY());
                labelAdjusted = true;
            }

            label1.render(spriteBatch, x, y);
            label2.render(spriteBatch, x, y);
        }
    }

    public void renderBg(SpriteBatch spriteBatch, float delta, float opacity) {

        if (backgroundColor != null) {
            spriteBatch.setColor(backgroundColor);
        } else {
            // With no backgroundColor the fill is black at half the given opacity, so opacity 0.8
            // gives alpha 0.4. The batch keeps this color after the call.
            spriteBatch.setColor(0f, 0f, 0f, opacity * 0.5f);
        }

        spriteBatch.draw(engine.game.assetProvider.pane,
                bounds.x,
                bounds.y,
                bounds.width,
                bounds.height
        );
    }

    public void setAlign(int align) {
        this.align = align;

        // In right mode both labels align right. In center mode both align left, because render
        // places them side by side itself. Other values change only the stored align.
        if (align == Align.right) {
            label1.setAlign(Align.right);
            label2.setAlign(Align.right);
        } else if (align == Align.center) {
            label1.setAlign(Align.left);
            label2.setAlign(Align.left);
        }
    }

    public void setColor(Color color1, Color color2) {
        this.label1.setColor(color1);
        this.label2.setColor(color2);
    }

    public void setContent(String str1, String str2) {
        label1.setContent(str1);
        label2.setContent(str2);
        labelAdjusted = false;
    }

    public void setMinFontScale(float minFontScale) {
        label1.setMinFontScale(minFontScale);
        label2.setMinFontScale(minFontScale);
    }

    public void setPosition(float x, float y) {
        bounds.setPosition(x, y);
        labelAdjusted = false;

        // Both labels start at the bounds origin, and render moves them on its next layout pass.
        label1.setPosition(x, y);
        label2.setPosition(x, y);
    }

    /**
     * Only width and height change; the position from setPosition stays. Each label gets the full
     * box size.
     */
    public void setSize(float width, float height) {
        bounds.setWidth(width);
        bounds.setHeight(height);

        label1.setSizeForceResize(width, height);
        label2.setSizeForceResize(width, height);

        labelAdjusted = false;
    }

    /**
     * The same spacing is applied above and below both labels.
     */
    public void setVerticalPadding(float vSpacing) {
        label1.setTopPadding(vSpacing);
        label2.setTopPadding(vSpacing);

        label1.setBottomPadding(vSpacing);
        label2.setBottomPadding(vSpacing);
    }
}
