package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * A section header row: its title in the section colour. open, close, lockOpen and onOpenClicked
 * do nothing, so tapping never expands it.
 */
public class SlideTitle extends SlideBase {

    GlyphLayout titleTextBounds;
    float titleHeight;
    int textAlign;

    public SlideTitle(EngineController engine) {
        super(engine);
    }

    public void init(String title, float x, float y, float width, Pane pane, Color sectionColor) {
        this.title = title;
        color = sectionColor;
        textAlign = Align.center;
        setParentPane(pane);
        buttons = new ArrayList<>();
        sound = engine.game.assetProvider.buttonSound;
        fontScale = engine.game.assetProvider.fontScaleSmall;

        // The title is measured once, as in SlideText; an empty title gives a row of height 0.
        titleTextBounds = new GlyphLayout();
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        titleTextBounds.setText(engine.game.assetProvider.fontMain, title, Color.WHITE, width * 0.92f, Align.left, true);
        titleHeight = title.length() < 1 ? 0 : titleTextBounds.height;

        marginX = width * 0.04f;
        marginY = 0;
        updateUi(x, y, width, 1);
    }

    public void setTextAlign(int align) {
        textAlign = align;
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
    public void onOpenClicked() {
    }

    @Override
    public void updateInput() {
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        engine.game.assetProvider.fontMain.setColor(color.r, color.g, color.b, color.a * modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        // The text is centred in the row: its top sits half the spare height below the row's top.
        engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x,
                drawBounds.y + (drawBounds.height + titleHeight) * 0.5f, drawBounds.width, textAlign, true);
    }

    /**
     * The row is twice the title height (2% of the width when locked), with y its top edge.
     */
    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        updateOverscrollAlpha(parentAlpha);
        float height = locked ? 0.02f * width : titleHeight * 2f;
        marginBounds.set(x, y - height, width, height);
        drawBounds.set(x + marginX, y - height, width - marginX * 2, height);
        fullBounds.set(marginBounds);
    }
}
