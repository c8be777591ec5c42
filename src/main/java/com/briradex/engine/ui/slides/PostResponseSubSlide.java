/*
 * Shows one reply under a wall post as a card with an avatar, username, order tag, wrapped message
 * text, an optional image and like and report buttons. The call order is init, then updateUI, then
 * render, renderShapes and updateInput. init measures the text and builds the widgets. updateUI
 * places every rectangle downward from the offsets the caller gives. The render methods draw from
 * those rectangles, and updateInput sends touches to the wall manager and opens fragments. The
 * like state lives on the shared WallResponse, so onLikePressed changes the count that render
 * draws.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class PostResponseSubSlide
{
    public Label titleLabel;
    EngineController engine;

    /**
     * Full card height with marginY added above and below. It is only meaningful after updateUI
     * has set drawBounds; before that drawBounds is the 1x1 placeholder.
     */
    public float getHeight()
    {
        return drawBounds.height + marginY * 2;
    }

    WallResponse response;

    Rectangle drawBounds;
    Rectangle marginBounds;

    Rectangle textBounds;
    Rectangle usernameBounds;
    Rectangle imageBounds;
    Rectangle shadowBounds;
    Rectangle avatarBounds;

    Button avatarButton;

    Button report;
    Button like;
    /**
     * Seconds accumulated by render, used to slide the card in during its first 0.2 seconds.
     */
    float age;
    float ageTween;
    float marginY;
    float offSet;
    float textHeight;
    /**
     * Guards updateUI so the label content is set and the scroller is rescheduled only once.
     */
    boolean messageSet;
    float actualTextWidth;
    float textScale;
    float imageAreaHeight;
    String orderString;
    float avSize;
    /**
     * Width of the like-count badge as a fraction of the like button width, widened for two- and
     * three-digit counts.
     */
    float likeNumRatio;
    boolean hasImage;
    /**
     * Becomes true once the image bounds come from a loaded image; until then render keeps calling
     * setImageBounds.
     */
    boolean assetSized;

    SlideWallPost parentSlide;

    /**
     * The 1x1 placeholder rectangles keep the fields non-null before init; init later replaces
     * textBounds and usernameBounds.
     */
    public PostResponseSubSlide(EngineController engineController)
    {
        engine = engineController;
        drawBounds = new Rectangle(0, 0, 1, 1);
        marginBounds = new Rectangle(0, 0, 1, 1);
        shadowBounds = new Rectangle(0, 0, 1, 1);
        textBounds = new Rectangle(0, 0, 1, 1);
        usernameBounds = new Rectangle(0, 0, 1, 1);
        avatarBounds = new Rectangle(0, 0, 1, 1);
    }

    public void init(WallResponse post, SlideWallPost parentSlide)
    {
        this.response = post;
        this.parentSlide = parentSlide;

        // One-based tag; for example, post orderId 2 and response orderId 4 give "#3-5".
        orderString = "#" + (parentSlide.post.getOrderId() + 1) + "-" + (response.getOrderId() + 1);

        float mind = engine.mindim;

        float margin = mind * 0.02f;
        this.marginY = margin;

        avSize = engine.mindim * 0.05f;

        offSet = mind * 0.06f;

        // Wrap width for the message. With mindim 1000 and a parent width of 1000: offSet 60,
        // avSize 50, so (940 * 0.95) - 50 = 843.
        float textWidth = (parentSlide.drawBounds.width - offSet) * 0.95f - avSize;

        // drawBounds is still the placeholder here, so these x values are provisional; updateUI
        // overwrites both x and y.
        textBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.37f), 0, textWidth, 0);
        usernameBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.09f), 0, textWidth, 0);

        GlyphLayout glyphLayout = new GlyphLayout();

        textScale = engine.game.assetProvider.fontScaleSmall * 0.8f;

        // GlyphLayout measures at the font's current scale, and render leaves the shared font at a
        // smaller scale, so the scale is reset before every measurement.
        engine.game.assetProvider.fontMain.getData().setScale(textScale);

        glyphLayout.setText(
                engine.game.assetProvider.fontMain,
                response.getContent(),
                Color.WHITE,
                textWidth,
                Align.left,
                true
        );

        // Provisional height; the first updateUI replaces it with the label's own measured height.
        textBounds.height = glyphLayout.height;
        actualTextWidth = glyphLayout.width;

        if(response.getImage() != null)
        {
            hasImage = true;
        }

        // Badge ratio by like count: 5 gives 0.6, 42 gives 0.75, 150 gives 0.9.
        likeNumRatio = 0.6f;

        if(response.getLikeCount() > 9)
        {
            likeNumRatio = 0.75f;
        }

        if(response.getLikeCount() > 99)
        {
            likeNumRatio = 0.9f;
        }

        // Fallback username height, kept when there is no creator name or the font is not ready.
        usernameBounds.height = engine.mindim * 0.03f;

        if(response.getCreator() != null &&
                response.getCreator().username != null &&
                response.getCreator().username.length() > 0)
        {
            if(engine.game.assetProvider.fontMain != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED)
            {
                engine.game.assetProvider.fontMain.getData().setScale(textScale);

                glyphLayout.setText(
                        engine.game.assetProvider.fontMain,
                        response.getCreator().username,
                        Color.WHITE,
                        textWidth,
                        Align.left,
                        true
                );

                usernameBounds.height = glyphLayout.height;
            }
        }

        // When the measured text fills more than 80% of the wrap width, the bottom padding grows
        // from 0.036 to 0.055 of mindim.
        textHeight = usernameBounds.height + textBounds.height + engine.mindim * 0.036f;

        if(actualTextWidth > textBounds.width * 0.8f)
        {
            textHeight = usernameBounds.height + textBounds.height + engine.mindim * 0.055f;
        }

        Color b = new Color(0.9f, 0.9f, 0.9f, 1.0f);

        report = new Button(engine, 0, 0, 1, 1, true);
        report.setTexture(engine.game.assetProvider.circle);
        report.setColor(b);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        report.setIcon(engine.game.assetProvider.postReport);

        // Reference comparison with the signed-in user; their own replies get the edit icon, and
        // updateInput then opens the hide fragment instead of the report fragment.
        if(response.getCreator() == engine.initializer.getSelf())
        {
            report.setIcon(engine.game.assetProvider.editIcon);
        }

        report.setIconShrinker(0.26f);
        report.setExtraIconSpacer(engine.mindim * 0.016f);
        report.setWobbleReact(true);

        like = new Button(engine, 0, 0, 1, 1, true);
        like.setTexture(engine.game.assetProvider.circle);
        like.setColor(b);
        like.setSound(engine.game.assetProvider.buttonSound);
        like.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        like.setIcon(engine.game.assetProvider.postLikes);
        like.setIconShrinker(0.26f);
        like.setExtraIconSpacer(engine.mindim * 0.016f);
        like.setWobbleReact(true);

        updateLikeButtonDisplay();

        avatarButton = new Button(engine, 0, 0, 1, 1, true);
        avatarButton.setTexture(engine.game.assetProvider.empty);
        avatarButton.setColor(Color.WHITE);
        avatarButton.setSound(engine.game.assetProvider.buttonSound);
        avatarButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, textScale);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(textScale);
        titleLabel.setShowEmoticons(true);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setColor(Color.BLACK);

        imageBounds = new Rectangle(0, 0, 1, 1);

    }

    /**
     * Toggles the like optimistically. The request is sent and the local count and flag change at
     * once, without waiting for a result. The badge ratio is then recomputed; for example, a count
     * going from 9 to 10 widens it to 0.75.
     */
    public void onLikePressed()
    {
        if(!response.isFavorite())
        {
            engine.netManager.setFavoriteResponse(response, true);

            response.setLikeCount(response.getLikeCount() + 1);
            response.setFavorite(true);
        }
        else
        {
            engine.netManager.setFavoriteResponse(response, false);

            response.setLikeCount(response.getLikeCount() - 1);
            response.setFavorite(false);
        }

        likeNumRatio = response.getLikeCount() > 99 ? 0.9f : (response.getLikeCount() > 9 ? 0.75f : 0.6f);

        updateLikeButtonDisplay();
    }

    public synchronized void render(SpriteBatch spriteBatch, float deltaT, float alpha, float valueA, float transProg)
    {

        // ageTween runs from 0.2 down to 0 as age grows. At age 0.05 it is 0.15, which adds 0.15 *
        // 0.4 = 0.06 mindim of horizontal offset.
        ageTween = 0.2f - (age += deltaT);

        if(ageTween < 0)
        {
            ageTween = 0;
        }

        // The horizontal offset adds the parent transition term, which fades out as valueA reaches
        // 1, to the entry slide. It shifts the username, tag and avatar but not the buttons or
        // image.
        float trans = transProg * (1 - valueA) * engine.mindim * 0.1f + ageTween * engine.mindim * 0.4f;
        float aphProg = valueA * alpha;

        titleLabel.render(spriteBatch, deltaT, aphProg);

        engine.game.assetProvider.fontMain.setColor(0, 0.6f, 1, 1 * aphProg);

        // The username is drawn at the current font scale with top-left alignment inside
        // usernameBounds.
        if(response.getCreator() != null)
        {
            engine.game.assetProvider.fontMain.draw(
                    spriteBatch,
                    "" + response.getCreator().username,
                    usernameBounds.x + trans,
                    usernameBounds.y + usernameBounds.height,
                    usernameBounds.width * 1,
                    Align.topLeft,
                    true
            );
        }

        // The order tag shares the username box but is right-aligned, coloured with the parent
        // slide's background colour.
        engine.game.assetProvider.fontMain.setColor(parentSlide.bgColor.r, parentSlide.bgColor.g, parentSlide.bgColor.b, 1 * aphProg);

        engine.game.assetProvider.fontMain.draw(
                spriteBatch,
                orderString,
                usernameBounds.x + trans,
                usernameBounds.y + usernameBounds.height,
                usernameBounds.width * 1,
                Align.topRight,
                true
        );

        spriteBatch.setColor(1, 1, 1, 1 * aphProg);

        if(response.getCreator() != null)
        {
            response.getCreator().avatar.render(
                    spriteBatch,
                    deltaT,
                    avatarBounds.x + trans,
                    avatarBounds.y,
                    avatarBounds.width
            );
        }

        report.renderWithAlpha(spriteBatch, deltaT, 1 * aphProg);
        like.renderWithAlpha(spriteBatch, deltaT, 1 * aphProg);

        if(response != null)
        {
            spriteBatch.setColor(
                    parentSlide.likeExtraColor.r,
                    parentSlide.likeExtraColor.g,
                    parentSlide.likeExtraColor.b,
                    1 * aphProg
            );

            // The count badge sits directly left of the like button and covers the middle 48% of
            // its height.
            spriteBatch.draw(
                    engine.game.assetProvider.buttonStore,
                    like.bounds.x - like.bounds.width * likeNumRatio,
                    like.bounds.y + like.bounds.height * 0.24f,
                    like.bounds.width * likeNumRatio * 1.1f,
                    like.bounds.height * 0.48f

            );

            engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1 * aphProg);
            engine.game.assetProvider.fontMain.getData().setScale(
                    engine.game.assetProvider.fontScaleXSmall * 0.9f
            );

            // The count is centred in the badge without wrapping, at the extra-small scale left on
            // the shared font.
            engine.game.assetProvider.fontMain.draw(
                    spriteBatch,
                    "" + response.getLikeCount(),
                    like.bounds.x - like.bounds.width * likeNumRatio,
                    like.bounds.y + like.bounds.height * 0.62f,
                    like.bounds.width * likeNumRatio,
                    Align.center,
                    false
            );
        }


        // Image bounds are computed lazily, because the image may finish loading after layout.
        if(response.getImage() != null)
        {
            if(!assetSized)
            {
                setImageBounds();
            }

            response.getImage().render(
                    spriteBatch,
                    deltaT,
                    imageBounds.x,
                    imageBounds.y,
                    imageBounds.width,
                    imageBounds.height
            );
        }

    }

    /**
     * A separate pass that draws the white rounded card behind the content, faded by the same
     * alpha product as render.
     */
    public synchronized void renderShapes(SpriteBatch spriteBatch, float deltaT, float alpha, float valueA, float transProg)
    {
        float aphProg = valueA * alpha;

        engine.shapeHelper.drawRoundedRect(
                spriteBatch,
                1, 1, 1, 1,
                drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height,
                engine.mindim * 0.02f,
                1 * aphProg
        );
    }

    /**
     * For a loaded image, the height is imageAreaHeight minus 0.01 mindim and the width follows
     * the aspect ratio, centred horizontally at the card bottom. With mindim 1000, an area of 200
     * gives height 190; an aspect of 1.5 gives width 285, and x = drawBounds.x + (width - 285) /
     * 2. Otherwise it sets a zero-size rectangle and leaves assetSized false, so the next call
     * tries again.
     */
    public void setImageBounds()
    {
        if(response.getImage() != null && response.getImage().isLoaded)
        {
            assetSized = true;

            float heightOfImage = imageAreaHeight;
            heightOfImage -= engine.mindim * 0.01f;

            float widthOfImage = heightOfImage * response.getImage().getWidthOverHeight();

            imageBounds.set(
                    drawBounds.x + ((drawBounds.width - widthOfImage) * 0.5f),
                    drawBounds.y + engine.mindim * 0.01f,
                    widthOfImage,
                    heightOfImage
            );
        }
        else
        {
            float heightOfImage = 0;
            float widthOfImage = 0;

            // With zero height, this puts the rectangle halfway up the image area.
            float yCenter = (imageAreaHeight - heightOfImage) * 0.5f;

            yCenter += drawBounds.y;

            // Horizontal centre of shadowBounds.
            float xPosition = 0 + (shadowBounds.width - widthOfImage) * 0.5f;

            xPosition += shadowBounds.x;

            imageBounds.set(
                    xPosition,
                    yCenter,
                    widthOfImage,
                    heightOfImage
            );
        }

    }

    /**
     * Blocked responses ignore input. Controls are checked in the order report, like, image,
     * avatar. A still-pressed report or like button stops the later checks, so one touch does not
     * act on two controls.
     */
    public void updateInput()
    {
        if(response.isBlocked)
        {
            return;
        }

        if(report.checkInput())
        {
            // Focus is stored on the wall manager before the fragment opens.
            engine.wallManager.setFocusResponseSlide(this);
            engine.wallManager.setFocusPostSlide(parentSlide);

            if(response.getCreator() == engine.initializer.getSelf())
            {
                engine.wallManager.setFocusWallResponse(response);
                engine.transitionManager.setHideTarget(ReportFragment.ReportTarget.RESPONSE);
                engine.game.openFragment(EngineController.FragmentStateType.HIDE, true);
            }
            else
            {
                engine.wallManager.setFocusWallResponse(response);
                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.RESPONSE);
                engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
            }
        }

        if(report.depressed)
        {
            return;
        }

        if(like.checkInput())
        {
            onLikePressed();
        }

        if(like.depressed)
        {
            return;
        }

        // An image opens the focus fragment only once it is loaded; returning here skips the
        // avatar check.
        if(response.getImage() != null && response.getImage().isLoaded)
        {
            if(response.getImage().checkInput())
            {
                engine.wallManager.setFocusWallResponse(response);
                engine.game.setFocusPhotoType(AssetCacher.PhotoType.RESPONSE_FEATURE);
                engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);

                return;
            }
        }

        if(avatarButton.checkInput())
        {
            engine.state.setFocusUser(response.getCreator());
            engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
        }

        // A held avatar press is cancelled, with both the pressed flag and the touch flag cleared,
        // when the parent scroller's getScrollBound returns true.
        if(avatarButton.depressed)
        {
            if(parentSlide.parentPane.parentScroller.getScrollBound())
            {
                avatarButton.depressed = false;
                avatarButton.setScreenWasTouched(false);
            }
        }
    }

    /**
     * The icon reflects the favourite flag: plain likes icon when not liked, happy face when
     * liked.
     */
    public void updateLikeButtonDisplay()
    {
        if(response == null)
        {
            return;
        }

        if(!response.isFavorite())
        {
            like.setIcon(engine.game.assetProvider.postLikes);
        }
        else
        {
            like.setIcon(engine.game.assetProvider.happyFace);
        }
    }

    /**
     * Lays out the card with its top edge at yOffset, extending down by textHeight plus
     * imageAreaHeight. The card is indented by offSet, and its width is parentWidth minus offSet.
     */
    public void updateUI(float xOffset, float yOffset, float parentWidth)
    {
        if(hasImage)
        {
            imageAreaHeight = engine.mindim * 0.2f;
        }
        else
        {
            imageAreaHeight = 0;
        }

        // On the first call, the label's wrapped height replaces the GlyphLayout estimate. The
        // scroller is asked to update because the card height may have changed.
        if(!messageSet)
        {
            titleLabel.setContent(
                    response.getContent(),
                    textBounds.width
            );

            textBounds.height = titleLabel.getHeight();
            textHeight = usernameBounds.height + textBounds.height + engine.mindim * (actualTextWidth > textBounds.width * 0.8f ? 0.055f : 0.036f);

            parentSlide.parentPane.parentScroller.scheduleUiUpdate();

            messageSet = true;
        }

        drawBounds.set(
                xOffset + offSet,
                yOffset - textHeight - imageAreaHeight,
                parentWidth - offSet,
                textHeight + imageAreaHeight
        );

        // The shadow is 1.3% wider and 11.7% taller than the card, centred on it. setImageBounds
        // uses it only in the not-loaded case.
        float widthIncreaseRatio = 1.013f;
        float heightIncreaseRatio = 1.117f;

        float shadowWidth = drawBounds.width * widthIncreaseRatio;
        float shadowHeight = drawBounds.height * heightIncreaseRatio;

        float shWX = drawBounds.x - (shadowWidth - drawBounds.width) * 0.5f;
        float shWY = drawBounds.y - (shadowHeight - drawBounds.height) * 0.5f;

        shadowBounds.set(
                shWX,
                shWY,
                shadowWidth,
                shadowHeight
        );

        // The avatar sits in the top-left, 0.1 avSize below the top edge.
        avatarBounds.set(
            drawBounds.x + (drawBounds.width * 0.005f),
            drawBounds.y + drawBounds.height - avSize * 1.1f,
            avSize,
            avSize
        );

        avatarButton.set(
                avatarBounds.x,
                avatarBounds.y,
                avatarBounds.width,
                avatarBounds.height
        );

        // Username and message start 0.01 mindim right of the avatar, with the message stacked
        // below the username.
        usernameBounds.setX(avatarBounds.x + avatarBounds.width + engine.mindim * 0.01f);
        usernameBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - engine.mindim * 0.008f);

        textBounds.setX(avatarBounds.x + avatarBounds.width + engine.mindim * 0.01f);
        textBounds.setY(
                drawBounds.y + drawBounds.height - usernameBounds.height - textBounds.height - engine.mindim * 0.022f
        );

        titleLabel.setPosition(textBounds.x, textBounds.y);

        // Both buttons straddle the card's bottom edge (y minus half their size) and are
        // positioned from the right edge. With mindim 1000: size 55 and yOffSq 60.5, so report
        // starts 78.65 left of the right edge and like starts about 142.2 left of it.
        float size = engine.mindim * 0.055f;
        float yOffSq = 1.1f * size;

        // These shrinker and spacer values replace the ones set in init on every layout.
        like.setIconShrinker(0.08f);
        like.setExtraIconSpacer(engine.mindim * 0.004f);
        like.set(
                drawBounds.x + (drawBounds.width * 1.0f) - yOffSq * 2.35f,
                drawBounds.y - size * 0.5f,
                size,
                size,
                true
        );

        report.setIconShrinker(0.19f);
        report.setExtraIconSpacer(engine.mindim * 0.012f);
        report.set(
                drawBounds.x + (drawBounds.width * 1.0f) - yOffSq * 1.30f,
                drawBounds.y - size * 0.5f,
                size,
                size,
                true
        );


        // drawBounds may have moved, so image bounds are recomputed after every layout.
        if(hasImage)
        {
            setImageBounds();
        }

    }

}
