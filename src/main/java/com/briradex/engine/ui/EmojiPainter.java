/*
 * Maps text codes to emoji images and draws them as animated sprites over laid-out text. init()
 * must run first, because it creates the maps that submitAsset and registerEmojiExtraAcceptor
 * fill. findEmojis walks a GlyphLayout's runs, picks out glyphs whose ids fall in fixed ranges,
 * computes a box for each, and keeps a caller-owned list of EmojiDraw objects in step with them.
 * Each EmojiDraw then renders its sprite with a fade-in, a decaying wobble and a periodic random
 * wiggle, unless its Emoji carries an animation class, in which case a reflectively built
 * EmojiAnimListener does the drawing. All randomness comes from engine.generator.
 */
package com.briradex.engine.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.EmojiAnimListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmojiPainter {
    EngineController engine;
    /**
     * Keyed by the full code string, which may be one char or a two-char pair, so a lookup must
     * pass both chars together.
     */
    Map<String,Emoji> emojiMaster;
    /**
     * Used as a set: each char that appears in any registered code, and the value is always true.
     */
    Map<Character,Boolean> emojiCharMaster;
    /**
     * Holds only emojis created by submitAsset, in submission order; extra codes from
     * registerEmojiExtraAcceptor are not added here.
     */
    List<Emoji> emojiBaseList;
    /**
     * Returned by getEmoji when a code is unknown; it stays null unless a caller assigns it.
     */
    public Emoji defaultEmoji;

    public EmojiPainter(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Only counts and logs; the text is not changed. Each char is looked up alone, so a code made
     * of two chars never counts.
     */
    public void filterOutExtraEmojis(String text) {
        int emojiFoundCount = 0;

        char[] array = text.toCharArray();
        for (char c : array) {
            Emoji emoji = getEmojiNoDefault("" + c);
            if (emoji != null) {
                emojiFoundCount++;
            }
        }
        SmartLog.log("EmojiPainter filterOutExtraExmojis emojiFoundCount: " + emojiFoundCount);
    }

    /**
     * Reuses emojiList entries by position, so the same list should be passed on every relayout of
     * the same label to keep each emoji's animation running.
     */
    public void findEmojis(GlyphLayout layout, Rectangle bounds, BitmapFont font, String text, List<EmojiDraw> emojiList, boolean clearFirst, boolean centered, boolean justifyRight) {
        int currEmojiCount = 0;
        int lineCount = 0;

        int code = 0;
        Iterator runIter = layout.runs.iterator();
        // ITERATE LINES
        while(runIter.hasNext()) {
            GlyphLayout.GlyphRun run = (GlyphLayout.GlyphRun) runIter.next();
            // lineCount rises once per run, so each run is placed one line height lower than the
            // one before.
            float lineHeight = font.getLineHeight();
            Iterator glyphIter = run.glyphs.iterator();
            float advance = 0;
            // Index of the current glyph in run.glyphs, used to peek at the following glyph.
            int rangesIndex = 0;
            boolean skipByte = false;
            // ITERATE LINE CHARS
            while (glyphIter.hasNext()) {
                BitmapFont.Glyph g = (BitmapFont.Glyph) glyphIter.next();
                // The second half of a pair was already folded into the previous emoji, so it only
                // adds its width and index.
                if (skipByte == true) {
                    rangesIndex++;
                    advance += g.xadvance;
                    skipByte = false;
                    continue;
                }
                code = g.id;

                // **************************************
                // DOES CODE REFER TO EMOJI????
                // **************************************
                if( (code > 55000 && code < 59000) || (code > 9500 && code < 10000) || (code == 11088) ) {
                    try {
                        // Example: xadvance 20 at scale 1 gives size 16; the 0.1*size nudge (1.6)
                        // shifts the icon right inside its slot.
                        float size = g.xadvance * font.getScaleX() * 0.80f;
                        float x, y;
                        if (centered == true) {
                            // Starts the run where centring puts it: half of the space left over
                            // after the run width, measured from the left edge of the bounds.
                            x = bounds.x + (bounds.width * 0.5f - run.width * 0.5f) + (font.getScaleX()) * advance + (0.1f) * size;
                        } else if (justifyRight == true) {
                            x = bounds.x + bounds.width - run.width + (font.getScaleX()) * advance + (0.1f) * size;
                        } else {
                            x = bounds.x + (font.getScaleX()) * advance + (0.1f) * size;
                        }
                        // Example: bounds.y 0, height 100, lineHeight 20, first line: 100 - 20 +
                        // 13 - 8 = 85, which puts the icon's middle 0.65 of a line above the
                        // line's bottom.
                        y = bounds.y + bounds.height - ((float) lineCount + 1) * lineHeight + (0.65f) * lineHeight - (0.50f) * size;
                        String emojiText = g.toString();

                        Array<BitmapFont.Glyph> glyphs = run.glyphs;

                        // a surrogate pair spans two glyphs; the second one is skipped on the next pass
                        if (rangesIndex < glyphs.size - 1) {
                            BitmapFont.Glyph nextG = glyphs.get(rangesIndex + 1);
                            char nextCode = (char) nextG.id;
                            if(Character.isSurrogatePair(((char)code), nextCode) ) {
                                skipByte = true;
                                emojiText += nextG.toString();
                            }
                        }

                        // Entries already in emojiList are reused by position and only have their
                        // bounds moved, unless the emoji at that position differs, in which case
                        // the entry is replaced. New EmojiDraw objects are also created past the
                        // current list size.
                        if (emojiList.size() <= currEmojiCount) {
                            Emoji emoji = getEmoji(emojiText);
                            EmojiDraw emojiDraw = new EmojiDraw(emoji, rangesIndex);
                            emojiDraw.updateBounds(x, y, size, size);
                            emojiList.add(emojiDraw);
                            currEmojiCount++;
                        } else {
                            try {
                                EmojiDraw emojiDraw = emojiList.get(currEmojiCount);
                                Emoji emoji = getEmoji(emojiText);
                                // Compared by reference; keeping the same EmojiDraw keeps its age
                                // and wiggle state, while a new one restarts the fade-in.
                                if (emojiDraw.getEmoji() != emoji) {
                                    emojiDraw = new EmojiDraw(emoji, rangesIndex);
                                    emojiList.set(currEmojiCount, emojiDraw);
                                }
                                emojiDraw.updateBounds(x, y, size, size);
                                currEmojiCount++;
                            } catch (Exception e) {
                                SmartLog.logError("", e);
                            }
                        }
                    } catch (Exception e) {
                        SmartLog.logError("emoticon label error ", e);
                    }
                }
                advance += g.xadvance;
                rangesIndex++;
            }
            lineCount++;
        }
        // Drops entries from the end until the list holds exactly the emojis found; with none
        // found the list ends up empty.
        while(emojiList.size() > currEmojiCount) {
            emojiList.remove(currEmojiCount);
            SmartLog.log("REMOVING EMOJI " + currEmojiCount);
        }
    }


    /**
     * Falls back to defaultEmoji and logs the miss.
     */
    public Emoji getEmoji(String code) {
        if (emojiMaster.containsKey(code) == false) {
            SmartLog.log("EmojiPainter getEmoji NOT FOUND! " + code);
            return defaultEmoji;
        }
        else {
            return emojiMaster.get(code);
        }
    }

    public List<Emoji> getEmojiList() {
        return emojiBaseList;
    }

    /**
     * Returns null on a miss instead of the default.
     */
    public Emoji getEmojiNoDefault(String code) {
        char[] array = code.toCharArray();
        for(char cu : array) {
        }

        if (emojiMaster.containsKey(code) == false) {
            return null;
        }
        else {
            return emojiMaster.get(code);
        }

    }


    /**
     * True when c appears in any code registered so far.
     */
    public boolean hasCharMappedToEmoji(char c) {
        if (emojiCharMaster.containsKey(c)) {
            return true;
        }
        return false;
    }

    /**
     * Calling this again throws away every registration.
     */
    public void init() {
        emojiMaster = new HashMap<>();
        emojiCharMaster = new HashMap<>();
        emojiBaseList = new ArrayList<>();
    }

    /**
     * Adds a second code for an existing emoji. The first mapping for a code wins, and the result
     * is whatever emoji that code now maps to.
     */
    public Emoji registerEmojiExtraAcceptor(Emoji emoji, String code) {
        if(emojiMaster.containsKey(code)) {
            SmartLog.log("EmojiPainter registerEmojiExtraAcceptor ALREADY MAPPED! " + code);
            return emojiMaster.get(code);
        }

        // ADD TO EMOJI MASTER
        emojiMaster.put(code, emoji);

        char[] charPoints = code.toCharArray();

        // ADD ALL CHARS EMBEDDED
        for(char c : charPoints) {
            if (emojiCharMaster.containsKey(c) == false) {
                emojiCharMaster.put(c, true);
            }
        }
        return emojiMaster.get(code);
    }

    /**
     * If the code is already mapped, the existing emoji is returned and its region and animation
     * class are left as they were. classExtends needs a public constructor taking (Emoji,
     * EngineController, Integer) and must implement EmojiAnimListener.
     */
    public Emoji submitAsset(TextureRegion region, String code, Class classExtends) {
        char[] charPoints = code.toCharArray();

        for(char c : charPoints) {

        }
        if(emojiMaster.containsKey(code)) {
            SmartLog.log("EmojiPainter submitAsset ALREADY MAPPED! " + code);
            return emojiMaster.get(code);
        }

        Emoji emoji = new Emoji(region);
        emoji.setCode(code);

        if(classExtends != null) {
            emoji.setAnimClass(classExtends);
        }

        // ADD TO EMOJI MASTER
        emojiMaster.put(code, emoji);

        charPoints = code.toCharArray();

        // ADD ALL CHARS EMBEDDED
        for(char c : charPoints) {
            if (emojiCharMaster.containsKey(c) == false) {
                emojiCharMaster.put(c, true);
            }
        }

        if (emojiBaseList.contains(emoji) == false) {
            emojiBaseList.add(emoji);
        }
        return emoji;
    }

    public void submitAssetAnim() {

    }

    public void dispose() {

    }

    public class Emoji {
        TextureRegion region;
        boolean isSurrogate;
        String code;
        int charVal1,charVal2;
        /**
         * When set, every EmojiDraw of this emoji hands rendering to an instance of this class.
         */
        private Class animClass;

        public Emoji(TextureRegion region) {
            this.region = region;
        }

        public String getCode() {
            return code;
        }

        public TextureRegion getRegion() {
            return region;
        }


        public void setAnimClass(Class classExtends) {
            this.animClass = classExtends;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * One on-screen emoji instance: it holds its own box, sprite and animation timers.
     */
    public class EmojiDraw {
        /**
         * Seconds since creation; it drives the fade-in.
         */
        float age;
        Emoji emoji;
        Rectangle bounds = new Rectangle(0,0,1,1);

        Sprite sprite;
        float ageAlpha;
        /**
         * Starts at 1 and falls by 0.9 per second, reaching 0 after about 1.11 s.
         */
        float wobbleIntensity;
        /**
         * Random phase in [0, 6.28) so emojis created together do not wobble in step.
         */
        float wobbleRandomizer;
        float rotation;

        boolean wiggling;
        float wiggleGraphY;
        float wiggleGraphX;
        float wigglePeakingAlpha;
        float wiggleAlpha;
        float wiggleAge;
        /**
         * Seconds to wait before a wiggle starts, between 1.6 and 14.6.
         */
        float wiggleRandomTime;
        float thisWiggleDegrees;
        float thisWiggleAmplitude;
        boolean thisWiggleCubic;
        boolean rotDirectionRandomizer;
        boolean yDirectionRandomizer;
        boolean widthCompressionRandomizer;

        EmojiAnimListener animListener;

        /**
         * index is the glyph position in its run, passed on to the animation listener.
         */
        public EmojiDraw(Emoji emoji, int index) {
            this.emoji = emoji;
            SmartLog.log("EmojiDraw **************************");
            SmartLog.log("EmojiDraw code: " + emoji.code);
            SmartLog.log("EmojiDraw isSurrogate: " + emoji.isSurrogate);
            SmartLog.log("EmojiDraw charVal1: " + emoji.charVal1);
            SmartLog.log("EmojiDraw charVal2: " + emoji.charVal2);
            SmartLog.log("EmojiDraw region==null: " + (emoji.region==null) );
            SmartLog.log("EmojiDraw code: " + emoji.isSurrogate);
            try {
                sprite = new Sprite(emoji.getRegion());
            }
            catch(Exception e) {
                SmartLog.logError(e);
            }
            this.wobbleIntensity = 1f;
            this.wobbleRandomizer = engine.generator.nextFloat() * 6.28f;
            resetWiggle();
            // Starts somewhere in [-1, wiggleRandomTime - 1), so the first wiggle comes after a
            // random delay rather than all at once.
            wiggleAge = engine.generator.nextFloat() * wiggleRandomTime - 1f;
            if(emoji.animClass != null) {
                try {
                    // The constructor is looked up with Integer.class, so a constructor declared
                    // with a primitive int parameter would not be found.
                    Constructor ctor = emoji.animClass.getConstructor(Emoji.class, EngineController.class, Integer.class);
                    animListener = (EmojiAnimListener) ctor.newInstance(new Object[]{emoji, engine, index});
                }
                catch(Exception e) {
                    try {
                        SmartLog.logError("emoji", e);
                    } catch (Exception ex) {
                        SmartLog.logError("emoji", ex);

                    }
                }
            }
        }

        private void resetWiggle() {
            wiggleAge=0;
            wiggleAlpha = 0f;
            this.rotation = 0f;
            wiggling = false;
            wiggleRandomTime = engine.generator.nextFloat() * 13f + 1.6f;
            // A product of two uniform values scaled to 0..168 degrees, with small values more
            // likely.
            thisWiggleDegrees = engine.generator.nextFloat() * 84f * engine.generator.nextFloat() * 2f;
            // Ranges from 0.045 to 0.11.
            thisWiggleAmplitude = engine.generator.nextFloat() * 0.065f + 0.045f;
            thisWiggleCubic = engine.generator.nextBoolean();
            rotDirectionRandomizer = engine.generator.nextBoolean();
            yDirectionRandomizer = engine.generator.nextBoolean();
            widthCompressionRandomizer = engine.generator.nextBoolean();
        }

        public Emoji getEmoji() {
            return emoji;
        }

        /**
         * localAlpha reaches 1 after about 0.22 s; for example, an age of 0.1 gives 0.45.
         */
        public void render(SpriteBatch batch, float delta, float alpha) {
            age += delta;
            float localAlpha = age*4.5f;
            if (localAlpha > 1) {
                localAlpha = 1;
            }

            // While a listener is present, the wobble and wiggle state here is never advanced.
            if(animListener != null) {
                animListener.render(batch, delta, localAlpha, alpha, bounds, sprite, engine);
                return;
            }

            wobbleIntensity -= 0.9f * delta;
            if (wobbleIntensity < 0f) {
                wobbleIntensity=0f;
                this.rotation = 0f;
            }
            else {
                // Oscillates at 9 rad/s with peak 15 degrees times intensity squared; an intensity
                // of 0.5 gives at most 3.75 degrees.
                this.rotation = (float) Math.cos((age + wobbleRandomizer) * 9f) * 15f * wobbleIntensity*wobbleIntensity;
            }

            // WIGGLING
            this.wiggleAge += delta;
            // wiggleAlpha climbs 0.5 per second, so a wiggle lasts 2 s, and its rotation replaces
            // the wobble rotation during that time.
            if (this.wiggleAge > wiggleRandomTime) {
                this.wiggling = true;
                this.wiggleAlpha += delta*0.5f;

                // Triangle envelope that rises from 0 to 1 at the midpoint and falls back to 0,
                // then is squared or cubed to soften its ends.
                this.wigglePeakingAlpha = this.wiggleAlpha * 2f;
                if (this.wiggleAlpha > 0.5f) {
                    this.wigglePeakingAlpha = (1f - this.wiggleAlpha) * 2f;
                }

                if (thisWiggleCubic == true) {
                    this.wigglePeakingAlpha = this.wigglePeakingAlpha * this.wigglePeakingAlpha * this.wigglePeakingAlpha;
                }
                else {
                    this.wigglePeakingAlpha = this.wigglePeakingAlpha * this.wigglePeakingAlpha;
                }

                // 12.566371 is 4π, so the cosine runs two full periods per wiggle. Example:
                // wiggleAlpha 0.25 gives a peak of 0.5, squared to 0.25; cos(π) = -1, so
                // wiggleGraphY = -0.25 times the amplitude.
                this.wiggleGraphX = this.wiggleAlpha * 12.566371f;
                this.wiggleGraphY = (float) Math.cos(this.wiggleGraphX) * this.wigglePeakingAlpha * thisWiggleAmplitude;

                this.rotation = this.wiggleGraphY * thisWiggleDegrees;

                if (rotDirectionRandomizer) {
                    this.rotation *= -1f;
                }

                if (this.wiggleAlpha > 1f) {
                    // Picks new parameters and sets wiggleAge back to 0 for the next wait.
                    resetWiggle();
                }
            }


            try {
                batch.setColor(1f, 1f, 1f, alpha);
                if (emoji == null) {
                    SmartLog.log("emoji null!");
                    SmartLog.logStackTrace("emoji draw render");
                    return;
                }
                if (emoji.getRegion() == null) {
                    SmartLog.log("emoji null!");
                    SmartLog.logStackTrace("emoji draw render");
                    return;
                }

                // Squash and stretch: one side grows by wiggleGraphY while the other shrinks by
                // the same fraction. Example: 0.05 on a 20x20 box gives 19x21.
                if (wiggling) {
                    if (widthCompressionRandomizer) {
                        sprite.setSize(bounds.width - bounds.width * wiggleGraphY, bounds.height + wiggleGraphY * bounds.height);
                    }
                    else {
                        sprite.setSize(bounds.width + bounds.width * wiggleGraphY, bounds.height - wiggleGraphY * bounds.height);
                    }

                    if (yDirectionRandomizer) {
                        sprite.setPosition(bounds.x + bounds.width * wiggleGraphY * 0.5f, bounds.y + wiggleGraphY * bounds.height);
                    }
                    else {
                        sprite.setPosition(bounds.x + bounds.width * wiggleGraphY * 0.5f, bounds.y - wiggleGraphY * bounds.height);
                    }
                }
                else {
                    // Grows from zero size during the fade-in, anchored at the lower-left corner.
                    sprite.setSize(bounds.width * localAlpha, bounds.height * localAlpha);
                    sprite.setPosition(bounds.x, bounds.y);
                }

                // Origin and rotation are set after drawing, so the rotation computed this frame
                // shows on the next frame's draw.
                sprite.draw(batch, alpha * localAlpha);
                sprite.setOriginCenter();
                sprite.setRotation(this.rotation);
            }
            catch(Exception e) {
                SmartLog.logError("EmojiDraw render error", e);
            }
        }

        /**
         * Moves only the stored box; the sprite picks up the new place at the next render.
         */
        public void translate(float x, float y) {
            this.bounds.x += x;
            this.bounds.y += y;
        }

        /**
         * The sprite's bounds are set again from bounds on every render, so bounds is the value
         * that lasts.
         */
        public void updateBounds(float x, float y, float w, float h) {
            bounds.set(x,y,w,h);
            sprite.setBounds(x,y,w,h);
        }
    }
}
