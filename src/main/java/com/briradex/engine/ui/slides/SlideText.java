/*
 * A text-only slide that draws a wrapped, centered black title with an optional icon to the left
 * of the text. init measures the title once with a GlyphLayout at fontScaleXSmall, and updateUi
 * sets the row height from that measurement. open, close, lockOpen and onOpenClicked have empty
 * bodies, so the slide never expands.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideText extends SlideBase {

    Button inviteFriends;
    Rectangle iconBounds;
    TextureRegion iconRegion;

    boolean hasIcon;
    float iconAspectRatio;
    /**
     * Filled once in init; titleHeight and titleWidth are copied from it and drive both row height
     * and icon placement.
     */
    GlyphLayout titleTextBounds;

    float textScalar;
    float titleWidth, titleHeight;

    public SlideText(EngineController engine) {
        super(engine);
    }

    @Override
    public void cancelTouch() {
        // close has an empty body in this class, so the effect is clearing the pressed state of
        // the slide and of every button in the list.
        close();

        depressed = false;
        for (Button button : buttons) {
            button.depressed = false;
        }
    }

    @Override
    public void init(String title, float x, float y, float width, Pane pane) {

        this.title = title;
        titleTextBounds = new GlyphLayout();
        titleHeight = 0;
        // An empty title gives zero height, so updateUi makes the row zero tall unless it is
        // locked.
        if (this.title.length() < 1) {
            titleHeight = 0;
        }
        else {
            // The scale is set before measuring because the layout depends on it, and render later
            // draws at the same scale while textScalar is 1.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
            // The wrap width leaves 4% on each side, matching marginX, so the measured wrapping
            // matches the width render draws into.
            titleTextBounds.setText(engine.game.assetProvider.fontMain, this.title, Color.WHITE, width - width * 0.04f * 2, Align.left, true);

            titleHeight = titleTextBounds.height;
            titleWidth = titleTextBounds.width;
        }


        setParentPane(pane);
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0.0f;
        wobbleIntensity = 0;

        float height = width * 0.16f;
        float fullY = y - height;

        marginBounds.set(x, fullY, width, height);
        marginX = width * 0.04f;
        marginY = height * 0.08f;

        depressed = false;
        buttons = new ArrayList<Button>();

        drawBounds.set(x + marginX, fullY + marginY, width - marginX * 2, height - marginY * 2);

        sound = engine.game.assetProvider.buttonSound;


        iconBounds = new Rectangle(0, fullY, width, height);

        inviteFriends = new Button(engine, engine.width * 0.1f, engine.height * 0.15f, width * 0.8f, engine.height * 0.12f, false);
        inviteFriends.setTexture(engine.game.assetProvider.buttonShaded);
        inviteFriends.setIconShrinker(0.2f);
        inviteFriends.setColor(new Color(0, 0, 1, 1));
        inviteFriends.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        inviteFriends.setWobbleReact(true);
        inviteFriends.setLabel("Invite Friends");
        inviteFriends.setSound(engine.game.assetProvider.buttonSound);
        inviteFriends.setTextAlignment(Align.center);
        hasIcon = false;

        textScalar = 1;


    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void lockOpen() {
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        batch.setColor(0, 0, 0, modAlpha);
        engine.game.assetProvider.fontMain.setColor(0, 0, 0, modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * textScalar);
        // The text is placed with its top titleHeight * 1.15 above the draw bottom; with
        // titleHeight 20 the row is 50 tall and the text top sits 23 above drawBounds.y.
        engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x, drawBounds.y + titleHeight * 1.15f, drawBounds.getWidth(), Align.center, true);

        if (hasIcon) {
            batch.setColor(1, 1, 1, 1);
            batch.draw(iconRegion, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
        }
    }

    @Override
    public void onOpenClicked() {
    }

    @Override
    public void updateInput() {
        if (inviteFriends.checkInput()) {
            onOpenClicked();
        }
    }

    public void setIcon(TextureRegion region) {
        hasIcon = true;
        iconRegion = region;
        // The ratio is width over height, used to size the icon from row height in updateUi.
        iconAspectRatio = (float) region.getRegionWidth() / region.getRegionHeight();
        Gdx.app.log("GUM", "setting icon ratio: " + iconAspectRatio);
        Gdx.app.log("GUM", "setting icon, text width: " + titleTextBounds.width);
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        updateOverscrollAlpha(parentAlpha);

        // The row is 2.5 times the measured title height, while locked rows collapse to 2% of
        // width; the margins still come from init.
        float height = titleHeight * 2.5f;
        if (locked) {
            height = 0.02f * width;
        }

        float fullY = y - height;


        marginBounds.set(x, fullY, width, height);
        drawBounds.set(x + marginX, fullY + marginY, width - marginX * 2, height - marginY*2);
        if (hasIcon) {
            iconBounds.setSize(iconAspectRatio * height * 0.8f, height * 0.8f);
            // The icon is 80% of row height and sits just left of the centered text. With
            // drawBounds width 400, titleWidth 200 and icon width 40, the text starts at +100 and
            // the icon spans +48 to +88.
            iconBounds.setPosition(drawBounds.x + (drawBounds.width - titleWidth) * 0.5f - iconBounds.width * 1.3f, fullY + height * 0.1f);
        }
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
    }
}
