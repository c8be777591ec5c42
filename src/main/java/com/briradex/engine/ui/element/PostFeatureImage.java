/*
 * Shows a loadable image that draws its texture once loaded and reports taps on its last drawn
 * rectangle. The render overloads that take coordinates record that rectangle in bounds for
 * checkInput, and updateBoundsIfNoDraw does the same without drawing. checkInput is polled per
 * frame: it follows a touch from press to release and returns true once for a release inside
 * bounds after a press inside it.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class PostFeatureImage extends Cacheable
{

    EngineController game;

    Vector2 lastTouch;

    public boolean depressed;
    public boolean screenWasTouched;

    float touchDownY;

    String imageName;

    public PostFeatureImage(EngineController game)
    {
        super(game);
        this.game    = game;
        this.bounds  = new Rectangle(0, 0, 1, 1);
        this.lastTouch = new Vector2(0, 0);
    }

    @Override
    public boolean checkInput()
    {
        if (Gdx.input.justTouched())
        {
            lastTouch.x = Gdx.input.getX();
            // Screen Y is flipped so touches share the bottom-left origin of bounds; only a press
            // that starts inside bounds sets depressed.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            if (bounds.contains(lastTouch.x, lastTouch.y))
            {
                depressed = true;
            }

            touchDownY      = lastTouch.y;
            screenWasTouched = true;
        }
        else if (Gdx.input.isTouched())
        {
            // finger is still down, keep tracking its position

            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            screenWasTouched = true;
        }
        else if (screenWasTouched)
        {
            // as soon as we arrive here, we know we've been depressed and have now lifted the finger

            if (depressed && bounds.contains(lastTouch.x, lastTouch.y))
            {
                // we know we're still on the button
                depressed = true;

                boolean hillrace = false;

                // A release counts as a tap only if the finger moved at most 0.3 cm vertically
                // from where it went down; e.g. with 160 px per centimetre the limit is 48 px, so
                // a 30 px drift returns true and a 60 px scroll returns false.
                if (Math.abs(touchDownY - lastTouch.y) > (game.centimeterInPixels * 0.3f))
                {
                    hillrace = true;
                }

                // Moving the stored touch to -99,-99 makes the next untouched frame, with
                // screenWasTouched still true, fail the bounds test and reset both flags, unless
                // bounds covers that point.
                lastTouch.x = -99;
                lastTouch.y = -99;

                // Make sure the user did a proper tap, not a long vertical drag
                return !hillrace;
            }
            else
            {
                depressed        = false;
                screenWasTouched = false;
            }

        }

        return false;
    }

    public String getImageName()
    {
        return this.imageName;
    }


    /**
     * Draws into the given rectangle without updating bounds, and draws nothing while loading,
     * unlike the coordinate overloads.
     */
    public void render(SpriteBatch batch, float age, Rectangle bounds)
    {
        setFilter();

        if (isLoaded)
        {
            updateAge(age);

            batch.setColor(1, 1, 1, this.alpha);

            batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void setImageName(String name)
    {
        Gdx.app.log("GUM", "PostFeatureImage setImageName: " + name);
        this.imageName = name;
    }

    @Override
    public void setLoaded(boolean isLoaded, String savePath)
    {
        super.setLoaded(isLoaded, savePath);

        texture.getHeight();

        // Builds a region covering the whole texture once loading is reported.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    public void updateBoundsIfNoDraw(float startX, float startY, float width, float height)
    {
        bounds.set(startX, startY, width, height);
    }

    @Override
    public void render(SpriteBatch batch, float age, float startX, float startY, float width, float height)
    {
        setFilter();

        bounds.set(startX, startY, width, height);

        if (isLoaded)
        {
            updateAge(age);

            batch.setColor(1, 1, 1, this.alpha);

            batch.draw(texture, startX , startY, width, height);
        }
        else
        {
            renderPicLoading(batch, age);
        }
    }

    /**
     * Same as the six-argument render, but uses the caller's alpha instead of the stored one.
     */
    public void render(SpriteBatch batch, float age, float startX, float startY, float width, float height, float alpha)
    {
        setFilter();

        bounds.set(startX, startY, width, height);

        if (isLoaded)
        {
            updateAge(age);

            batch.setColor(1, 1, 1, alpha);

            batch.draw(texture, startX , startY, width, height);
        }
        else
        {
            renderPicLoading(batch, age);
        }
    }



}
