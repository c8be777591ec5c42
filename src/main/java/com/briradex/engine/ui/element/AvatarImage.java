/*
 * Draws a user's avatar texture into a rectangle on a SpriteBatch, fading it in over the asset
 * provider's mysteryAvatar placeholder. For VIP users it also draws an animated aura of sprite
 * particles, some beneath the avatar and some on top. The aura style is chosen by auraId:
 * initAuraSprites builds that style's list of SpriteWrappa particles once assets are available,
 * and on each render the matching updateAuraEffects method moves, sizes and tints every particle
 * before it is drawn. All styles share auraAge and auraColor. auraUpdatedAtGlobalAge lets auraAge
 * advance only once per game.renderAge value, and auraHasBeenSetFromUser makes auraColor be read
 * from the user only once until it is reset. Loading completes through the overridden setLoaded,
 * which also copies the texture to a registered listening AvatarImage.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetSheet;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits texture, isLoaded, isFiltered, setFilter and setLoaded from Cacheable; the render
 * methods read those inherited fields directly.
 */
public class AvatarImage extends Cacheable {

    /**
     * When non-null, renderOnRoomStage draws this region instead of texture; render and
     * renderWithAura ignore it.
     */
    public AssetSheet.DynamicAsset dynamicAsset;
    public String imageName;
    /**
     * Tint for aura particles. It starts as WHITE and is replaced by a copy of the user's aura
     * color, sometimes lightened, on the first aura update after auraHasBeenSetFromUser is
     * cleared.
     */
    public Color auraColor;
    /**
     * One aura particle: a sprite plus per-particle state. Only style 4 reads baseWidth and
     * baseHeight. Only the lifetime-based styles 5, 6 and 9 use age, maxAge, baseX, baseY,
     * sizeFactor and vec; those styles respawn a particle whenever its age passes maxAge.
     */
    public class SpriteWrappa {
        Sprite sprite;
        float baseWidth;
        float baseHeight;
        Vector2 vec;
        /**
         * Starts at 0, so in styles 5, 6 and 9 the first update with a positive time step makes
         * age exceed maxAge and respawns the particle at once.
         */
        float maxAge;
        float age;
        float baseX;
        float baseY;
        float sizeFactor;

        public SpriteWrappa(Sprite sprite) {
            super();
            this.sprite = sprite;
            // Allocated here so styles 6 and 9 can write vec.x and vec.y without a null check.
            this.vec = new Vector2(0, 0);
        }

        /**
         * Passes alpha modulation 1, so the sprite keeps the alpha set by its update method's
         * setColor call.
         */
        public void draw(SpriteBatch batch, float alpha) {
            sprite.draw(batch, alpha);
        }
    }

    EngineController game;
    /**
     * Fade-in factor in [0, 1] derived from age. It scales the avatar's alpha, the inverse fade of
     * the placeholder, and the border rings.
     */
    float ageAlpha;
    /**
     * Fraction of the rectangle added on every side when drawing a border ring. For a 100-wide
     * rectangle the ring starts 7.13 to the left and is 114.26 wide.
     */
    float effectExtra;
    float age;
    boolean imageHasTransparency;
    List<SpriteWrappa> auraSprites;
    float auraAge;
    int auraId;
    boolean vipAura;
    /**
     * Scratch values reused for each particle inside the update methods; they carry no meaning
     * between calls.
     */
    float auraScratchX;
    float auraScratchY;
    float auraScratchW;
    float baseAuraSpriteSize;
    /**
     * game.renderAge at the last aura update. Calls made while game.renderAge is unchanged do not
     * advance auraAge again.
     */
    float auraUpdatedAtGlobalAge;
    /**
     * Batch alpha captured at the start of a render call. The aura ring and avatar alpha are
     * multiplied by it, and it is written back at the end.
     */
    float batchAlpha;
    /**
     * Random phase in [0, 6.28) added to auraAge on each sprite rebuild, so different avatars do
     * not animate in step.
     */
    float auraPulseRandomizer;
    /**
     * Receives this avatar's texture and loaded state when setLoaded(boolean, String) runs.
     */
    AvatarImage profileAvLoadingListener;
    boolean auraHasBeenSetFromUser;


    /**
     * auraId defaults to 1 and ageAlpha to 0, so the first render draws the placeholder fully and
     * fades the avatar in.
     */
    public AvatarImage(EngineController game) {
        super(game);
        this.game = game;
        this.effectExtra = 0.0713f;
        this.age = 0;
        this.ageAlpha = 0;
        auraId = 1;
        auraColor = Color.WHITE;
    }

    // Aura effects drawn on top of the avatar
    private void renderAuraEffects(SpriteBatch batch, float auOsRenderAge,
                                   Rectangle birect, UserCG cg, EngineController game) {
        // initAuraSprites leaves auraSprites null while assets are missing, so this retries on
        // every call and draws nothing until the list exists.
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
            return;
        }
        // Only ids 1, 2, 4 and 9 draw on top of the avatar; any other id draws nothing here. Ids
        // 3, 5, 6 and 8 are handled by renderAuraUnderEffects.
        switch (auraId) {
            case 1:
                updateAuraEffects(batch, auOsRenderAge, birect, cg, game);
                for (SpriteWrappa wrappa : auraSprites) {
                    wrappa.draw(batch, 1);
                }

                // For style 1, a border ring follows the particles. It is tinted by the user's
                // unlightened aura color and faded by ageAlpha times the captured batch alpha.
                batch.setColor(cg.getAuraColor().r, cg.getAuraColor().g, cg.getAuraColor().b, ageAlpha * this.batchAlpha);
                batch.draw(this.game.assetCacher.dynamicAssetAuraBorder.textureRegion, birect.x - effectExtra * birect.width,
                        birect.y - effectExtra * birect.height,
                        birect.width + effectExtra * 2 * birect.width,
                        birect.height + effectExtra * 2 * birect.height);
                break;
            case 2:
                updateAuraEffects2(batch, auOsRenderAge, birect, cg, game);
                for (SpriteWrappa wrappa : auraSprites) {
                    wrappa.draw(batch, 1);
                }
                break;
            case 4:
                updateAuraEffects4(batch, auOsRenderAge, birect, cg, game);
                for (SpriteWrappa wrappa : auraSprites) {
                    wrappa.draw(batch, 1);
                }
                break;
            case 9:
                updateAuraEffects9(batch, auOsRenderAge, birect, cg, game);
                for (SpriteWrappa wrappa : auraSprites) {
                    wrappa.draw(batch, 1);
                }
                break;
        }
    }

    // Aura effects drawn beneath the avatar
    private void renderAuraUnderEffects(SpriteBatch batch, float auOsRenderAge,
                                        Rectangle birect, UserCG cg, EngineController game) {
        // Same lazy build as the overlay path. Both paths can trigger it, and whichever runs first
        // creates the list.
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
            return;
        }
        // Only ids 5, 6, 8 and 3 draw beneath the avatar; any other id draws nothing here.
        switch (auraId) {
            case 5:
                updateAuraEffects5(batch, auOsRenderAge, birect, cg, game);
                for (SpriteWrappa wrappa : auraSprites) {
                    wrappa.draw(batch, 1);
                }
                break;
            case 6:
                updateAuraEffects6(batch, auOsRenderAge, birect, cg, game);
                for (SpriteWrappa wrappa : auraSprites) {
                    wrappa.draw(batch, 1);
                }
                break;
            case 8:
                updateAuraEffects8(batch, auOsRenderAge, birect, cg, game);
                for (SpriteWrappa wrappa : auraSprites) {
                    wrappa.draw(batch, 1);
                }
                break;
            case 3:
                updateAuraEffects3(batch, auOsRenderAge, birect, cg, game);
                for (SpriteWrappa wrappa : auraSprites) {
                    wrappa.draw(batch, 1);
                }
                break;
        }

    }

    /**
     * Style 1: four circles orbit the avatar center, pulsing in size.
     */
    private void updateAuraEffects(SpriteBatch batch, float auOsRenderAge, Rectangle birect,
                                   UserCG cg, EngineController game) {
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
            return;
        }
        float halfWidth = birect.width * 0.5f;
        float halfHeight = birect.height * 0.5f;
        baseAuraSpriteSize = birect.width * 0.084f;
        // auraAge decreases by 4 per time unit, so the orbit angle runs backward.
        if (this.auraUpdatedAtGlobalAge != game.renderAge) {
            auraAge = auraAge - 4.0f * auOsRenderAge;
        }
        this.auraUpdatedAtGlobalAge = game.renderAge;
        if (!auraHasBeenSetFromUser) {
            auraHasBeenSetFromUser = true;
            // Taken once and lerped 90% toward white. Opaque pure red (1, 0, 0) becomes (1, 0.9,
            // 0.9).
            auraColor = new Color(cg.getAuraColor());
            auraColor.lerp(Color.WHITE, 0.9f);
        }
        int i = 0;
        for (SpriteWrappa wrappa : auraSprites) {

            // The phase step of 1.57 per index spreads the four circles around the orbit. The
            // radius of 0.7 of the size is then clamped to half the size, so circles sit pinned at
            // the rectangle's edge for part of each turn. For width 100 at angle 0, x = 70 is
            // clamped to 50.
            auraScratchX = ((float) Math.cos(auraAge % 6.285f + 1.57f * (float) i) * birect.width * 0.7f);
            auraScratchY = ((float) Math.sin(auraAge % 6.285f + 1.57f * (float) i) * birect.height * 0.7f);
            // Maps the sine into [0, 1] with a per-index phase of 28.9. Each circle's side
            // therefore pulses between 0 and baseAuraSpriteSize, which is 8.4 for width 100.
            auraScratchW = (((float) Math.sin(auraAge + (i * 28.9f))) + 1.0f) * 0.5f;

            if (auraScratchX > halfWidth) {
                auraScratchX = halfWidth;
            } else if (auraScratchX < halfWidth * -1.0f) {
                auraScratchX = halfWidth * -1.0f;
            }

            if (auraScratchY > halfHeight) {
                auraScratchY = halfWidth;
            } else if (auraScratchY < -1.0f * halfHeight) {
                auraScratchY = -1.0f * halfHeight;
            }
            wrappa.sprite.setCenter(birect.getX() + halfWidth + auraScratchX, birect.getY() + halfHeight + auraScratchY);
            wrappa.sprite.setSize(baseAuraSpriteSize * auraScratchW, baseAuraSpriteSize * auraScratchW);

            wrappa.sprite.setColor(auraColor);
            i++;
        }
    }

    /**
     * Style 2: nine panes follow one another around the avatar in a chain whose angular speed
     * oscillates.
     */
    private void updateAuraEffects2(SpriteBatch batch, float auOsRenderAge, Rectangle birect,
                                    UserCG cg, EngineController game) {
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
        }
        float halfWidth = birect.width * 0.5f;
        float halfHeight = birect.height * 0.5f;
        baseAuraSpriteSize = birect.width * 0.084f;
        if (this.auraUpdatedAtGlobalAge != game.renderAge) {
            auraAge = auraAge - (2.0f * auOsRenderAge);
        }
        this.auraUpdatedAtGlobalAge = game.renderAge;
        if (!auraHasBeenSetFromUser) {
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
        }
        int i = 0;
        for (SpriteWrappa wrappa : auraSprites) {

            // The angle is auraAge plus 5·cos(auraAge + 0.05·i). The small per-index phase makes
            // neighbouring panes trail each other. For auraAge 0 and i 0 the angle is 5, giving x
            // ≈ 0.199 of the width and y ≈ −0.671 of the height, which the clamp below raises to
            // −0.5.
            auraScratchX = ((float) Math.cos(auraAge + ((float) i) * 0.05f) * 5.0f) + auraAge;
            auraScratchY = auraScratchX;
            auraScratchX = (((float) Math.cos(auraScratchX)) * birect.width * 0.7f);
            auraScratchY = (((float) Math.sin(auraScratchY)) * birect.height * 0.7f);

            if (auraScratchX > halfWidth) {
                auraScratchX = halfWidth;
            } else if (auraScratchX < halfWidth * -1.0f) {
                auraScratchX = halfWidth * -1.0f;
            }

            if (auraScratchY > halfHeight) {
                auraScratchY = halfWidth;
            } else if (auraScratchY < -1.0f * halfHeight) {
                auraScratchY = -1.0f * halfHeight;
            }
            // Sizing comes before setCenter because setCenter offsets the position by the sprite's
            // current width and height.
            wrappa.sprite.setSize(birect.width * 0.07f, birect.height * 0.04f);

            wrappa.sprite.setCenter(birect.getX() + halfWidth + auraScratchX,
                    birect.getY() + halfHeight + auraScratchY);

            wrappa.sprite.setColor(auraColor);
            i++;
        }
    }

    /**
     * Style 3, drawn beneath the avatar: seven circles on a slow orbit.
     */
    private void updateAuraEffects3(SpriteBatch batch, float auOsRenderAge, Rectangle birect, UserCG cg, EngineController game) {
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
        }
        float halfWidth = birect.width * 0.5f;
        float halfHeight = birect.height * 0.5f;
        baseAuraSpriteSize = birect.width * 0.084f;
        if (this.auraUpdatedAtGlobalAge != game.renderAge) {
            auraAge = auraAge - (0.15f * auOsRenderAge);
        }
        this.auraUpdatedAtGlobalAge = game.renderAge;
        if (!auraHasBeenSetFromUser) {
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
        }
        int i = 0;
        for (SpriteWrappa wrappa : auraSprites) {


            // Each position is a large circle of radius 0.70, with index phase 0.77, plus a small
            // fast wobble of amplitude 0.17 at frequencies 35 and 25 that makes the motion jitter.
            auraScratchX = ((float) Math.cos(auraAge * 5f + ((float) i) * 0.77f) * birect.width * 0.70f);
            auraScratchX += ((float) Math.cos(auraAge * 35f + ((float) i) * 0.07f) * birect.width * 0.17f);
            auraScratchY = ((float) Math.sin(auraAge * 5f + ((float) i) * 0.77f) * birect.height * 0.70f);
            auraScratchY += ((float) Math.sin(auraAge * 25f + ((float) i) * 0.07f) * birect.width * 0.17f);

            if (auraScratchX > halfWidth) {
                auraScratchX = halfWidth;
            } else if (auraScratchX < halfWidth * -1.0f) {
                auraScratchX = halfWidth * -1.0f;
            }

            if (auraScratchY > halfHeight) {
                auraScratchY = halfWidth;
            } else if (auraScratchY < -1.0f * halfHeight) {
                auraScratchY = -1.0f * halfHeight;
            }
            wrappa.sprite.setSize(birect.width * 0.07f, birect.height * 0.07f);

            wrappa.sprite.setCenter(birect.getX() + halfWidth + auraScratchX, birect.getY() + halfHeight + auraScratchY);

            wrappa.sprite.setColor(auraColor);
            i++;
        }
    }

    /**
     * Style 4: four panes form a frame of bars around the avatar, rocking slightly.
     */
    private void updateAuraEffects4(SpriteBatch batch, float auOsRenderAge, Rectangle birect, UserCG cg, EngineController game) {
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
        }
        float qw = birect.width * 0.5f;
        if (this.auraUpdatedAtGlobalAge != game.renderAge) {
            auraAge = auraAge - (0.1f * auOsRenderAge);
        }
        this.auraUpdatedAtGlobalAge = game.renderAge;
        if (!auraHasBeenSetFromUser) {
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
            // Lerped 30% toward white. Red (1, 0, 0) becomes (1, 0.3, 0.3).
            auraColor.lerp(Color.WHITE, 0.3f);
        }
        int i = 1;
        for (SpriteWrappa wrappa : auraSprites) {


            // With i from 1 to 4, the offsets in units of qw are (1,0), (0,1), (2,1) and (1,2):
            // bottom middle, left middle, right middle and top middle. The vertical offsets also
            // use half the width, so the frame fits a square rectangle.
            auraScratchX = ((5 - i) % 3) * qw;
            auraScratchY = (i / 2) * qw;

            // baseWidth and baseHeight, set in initAuraSprites, stretch each bar along one axis.
            // The bottom bar, for example, is 1.06 wide by 0.06 high as fractions of the
            // rectangle.
            wrappa.sprite.setSize(birect.width * 0.06f + birect.width * wrappa.baseWidth, birect.height * 0.06f + birect.height * wrappa.baseHeight);

            wrappa.sprite.setCenter(birect.getX() + auraScratchX, birect.getY() + auraScratchY);
            // The origin is set after sizing so that rotation pivots on the bar's center; the
            // rocking stays within ±4 degrees.
            wrappa.sprite.setOrigin(wrappa.sprite.getWidth() * 0.5f, wrappa.sprite.getHeight() * 0.5f);
            wrappa.sprite.setRotation((float) Math.cos(auraAge * 14f) * 4.0f);

            wrappa.sprite.setColor(auraColor);
            i++;
        }
    }

    /**
     * Style 5, drawn beneath the avatar: eleven flame particles that spawn near the top right,
     * rise and shrink.
     */
    private void updateAuraEffects5(SpriteBatch batch, float auOsRenderAge, Rectangle birect, UserCG cg, EngineController game) {
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
        }
        baseAuraSpriteSize = birect.width * 0.084f;
        if (this.auraUpdatedAtGlobalAge != game.renderAge) {
            auraAge = auraAge - (2.0f * auOsRenderAge);
        }
        this.auraUpdatedAtGlobalAge = game.renderAge;
        if (!auraHasBeenSetFromUser) {
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
        }

        for (SpriteWrappa wrappa : auraSprites) {

            wrappa.age = wrappa.age + auOsRenderAge;

            if (wrappa.age > wrappa.maxAge) {
                // Respawns at a random x between 0.46 and 0.78 of the width and a random y between
                // 0.87 and 0.92 of the height. The new lifetime is drawn from [0.11, 1.21) and the
                // size factor from [0.2, 1.0).
                wrappa.baseX = birect.getX() + birect.width * 0.46f + ((game.generator.nextFloat()) * (birect.getWidth()) * 0.32f);
                wrappa.baseY = birect.getY() + birect.getHeight() * 0.87f + ((game.generator.nextFloat()) * (birect.getHeight()) * 0.05f);
                wrappa.age = 0;
                wrappa.maxAge = game.generator.nextFloat() * 1.1f + 0.11f;
                wrappa.sizeFactor = game.generator.nextFloat() * (0.8f) + (0.2f);
                wrappa.sprite.setFlip(game.generator.nextBoolean(), false);
            }

            float ageRatio = (wrappa.age / wrappa.maxAge);
            // mx shrinks linearly to 0 over the lifetime. During the first 15% the width instead
            // grows from 0 to mx, so at ratio 0.075 it is half of mx.
            float mx = birect.width * 0.52f * (1.0f - ageRatio) * wrappa.sizeFactor;
            auraScratchW = mx;
            if (ageRatio < 0.15f) {
                auraScratchW = mx - ((1.0f - (ageRatio / 0.15f)) * mx);
            }

            wrappa.sprite.setRotation((float) Math.cos(wrappa.age * 22f) * 9f);
            wrappa.sprite.setSize(auraScratchW, 0.6f * auraScratchW);

            // The center shifts left and up by half the width, then rises by ratio² × 0.38 of the
            // height; at ratio 0.5 that rise is 0.095 of the height. Alpha is fixed at 0.42.
            wrappa.sprite.setCenter(wrappa.baseX - auraScratchW * 0.5f, wrappa.baseY + auraScratchW * 0.5f + ((ageRatio * ageRatio) * birect.height * 0.38f));
            wrappa.sprite.setColor(auraColor.r, auraColor.g, auraColor.b, 0.42f);
        }
    }

    /**
     * Style 6, drawn beneath the avatar: ten smoke puffs that grow, drift outward and rise while
     * fading.
     */
    private void updateAuraEffects6(SpriteBatch batch, float auOsRenderAge, Rectangle birect, UserCG cg, EngineController game) {
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
        }
        float halfHeight = birect.height * 0.5f;
        baseAuraSpriteSize = birect.width * 0.084f;
        if (this.auraUpdatedAtGlobalAge != game.renderAge) {
            auraAge = auraAge - (2.0f * auOsRenderAge);
        }
        this.auraUpdatedAtGlobalAge = game.renderAge;
        if (!auraHasBeenSetFromUser) {
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
        }

        for (SpriteWrappa wrappa : auraSprites) {

            wrappa.age = wrappa.age + auOsRenderAge;

            if (wrappa.age > wrappa.maxAge) {
                // The spawn angle lies in [0.471, 2.669). Its sine is positive across that range,
                // so puffs spawn on an ellipse of radius 0.55 in the upper half around the center,
                // with an outward horizontal drift of 0.35·cos of the angle.
                float ang = game.generator.nextFloat() * (2.198f) + (0.47100005f);
                wrappa.baseX = birect.getX() + birect.width * 0.5f + birect.getWidth() * 0.55f * (float) Math.cos(ang);
                wrappa.baseY = birect.getY() + birect.height * 0.5f + birect.getHeight() * 0.55f * (float) Math.sin(ang);
                wrappa.vec.x = birect.getWidth() * 0.35f * (float) Math.cos(ang);
                wrappa.vec.y = 0;
                wrappa.age = 0;
                wrappa.maxAge = game.generator.nextFloat() * 2.1f + 0.91f;
                wrappa.sizeFactor = game.generator.nextFloat() * (0.3f) + (0.5f);
                wrappa.sprite.setFlip(game.generator.nextBoolean(), game.generator.nextBoolean());
            }

            float ageRatio = (wrappa.age / wrappa.maxAge);
            float mx = (birect.width * 0.57f * ageRatio) * wrappa.sizeFactor;
            auraScratchW = mx;
            // Upward drift accumulates at 0.15 of the height per time unit until it reaches half
            // the height. The horizontal drift is damped by 3% on each call, so its decay depends
            // on the call rate.
            if (wrappa.vec.y < halfHeight) {
                wrappa.vec.y += birect.height * 0.15f * auOsRenderAge;
            }

            wrappa.vec.x *= 0.97f;

            wrappa.sprite.setSize(auraScratchW, auraScratchW);

            // setPosition takes the lower-left corner, so subtracting half the size centers the
            // puff on its base point. The drift is scaled by the age ratio, and alpha fades from
            // 0.75 to 0.
            wrappa.sprite.setPosition(wrappa.baseX - auraScratchW * 0.5f + wrappa.vec.x * ageRatio, wrappa.baseY - auraScratchW * 0.5f + wrappa.vec.y * ageRatio);
            wrappa.sprite.setColor(auraColor.r, auraColor.g, auraColor.b, (1.0f - ageRatio) * 0.75f);
        }
    }

    /**
     * Style 8, drawn beneath the avatar: one snowflake at 1.3 times the rectangle, spinning around
     * its center.
     */
    private void updateAuraEffects8(SpriteBatch batch, float auOsRenderAge, Rectangle birect, UserCG cg, EngineController game) {
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
        }
        float halfWidth = birect.width * 0.5f;
        if (this.auraUpdatedAtGlobalAge != game.renderAge) {
            auraAge = auraAge - (0.1f * auOsRenderAge);
        }
        this.auraUpdatedAtGlobalAge = game.renderAge;
        if (!auraHasBeenSetFromUser) {
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
            auraColor.lerp(Color.WHITE, 0.3f);
        }
        for (SpriteWrappa wrappa : auraSprites) {
            wrappa.sprite.setSize(birect.width * 1.3f, birect.height * 1.3f);

            wrappa.sprite.setCenter(birect.getX() + halfWidth, birect.getY() + halfWidth);
            wrappa.sprite.setOrigin(wrappa.sprite.getWidth() * 0.5f, wrappa.sprite.getHeight() * 0.5f);
            // auraAge falls by 0.1 per time unit, so the snowflake turns 20 degrees per time unit
            // in the negative direction.
            wrappa.sprite.setRotation(auraAge * 200f);

            wrappa.sprite.setColor(auraColor);
        }
    }

    /**
     * Style 9: six snowflakes that spawn like the style 6 smoke but fall, spin and fade.
     */
    private void updateAuraEffects9(SpriteBatch batch, float auOsRenderAge, Rectangle birect, UserCG cg, EngineController game) {
        if (auraSprites == null) {
            this.initAuraSprites(auraId);
        }
        float halfHeight = birect.height * 0.5f;
        baseAuraSpriteSize = birect.width * 0.084f;
        if (this.auraUpdatedAtGlobalAge != game.renderAge) {
            auraAge = auraAge - (2.0f * auOsRenderAge);
        }
        this.auraUpdatedAtGlobalAge = game.renderAge;
        if (!auraHasBeenSetFromUser) {
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
        }

        for (SpriteWrappa wrappa : auraSprites) {

            wrappa.age = wrappa.age + auOsRenderAge;

            if (wrappa.age > wrappa.maxAge) {
                float ang = game.generator.nextFloat() * (2.198f) + (0.47100005f);
                wrappa.baseX = birect.getX() + birect.width * 0.5f + birect.getWidth() * 0.55f * (float) Math.cos(ang);
                wrappa.baseY = birect.getY() + birect.height * 0.5f + birect.getHeight() * 0.55f * (float) Math.sin(ang);
                wrappa.vec.x = birect.getWidth() * 0.35f * (float) Math.cos(ang);
                wrappa.vec.y = 0;
                wrappa.maxAge = game.generator.nextFloat() * 0.3f + 3.0f;
                // Restart at a random point of the new lifetime
                wrappa.age = game.generator.nextFloat() * wrappa.maxAge;
                // Lifetimes fall in [3.0, 3.3) and size factors in [0.4, 0.6).
                wrappa.sizeFactor = game.generator.nextFloat() * (0.2f) + (0.4f);
                wrappa.sprite.setFlip(game.generator.nextBoolean(), game.generator.nextBoolean());
            }

            float ageRatio = (wrappa.age / wrappa.maxAge);
            float mx = (birect.width * 0.57f * ageRatio) * wrappa.sizeFactor;
            auraScratchW = mx;
            // Downward drift accumulates at 0.21 of the height per time unit until it passes 1.5
            // times the height.
            if (wrappa.vec.y > -3.0f * halfHeight) {
                wrappa.vec.y -= birect.height * 0.21f * auOsRenderAge;
            }

            wrappa.vec.x *= 0.97f;

            wrappa.sprite.setSize(auraScratchW, auraScratchW);

            wrappa.sprite.setPosition(wrappa.baseX - auraScratchW * 0.5f + wrappa.vec.x * ageRatio, wrappa.baseY - auraScratchW * 0.5f + wrappa.vec.y * ageRatio);
            // Alpha is 1 − ratio³, so a flake stays mostly opaque until late in its life: 0.875 at
            // ratio 0.5 and 0.271 at ratio 0.9.
            wrappa.sprite.setColor(auraColor.r, auraColor.g, auraColor.b, 1.0f - ageRatio * ageRatio * ageRatio);
            wrappa.sprite.setOrigin(wrappa.sprite.getWidth() * 0.5f, wrappa.sprite.getHeight() * 0.5f);
            wrappa.sprite.setRotation(wrappa.age * 200f);
        }
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * auraId is stored before the asset checks. If the checks fail, auraSprites is left as it was,
     * and later render calls retry the build through the renderAura methods.
     */
    public void initAuraSprites(int auraId) {
        this.auraId = auraId;
        if (!game.game.assetProvider.INITIAL_ASSETS_LOADED) {
            return;
        }
        if (game.assetCacher.roomAssetSheet.hasAuraAssets == false) {
            return;
        }

        // Replaces any previous list. Ids 1 to 6, 8 and 9 get 4, 9, 7, 4, 11, 10, 1 and 6
        // particles respectively; any other id gets an empty list. Each update method sets
        // particle sizes before drawing, so the sizes set here are not what appears.
        auraSprites = new ArrayList<SpriteWrappa>();
        if (auraId == 1) {
            int i = 0;
            while (i < 4) {
                Sprite base = new Sprite(game.assetCacher.dynamicAssetAuraCircle.textureRegion);
                base.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
                SpriteWrappa wrappa = new SpriteWrappa(base);
                auraSprites.add(wrappa);
                i++;
            }

            // The offset is added to, not assigned to, auraAge, so each rebuild shifts the phase
            // again.
            this.auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
            auraAge = auraAge + this.auraPulseRandomizer;
        } else if (auraId == 2) {
            int i = 0;
            while (i < 9) {
                Sprite base = null;
                base = new Sprite(game.assetCacher.dynamicAssetAuraPane.textureRegion);
                base.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
                SpriteWrappa wrappa = new SpriteWrappa(base);
                auraSprites.add(wrappa);
                i++;
            }

            this.auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
            auraAge = auraAge + this.auraPulseRandomizer;
        } else if (auraId == 3) {
            int i = 0;
            while (i < 7) {
                Sprite base = new Sprite(game.assetCacher.dynamicAssetAuraCircle.textureRegion);
                base.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
                SpriteWrappa wrappa = new SpriteWrappa(base);
                auraSprites.add(wrappa);
                i++;
            }

            this.auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
            auraAge = auraAge + this.auraPulseRandomizer;
        } else if (auraId == 4) {
            int i = 0;
            while (i < 4) {
                Sprite base = new Sprite(game.assetCacher.dynamicAssetAuraPane.textureRegion);
                base.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
                SpriteWrappa wrappa = new SpriteWrappa(base);
                auraSprites.add(wrappa);
                // Particles 0 and 3 become horizontal bars and particles 1 and 2 vertical ones,
                // matching the bottom, left, right and top slots computed in updateAuraEffects4.
                if (i == 0) {
                    wrappa.baseWidth = 1;
                    wrappa.baseHeight = 0;
                } else if (i == 1) {
                    wrappa.baseWidth = 0;
                    wrappa.baseHeight = 1;
                } else if (i == 2) {
                    wrappa.baseWidth = 0;
                    wrappa.baseHeight = 1;
                } else if (i == 3) {
                    wrappa.baseWidth = 1;
                    wrappa.baseHeight = 0;
                }
                i++;
            }

            this.auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
            auraAge = auraAge + this.auraPulseRandomizer;
        } else if (auraId == 5) {
            int i = 0;
            while (i < 11) {
                Sprite base = new Sprite(game.assetCacher.dynamicAssetAuraFlame2.textureRegion);
                base.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
                SpriteWrappa wrappa = new SpriteWrappa(base);
                auraSprites.add(wrappa);
                i++;
            }

            this.auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
            auraAge = auraAge + this.auraPulseRandomizer;
        } else if (auraId == 6) {
            int i = 0;
            while (i < 10) {
                Sprite base = new Sprite(game.assetCacher.dynamicAssetAuraSmoke.textureRegion);
                base.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
                SpriteWrappa wrappa = new SpriteWrappa(base);
                auraSprites.add(wrappa);
                i++;
            }

            this.auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
            auraAge = auraAge + this.auraPulseRandomizer;
        } else if (auraId == 8) {
            Sprite base = new Sprite(game.assetCacher.dynamicAssetBoostSnowflake1.
                    textureRegion);
            base.setSize(game.mindim * 0.13f, game.mindim * 0.13f);
            SpriteWrappa wrappa = new SpriteWrappa(base);
            auraSprites.add(wrappa);

            this.auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
            auraAge = auraAge + this.auraPulseRandomizer;
        } else if (auraId == 9) {
            int i = 0;
            while (i < 6) {
                Sprite base = new Sprite(game.assetCacher.dynamicAssetBoostSnowflake2.textureRegion);
                base.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
                SpriteWrappa wrappa = new SpriteWrappa(base);
                auraSprites.add(wrappa);
                i++;
            }

            this.auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
            auraAge = auraAge + this.auraPulseRandomizer;
        }

    }

    public void initSimpleAvatar(UserCG cg) {
        // Without an avatar image, the user gets the generic image and avatar info is requested
        // from the network, with any exception logged and swallowed. This object's texture stays
        // as it was in that case, so render keeps showing the placeholder until a texture arrives.
        if (cg.avatar.getAvatarImage() == null) {
            cg.avatar.setAvatarImage(game.initializer.getGenericImage());
            try {
                game.netManager.getAvatarInfo(cg, false);
            } catch (Exception e) {
                SmartLog.logError(e);
            }
        } else {
            this.texture = cg.avatar.getAvatarImage().texture;
        }
        // The avatar is marked loaded and filtered in both branches.
        this.isLoaded = true;
        this.isFiltered = true;
        // Cleared so that the next aura update copies the user's current aura color again.
        auraHasBeenSetFromUser = false;
        // VIP users get their aura type applied and the sprites built for it.
        if (cg.isHasVip()) {
            this.auraColor = Color.WHITE;
            setAuraId(cg.auraType);
            initAuraSprites(cg.auraType);
        }
    }


    /**
     * Plain avatar draw with no aura. direct is not read.
     */
    public void render(SpriteBatch batch, float renderAge, Rectangle birect, boolean direct) {
        this.setFilter();
        float oldAlpha = batch.getColor().a;
        if (this.isLoaded && this.texture != null) {
            age = age + renderAge;
            // The fade-in completes at age 0.5. At age 0.25, ageAlpha is 0.5, and the placeholder
            // and texture are each drawn at half the original batch alpha.
            ageAlpha = age * 2.0f;
            if (ageAlpha > 1) {
                ageAlpha = 1;
            }

            if (ageAlpha >= 1) {
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * oldAlpha);
                batch.draw(this.texture, birect.x, birect.y, birect.width, birect.height);
            } else {
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, (1f - ageAlpha) * oldAlpha);
                batch.draw(game.game.assetProvider.mysteryAvatar, birect.x, birect.y, birect.width, birect.height);
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * oldAlpha);
                batch.draw(this.texture, birect.x, birect.y, birect.width, birect.height);
            }
        } else {
            batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, oldAlpha);
            batch.draw(game.game.assetProvider.mysteryAvatar, birect.x, birect.y, birect.width, birect.height);
        }
        // Only alpha is restored; the batch's r, g and b are left as they currently are.
        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, oldAlpha);
    }

    /**
     * Draws in layers: the under-aura, the avatar, the over-aura, and then the self border ring
     * when direct is set and no aura was drawn on top.
     */
    public void renderOnRoomStage(SpriteBatch batch, float auOsRenderAge, Rectangle birect, boolean direct,
                                  UserCG cg, EngineController game) {

        this.batchAlpha = batch.getColor().a;
        if (this.isLoaded) {
            age = age + auOsRenderAge;
            // This path fades in three times as fast as render, completing at age 1/3.
            ageAlpha = age * 3.0f;
            if (ageAlpha > 1) {
                ageAlpha = 1;
            }

            if (cg.isHasVip() && cg.getAuraColor() != null && game.assetCacher.roomAssetSheet.hasAuraAssets) {
                renderAuraUnderEffects(batch, auOsRenderAge, birect, cg, game);
                vipAura = true;
            }

            // A loaded avatar with neither dynamicAsset nor texture draws nothing here. While
            // fading, only the placeholder then shows.
            if (ageAlpha >= 1) {
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * this.batchAlpha);
                if (dynamicAsset != null) {
                    batch.draw(this.dynamicAsset.textureRegion, birect.x, birect.y, birect.width, birect.height);
                } else if (this.texture != null) {
                    batch.draw(this.texture, birect.x, birect.y, birect.width, birect.height);
                }

            } else {
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, (1f - ageAlpha) * this.batchAlpha);
                batch.draw(this.game.game.assetProvider.mysteryAvatar, birect.x, birect.y, birect.width, birect.height);
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * this.batchAlpha);
                if (dynamicAsset != null) {
                    batch.draw(this.dynamicAsset.textureRegion, birect.x, birect.y, birect.width, birect.height);
                } else if (this.texture != null) {
                    batch.draw(this.texture, birect.x, birect.y, birect.width, birect.height);
                }
            }

            // Reset before the overlay decision, so the border check below reflects only whether
            // the over-aura ran in this call.
            vipAura = false;
            if (cg.isHasVip() && cg.getAuraColor() != null && game.assetCacher.roomAssetSheet.hasAuraAssets) {
                renderAuraEffects(batch, auOsRenderAge, birect, cg, game);
                vipAura = true;
            }

            // The border uses the game's self border color and the same effectExtra margin as the
            // style 1 aura ring.
            if (direct && !vipAura) {
                batch.setColor(this.game.game.getSelfBorderColor().r, this.game.game.getSelfBorderColor().g,
                        this.game.game.getSelfBorderColor().b, ageAlpha * this.batchAlpha);
                batch.draw(this.game.game.assetProvider.avatarEffect, birect.x - effectExtra * birect.width,
                        birect.y - effectExtra * birect.height, birect.width + effectExtra * 2 * birect.width,
                        birect.height + effectExtra * 2 * birect.height);
            }
        } else {
            batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, this.batchAlpha);
            batch.draw(this.game.game.assetProvider.mysteryAvatar, birect.x, birect.y, birect.width, birect.height);
        }


        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, this.batchAlpha);
    }

    /**
     * Like render, with aura layers below and above the avatar. It does not check hasAuraAssets
     * itself; without those assets initAuraSprites leaves the sprites null, and the aura methods
     * draw nothing.
     */
    public void renderWithAura(SpriteBatch batch, float renderAge, Rectangle birect,
                               UserCG cg, EngineController game) {
        this.setFilter();
        this.batchAlpha = batch.getColor().a;
        if (this.isLoaded && this.texture != null) {
            age = age + renderAge;
            ageAlpha = age * 2.0f;
            if (ageAlpha > 1) {
                ageAlpha = 1;
            }

            if (cg.isHasVip() && cg.getAuraColor() != null) {
                renderAuraUnderEffects(batch, renderAge, birect, cg, game);
            }

            if (ageAlpha >= 1) {
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * this.batchAlpha);
                batch.draw(this.texture, birect.x, birect.y, birect.width, birect.height);
            } else {
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, (1f - ageAlpha) * this.batchAlpha);
                batch.draw(this.game.game.assetProvider.mysteryAvatar, birect.x, birect.y, birect.width, birect.height);
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * this.batchAlpha);
                batch.draw(this.texture, birect.x, birect.y, birect.width, birect.height);
            }

            if (cg.isHasVip() && cg.getAuraColor() != null) {
                renderAuraEffects(batch, renderAge, birect, cg, game);
            }

        } else {
            batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, this.batchAlpha);
            batch.draw(this.game.game.assetProvider.mysteryAvatar, birect.x, birect.y, birect.width, birect.height);
        }

        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, this.batchAlpha);
    }

    /**
     * Clearing this makes the next aura update re-read the user's aura color.
     */
    public void setAuraHasBeenSetByUser(boolean bool) {
        this.auraHasBeenSetFromUser = bool;
    }

    /**
     * Rebuilds sprites only when the id changes. Setting the same id keeps the existing particles
     * and their animation state.
     */
    public void setAuraId(int messageBody) {
        float o = (float) this.auraId;
        this.auraId = messageBody;
        if (o != messageBody) {
            initAuraSprites(auraId);
        }
    }

    public void setImageName(String imageName) {
        SmartLog.log("AvatarImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    /**
     * Sets the flag only; unlike the two-argument overload, it does not update the listening
     * avatar.
     */
    public void setLoaded(boolean b) {
        this.isLoaded = b;
    }

    public void setSimpleListeningAvatar(AvatarImage avatarImage) {
        this.profileAvLoadingListener = avatarImage;
    }

    /**
     * After Cacheable finishes loading, the texture is copied to the registered listener, which is
     * marked loaded and filtered so its next render draws the texture.
     */
    @Override
    public synchronized void setLoaded(boolean isLoaded, String savePath) {
        super.setLoaded(isLoaded, savePath);
        if (profileAvLoadingListener != null) {
            profileAvLoadingListener.texture = this.texture;
            profileAvLoadingListener.isLoaded = true;
            profileAvLoadingListener.isFiltered = true;
        }
    }
}
