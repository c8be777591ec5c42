/*
 * Lays a fixed number of slides side by side in one horizontal row inside a scrolling pane, and
 * forwards drawing, text, cached-image drawing and input to each slide. init must run first, since
 * it creates the slide list and sets maxSlides, the number of equal-width columns the row is split
 * into. Each updateUi call places the row as a minHeight band below the given top. It marks the
 * row on screen when it overlaps the parent scroller vertically, lays out the slides, then
 * stretches fullBounds down to the lowest slide's extraDrawBounds. render and updateUi are
 * synchronized on the wrapper, so layout and drawing never run at once.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;

import java.util.ArrayList;
import java.util.List;

public class SlideRowWrapper extends SlideBase {
    float textSpacer;

    float tweenAlpha;
    float tweenedY;
    float tweenedX;
    float age;
    float avSize;
    float doubleMarginX;
    float doubleMarginY;

    List<SlideBase> slides;
    float minHeight;

    public SlideRowWrapper(EngineController engine) {
        super(engine);
    }

    int maxSlides;
    /**
     * Always appends, even past maxSlides; the result is true while there is still room, so with
     * maxSlides 3 the first two adds return true and the third returns false.
     */
    public boolean addSlide(SlideBase base) {
        slides.add(base);
        return slides.size() < maxSlides;
    }

    public void init(float x, float y, float width, Pane parentPane, int maxSlides) {
        slides = new ArrayList<>(  );
        this.maxSlides = maxSlides;
        this.parentPane = parentPane;

        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0f;
        wobbleIntensity = 0f;

        // Row heights scale with the engine's mindim; the minimum row height is 13.5 percent of
        // it.
        minHeight = engine.mindim *.135f;
        extraTargetHeight = engine.mindim *.1f;
        // height is really the bottom edge: the band, 16 percent of width tall, sits just below y,
        // so width 1000 at y 800 gives a band from 640 to 800.
        float marginHeight = width*.16f;
        float height = y - marginHeight;

        textSpacer = engine.mindim *.01f;

        age = 0f;
        tweenedX = 0f;
        tweenedY = 0f;
        tweenAlpha = 0f;

        marginBounds.set(x,height,width,marginHeight);

        marginX = 0;
        marginY = 0;

        // With a zero spacer every margin is zero, so drawBounds matches marginBounds.
        float baseSpacer = 0;

        this.doubleMarginY = baseSpacer*2f;
        marginX = baseSpacer;
        marginY = baseSpacer;

        this.doubleMarginX = marginX*2f;
        depressed = false;

        buttons = new ArrayList<>();

        drawBounds.set(x+marginX,height+marginY, width-doubleMarginX,marginHeight-doubleMarginY);

        // Changes the scale of the main font object held by the asset provider, which also affects
        // later text drawn with that font.
        engine.game.assetProvider.fontMain.getData().setScale( engine.game.assetProvider.fontScaleSmall*.9f);
        sound = engine.game.assetProvider.buttonSound;
        // extra draw and target bounds
        float height2 = drawBounds.height*.8f;
        extraTargetHeight = height2;

        // The extra target area sits directly below drawBounds, is 80 percent as tall, and is
        // inset 2 percent on each side; for a width of 1000 it starts 20 in and is 959 wide.
        float overFlowAmount = .999f;
        extraTargetBounds.set(
                drawBounds.x+drawBounds.width*.02f,
                drawBounds.y-height2,
                drawBounds.width*overFlowAmount-drawBounds.width*.04f,
                height2
        );
        // Starts with zero height at drawBounds.y, the top of the extra target area.
        extraDrawBounds.set(
                extraTargetBounds.x,
                drawBounds.y,
                extraTargetBounds.width,
                0
        );
    }

    @Override
    public void open() {
        super.open();

    }

    @Override
    public synchronized void render(SpriteBatch batch, float deltaTime) {
        // Advances any open or close animation before the slides draw.
        if(opening) {
            updateOpen(deltaTime, true);
        } else if (closing) {
            updateClose(deltaTime, true);
        }
        age+=deltaTime;

        // manage tween alpha
        tweenAlpha =1f;

        for (SlideBase slide : slides) {
            slide.render(batch,deltaTime);
        }

    }

    @Override
    public void renderCachebles(SpriteBatch batch, float deltaTime) {
        for (SlideBase slide : slides) {
            slide.renderCachebles(batch,deltaTime);
        }

    }

    @Override
    public void renderText(SpriteBatch batch, float deltaTime) {
        for (SlideBase slide : slides) {
            slide.renderText(batch,deltaTime);
        }
    }

    @Override
    public void updateInput() {

        // this is to stop a button being depressed when the user is scrolling by mistake.
        if(probablyScrolling) {
            depressed = false;
            return;
        }

        for (SlideBase slide : slides) {
            slide.updateInput();
        }
    }

    @Override
    public synchronized void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        updateOverscrollAlpha(parentAlpha);

        // our top, where our drawing starts from (work down ui)
        float top = y;
        setSpacer(0f);
        float extraHeight = 0;

        // margin bounds is for input detection.
        float bottom = top - minHeight;
        // The band is minHeight tall, with its bottom at top minus minHeight.
        marginBounds.set(x, + bottom, width , minHeight);
        drawBounds.set(marginX + x, + bottom+marginY, width -doubleMarginX,minHeight-doubleMarginY);

        // Sets marginBounds again with y at bottom, so it covers the same band below top as
        // drawBounds. fullBounds, the on-screen test and the slide positions all use
        // this one.
        marginBounds.set(x, + bottom, width , minHeight);
        fullBounds.set(marginBounds.x,marginBounds.y,marginBounds.width,marginBounds.height);


        // The row counts as on screen when its vertical span overlaps the scroller's; horizontal
        // position is not checked.
        float maxY = fullBounds.y+fullBounds.height;
        Rectangle scroll = parentPane.parentScroller.drawBounds;
        if (maxY > scroll.y &&
                fullBounds.y < scroll.y + scroll.height) {
            setIsOnScreen(true);
        } else {
            setIsOnScreen(false);
        }

        float tx = fullBounds.x;
        // Columns are equal and sized by maxSlides, not by the slide count, and each slide gets
        // the row's top as its y: width 900 with maxSlides 3 places slides at x, x plus 300 and x
        // plus 600, each 300 wide.
        float twidth = fullBounds.width / maxSlides;
        for (SlideBase slide : slides) {
            slide.updateUi(tx, marginBounds.y+marginBounds.height, twidth, parentAlpha);
            tx += twidth;
        }

        float minHeightY = marginBounds.y;

        // Finds the lowest extraDrawBounds y among the slides; extraHeight stays zero if none
        // reaches below the row, and a row bottom of 500 with a slide at 420 gives 80.
        for (SlideBase slide : slides) {
            float slideY = slide.extraDrawBounds.getY();
            if(slideY < minHeightY) {
                minHeightY = slide.extraDrawBounds.getY();
                extraHeight = marginBounds.y - minHeightY;
            }
        }

        // fullBounds now runs from that lowest point up to the row's top.
        fullBounds.set(marginBounds.x,minHeightY,marginBounds.width,marginBounds.height + extraHeight);

    }

    @Override
    public void onOpenClicked() {

    }
}
