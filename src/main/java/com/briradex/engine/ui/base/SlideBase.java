/*
 * A list row shows a title strip and, when tapped, expands a panel below it that holds a 2×2 grid
 * of labelled buttons, with a wobbling open animation and a steady close animation. init must run
 * before any other call: it lays out every rectangle from a top-left corner and width, then builds
 * the buttons into the shared buttons list. Each frame, updateInput turns a tap on the strip into
 * open() or close(), which only set flags; updateOpen and updateClose then move extraDrawBounds
 * and rebuild fullBounds from it. The parent scroller reads fullBounds through updateOnScreen and
 * the updateOverscroll* methods, which fade modAlpha near its edges.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SlideBase {
    //-------------------------------------------------------
    // Class Variables
    //-------------------------------------------------------
    protected final EngineController engine;
    /**
     * Fraction of the panel that is expanded: extraDrawBounds.height over
     * extraTargetBounds.height, clamped to 0..1 by updateOpen and updateClose.
     */
    protected float openAlpha;
    /**
     * Parent alpha multiplied by the edge fade that the updateOverscroll* methods compute.
     */
    protected float modAlpha;
    /**
     * Whole row including margins; y is the bottom edge, as for every libGDX Rectangle here.
     */
    public Rectangle marginBounds;
    /**
     * Row inset by marginX and marginY; it is both the tap target and the anchor for the title
     * text.
     */
    public Rectangle drawBounds;
    public Rectangle fullBounds;
    /**
     * Panel rectangle as currently animated; its top stays at drawBounds.y while its bottom edge
     * moves.
     */
    public Rectangle extraDrawBounds;
    /**
     * Panel rectangle when fully open, directly under drawBounds and inset by a further marginX on
     * each side.
     */
    public Rectangle extraTargetBounds;
    /**
     * y passed to the previous updateUi call, used to detect scrolling.
     */
    public float lastY;
    protected boolean depressed;
    public Pane parentPane;
    protected Color color;
    protected Color depressedColor;
    protected TextureRegion background;
    public String title;
    /**
     * Touch-down position in y-up screen coordinates; thisTouch holds the latest drag position.
     */
    protected Vector2 lastTouch;
    protected Vector2 thisTouch;
    /**
     * Stays true while a touch is held so that checkInput handles the release exactly once.
     */
    public boolean screenWasTouched;
    public boolean probablyScrolling;
    public boolean opening;
    public boolean closing;
    public Sound sound;
    /**
     * Seconds since open(); only updateOpen reads it.
     */
    protected float openAge;
    protected float wobbleIntensity;
    protected float spacer;
    protected float fontScale;
    protected float extraTargetHeight;
    /**
     * openAlpha before it is clamped to 1; during the open overshoot it can exceed 1.
     */
    protected float overOpenAlpha;
    float outScrollAlpha;
    protected float marginX;
    protected float marginY;
    boolean isOnScreen;
    protected boolean isOpen;
    /**
     * Set by lockOpen; open() and close() return at once while it is set, and render skips the
     * dark panel background.
     */
    protected boolean locked;

    protected List<Button> buttons;
    public Button extraButtonTL;
    protected Button extraButtonTR;
    protected Button extraButtonBL;
    protected Button extraButtonBR;

    //-------------------------------------------------------
    // Constructor
    //-------------------------------------------------------
    public SlideBase(EngineController engine) {
        // Rectangles stay empty until init sets them.
        this.engine = engine;
        this.drawBounds = new Rectangle(0, 0, 0, 0);
        this.marginBounds = new Rectangle(0, 0, 0, 0);
        this.fullBounds = new Rectangle(0, 0, 0, 0);
        this.extraDrawBounds = new Rectangle(0, 0, 0, 0);
        this.extraTargetBounds = new Rectangle(0, 0, 0, 0);
        this.color = new Color(1, 1, 1, 1);
        this.depressedColor = new Color(0.9f, 0.9f, 0.9f, 1.0f);
        this.background = engine.game.assetProvider.atlas.findRegion("ui/slideBg");
        this.lastTouch = new Vector2(0, 0);
        this.thisTouch = new Vector2(0, 0);
        this.screenWasTouched = false;
        this.setSpacer(0);
        this.openAlpha = 0;
        this.modAlpha = 1.f;
        locked = false;
        isOnScreen = true;
    }

    //-------------------------------------------------------
    // Methods
    //-------------------------------------------------------
    public void init(final String title, float x, float y, float width, Pane pane) {
        this.title = title;
        this.setParentPane(pane);
        fontScale = engine.game.assetProvider.fontScaleSmall;
        // A title longer than 16 characters has fontScale shrunk until it fits on one line within
        // 53% of the engine width.
        if (title.length()>16) {
            this.getOptimalTextSize(engine.game.assetProvider.fontMain, engine.width*0.53f);
        }
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        // Row height is 16% of width. For width 1000: height 160, marginX 40, marginY 12.8, so
        // drawBounds is 920 × 134.4.
        float height = width*0.16f;
        // The caller passes the top edge; subtracting the height gives the bottom edge that
        // Rectangle expects.
        y = y-height;
        marginBounds.set(x, y, width, height);
        marginX = width*0.04f;
        marginY = height*0.08f;
        depressed = false;
        buttons = new ArrayList<>();

        drawBounds.set(x+marginX, y+marginY, width-marginX*2f, height-marginY*2f);

        // Fully open panel height is 2.2 times the strip height, e.g. 134.4 × 2.2 = 295.68.
        extraTargetHeight = (drawBounds.height*2.2f);
        extraTargetBounds.set(drawBounds.x+marginX, drawBounds.y-extraTargetHeight, drawBounds.width-marginX*2f, extraTargetHeight);
        // The panel starts collapsed, with zero height at the bottom of drawBounds.
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0.f);

        this.sound = engine.game.assetProvider.buttonSound;
        // fullBounds starts at the panel bottom and adds the panel height to the row height, so it
        // grows as the panel opens.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height+extraDrawBounds.height);

        outScrollAlpha = 1.f;

        // Must run last: initExtra places its buttons inside extraTargetBounds and adds them to
        // the buttons list created above.
        initExtra();
    }

    /**
     * Builds a 2×2 grid inside extraTargetBounds: columns start at 2% and 51% of its width and are
     * 47% wide, rows start at 52% and 18% of its height and are 30% high. For an 840 × 295.68
     * panel each button is 394.8 × 88.7.
     */
    public void initExtra() {
        TextureAtlas.AtlasRegion icon = this.engine.game.assetProvider.atlas.findRegion("ui/buttonShaded");
        TextureRegion buttonBg = this.engine.game.assetProvider.button;
        this.extraButtonTL = new Button(engine, extraTargetBounds.x+extraTargetBounds.width*0.02f, extraTargetBounds.y+extraTargetBounds.height*0.52f, extraTargetBounds.width*0.47f, extraTargetBounds.height*0.3f, false);
        if (icon != null) {
            this.extraButtonTL.setIcon(icon);
        }
        if (buttonBg!=null)
            this.extraButtonTL.setTexture(buttonBg);
        this.extraButtonTL.setColor(new Color(1,1,1,1));
        this.extraButtonTL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        this.extraButtonTL.setWobbleReact(true);
        this.extraButtonTL.setLabel("Play Now");
        this.extraButtonTL.setTextAlignment(Align.topLeft);
        this.extraButtonTL.setSound(this.engine.game.assetProvider.buttonSound);

        icon = this.engine.game.assetProvider.atlas.findRegion("ui/buttonShaded");
        buttonBg = this.engine.game.assetProvider.button;
        this.extraButtonTR = new Button(engine, extraTargetBounds.x+extraTargetBounds.width*0.51f, extraTargetBounds.y+extraTargetBounds.height*0.52f, extraTargetBounds.width*0.47f, extraTargetBounds.height*0.3f, false);
        if (icon != null) {
            this.extraButtonTR.setIcon(icon);
        }
        if (buttonBg!=null)
            this.extraButtonTR.setTexture(buttonBg);
        this.extraButtonTR.setColor(new Color(1,1,1,1));
        this.extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        this.extraButtonTR.setWobbleReact(true);
        this.extraButtonTR.setLabel("Challenge");
        this.extraButtonTR.setTextAlignment(Align.topLeft);
        this.extraButtonTR.setSound(this.engine.game.assetProvider.buttonSound);

        icon = this.engine.game.assetProvider.atlas.findRegion("ui/buttonShaded");
        buttonBg = this.engine.game.assetProvider.button;
        this.extraButtonBL = new Button(engine, extraTargetBounds.x+extraTargetBounds.width*0.02f, extraTargetBounds.y+extraTargetBounds.height*0.18f, extraTargetBounds.width*0.47f, extraTargetBounds.height*0.3f, false);
        if (icon != null) {
            this.extraButtonBL.setIcon(icon);
        }
        if (buttonBg!=null)
            this.extraButtonBL.setTexture(buttonBg);
        this.extraButtonBL.setColor(new Color(1,1,1,1));
        this.extraButtonBL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        this.extraButtonBL.setWobbleReact(true);
        this.extraButtonBL.setLabel("Rankings");
        this.extraButtonBL.setTextAlignment(Align.topLeft);
        this.extraButtonBL.setSound(this.engine.game.assetProvider.buttonSound);

        icon = this.engine.game.assetProvider.atlas.findRegion("ui/buttonShaded");
        buttonBg = this.engine.game.assetProvider.button;
        this.extraButtonBR = new Button(engine, extraTargetBounds.x+extraTargetBounds.width*0.51f, extraTargetBounds.y+extraTargetBounds.height*0.18f, extraTargetBounds.width*0.47f, extraTargetBounds.height*0.3f, false);
        if (icon != null) {
            this.extraButtonBR.setIcon(icon);
        }
        if (buttonBg!=null)
            this.extraButtonBR.setTexture(buttonBg);
        this.extraButtonBR.setColor(new Color(1,1,1,1));
        this.extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        this.extraButtonBR.setWobbleReact(true);
        this.extraButtonBR.setLabel("Wall");
        this.extraButtonBR.setTextAlignment(Align.topLeft);
        this.extraButtonBR.setSound(this.engine.game.assetProvider.buttonSound);

        // Listing the buttons here lets cancelTouch, checkButtonsDepressed and open reach all
        // four.
        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        buttons.add(extraButtonBL);
        buttons.add(extraButtonBR);
    }

    public void render(SpriteBatch batch, float dt) {
        // isOpen stays true while the panel closes, so the panel keeps drawing until updateClose
        // clears it.
        if (isOpen) {
            batch.setColor(0, 0, 0, 0.45f);
            if (!locked) batch.draw(engine.game.assetProvider.pane, extraDrawBounds.x, extraDrawBounds.y, extraDrawBounds.width, extraDrawBounds.height);
            // Text fades in with the panel, e.g. 148 / 295.68 ≈ 0.5 halfway; the cap is needed
            // because the open overshoot makes the ratio exceed 1.
            float fontAlpha = extraDrawBounds.height/extraTargetBounds.height;
            if (fontAlpha>1.f) fontAlpha = 1.f;
            engine.game.assetProvider.fontMain.setColor(0, 0, 0, fontAlpha);
            this.extraButtonTL.render(batch, dt);
            this.extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            this.extraButtonTR.render(batch, dt);
            this.extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            this.extraButtonBL.render(batch, dt);
            this.extraButtonBL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            this.extraButtonBR.render(batch, dt);
            this.extraButtonBR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
        }
        // The tint is left on the batch for whatever the caller draws next: color normally,
        // depressedColor while the strip is pressed.
        batch.setColor(color);
        if (depressed) {
            batch.setColor(depressedColor);
        }
        engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1);
        // The font object is shared and the button text calls and getOptimalTextSize change its
        // scale, so the title's scale is set again every frame.
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        // The title starts 13.3% in from the left, hangs from 60% of the strip height and wraps
        // within 90% of its width.
        engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x+drawBounds.width*0.133f, drawBounds.y+drawBounds.height*0.6f, drawBounds.width*0.9f, Align.topLeft, true);
    }

    public void moveUi(float x, float y, float width, float height) {
        // Only the y of fullBounds changes here; x, width and height are ignored.
        fullBounds.setY(y);
    }

    /**
     * Clears pressed state on the strip and every button; close() has no effect while locked.
     */
    public void cancelTouch() {
        close();
        depressed = false;
        Iterator<Button> iterator = buttons.iterator();
        while (iterator.hasNext()) {
            Button button = iterator.next();
            button.depressed = false;
        }
    }

    /**
     * True when any button in the list is pressed; an empty list gives false.
     */
    public boolean checkButtonsDepressed() {
        boolean res = false;
        Iterator<Button> iterator = buttons.iterator();
        while (iterator.hasNext()) {
            Button button = iterator.next();
            if (button.depressed)
                res = true;
        }
        return res;
    }

    /**
     * Runs once per frame in three phases: touch-down, held, and the first frame after release. It
     * returns true only on that release frame.
     */
    public boolean checkInput() {
        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            // libGDX touch y grows downward, so it is flipped to match the y-up rectangles.
            lastTouch.y = Gdx.graphics.getHeight()-Gdx.input.getY();
            if (drawBounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }
            thisTouch.x = lastTouch.x;
            thisTouch.y = lastTouch.y;
            screenWasTouched = true;
        }
        else if (Gdx.input.isTouched()) {
            thisTouch.x = Gdx.input.getX();
            thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
        }
        else if (screenWasTouched) { // released: counts as a tap if it ended inside and barely moved
            if (depressed && drawBounds.contains(thisTouch.x, thisTouch.y)) {
                depressed = false;
                screenWasTouched = false;
                // A tap must move less than 1% of mindim, e.g. under 10.8 px when mindim is 1080.
                // A longer drag falls through and returns false.
                if (thisTouch.dst(lastTouch) < engine.mindim*0.01f) {
                    return true;
                }
            }
            depressed = false;
            screenWasTouched = false;
        }
        return false;
    }

    public void updateInput() {
        // While a panel button is pressed the strip ignores input, so pressing a button does not
        // also toggle the row.
        if (!checkButtonsDepressed()) {
            if (checkInput())
                onOpenClicked();
        }
        // The else-if chain closes the row at most once per frame, and buttons after the first one
        // that returns true are not polled that frame.
        if (isOpen) {
            if (extraButtonTL.checkInput()) {
                close();
            }
            else if (extraButtonTR.checkInput()) {
                close();
            }
            else if (extraButtonBL.checkInput()) {
                close();
            }
            else if (extraButtonBR.checkInput()) {
                close();
            }
        }
    }

    /**
     * wobbleIntensity = -0.17·ln(1.9·age) is positive until age ≈ 0.526 s. Panel height works out
     * to H·(1 − cos(15·age)·wobble); at age 0.016 that is H·(1 − 0.971·0.593) ≈ 0.42H, and a
     * negative cosine pushes it past H.
     */
    public void updateOpen(float dt, boolean sch) {
        openAge += dt;
        wobbleIntensity = (float)Math.log(openAge*1.9f)*-0.17f;
        extraDrawBounds.y = extraTargetBounds.y+((float)Math.cos(openAge*15.f)*extraTargetBounds.height)*wobbleIntensity;
        extraDrawBounds.height = drawBounds.y-extraDrawBounds.y;
        if (extraDrawBounds.height<0.f)
            extraDrawBounds.height = 0.f;
        extraDrawBounds.width = extraTargetBounds.width;
        extraDrawBounds.x = extraTargetBounds.x;
        openAlpha = extraDrawBounds.height/extraTargetBounds.height;
        // Once the logarithm turns negative the animation ends and snaps to the exact target
        // rectangle.
        if (wobbleIntensity<0.f) {
            extraDrawBounds.set(extraTargetBounds);
            opening = false;
            openAlpha = 1.f;
            if (parentPane!=null) parentPane.parentScroller.scheduleUiUpdate();
        }
        if (openAlpha<0.f) openAlpha = 0.f;
        overOpenAlpha=openAlpha;
        if (openAlpha>1.f) openAlpha = 1.f;
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height+extraDrawBounds.height);
        // sch requests a scroller update on every frame, not only when the animation ends.
        if (sch) {
            if (parentPane!=null) parentPane.parentScroller.scheduleUiUpdate();
        }
    }

    /**
     * The panel bottom rises by 5 panel heights per second, so a full close takes about 0.2 s, or
     * 0.08H per 16 ms frame.
     */
    public void updateClose(float dt, boolean sch) {
        if (extraDrawBounds.height>0) {
            extraDrawBounds.y+=(dt*5.f*extraTargetBounds.height);
            extraDrawBounds.height = drawBounds.y-extraDrawBounds.y;
        }
        openAlpha = extraDrawBounds.height/extraTargetBounds.height;
        if (extraDrawBounds.height<=0.f) {
            closing = false;
            isOpen = false;
            // The collapsed panel is parked at marginBounds.y, not drawBounds.y as in init.
            extraDrawBounds.set(extraTargetBounds.x, marginBounds.y, extraTargetBounds.width, 0.f);
            openAlpha = 0.f;
            if (parentPane!=null) parentPane.parentScroller.scheduleUiUpdate();
        }
        if (openAlpha>1.f) openAlpha = 1.f;
        if (openAlpha<0.f) openAlpha = 0.f;
        // These clamps pull the panel back inside the target after any overshoot left by
        // updateOpen.
        if (extraDrawBounds.height>extraTargetBounds.height) extraDrawBounds.height = extraTargetBounds.height;
        if (extraDrawBounds.y<extraTargetBounds.y) extraDrawBounds.y = extraTargetBounds.y;
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height+extraDrawBounds.height);
        if (sch) {
            if (parentPane!=null) parentPane.parentScroller.scheduleUiUpdate();
        }
    }

    /**
     * A jump larger than 5% of a centimetre between calls counts as scrolling. Requests continue
     * until a still frame with no touch held, and parentPane must be set because it is not
     * null-checked here.
     */
    public void updateUi(float x, float y, float width, float parentAlpha) {
        if (Math.abs(lastY-y)>engine.centimeterInPixels*0.05f) {
            probablyScrolling = true;
            parentPane.parentScroller.scheduleUiUpdate();
        }
        else {
            if (probablyScrolling) {
                parentPane.parentScroller.scheduleUiUpdate();
            }
            if (!Gdx.input.isTouched())
                probablyScrolling = false;
        }
        lastY = y;
    }

    public float getTextY(BitmapFont font) {
        // Centres one line in drawBounds and then lowers it by 18% of the height: with height
        // 134.4 and line height 40 this gives 47.2 + 40 − 24.19 ≈ 63.0.
        return (drawBounds.height-font.getLineHeight()) * 0.5f + font.getLineHeight() - drawBounds.height*0.18f;
    }

    public float getSpacer() {
        return spacer;
    }

    public void setSpacer(float spacer) {
        this.spacer = spacer;
    }

    public void setParentPane(Pane pane) {
        this.parentPane = pane;
    }

    /**
     * The sound plays even when locked, although open() and close() then do nothing.
     */
    public void onOpenClicked() {
        engine.game.assetProvider.playSound(this.engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        if (isOpen) {
            close();
        }
        else {
            open();
        }
    }

    public void open() {
        if (locked) return;
        isOpen = true;
        opening = true;
        closing = false;
        openAge = 0;
        wobbleIntensity = 1.f;
        for (Button button: buttons) {
            button.setWobbleReact(true);
        }
        // Without a parent pane the resulting exception is swallowed and no update is requested.
        try {
            parentPane.parentScroller.scheduleUiUpdate();
        } catch (Exception ignored) {}
    }

    /**
     * Order matters: open() and the snap must run before locked is set, because open() returns
     * early once locked. An age of 3 s makes wobbleIntensity about −0.296, so updateOpen snaps to
     * the target at once.
     */
    public void lockOpen() {
        open();
        updateOpen(3.f, false);
        locked = true;
    }

    public void close() {
        if (locked) return;
        // stays open until the closing animation in updateClose finishes
        isOpen = true;
        opening = false;
        closing = true;
        openAge = 0;
        wobbleIntensity = 1.f;
        try {
            parentPane.parentScroller.scheduleUiUpdate();
        } catch (Exception ignored) {}
    }

    public void wobble() {
    }

    public boolean justTouched() {
        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if (drawBounds.contains(lastTouch.x, lastTouch.y)) {
                return true;
            }
        }
        return false;
    }

    public void renderShapes(SpriteBatch batch, float modAlpha) {

    }

    public void renderText(SpriteBatch batch, float modAlpha) {

    }

    public void renderCachebles(SpriteBatch batch, float modAlpha) {
    }

    public void updateOnScreen() {
        float drawBottom = fullBounds.y;
        float drawTop = fullBounds.y+fullBounds.height;
        // Strict comparisons, so a row that only touches the scroller's edge counts as off screen.
        if (drawTop>parentPane.parentScroller.drawBounds.y && drawBottom < (parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height))
            setIsOnScreen(true);
        else
            setIsOnScreen(false);
    }

    public void setIsOnScreen(boolean v) {
        isOnScreen = v;
    }

    public boolean isOnScreen() {
        return isOnScreen;
    }

    public float getModAlpha() {
        return modAlpha;
    }

    public void setModAlpha(float modAlpha) {
        this.modAlpha = modAlpha;
    }

    /**
     * The bottom edge fades by the fraction of the title strip above the scroller's bottom, e.g.
     * (50 + 134.4 − 100) / 134.4 ≈ 0.63. The top edge uses fullBounds instead. A scroller with no
     * height returns early and leaves modAlpha unchanged.
     */
    public void updateOverscrollAlpha(float alpha) {
        outScrollAlpha = 1.f;
        float mid = 0;
        if (parentPane.parentScroller.drawBounds.height<=0) return;
        if (drawBounds.y<parentPane.parentScroller.drawBounds.y) {
            if (drawBounds.y+drawBounds.height>parentPane.parentScroller.drawBounds.y)
                outScrollAlpha = (drawBounds.y+drawBounds.height-parentPane.parentScroller.drawBounds.y)/(float)drawBounds.height;
            else
                outScrollAlpha = ((float)0);
        }
        else if (fullBounds.y+fullBounds.height>parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height) {
            if (fullBounds.y<parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height) {
                mid = (parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height);
                // Fraction of fullBounds that lies below the scroller's top edge.
                outScrollAlpha = (float)((fullBounds.y-mid)*-1.f)/(float)(fullBounds.height);
            }
            else
                outScrollAlpha = 0.f;
        }
        else {
            outScrollAlpha = 1.f;
        }

        if (outScrollAlpha>1.f)
            outScrollAlpha = 1.f;
        else if (outScrollAlpha<0.f)
            outScrollAlpha = 0.f;
        modAlpha = alpha*outScrollAlpha;
    }

    /**
     * Same as updateOverscrollAlpha, except that the bottom edge uses fullBounds and squares the
     * fraction, so 0.5 becomes 0.25 and the row fades faster.
     */
    public void updateOverscrollAlpha2(float alpha) {
        outScrollAlpha = 1.f;
        float mid = 0;
        if (parentPane.parentScroller.drawBounds.height<=0) return;
        if (fullBounds.y<parentPane.parentScroller.drawBounds.y) {
            if (fullBounds.y+fullBounds.height>parentPane.parentScroller.drawBounds.y)
                outScrollAlpha = (fullBounds.y+fullBounds.height-parentPane.parentScroller.drawBounds.y)/(float)fullBounds.height;
            else
                outScrollAlpha = ((float)0);
            outScrollAlpha*=outScrollAlpha;
        }
        else if (fullBounds.y+fullBounds.height>parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height) {
            if (fullBounds.y<parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height) {
                mid = (parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height);
                outScrollAlpha = (float)((fullBounds.y-mid)*-1.f)/(float)(fullBounds.height);
            }
            else
                outScrollAlpha = 0.f;
        }
        else {
            outScrollAlpha = 1.f;
        }

        if (outScrollAlpha>1.f)
            outScrollAlpha = 1.f;
        else if (outScrollAlpha<0.f)
            outScrollAlpha = 0.f;
        modAlpha = alpha*outScrollAlpha;
    }

    /**
     * No edge fade: modAlpha simply follows the parent alpha.
     */
    public void updateOverscrollFullscreen(float alpha) {
        outScrollAlpha = 1.f;
        modAlpha = alpha*1.f;
    }

    public void updateOverscrollSafe(float alpha) {
        outScrollAlpha = 1.f;
        // Safety band of 7% of mindim, e.g. 75.6 px when mindim is 1080.
        float safe = engine.mindim*0.07f;
        if (parentPane.parentScroller.drawBounds.height<=0) return;
        if (fullBounds.y+fullBounds.height>parentPane.parentScroller.drawBounds.y) {
            outScrollAlpha = 1.f;
        }
        else if (fullBounds.y>parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height) {
            if (fullBounds.y<parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height+safe) {
                outScrollAlpha = (float)(safe)/(float)(fullBounds.y-(parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height));
            }
            else
                outScrollAlpha = 1;
        }
        else {
            outScrollAlpha = 1.f;
        }

        if (outScrollAlpha>1.f)
            outScrollAlpha = 1.f;
        else if (outScrollAlpha<0.f)
            outScrollAlpha = 0.f;
        modAlpha = alpha*outScrollAlpha;
    }

    /**
     * Shrinks fontScale by 4% per pass until the unwrapped title fits pixelWidth, stopping after
     * 30 passes at about 0.29 of the start scale. The font is left at the last scale tried, and
     * render sets it again.
     */
    public void getOptimalTextSize(BitmapFont font, float pixelWidth) {
        GlyphLayout mLayout = new GlyphLayout();
        int iterations = 0;
        boolean success = false;
        while (!success) {
            font.getData().setScale(fontScale);
            mLayout.setText(font, title, Color.WHITE, pixelWidth, Align.left, false);
            if (mLayout.width>pixelWidth) {
                fontScale *= 0.96f;
            }
            else success = true;
            iterations++;
            if (iterations>=30) success = true;
        }
    }
}
