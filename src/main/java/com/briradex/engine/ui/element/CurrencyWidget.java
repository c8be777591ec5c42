/*
 * Draws one currency icon over an animated backdrop: a translucent circle, then two glitter layers
 * that turn in opposite directions and pulse in size, then the icon itself. setPos and setSize
 * give the placement; render advances an internal age by delta on each call, which drives the
 * motion. The constructor picks the soft or hard icon by flag, and both use a white tint.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;

public class CurrencyWidget {

    Color color;

    float x, y, w, h, rot, age, wiggler, wiggla;
    EngineController engine;

    TextureRegion tex;

    public CurrencyWidget(EngineController engine, boolean soft) {
        this.engine = engine;
        if (soft) {
            tex = engine.game.assetProvider.softCur;
            color = Color.WHITE;
        }
        else {
            tex = engine.game.assetProvider.hardCur;
            color = Color.WHITE;
        }
    }

    public float getCentX() {
        return x + w * .5f;
    }

    public float getCentY() {
        return y + h * .5f;
    }

    public TextureRegion getTex() {
        return tex;
    }

    public void render(SpriteBatch uberBatch, float delta, float alpha) {

        uberBatch.setColor(0, 0, 0, .4f * alpha);

        //layer 1 circle

        age += delta;
        // Rotation swings between -900 and 900 degrees, a full cycle about every 41.9 units of
        // age. The two scale factors pulse within 0.86–1.0 and 0.76–1.0.
        rot = (float) Math.sin(age * .15f) * 900f;
        wiggler = .93f + (float) Math.cos(age * 2f) * .07f;
        wiggla = .88f + (float) Math.sin(age * 2.1f) * .12f;

        uberBatch.setColor(1f, 1f, 1f, .85f * alpha);

        // The circle is 1.4 times the icon size, reaching 20% past each edge and staying centred.
        uberBatch.draw(engine.game.assetProvider.circle, x - w * .2f, y - h * .2f, w * 1.4f, h * 1.4f);
        // The glitter layers use the widget colour at 30% of the given alpha.
        uberBatch.setColor(color.r, color.g, color.b, .3f * alpha);

        //layer 2 glitter

        uberBatch.draw(engine.game.assetProvider.glitter,
                x - w * .05f * wiggler,
                y ,
                w * .5f, h * .5f,
                w * 1.1f * wiggler,
                h * 1.1f * wiggler,
                1f, 1f, rot,
                true
                );

        //layer 3 opp glitter
        uberBatch.draw(engine.game.assetProvider.glitter,
                x - w * .12f * wiggla,
                y - h * .04f * wiggla,
                w * .5f, h * .5f,
                w * 1.26f * wiggla,
                h * 1.12f * wiggla,
                1f, 1f, rot * -1f,
                true
        );

        // The icon itself is drawn last, on top, at the full given alpha.
        uberBatch.setColor(color.r, color.g, color.b, alpha);
        uberBatch.draw(tex, x, y, w, h);
    }

    public void setPos(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float w, float h) {
        this.w = w;
        this.h = h;
    }

    public void setTextureRegion(TextureRegion tex) {
        this.tex = tex;
    }
}
