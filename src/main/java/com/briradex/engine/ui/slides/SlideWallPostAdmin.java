/*
 * Draws one wall post as an admin list row and lets the row open to show its replies. The row
 * carries its wall post, its admin record and the flag type whose count it shows. `init` builds
 * all bounds, text measurements and buttons once, and `updateUi` lays the row out again at a given
 * top-left position. `render` then advances the open and close animation and the slide-in tween,
 * and draws everything from those bounds. `open` asks the network manager for replies and shows a
 * bouncing loading sprite until `close` runs. `render` and `updateUi` share this one bounds state
 * and are both synchronized on the instance.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.WallPostListener;

import java.util.ArrayList;
import java.util.List;

public class SlideWallPostAdmin extends SlideBase implements WallPostListener {

    /**
     * Position of this row in its list, stored as given to init.
     */
    public int rank;
    /**
     * True after the row has been clicked once; render tints a selected row green.
     */
    public boolean selected;
    float likeNumRatio;
    public WallPost post;

    public WallPostAdmin postAdmin;

    String username;
    Color bgColor;
    public Rectangle avatarBounds;
    Rectangle imageBounds;
    Rectangle textBounds;
    Rectangle usernameBounds;
    float textScale;
    boolean hasImage;

    Button like;
    Button options;
    Button share;
    Button report;
    Button reply;
    Button replyCounter;

    /**
     * Slide-in offsets added to every draw coordinate; both shrink to zero as tweenAlpha rises
     * from 0 to 1.
     */
    float tweenedX;
    float tweenedY;
    float tweenAlpha;
    float age;
    /**
     * Set once the image bounds are computed in render, so the image is sized only on the first
     * frame after it finishes loading.
     */
    boolean assetSized;
    /**
     * Running index passed to each response sub-slide while rendering.
     */
    float subCtr;

    Color likeColor;
    Color likeExtraColor;

    /**
     * Reply rows drawn under the post when it is open; updateUi stacks them and sums their heights
     * into the extra area.
     */
    List<PostResponseSubSlide> responseSlides = new ArrayList<>();

    /**
     * True from open until close; while set, render draws the bouncing loading sprite.
     */
    boolean responsesLoading;
    float loadingAge;

    Sprite loadingSprite;
    float spriteJumpY;
    float spriteJumpVeloc;
    float imageAreaHeight;
    float iconWidth;
    boolean isGrayedOut;

    /**
     * Factor on delta for the open animation, so posts with more replies open more slowly.
     */
    float openSpeed;

    /**
     * Chooses which of the admin record's flag counters render shows.
     */
    AdminController.FlagType flagType;

    public SlideWallPostAdmin(EngineController engine) {
        super(engine);
    }

    @Override
    public void close(){
        // Resets the reply counter from the loading label and minus icon that open set.
        // replyCounter must already exist, so init has to run before close.
        super.close();

        responsesLoading = false;

        replyCounter.setLabel(post.getResponseCount() + " replies");
        replyCounter.setIconShrinker(0.16f);
        replyCounter.setIcon(engine.game.assetProvider.plus);
    }

    /**
     * Must be called before render or updateUi, because it creates every Rectangle and Button that
     * they use. y is taken as the row's top edge.
     */
    public void init(WallPostAdmin admin, AdminController.FlagType flagType, int rank, float x, float y, float width, Pane parent) {
        this.flagType = flagType;
        this.postAdmin = admin;
        this.post = admin.wallPost;
        this.title = post.getContent();
        // Registers this row as the post's listener, so responses for it are reported here.
        post.setListener(this);

        setParentPane(parent);

        this.rank = rank;

        username = "";

        bgColor = Color.DARK_GRAY; // default color gray

        // The username is taken only when the creator exists and has a non-empty name; otherwise
        // it stays an empty string.
        if (post.getCreator() != null) {
            if (post.getCreator().username != null && post.getCreator().username.length() > 0) {
                setUsername();
            }
        }

        // Picks a ratio from the digit count of likes. For example, 5 likes gives 0.6, 42 gives
        // 0.75 and 150 gives 0.9.
        likeNumRatio = 0.6f; // default ratio
        if (post.getLikeCount() > 9) {
            likeNumRatio = 0.75f;
        }
        if (post.getLikeCount() > 99) {
            likeNumRatio = 0.9f;
        }

        hasImage = post.getImage() != null;
        assetSized = false;
        selected = false;

        // With 0 to 2 replies the speed is 1.0, with 3 to 5 it is 0.76 and with 6 or more it is
        // 0.65. render multiplies delta by this value while opening.
        openSpeed = 1.0f;
        if (post.getResponseCount() > 2) {
            openSpeed = 0.76f;
        }
        if (post.getResponseCount() > 5) {
            openSpeed = 0.65f;
        }

        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;

        wobbleIntensity = 0f;

        // The starting height is 16% of the width, for example 160 for a width of 1000. The bottom
        // edge is then that far below the given top y.
        float postHeight = width * 0.16f;

        y = y - postHeight;

        age = 0f;
        tweenedX = 0f;
        tweenedY = 0f;
        tweenAlpha = 0f;

        marginBounds.set(x, y, width, postHeight);

        // With width 1000 this gives marginX 20; marginY comes from the smaller screen dimension
        // instead.
        marginX = (width) * 0.02f;
        marginY = (engine.mindim) * 0.015f;

        depressed = false;

        // Reset before initExtra adds the two extra buttons, so a repeated init does not stack
        // duplicates.
        buttons = new ArrayList<Button>();

        drawBounds.set(x + marginX, y + marginY, width - (marginX * 2), postHeight - (marginY * 2));

        avatarBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.008f), drawBounds.y + (0.05f * (drawBounds.height)), (drawBounds.height * 0.9f), drawBounds.height * 0.9f);
        imageBounds = new Rectangle(0, 0, 1, 1);

        textBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.09f), 0, width * 0.60f, 0);
        usernameBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.09f), 0, width * 0.60f, 0);

        // The scale is set on the shared font before measuring, because the GlyphLayout height
        // depends on the current scale.
        textScale = engine.game.assetProvider.fontScaleXXSmall * 0.7f;
        engine.game.assetProvider.fontMain.getData().setScale(textScale);

        GlyphLayout layout = new GlyphLayout();

        // Measures the wrapped content at the text width; the resulting height drives the row
        // height in updateUi.
        layout.setText(engine.game.assetProvider.fontMain, post.getContent(), Color.WHITE, textBounds.width, Align.left, true);

        textBounds.height = layout.height;
        // Stays the full post height unless the name can be measured below, which only happens
        // once the initial assets are loaded.
        usernameBounds.height = postHeight;

        if (post.getCreator() != null) {
            if (post.getCreator().username != null && post.getCreator().username.length() > 0) {
                if (engine.game.assetProvider.fontMain != null) {
                    if(engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
                        layout.setText(engine.game.assetProvider.fontMain, post.getCreator().username, Color.WHITE, textBounds.width, Align.left, true);
                        usernameBounds.height = layout.height;
                    }
                }
            }
        }

        sound = engine.game.assetProvider.buttonSound;

        // The open area starts as tall as the row and hangs below it. extraDrawBounds starts with
        // zero height at the row's bottom, and the open animation grows it toward the target.
        extraTargetHeight = drawBounds.height * 1f;
        extraTargetBounds.set(drawBounds.x + marginX + (drawBounds.width * 0.14f), drawBounds.y - extraTargetHeight, (drawBounds.width * 0.86f) - (marginX * 2), extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        likeColor = Color.valueOf("0ce2e9");
        likeExtraColor = Color.valueOf("38b6ba");
        // Each round button is created at a 1x1 placeholder size; updateUi sizes only
        // replyCounter, and the others keep these values.
        like = new Button(engine, 0f, 0f, 1f, 1f, true);
        like.setTexture(engine.game.assetProvider.circle);
        like.setColor(likeColor);
        like.setSound(engine.game.assetProvider.buttonSound);
        like.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        like.setIcon(engine.game.assetProvider.happyFaceEmpty);
        like.setIconShrinker(0.16f);
        like.setExtraIconSpacer(engine.mindim * 0.016f);
        like.setWobbleReact(true);
        // Must follow the creation of like, because it sets the icon on that button.
        updateLikeButtonDisplay();

        share = new Button(engine, 0f, 0f, 1f, 1f, true);
        share.setTexture(engine.game.assetProvider.circle);
        share.setColor(Color.GREEN);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        share.setIcon(engine.game.assetProvider.share);
        share.setIconShrinker(0.16f);
        share.setExtraIconSpacer(engine.mindim * 0.016f);
        share.setWobbleReact(true);

        report = new Button(engine, 0f, 0f, 1f, 1f, true);
        report.setTexture(engine.game.assetProvider.circle);
        report.setColor(Color.YELLOW);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        report.setIcon(engine.game.assetProvider.report);
        report.setIconShrinker(0.16f);
        report.setExtraIconSpacer(engine.mindim * 0.016f);
        report.setWobbleReact(true);

        reply = new Button(engine, 0f, 0f, 1f, 1f, true);
        reply.setTexture(engine.game.assetProvider.circle);
        reply.setColor(Color.valueOf("f340aa"));
        reply.setSound(engine.game.assetProvider.buttonSound);
        reply.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        reply.setIcon(engine.game.assetProvider.replyArrow);
        reply.setIconShrinker(0.16f);
        reply.setExtraIconSpacer(engine.mindim * 0.016f);
        reply.setWobbleReact(true);

        replyCounter = new Button(engine, 0f, 0f, 1f, 1f, true);
        replyCounter.setTexture(engine.game.assetProvider.button);
        replyCounter.setColor(new Color(0f, 0f, 0f, 0.2f));
        replyCounter.setSound(engine.game.assetProvider.buttonSound);
        replyCounter.setLabel(post.getResponseCount() + " replies");
        replyCounter.setWobbleReact(true);
        replyCounter.setTextAlignment(Align.center);

        // The loading sprite shares the number bubble texture; render sizes and positions it each
        // frame.
        loadingSprite = new Sprite(engine.game.assetProvider.numberBubble);

        initExtra();
    }

    @Override
    public void initExtra() {
        // The shaded texture is applied only when present; otherwise the buttons keep their
        // default texture.
        TextureRegion req = engine.game.assetProvider.buttonShaded;

        // Both extra buttons start at the same spot with zero height, because extraDrawBounds has
        // no height yet. updateUi later places them side by side.
        extraButtonTL = new Button(engine, extraDrawBounds.x + (extraDrawBounds.width * 0.02f), extraDrawBounds.y + (extraDrawBounds.height * 0.52f), extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3f, false);
        extraButtonTL.setIcon(engine.game.assetProvider.personOnline);
        if (req != null) {
            extraButtonTL.setTexture(req);
        }
        extraButtonTL.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTL.setIconShrinker(0.16f);
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("View Profile");
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        TextureRegion reqMine = engine.game.assetProvider.mailProf;

        extraButtonTR = new Button(engine, extraDrawBounds.x + (extraDrawBounds.width * 0.02f), extraDrawBounds.y + (extraDrawBounds.height * 0.52f), extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3f, false);
        if (reqMine != null) {
            extraButtonTR.setIcon(reqMine);
        }
        if (req != null) {
            extraButtonTR.setTexture(req);
        }
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setIconShrinker(0.16f);
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Message");
        extraButtonTR.setTextAlignment(Align.center);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked(){
        // The previous selected value is passed before it is set to true, so the first click
        // reports false and later clicks report true.
        engine.adminController.onPostSelectionChange(postAdmin, selected);

        selected = true;
        postAdmin.setSelected(true);
    }

    @Override
    public void open(){
        // Besides the base open, starts reply loading. responsesLoading stays true until close,
        // because onResponsesLoaded does nothing in this class.
        super.open();

        loadingAge = 0f;
        responsesLoading = true;

        engine.netManager.getPostReplies(post);
        // The label and the minus icon mark the loading or open state; close restores the count
        // label and the plus icon.
        replyCounter.setLabel("Loading " + post.getResponseCount() + " replies");

        replyCounter.setIconShrinker(0.36f);
        replyCounter.setIcon(engine.game.assetProvider.minus);

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
    }

    @Override
    public synchronized void render(SpriteBatch batch, float delta) {
        // Opening uses the reply-scaled speed, while closing always runs at plain delta.
        if(opening){
            updateOpen(openSpeed * delta, true);
        }else if(closing){
            updateClose(delta, true);
        }

        age += delta;

        // The row fades and slides in over a quarter second. For example, after 0.1 s the alpha is
        // 0.4 and the x offset is 0.6 × 0.49 × mindim.
        tweenAlpha += delta * 4.0f;
        if (tweenAlpha > 1.0f) {
            tweenAlpha = 1.0f;
        }
        tweenedX = 0 + (engine.mindim * 0.49f * (1f - tweenAlpha));
        tweenedY = 0 + (engine.mindim * 0.08f * (1f - tweenAlpha));

        // Render background
        batch.setColor(bgColor.r, bgColor.g, bgColor.b, 1.0f * tweenAlpha * modAlpha);
        // Two thin bars are drawn in the background color: a vertical one at the left edge and a
        // horizontal one just under the row.
        batch.draw(engine.game.assetProvider.button, fullBounds.x + (fullBounds.width * 0.01f) + tweenedX, drawBounds.y - (marginY * 1.6f), engine.mindim * 0.04f, drawBounds.height + (marginY * 1.6f));
        batch.draw(engine.game.assetProvider.button, drawBounds.x + (fullBounds.width * 0.01f) + tweenedX, drawBounds.y - (marginY * 1.6f), drawBounds.width * 0.98f, marginY * 2);

        // The full background, including the open area, is drawn only while open or animating, and
        // it fades with openAlpha.
        if (isOpen || opening || closing) {
            batch.setColor(bgColor.r, bgColor.g, bgColor.b, 1.0f * tweenAlpha * modAlpha * openAlpha);
            batch.draw(engine.game.assetProvider.button, fullBounds.x + (fullBounds.width * 0.01f) + tweenedX, fullBounds.y - marginY, fullBounds.width * 0.98f, fullBounds.height - marginY);
        }
        // selected posts are tinted green
        if (!selected) {
            batch.setColor(1f, 1f, 1f, 1.0f * tweenAlpha * modAlpha);
        }else{
            batch.setColor(0.1f, 1f, 0.1f, 1.0f * tweenAlpha * modAlpha);
        }
        batch.draw(engine.game.assetProvider.buttonShaded, drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height);

        // The image is drawn only once loaded, and its bounds are computed the first time that
        // happens.
        if (post.getImage() != null) {
            if (post.getImage().isLoaded) {
                if (!assetSized) {
                    setImageBounds();
                    assetSized = true;
                }
                post.getImage().render(batch, delta,
                                       imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
            }
        }

        if (isOpen) {
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1.0f * openAlpha * tweenAlpha * modAlpha);
        }

        // Render title
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f * tweenAlpha * modAlpha);
        // Each text draw sets its own color and scale, because the font is shared and later draws
        // change it (HIDDEN doubles the scale and the flag count uses the large scale).
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1.0f * tweenAlpha * modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(textScale);
        engine.game.assetProvider.fontMain.draw(batch, title,
                                                textBounds.x + tweenedX,
                                                textBounds.y + textBounds.height + tweenedY,
                                                textBounds.width * 1f,
                                                Align.topLeft,
                                                true);

        engine.game.assetProvider.fontMain.setColor(0f, 0.6f, 1f, 1.0f * tweenAlpha * modAlpha);
        if (post.getCreator() != null) {
            //render username
            engine.game.assetProvider.fontMain.getData().setScale(textScale);
            // The name is anchored to the avatar's top edge rather than to usernameBounds.y, so it
            // lines up with the avatar.
            engine.game.assetProvider.fontMain.draw(batch, username, usernameBounds.x + tweenedX, avatarBounds.y + avatarBounds.height + tweenedY, usernameBounds.width * 1f, Align.topLeft, true);
        }

        batch.setColor(1f, 1f, 1f, 1.0f * tweenAlpha * modAlpha);

        if (post.getCreator() != null) {
            post.getCreator().avatar.render(batch, delta, avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width);
        }

        replyCounter.renderWithAlpha(batch, delta, tweenAlpha*modAlpha);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1.0f * tweenAlpha * modAlpha);
        // Reply text is drawn at 0.65 of the counter's label size, in white.
        replyCounter.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, textScale);

        if (post != null) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1.0f * tweenAlpha * modAlpha);
            engine.game.assetProvider.fontMain.getData().setScale(textScale);
            // The like count is centered in a box of the counter's width placed directly left of
            // the counter.
            engine.game.assetProvider.fontMain.draw(batch, post.getLikeCount() + " likes", replyCounter.bounds.x - replyCounter.bounds.width + tweenedX, replyCounter.bounds.y + (replyCounter.bounds.height * 0.62f) + tweenedY, replyCounter.bounds.width, Align.center, false);

            if (postAdmin.isHidden()) {
                engine.game.assetProvider.fontMain.setColor(1f, 0f, 0f, 0.4f * tweenAlpha * modAlpha);
                engine.game.assetProvider.fontMain.getData().setScale(textScale * 2f);
                engine.game.assetProvider.fontMain.draw(batch, "HIDDEN", drawBounds.x + tweenedX, drawBounds.y + (drawBounds.height * 0.92f) + tweenedY, drawBounds.width * 0.98f, Align.right, false);
            }

            // draw the flag count for the flag type specified
            String flagCount = "";
            // Shows only the counter for the chosen flag type; any type not listed leaves the
            // string empty.
            switch (flagType) {
                case PICTURE:
                    flagCount = "" + postAdmin.flags_pic;
                    break;
                case EXPLICIT:
                    flagCount = "" + postAdmin.flags_expl;
                    break;
                case RUDE:
                    flagCount = "" + postAdmin.flags_rude;
                    break;
                case COPYRIGHT:
                    flagCount = "" + postAdmin.flags_copyright;
                    break;
                case SPAM:
                    flagCount = "" + postAdmin.flags_spam;
                    break;
                case UNDERAGE:
                    flagCount = "" + postAdmin.flags_underage;
                    break;
                case ALL:
                    flagCount = "" + postAdmin.flags_all;
                    break;
            }
            engine.game.assetProvider.fontMain.setColor(0f, 1f, 0f, 1.0f * tweenAlpha * modAlpha);
            // The flag count is drawn large in a box one tenth of the row width, placed just left
            // of the row.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
            engine.game.assetProvider.fontMain.draw(batch, flagCount, drawBounds.x - (drawBounds.width * 0.1f) + tweenedX, drawBounds.y + (drawBounds.height * 0.92f) + tweenedY, drawBounds.width * 0.1f, Align.center, false);
        }
        batch.setColor(1f, 1f, 1f, 1.0f * tweenAlpha * modAlpha);

        // bouncing indicator below the post while replies load
        if (responsesLoading) {
            // The sprite sways with a cosine of its loading time. Each frame its upward speed
            // drops by delta and its height grows by speed × 0.013 × mindim. When it reaches the
            // ground it is reset to 0 with speed 0.4, so it keeps bouncing.
            loadingAge += delta;
            float xOffset = (float) Math.cos(loadingAge * 2f) * engine.mindim * 0.05f;
            spriteJumpVeloc -= delta;
            spriteJumpY += spriteJumpVeloc * engine.mindim * 0.013f;
            if (spriteJumpY <= 0f) {
                spriteJumpY = 0f;
                spriteJumpVeloc = 0.4f;
            }
            loadingSprite.setSize(engine.mindim * 0.029f, engine.mindim * 0.029f);
            loadingSprite.setPosition(drawBounds.x + (drawBounds.width * 0.35f) + xOffset, fullBounds.y - (marginY * 0.3f) + spriteJumpY);
            loadingSprite.draw(batch, (tweenAlpha * modAlpha));
        }

        // Reply rows are drawn only while the extra area is visible, and each gets its index for
        // staggered placement.
        if (isOpen || opening || closing) {
            subCtr = 0f;
            for (PostResponseSubSlide slide : responseSlides) {
                slide.render(batch, delta, modAlpha, openAlpha, subCtr);
                subCtr += 1f;
            }
        }
    }

    /**
     * The height is fixed by imageAreaHeight and the width follows the aspect ratio. For example,
     * with mindim 1000 and a ratio of 1.5 the image is 90 high and 135 wide. It sits right of the
     * text and is centered vertically on the row. imageAreaHeight is zero until updateUi has run.
     */
    public void setImageBounds() {
        if (post.getImage() != null) {
            float imgHeight = imageAreaHeight;
            float imgAR = post.getImage().getWidthOverHeight();

            float imgWidth = imgAR * imgHeight;

            imageBounds.set(textBounds.x + textBounds.width,
                            drawBounds.y + (drawBounds.height * 0.5f) - (imageAreaHeight * 0.5f), imgWidth, imgHeight);
        }
    }

    /**
     * Keeps the first name it sets: later calls return early. A name longer than 16 characters is
     * cut to its first 15, so 20 characters become 15 while exactly 16 stay whole.
     */
    public void setUsername() {
        if (username.length() > 0) {
            return;
        }
        if (post.getCreator() != null) {
            if (post.getCreator().username != null && post.getCreator().username.length() > 0) {
                username = post.getCreator().username;

                if(username.length() > 16) {
                    username = username.substring(0, 15);
                }
            }
        }
    }

    @Override
    public void updateInput() {
        // A click detected by the base class always goes through onOpenClicked, which selects this
        // row.
        if(checkInput()){
            onOpenClicked();
        }
    }

    /**
     * Shows the filled face when the post is a favorite and the empty face otherwise; with no post
     * it leaves the icon unchanged.
     */
    public void updateLikeButtonDisplay(){
        if(post == null){
            return;
        }else{
            if(!post.isFavorite()){
                like.setIcon(engine.game.assetProvider.happyFaceEmpty);
            }else{
                like.setIcon(engine.game.assetProvider.happyFace);
            }
        }
    }
    
    @Override
    public void onResponsesLoaded() {

    }
    
    
    
    @Override
    public synchronized void updateUi(float x, float y, float width, float parentAlpha) {
        // Every layout pass recomputes the size from the measured text, so the row height can
        // differ from the 16%-of-width guess made in init.
        super.updateUi(x, y, width, parentAlpha);

        updateOverscrollAlpha(parentAlpha);

        setSpacer(0f);

        // Rows without an image reserve no image height, so they size to their text alone.
        imageAreaHeight = 0f;
        if (hasImage) imageAreaHeight = engine.mindim * 0.09f;

        float buttonSize = engine.mindim * 0.04f;
        float textSpacer = (engine.mindim * 0.018f) * 2f;

        // Height is username plus content plus spacing, but never less than the image area. For
        // example, with mindim 1000, text 40 and name 20, it is 40 + 36 + 20 = 96, which is above
        // the image's 90.
        float textAreaHeight = textBounds.height + textSpacer + usernameBounds.height;
        if (textAreaHeight < imageAreaHeight * 1f) {
            textAreaHeight = imageAreaHeight * 1f;
        }

        float postHeight = textAreaHeight;

        y = y - postHeight;

        drawBounds.set(x + marginX, marginY + y, (width) - (marginX * 2), postHeight);

        marginBounds.set(x, y, width, postHeight + (marginY * 2));

        // auto-size extra area
        extraTargetHeight = engine.mindim * 0.1f;

        if (responseSlides.size() > 0) {
            extraTargetHeight = engine.mindim * 0.04f;
        }

        for (PostResponseSubSlide slide : responseSlides) {
            // Each reply is placed under the height summed so far, so the replies stack downward
            // in list order.
            slide.updateUI(drawBounds.x, drawBounds.y - extraTargetHeight , drawBounds.width);
            extraTargetHeight += slide.getHeight();
        }

        if (responseSlides.size() > 0) {
            extraTargetHeight += engine.mindim * 0.02f;
        }

        extraTargetBounds.set(drawBounds.x + marginX + (drawBounds.width * 0.14f), drawBounds.y - extraTargetHeight, (drawBounds.width * 0.86f) - (marginX * 2), extraTargetHeight);

        // A zero-step update refits a running animation to the new target without moving it on.
        // When no animation runs, the open area snaps to fully open or fully closed.
        if(opening){
            updateOpen(0f, false);
        }else if(closing){
            updateClose(0f, false);
        }else{
            if (isOpen) {
                extraDrawBounds.y = extraTargetBounds.y;
            } else {
                extraDrawBounds.y = drawBounds.y;
            }
        }
        float extraButtonHeight = extraDrawBounds.height * 0.81f;
        // The two extra buttons split the open area into left and right halves, each 48% wide and
        // 81% as tall as the area.
        extraButtonTL.set(extraDrawBounds.x + (extraDrawBounds.width * 0.01f), extraDrawBounds.y + (extraDrawBounds.height * 0.06f), (extraDrawBounds.width * 0.48f), extraButtonHeight);
        extraButtonTR.set(extraDrawBounds.x + (extraDrawBounds.width * 0.51f), extraDrawBounds.y + (extraDrawBounds.height * 0.06f), extraDrawBounds.width * 0.48f, extraButtonHeight);

        // The avatar is a square of 0.04 × mindim in the top-left corner, with 0.1 of its size as
        // a gap above it.
        avatarBounds.set(drawBounds.x + (drawBounds.width * 0.005f), drawBounds.y + drawBounds.height -(buttonSize * 1.1f), buttonSize, buttonSize);

        if (hasImage) {
            setImageBounds();
        }

        // Username and content start just right of the avatar. The content sits below the name
        // with a larger gap, so it depends on usernameBounds.height from init.
        usernameBounds.setX(avatarBounds.x + avatarBounds.width + (engine.mindim * 0.01f));
        usernameBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - (engine.mindim * 0.008f));
        textBounds.setX(avatarBounds.x + avatarBounds.width + (engine.mindim * 0.01f));
        textBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - textBounds.height - (engine.mindim * 0.022f));

        // The full bounds reach from the bottom of the open area to the top of the row, so they
        // grow as the row opens.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

        // The reply counter hangs just below the full bounds, so it moves down as the open area
        // grows.
        replyCounter.set(drawBounds.x + (drawBounds.width * 0.6f), fullBounds.y - (marginY * 1.6f), engine.mindim * 0.1f, marginY * 1.6f);

        loadingSprite.setSize(engine.mindim * 0.02f, engine.mindim * 0.02f);
    }
    
    @Override
    public void lockOpen() {

    }

}
