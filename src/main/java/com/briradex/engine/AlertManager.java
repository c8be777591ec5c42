/*
 * Shows one temporary text message at a time as a faded toast over the screen. The alert methods
 * may be called from any thread: they post the work to the libGDX render thread, where doAlert
 * resets the fade state and measures the box. render then ages the message each frame, derives its
 * opacity from that age and draws the background and wrapped text. init must run before the first
 * alert, because it creates drawBounds, which size() writes into. The sized flag caches the layout
 * until resize() or a new message clears it.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

/**
 * This class manages temporary text messages to the user
 */
public class AlertManager {

    EngineController game;
    String message;
    boolean visible;
    Rectangle drawBounds;
    /**
     * Seconds since the current message appeared; render hides the alert once this passes maxAge.
     */
    float age;
    float maxAge; // in seconds
    /**
     * True once drawBounds matches the current message and screen, so size() can skip the layout
     * work.
     */
    boolean sized;
    boolean onTop;
    float alpha;
    /**
     * Gap between the box's top edge and the first text line; size() also counts it twice in the
     * box height.
     */
    float paddingTop;
    public AlertManager(EngineController game) {
        this.game = game;
    }

    /**
     * Runs on the render thread only, through the runnables posted by the alert methods, so it
     * never races render for message or drawBounds.
     */
    private void doAlert(String message) {
        this.message = message;
        visible = true;
        sized = false;
        age = 0;
        alpha = 1;
        setDefaultMaxAge();
        size();
    }

    /**
     * Admin sessions get a 2 second lifetime instead of 3.5 seconds.
     */
    private void setDefaultMaxAge() {
        maxAge = 3.5f;
        if (game.adminPriv) {
            maxAge = 2f;
        }
    }

    /**
     * onTop is set at once on the calling thread, but the message only changes on the next frame.
     * Any exception from doAlert is logged rather than passed to the render loop.
     */
    public void alert(final String message) {
        onTop = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try { doAlert(message); } catch (Exception e) { SmartLog.logError("AlertManager alert catch-all", e); }
            }
        });

    }

    public void alertTop(final String message) {
        onTop = true;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try { doAlert(message); } catch (Exception e) { SmartLog.logError("AlertManager alert catch-all", e); }
            }
        });
    }

    /**
     * Clears any shown message and builds drawBounds; alerts posted before this would reach size()
     * with no rectangle.
     */
    public void init() {
        visible = false;
        age = 0;
        sized = false;
        alpha = 0f;
        maxAge = 3.5f;
        if (game.adminPriv) {
            maxAge = 2f;
        }
        message = "";
        drawBounds = new Rectangle(0, 0, 1, 1);
        resize();
    }
    public void render(SpriteBatch batch, float delta) {

        if (visible) {
            // Caps one frame's step at 0.2 s, so a long stall such as a resume from pause does not
            // use up most of the message's lifetime in one jump.
            if (delta > 0.2f) {
                delta = 0.2f;
            }
            age += delta;
            if (age > maxAge) {
                visible = false;
                return;
            } else if (age > maxAge - 0.25f) {
                alpha = (maxAge - age) * 4;
            } else if (age < 0.25f) {
                alpha = age * 4;
            } else {
                alpha = 1f;
            }
            // Does no work unless a resize or a new message cleared sized.
            size();

            batch.begin();

            //draw bg
            batch.setColor(.3f, .3f, .3f, alpha);
            batch.draw(game.game.assetProvider.toast, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            batch.setColor(1f, 1f, 1f, alpha);

            //draw text
            game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall * 1.1f);
            // Sets the same scale that size() used, because the font is shared and its scale may
            // have changed since. The text then wraps to the height measured there.
            if (game.adminPriv) {
                game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXXSmall* 1.1f);
            }
            game.game.assetProvider.fontMain.setColor(1, 1, 1, alpha);
            // Text starts 5% in from the left edge, wraps at 90% of the width, and its top sits
            // paddingTop below the box's top edge.
            game.game.assetProvider.fontMain.draw(batch, message, drawBounds.x  + .05f * drawBounds.width, drawBounds.y + drawBounds.height - paddingTop, drawBounds.width * .9f, Align.center, true);
            batch.end();
        }
    }
    public void resize() {
        sized = false;
        if (visible) {
            size();
        }
    }

    /**
     * Chooses the box's position and width from onTop, orientation and admin status, then sets the
     * height to fit the wrapped message. Top alerts sit at 76% of the screen height; the others
     * sit near the bottom.
     */
    public void size() {
        if (sized) return;
        if (onTop) {
            if (game.landscape) {
                drawBounds.set(game.width * .25f, game.height * .76f, game.width * .5f, game.mindim * .2f);
            } else {
                drawBounds.set(game.width * .05f, game.height * .76f, game.width * .9f, game.mindim * .2f);
            }
        } else {
            if (game.landscape) {
                if (game.adminPriv) {
                    drawBounds.set(game.width * .1f, game.mindim * .03f, game.width * .35f, game.mindim * .2f);
                } else {
                    drawBounds.set(game.width * .25f, game.mindim * .2f, game.width * .5f, game.mindim * .2f);
                }
            } else {
                drawBounds.set(game.width * .05f, game.mindim * .2f, game.width * .9f, game.mindim * .2f);
            }
        }
        //adjust bounds for text
        if (game.game.assetProvider.fontMain == null) {
            // Without a font the text can't be measured, so sized stays false and the next render
            // tries again.
            return;
        }
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall * 1.1f);
        if (game.adminPriv) {
            game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXXSmall* 1.1f);
        }
        GlyphLayout layout = new GlyphLayout();
        // Measures with the same 90% wrap width that render uses, so the measured height matches
        // the drawn lines.
        layout.setText(game.game.assetProvider.fontMain, message, Color.WHITE, drawBounds.width * .9f, Align.left, true);
        paddingTop = game.mindim * .05f;
        if (game.adminPriv) {
            paddingTop = game.mindim * .015f;
        }
        // With mindim 1000, paddingTop is 50; a 80-unit text block gives a box 80 + 2 * 50 = 180
        // tall.
        drawBounds.height = layout.height + paddingTop * 2;

        sized = true;
    }

    /**
     * Same as alert(String) except that the message lasts for the given number of seconds instead
     * of the default.
     */
    public void alert(final String message, final float time) {
        onTop = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try { doAlert(message, time); } catch (Exception e) { SmartLog.logError("AlertManager alert catch-all", e); }
            }
        });
    }

    private void doAlert(String message, float time) {
        this.message = message;
        visible = true;
        sized = false;
        age = 0;
        alpha = 1;
        maxAge = time;
        size();
    }
}
