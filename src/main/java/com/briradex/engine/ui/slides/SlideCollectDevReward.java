/*
 * Shows a dev-only slide with a multi-line title and a "collect" button that starts a DEV-type
 * reward spin. render waits until the store manager is no longer checking daily rewards, then
 * marks the spin available once and tints the button green. updateInput either shows an alert or
 * switches to the spinner screen, depending on that flag. renderShapes fades the background in and
 * slides it into place over about a third of a second. updateUi lays out the label and button
 * inside the slide's bounds each time the scroller repositions it.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideCollectDevReward extends SlideBase{

    Label titleLabel;
    boolean labelSizeSet;
    float minHeight;
    Color bgColor;

    Button collectRewardButton;
    /**
     * Latches the one-time availability update in render, so the flag and the green tint are
     * applied only on the first frame after the check finishes.
     */
    boolean rewardCheckedAlready;
    /**
     * Stays false (the Java default) until that first update, so presses made while rewards are
     * still being checked show the alert instead of starting a spin.
     */
    boolean dailySpinAvailable;


    public SlideCollectDevReward(EngineController engine) {
        super(engine);
    }

    public void init(Pane parentPane){

        title = "(Dev) infinity spins";

        setParentPane(parentPane);
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        bgColor = Color.WHITE;

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(8);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setColor(Color.BLACK);
        titleLabel.setCenterVertically(true);

        collectRewardButton = new Button(engine, 0,0,1,1,false);
        collectRewardButton.setTexture(engine.game.assetProvider.buttonShaded);
        collectRewardButton.setColor(new Color(1,1,1,1));
        collectRewardButton.setWobbleReact(true);

        collectRewardButton.setLabel("collect");
        collectRewardButton.setTextAlignment(1);
        collectRewardButton.setSound(engine.game.assetProvider.buttonSound);

        // Initial layout comes from the parent pane: height is 16% of the pane width, e.g. a
        // 500-wide pane gives an 80-high slide with a horizontal margin of 10. updateUi later
        // replaces these bounds.
        float width = parentPane.drawBounds.width;
        float height = 0.16f * width;
        float y = parentPane.drawBounds.y;
        age = 0;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0;
        marginBounds.set(width,y, width, height);
        marginX = 0.02f * width;
        marginY = engine.mindim * 0.008f;
        depressed = false;
        buttons = new ArrayList<Button>();
        drawBounds.set(parentPane.drawBounds.x + marginX,y + marginY,width - marginX * 2, height - marginY*2);
        minHeight = engine.mindim * 0.084f;
        sound = engine.game.assetProvider.buttonSound;
        extraTargetHeight = engine.mindim * .11f;
        // The extra area sits directly below drawBounds and starts collapsed, at zero height, in
        // extraDrawBounds.
        extraTargetBounds.set(drawBounds.x + marginX,drawBounds.y - extraTargetHeight,drawBounds.width - marginX * 2,extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x,drawBounds.y,extraTargetBounds.width,0);

        titleLabel.setContent(title);
        initExtra();

    }

    @Override
    public void onOpenClicked(){
        // Toggles between open and closed; the click sound plays in both cases.
        if (isOpen){
            close();
        }else{
            open();
        }

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void initExtra() {
    }

    @Override
    public void open(){
        super.open();

    }

    float age;
    float tweenedX;
    float tweenedY;
    float tweenAlpha;

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {

    }
    @Override
    public void render(SpriteBatch batch, float delta) {

        collectRewardButton.render(batch,delta);

        // Polled every frame. Once the store manager reports it is no longer checking, the spin
        // becomes available whatever the check found, and rewardCheckedAlready stops this from
        // repeating.
        if (!engine.storeManager.dailyRewardsBeingCheckedFor && !rewardCheckedAlready){
            dailySpinAvailable = true;
            collectRewardButton.setColor(Color.GREEN);
            rewardCheckedAlready = true;
        }
    }

    @Override
    public synchronized void renderShapes(SpriteBatch batch, float delta) {

        age += delta;

        // Fades in at 3 units per second, so alpha reaches 1 after about 0.33 s, roughly 20 frames
        // at 60 fps. Until then each frame requests a scroller layout pass so the animation keeps
        // redrawing.
        tweenAlpha += delta * 3;
        if (tweenAlpha > 1.0f){
            tweenAlpha = 1.0f;
        }else{
            parentPane.parentScroller.scheduleUiUpdate();
        }

        if (tweenAlpha < 1.0f){
            if (tweenAlpha > 0.5f){
                float modifierScale = (float) Math.cos((tweenAlpha - 0.5f) * 6.285f);
                modifierScale = modifierScale * engine.mindim;
            }
        }

        // The offset shrinks to zero as alpha reaches 1. In landscape the background starts 0.29 *
        // mindim to the right; in portrait it starts 0.05 * mindim to the right.
        if (engine.landscape) {
            tweenedX = 0 + (1.0f - tweenAlpha) * engine.mindim * 0.29f;
            tweenedY = 0 + (1.0f - tweenAlpha) * engine.mindim * 0.08f;
        }else{
            tweenedX = 0 + (1.0f - tweenAlpha) * engine.mindim * 0.05f;
            tweenedY = 0 - (1.0f - tweenAlpha) * engine.mindim * 0.23f;
        }

        // Only the horizontal tween offset moves the rounded background. Its alpha combines the
        // fade with the scroller-supplied modAlpha.
        engine.shapeHelper.drawRoundedRectMid(batch, bgColor.r, bgColor.g,bgColor.b, 1.0f, drawBounds.x + tweenedX,drawBounds.y, drawBounds.width,drawBounds.height, engine.mindim * 0.02f , tweenAlpha * modAlpha);

    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {

        titleLabel.render(batch,delta, tweenAlpha * modAlpha);

        // Button text uses the shared main font, so its colour is reset here to white at the
        // current fade alpha before drawing.
        engine.game.assetProvider.fontMain.setColor(1,1,1,tweenAlpha * modAlpha);
        collectRewardButton.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleSmall);

    }

    @Override
    public void updateInput() {
        // While a scroll gesture is likely, the press state is dropped and neither the button nor
        // the toggle is handled, so dragging the list does not trigger a spin.
        if (probablyScrolling) {
            depressed = false;
            return;
        }

        if (collectRewardButton.checkInput()){

            if (!dailySpinAvailable){
                engine.alertManager.alert("You already used your daily spin!");
            }else{
                // The DEV spin type is set before the transition so the spinner screen starts in
                // that mode.
                engine.storeManager.setSpinType(StoreManager.SpinType.DEV);
                engine.game.transitionToDailyShopRewardSpinner();
            }
            depressed = false;
        }

        if (checkInput()){
            onOpenClicked();
        }
    }

    @Override
    public void updateUi(float startX, float startY, float width, float modAlpha) {
        super.updateUi(startX, startY, width, modAlpha);

        // Height is fixed here at 14% of mindim, independent of the pane width used in init;
        // startY is the slide's top edge and the slide extends downward from it.
        float height = engine.mindim * 0.14f;

        float y = marginY;
        float y2 = startY - height;

        drawBounds.set(startX + marginX, y2 + y, width - marginX * 2, height);
        marginBounds.set(startX,y2,width, height + y*2);
        extraTargetBounds.set(marginBounds.x + (drawBounds.width * 0.02f),drawBounds.y - extraTargetHeight, parentPane.drawBounds.width * 1.1f,extraTargetHeight);
        fullBounds.set(marginBounds.x,extraDrawBounds.y,marginBounds.width,marginBounds.height + extraDrawBounds.height);

        titleLabel.setPosition(drawBounds.x + drawBounds.width * 0.15f, drawBounds.y + (drawBounds.height * 0.1f));
        collectRewardButton.set(drawBounds.x + drawBounds.width * 0.6f, drawBounds.y + (drawBounds.height * 0.2f));

        // Label and button sizes are taken only on the first layout; later calls just reposition
        // them, so they keep the widths from that first pass.
        if (!labelSizeSet){
            titleLabel.setSize(drawBounds.width * 0.4f, drawBounds.height * 0.8f);
            collectRewardButton.set(collectRewardButton.bounds.x, collectRewardButton.bounds.y,drawBounds.width * 0.3f, drawBounds.height * 0.5f);
            labelSizeSet = true;
        }
    }
}
