/*
 * Avatar keeps one user's avatar state for a room stage: it moves toward a target, detects taps,
 * fades in and out, squashes and stretches, and caches the display name as text. Each frame setPos
 * is fed the user's reported coordinates. A changed coordinate goes through onNewMoveCommand,
 * which transforms it and clamps it into the home stage as targetPos, and pos then steps toward
 * targetPos with a per-axis speed cap. renderInRoom and renderTextInRoom rebuild avatarBounds
 * around pos, and wobbleReact then derives avatarDrawBounds, which the image renderers draw.
 * checkInput uses avatarBounds as the tap area, so bounds must be set by a render call before taps
 * register correctly. init must run before setPos, because the move path reads userCG.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

/**
 * One instance per user; the public Rectangles are read by other avatars and by boost trails, so
 * their values reflect the last render call.
 */
public class Avatar {

    /**
     * The rectangle actually drawn; wobbleReact derives it from avatarBounds each frame, so it
     * differs in size from avatarBounds only while wobbling.
     */
    public Rectangle avatarDrawBounds;
    /**
     * Untransformed square-ish box centred on pos, used both as the tap area and as the base for
     * the wobble.
     */
    public Rectangle avatarBounds;
    public Rectangle badgeBounds;
    public Rectangle textBounds;
    public Rectangle fullBounds;
    public Rectangle itemBounds;
    public boolean alignLeft = false;
    public UserCG userCG;

    /**
     * Set when a touch starts inside avatarBounds; a release only counts as a tap while this is
     * still true.
     */
    public boolean depressed;

    private String imageName;

    private AvatarImage avatarImage;
    Vector2 straightVec;

    /**
     * While true, renderInRoom shrinks the avatar to nothing and then hands the user to the room's
     * finishUserExit.
     */
    private boolean exiting;

    EngineController engine;
    Vector2 lastTouch;
    GlyphLayout glyphedStageName;
    com.badlogic.gdx.graphics.g2d.BitmapFontCache cachedStageName;
    /**
     * Half the VIP-scaled avatar width, used as the margin that keeps the target fully inside the
     * stage.
     */
    float halvAtar;
    /**
     * Position, last coordinates and target all start at the screen centre; walking starts true so
     * the first setPos call still moves even if its coordinates equal that centre.
     */
    public Avatar(EngineController engine_) {
        engine = engine_;
        avatarDrawBounds = new Rectangle(0,0,0,0);
        avatarBounds = new Rectangle(0,0,0,0);
        badgeBounds = new Rectangle(0,0,0,0);
        textBounds = new Rectangle(0,0,0,0);
        fullBounds = new Rectangle(0,0,0,0);
        itemBounds = new Rectangle(0,0,0,0);
        textPadding = engine.width * 0.01f;
        lastX = engine.width * 0.5f;
        lastY = engine.height * 0.5f;
        walking = true;
        lastTouch = new Vector2(0,0);
        wobbleReacter = true;
        badgeKnownAge = 0;
        pos = new Vector2(engine.width * 0.5f, engine.height * 0.5f);
        lastPos = new Vector2(engine.width * 0.5f, engine.height * 0.5f);
        targetPos = new Vector2(0,0);
        vec = new Vector2(0,0);
        speed = 0;
        moveAlpha = 0;
        avWidth = engine.mindim * 0.095f;
        maxSpeed = engine.mindim * 0.25f;
        speedFloat = 1;


    }

    /**
     * Lays out roomDisplayName once into a cache at origin 0,0, wrapped and centred in a box 18%
     * of mindim wide. It changes the shared fontMain scale and colour, so any later draw with
     * fontMain has to set its own scale, as renderSideRight does.
     */
    private void initCachedStageName() {
        textAreaWidth =  engine.mindim * 0.18f;
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 1.05f);
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        glyphedStageName = new GlyphLayout(engine.game.assetProvider.fontMain, roomDisplayName, Color.WHITE, textAreaWidth, Align.center, true);
        cachedStageName = new BitmapFontCache(engine.game.assetProvider.fontMain, true);
        cachedStageName.setColor(Color.WHITE);
        cachedStageName.setText(glyphedStageName, 0, 0);
    }

    com.badlogic.gdx.math.Vector2 pos;
    Vector2 lastPos;
    Vector2 targetPos;
    Vector2 vec;
    float speed;
    float moveAlpha;
    float avWidth;
    float sizeAlpha;
    float maxSpeed;
    boolean walking;
    float lastX, lastY;
    float speedFloat;
    float itemAlpha;
    boolean hasHadRandomPosSet;
    boolean screenWasTouched;
    float wobbleIntensityX;
    float wobbleIntensityY;
    float wobbleAge;
    float textPadding;
    String roomDisplayName;
    ParticleEffect behindNumberEffect;
    Color aqua;
    float textAreaWidth;
    float stageTextRenderAge;
    float vipRatio; // the ratio that a vip avatar is bigger
    float wobbleReactIntensityX;
    float wobbleReactIntensityY;
    boolean wobbleReacter;
    float badgeKnownAge;
    /**
     * Bends the heading by cos(moveAlpha) × 20 degrees. Since moveAlpha runs from 0 to 1, the turn
     * eases from 20 degrees down to about 10.8 degrees, which gives the path a curve.
     */
    private void wobbleWalk(Vector2 vec, float delta) {
        float ang = (float) Math.cos(moveAlpha) * 20f;
        vec.rotate(ang);
    }
    /**
     * Touch coordinates are flipped to a y-up system by subtracting from the screen height,
     * matching the bounds. A tap is a press that begins inside avatarBounds followed by a release
     * whose last touched point is also inside.
     */
    public boolean checkInput() {
        if (Gdx.input.justTouched()) {
            lastTouch.x = (float)Gdx.input.getX();
            lastTouch.y = (float)Gdx.graphics.getHeight() - Gdx.input.getY();
            if (avatarBounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }
            screenWasTouched = true;
        }else if (Gdx.input.isTouched()) {
            lastTouch.x = (float)Gdx.input.getX();
            lastTouch.y = (float)Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
        }else {
            if (screenWasTouched) {
                if (depressed && avatarBounds.contains(lastTouch.x, lastTouch.y)) {
                    depressed = true;
                    // Moving the last touch off screen makes the next untouched frame fail the
                    // contains test (as long as the bounds do not cover that point), which clears
                    // depressed and screenWasTouched.
                    lastTouch.x = -99;
                    lastTouch.y = -99;
                    if (wobbleReacter) {
                        wobbleIntensityX = wobbleReactIntensityX;
                        wobbleIntensityY = wobbleReactIntensityY;

                    }

                    engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.4f);
                    return true;

                }else {
                    depressed = false;
                    screenWasTouched = false;
                }
            }
        }

        return false;
    }

    /**
     * Runs its work only once, when a non-empty username is first seen. A null or empty username
     * leaves roomDisplayName null so a later call retries. Names are cut to 15 characters, so a
     * 20-character name keeps its first 15.
     */
    public void checkRoomDisplayName() {
        if (roomDisplayName == null) {
            if (userCG != null) {
                if (userCG.username != null && userCG.username.length() > 0) {
                    roomDisplayName = userCG.username;
                    if (roomDisplayName.length() > 15) {
                        roomDisplayName = roomDisplayName.substring(0, 15);
                    }
                    initCachedStageName();
                }
            }
        }
    }

    /**
     * Zeroing age and intensity restarts the wobble cycle in wobbleReact, where intensity grows
     * while wobbleAge is below 1, that is for about 0.115 s at 8.7 per second.
     */
    public void doWobble() {
        wobbleIntensityX = 0;
        wobbleIntensityY = 0;
        wobbleAge = 0;
    }

    public AvatarImage getAvatarImage() {
        return avatarImage;
    }

    /**
     * The random starting wobbleAge, up to about 2π, puts avatars out of phase with each other.
     * The particle effect is advanced by one second up front.
     */
    public void init(UserCG userCG) {
        this.userCG = userCG;
        moveAlpha = 0;
        checkRoomDisplayName();
        wobbleIntensityX = 0.008f;
        wobbleIntensityY = 0.025f;
        wobbleReactIntensityX = 0.29f;
        wobbleReactIntensityY = 0.29f;
        wobbleAge = engine.generator.nextFloat() * 6.283f;
        vipRatio = 1.15f;
        behindNumberEffect= new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
        aqua = new Color(Color.valueOf("49de49"));
        behindNumberEffect.update(1f);
    }

    public boolean isWalking() {
        return walking;
    }

    /**
     * sizeAlpha 0 makes renderInRoom grow the avatar in from nothing.
     */
    public void onEnteredRoom() {
        doWobble();
        exiting = false;
        sizeAlpha = 0;
    }

    /**
     * Stamps the action time and re-sorts the room before moving. VIP users get twice the speed
     * cap. The target is transformed to stage space and clamped inside the home stage, inset by
     * halvAtar, with the bottom edge also raised by the iOS bottom height. For example, with stage
     * x 0, width 1000 and avatar width 100, halvAtar is 1.15 × 50 = 57.5, so a target x of 20
     * becomes 57.5 and 990 becomes 942.5.
     */
    public void onNewMoveCommand(float xActual, float yActual) {
        userCG.setLastActionTime(System.currentTimeMillis());
        engine.roomManager.getCurrentRoom().sortByActionTime();
        if (userCG.isHasVip()) {
            maxSpeed = engine.mindim * 0.5f;
        }else {
            maxSpeed = engine.mindim * 0.25f;
        }
        moveAlpha = 0;
        targetPos.x = engine.game.getXStageTransformed(xActual);
        targetPos.y = engine.game.getYStageTransformed(yActual);

        // vipRatio is applied whether or not the user has VIP, so every avatar gets the larger
        // margin.
        halvAtar =  vipRatio * engine.roomManager.getAvatarWidth() * 0.5f;
        if (targetPos.x < engine.game.getHomeStage().getBounds().x + halvAtar) {
            targetPos.x = engine.game.getHomeStage().getBounds().x + halvAtar;
        }else if (targetPos.x > (engine.game.getHomeStage().getBounds().x + engine.game.getHomeStage().getBounds().width) - halvAtar) {
            targetPos.x = engine.game.getHomeStage().getBounds().x + engine.game.getHomeStage().getBounds().width - halvAtar;
        }
        if (targetPos.y < engine.game.getHomeStage().getBounds().y + halvAtar + engine.getIosBottomHeight()) {
            targetPos.y = engine.game.getHomeStage().getBounds().y + halvAtar + engine.getIosBottomHeight();
        }else if (targetPos.y > (engine.game.getHomeStage().getBounds().y + engine.game.getHomeStage().getBounds().height) - halvAtar) {
            targetPos.y = engine.game.getHomeStage().getBounds().y + engine.game.getHomeStage().getBounds().height - halvAtar;
        }
    }

    /**
     * Replays the last raw coordinates so the target is re-transformed and re-clamped for the new
     * screen size.
     */
    public void onResize() {
        onNewMoveCommand(this.lastX, this.lastY);
    }

    public void render(SpriteBatch spriteBatch, float delta, float xArg, float yArg, float diam) {
        avatarDrawBounds.set(xArg, yArg, diam, diam * baseAspectRatio);
        if (avatarImage != null) {
            avatarImage.render(spriteBatch, delta, avatarDrawBounds, userCG.getShouldAddBorder());
        }

    }

    float baseAspectRatio = 1f;
    /**
     * Blocked users are skipped entirely, including any pending exit shrink. Exit shrinks
     * sizeAlpha at 2.8 per second, about 0.36 s from full size. Entry grows it at 2.5 per second,
     * 0.4 s from zero. Resetting exiting before finishUserExit means that call happens once per
     * exit.
     */
    public void renderInRoom(SpriteBatch spriteBatch, float delta, UserCG sourceUser) {
        if (sourceUser.isBlocked) return;
        if (exiting) {
            sizeAlpha -= 2.8f * delta;
            itemAlpha = sizeAlpha;
            if (sizeAlpha < 0) {
                sizeAlpha = 0;
                itemAlpha = 0;
                exiting = false;
                engine.roomManager.getCurrentRoom().finishUserExit(userCG);
            }
        }else {
            sizeAlpha += 2.5f * delta;
            if (sizeAlpha > 1) {
                sizeAlpha = 1;
            }
        }

        avWidth = engine.roomManager.getAvatarWidth() * sizeAlpha;
        if (sourceUser.isHasVip()) {
            avWidth *= 1.15f;
        }

        // Only on the first frame, a random point in the stage is sent as a normal move, so pos
        // walks there from the screen centre rather than jumping.
        if (!hasHadRandomPosSet) {
            setPos(engine.game.getHomeStage().getBounds().x + (engine.game.getHomeStage().getBounds().width * engine.generator.nextFloat()), engine.game.getHomeStage().getBounds().y + (engine.game.getHomeStage().getBounds().height * engine.generator.nextFloat()), 1, 0, delta);
            hasHadRandomPosSet = true;
        }
        avatarBounds.set(pos.x - avWidth * 0.5f, pos.y - (avWidth * 0.5f) * baseAspectRatio, avWidth, baseAspectRatio * avWidth);
        wobbleReact(delta);
        spriteBatch.setColor(1,1,1, spriteBatch.getColor().a);
        if (avatarImage != null) {
            avatarImage.renderOnRoomStage(spriteBatch, delta, avatarDrawBounds, userCG.getShouldAddBorder(), userCG, engine);
        }

        if(userCG.highlightItemBase != null) {
            if (userCG.highlightItemBase.getImageFullTinyStage() != null) {
                // The item badge sits off the avatar's right edge, at 79% of its width, and is a
                // square 42% of the avatar width; it fades in at 2 per second once loaded.
                itemBounds.set(avatarDrawBounds.x + avatarDrawBounds.width * 0.79f, avatarBounds.y - avatarDrawBounds.height * 0.21f, avatarDrawBounds.width * 0.42f, avatarDrawBounds.width * 0.42f);
                if (userCG.highlightItemBase.getImageFullTinyStage().isLoaded) {
                    itemAlpha += delta * 2f;
                    if (itemAlpha > 1.0f) {
                        itemAlpha = 1.0f;
                    }
                    userCG.highlightItemBase.getImageFullTinyStage().renderInBox(spriteBatch, delta, itemBounds, itemAlpha);
                }
            }
        }
        // The gifted item travels for 5 s, since the alpha rises 0.2 per second. Its path runs
        // from the giver's centre toward the receiver's draw corner, ending half a giver-width
        // past that corner. For example, with the giver at x 100, width 40, and the receiver at x
        // 500, at alpha 0.5 tx is 100 + 20 + 200 = 320.
        if (userCG.renderingEventEffect && userCG.itemGiftAnimScheduled) {
            if (userCG.itemJustGifted.getImageFullTinyStage().isReadyToRender()) {

                userCG.itemGiftAnimAlpha += delta * 0.2f;
                if (userCG.itemGiftAnimAlpha > 1) {
                    userCG.itemGiftAnimScheduled = false;
                    userCG.renderingEventEffect = false;
                } else {
                    float tx, ty;
                    tx = userCG.userWhoJustGiftedItem.avatar.avatarBounds.x + (userCG.userWhoJustGiftedItem.avatar.avatarBounds.width * 0.5f) + ((avatarDrawBounds.x - userCG.userWhoJustGiftedItem.avatar.avatarBounds.x) * userCG.itemGiftAnimAlpha);
                    ty = userCG.userWhoJustGiftedItem.avatar.avatarBounds.y + (userCG.userWhoJustGiftedItem.avatar.avatarBounds.width * 0.5f) + ((avatarDrawBounds.y - userCG.userWhoJustGiftedItem.avatar.avatarBounds.y) * userCG.itemGiftAnimAlpha);

                    // create an alpha that rises to 1 in the first 0.2 of the gift animation, and falls again to 0 in the last 0.2
                    float ga = 0;
                    if (userCG.itemGiftAnimAlpha < 0.2f) {
                        ga = userCG.itemGiftAnimAlpha * 5.0f;
                    } else if (userCG.itemGiftAnimAlpha > 0.8f) {
                        ga = (1.0f - userCG.itemGiftAnimAlpha) * 5.0f;
                    } else {
                        ga = 1;
                    }
                    float sizeOfWobble = 0.15f * ga;


                    // Adds a spiral around the straight path, with a radius of 15% of the
                    // giver-to-receiver offset scaled by the fade, at 15 radians per unit of
                    // alpha.
                    tx += (float) (Math.cos(userCG.itemGiftAnimAlpha * 15f) * sizeOfWobble * (avatarDrawBounds.x - userCG.userWhoJustGiftedItem.avatar.avatarBounds.x));
                    ty += (float) (Math.sin(userCG.itemGiftAnimAlpha * 15f) * sizeOfWobble * (avatarDrawBounds.y - userCG.userWhoJustGiftedItem.avatar.avatarBounds.y));
                    // The item is 17% of mindim at full fade, and it is centred on tx,ty by
                    // subtracting half its size.
                    float imStage = engine.mindim * 0.17f * ga;
                    userCG.itemJustGifted.getImageFullTinyStage().render(spriteBatch, delta, tx - imStage * 0.5f, ty - imStage * 0.5f, imStage);

                }
            }
        }

    }

    /**
     * List layout with no wobble: tap box and draw box are identical. The name box starts 2% of
     * the avatar height below its bottom edge; BitmapFont.draw uses y as the top of the text, so
     * the name hangs below the avatar. The font scale is set here because fontMain is shared.
     */
    public void renderSideRight(SpriteBatch spriteBatch, float delta, float leftXarg, float eachY, float avWidth, float textLeft, float textWidth) {
        avatarBounds.set(leftXarg, eachY, avWidth, baseAspectRatio * avWidth);
        avatarDrawBounds.set(leftXarg, eachY, avWidth, baseAspectRatio * avWidth);
        if (avatarImage != null) {
            avatarImage.render(spriteBatch, delta, avatarDrawBounds, userCG.getShouldAddBorder());
        }
        textBounds.set(textLeft, avatarDrawBounds.y - avatarDrawBounds.height * 0.02f, textWidth, avatarDrawBounds.height * 0.16f);
        spriteBatch.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 1.1f);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.draw(spriteBatch, userCG.username, textBounds.x, textBounds.y, textBounds.width, Align.center, true);

    }

    /**
     * Same sizing as renderInRoom but without the sizeAlpha fade; the positioning mirrors it so
     * text can be placed even on frames the image is not drawn.
     */
    public void renderTextInRoom(SpriteBatch spriteBatch, float delta, UserCG sourceUser) {
        avWidth = engine.roomManager.getAvatarWidth();
        if (sourceUser.isHasVip()) {
            avWidth *= 1.15f;
        }

        if (!hasHadRandomPosSet) {
            setPos(engine.game.getHomeStage().getBounds().x + (engine.game.getHomeStage().getBounds().width * engine.generator.nextFloat()), engine.game.getHomeStage().getBounds().y + (engine.game.getHomeStage().getBounds().height * engine.generator.nextFloat()), 1, 0, delta);
            hasHadRandomPosSet = true;
        }

        // only update bounds while the avatar is on screen
        if (!(pos.x < 0 - avWidth || pos.x > engine.width)) {
            avatarBounds.set(pos.x - avWidth * 0.5f, pos.y - (avWidth * 0.5f) * baseAspectRatio, avWidth, baseAspectRatio * avWidth);
            avatarDrawBounds.set(pos.x, pos.y, avWidth, baseAspectRatio * avWidth);
            wobbleReact(delta);
        }

    }

    public void renderWithAura(SpriteBatch spriteBatch, float delta, float xArg, float yArg, float diam) {
        avatarDrawBounds.set(xArg, yArg, diam, diam * baseAspectRatio);
        if (avatarImage != null) {
            avatarImage.renderWithAura(spriteBatch, delta, avatarDrawBounds, userCG, engine);
        }

    }

    public void setAvatarImage(AvatarImage avatarImage) {
        this.avatarImage = avatarImage;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    public void setImage(AvatarImage theImage) {
        avatarImage = theImage;
    }

    public void setInputBounds(float xArg, float yArg, float avWidth) {
        avatarBounds.set(xArg, yArg, avWidth, baseAspectRatio * avWidth);
    }

    float boostOverAge;
    BoostTrail boostTrail;
    /**
     * Called every frame. Unchanged coordinates while already stopped only age the boost and stop
     * its trail, returning before pos or lastPos change. Changed coordinates start a new move, and
     * a speedLevel above 2 makes a new boost trail. lastX and lastY keep the raw, untransformed
     * coordinates so the next frame can compare them.
     */
    public void setPos(double xArg, double yArg, int speedLevel, int speedType, float delta) {
        speedFloat = speedLevel;
        boolean newCommand = false;
        if ((float) xArg == lastX && (float) yArg == lastY) {


            if (!walking) {
                boostOverAge += delta;
                if (boostTrail != null) {
                    boostTrail.stopAnimating();
                }
                return;
            }


        }else {
            onNewMoveCommand((float) xArg, (float) yArg);
            newCommand = true;
            if (speedFloat > 2) {
                boostTrail = engine.game.getHomeStage().newBoostEffect(userCG.id, pos, vec, targetPos, avatarDrawBounds, userCG.getAuraColor(), this);
                userCG.setBoostType(speedType);
                boostTrail.startAnimating(userCG, targetPos);
                // restart the boost timer
                boostOverAge = 0;
            }else {
                boostTrail = engine.game.getHomeStage().getBoostEffect(userCG.id);
                if (boostTrail != null) {
                    boostTrail.stopAnimating();
                }
            }
        }
        lastX = (float) xArg;
        lastY = (float) yArg;


        // Arrival is within 0.2% of mindim, 1.6 px at mindim 800. At that point pos snaps to the
        // target and walking ends.
        if (!(pos.dst(targetPos) < engine.mindim * 0.002f)) {
            moveAlpha += delta * 2;
            if (moveAlpha > 1) {
                moveAlpha = 1;
            }
            float moveDist = 1f;
            // The step vector is the whole remaining offset, so below the cap the movement eases
            // out as the offset shrinks.
            vec.set((targetPos.x - pos.x) * moveDist, (targetPos.y - pos.y) * moveDist);
            walking = true;

            if (newCommand) {
                straightVec = new Vector2(vec.x - lastX, vec.y - lastY);
                straightVecX = straightVec.x;
                straightVecY = straightVec.y;
            }



            // Each axis is capped separately. For example, with mindim 800 the cap is 200; an
            // offset of 300 is held to 200, then rotated, and at speed 1 and delta 1/60 it moves
            // about 200 × 0.7 / 60 ≈ 2.3 px.
            if (Math.abs(vec.x) > maxSpeed) {
                if (vec.x < 0) {
                    vec.x = maxSpeed * -1;
                }else {
                    vec.x = maxSpeed;
                }
            }

            if (Math.abs(vec.y) > maxSpeed) {
                if (vec.y < 0) {
                    vec.y = maxSpeed * -1;
                }else {
                    vec.y =  maxSpeed;
                }
            }

            wobbleWalk(vec, delta);

            float movrat = 0.7f;

            pos.x +=  vec.x * (speedFloat) * movrat * delta;
            pos.y += vec.y * (speedFloat) * movrat * delta;

            if (speedFloat > 2 && boostTrail != null) {
                boostTrail.update(avatarDrawBounds, delta);
            }

        }else {
            pos.x = targetPos.x;
            pos.y = targetPos.y;
            walking = false;

        }

        // Records the position reached this frame; the early-return path above leaves it
        // untouched.
        lastPos.set(pos);

    }

    public void setWalking(boolean walking) {
        this.walking = walking;
    }

    float straightVecX;
    float straightVecY;

    /**
     * wobbleAge advances 8.7 per second and drives a three-stage envelope. While it is below 1,
     * intensity grows 2.75 per second. Up to 3 it decays 0.4 per second. After that it decays 0.12
     * per second, with a floor of 0.
     */
    public void wobbleReact(float delta) {
        wobbleAge +=delta * 8.7f;
        if (wobbleAge < 1) {
            wobbleIntensityX += delta * 2.75f;
            wobbleIntensityY += delta * 2.75f;
        }else if (wobbleAge < 3) {
            if (wobbleIntensityX > 0) {
                wobbleIntensityX -= delta * 0.4f;
                if (wobbleIntensityX < 0) {
                    wobbleIntensityX = 0;
                }
            }
            if (wobbleIntensityY > 0) {
                wobbleIntensityY -= delta * 0.4f;
                if (wobbleIntensityY < 0) {
                    wobbleIntensityY = 0;
                }
            }
        }else {
            if (wobbleIntensityX > 0) {
                wobbleIntensityX -= delta * 0.12f;
                if (wobbleIntensityX < 0) {
                    wobbleIntensityX = 0;
                }
            }
            if (wobbleIntensityY > 0) {
                wobbleIntensityY -= delta * 0.12f;
                if (wobbleIntensityY < 0) {
                    wobbleIntensityY = 0;
                }
            }
        }
        // Width follows cos and height follows sin of the same phase, so the avatar squashes as it
        // stretches. x is recentred and the bottom y is kept, so the avatar stays planted. For
        // example, width 100 with intensity 0.1 and cos 1 gives 110, shifted 5 left. Only the X
        // intensity decides whether to wobble.
        if (wobbleIntensityX > 0) {
            avatarDrawBounds.width = avatarBounds.width + (float)(Math.cos(-wobbleAge) * avatarBounds.width * wobbleIntensityX);
            avatarDrawBounds.height = avatarBounds.height + (float)(Math.sin(-wobbleAge) * avatarBounds.height * wobbleIntensityY);
            avatarDrawBounds.x = avatarBounds.x + ((avatarBounds.width - avatarDrawBounds.width) * 0.5f);
            avatarDrawBounds.y = avatarBounds.y;
        }else {
            avatarDrawBounds.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);
        }
    }

}
