/*
 * Draws animated effects on top of UI objects: a glare sweep and a growing circle, each clipped to
 * the object's drawBounds. registerObject wraps the object in an ObjectEffectWrapper, stored under
 * the object's hashCode, records the effect and flags a Button as having effects. The object's own
 * drawing then calls renderEffect, which draws each active effect for that frame. When a glare
 * sweep that should not repeat finishes, the wrapper is queued. checkDeregistrationList later
 * applies that queue outside rendering, clearing the flag and removing the glare.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for adding effects onto objects
 */
public class EffectAdder {

    /**
     * Wrappers keyed by the wrapped object's hashCode, so lookups depend on that value staying the
     * same while the object is registered.
     */
    Map<Integer, ObjectEffectWrapper> objects;
    List<ObjectEffectWrapper> renderList;
    /**
     * Wrappers whose effect finished during rendering; their removal waits for
     * checkDeregistrationList.
     */
    List<ObjectEffectWrapper> deregisterList;


    EngineController engine;

    public enum ObjectType {
        BUTTON,
        SLIDE,
        SCROLLER
    }

    public enum EffectType {
        GLARE,
        SPARKLE,
        CIRCLE
    }
    public EffectAdder(EngineController engine) {
        this.engine = engine;
        objects = new HashMap<Integer, ObjectEffectWrapper>();
        renderList = new ArrayList<ObjectEffectWrapper>();
        deregisterList = new ArrayList<ObjectEffectWrapper>();
    }

    /**
     * Creates and stores a wrapper the first time an id is seen, and returns the existing one
     * after that.
     */
    private ObjectEffectWrapper getObjectEffectWrapper(int id, Object object) {
        if (!objects.containsKey(id)) {
            ObjectEffectWrapper wrapper = new ObjectEffectWrapper(id, object);
            objects.put(id, wrapper);
            if (!renderList.contains(wrapper)) {
                renderList.add(wrapper);
            }
        }
        return objects.get(id);
    }

    /**
     * Deregisters every wrapper queued by deregisterObject and clears the queue
     */
    public void checkDeregistrationList() {
        if (deregisterList.size() < 1) {
            return;
        }

        // Inside this class the queue is filled only when a glare sweep that should not repeat
        // finishes, so GLARE is the effect removed; other effects on the same wrapper keep
        // running.
        for (ObjectEffectWrapper wrapper : deregisterList) {
            doDeregisterObject(wrapper.object, EffectType.GLARE); // do remove call with single effect
        }
        deregisterList.clear();
    }

    /**
     * This method puts the wrapper on the deregistration list after its last effect completes
     */
    public void deregisterObject(ObjectEffectWrapper wrapper) {
        // Called while render is iterating effectTypes, so removing the effect here would change
        // that list during the loop; queuing puts the removal off until later.
        deregisterList.add(wrapper);
    }

    /**
     * Clears the object's effect flag and removes the given effect from its wrapper
     */
    public void doDeregisterObject(Object object, EffectType effect) {
        // The wrapper stays in the map after this; only the effect and the button flag are
        // removed.
        ObjectEffectWrapper w = getObjectEffectWrapper(object.hashCode(), object);
        w.deregisterWithinObject();
        w.removeEffect(effect);
    }

    public void init() {
        SmartLog.logMethod();
        resize();
    }

    /**
     * The repeat flag belongs to the whole wrapper, so the most recent call sets it for every
     * effect on that object.
     */
    public void registerObject(Object object, EffectType effect, boolean repeat) {
        ObjectEffectWrapper wrapper = getObjectEffectWrapper(object.hashCode(), object);
        wrapper.addEffect(effect);
        wrapper.setRepeat(repeat);
        wrapper.registerWithinObject();
    }

    public void renderEffect(Object object, SpriteBatch batch, float delta) {
        // Skips objects that were never registered, so drawing alone never creates wrappers or
        // sprites.
        if (!objects.containsKey(object.hashCode())) {
            return;
        }
        ObjectEffectWrapper wrapper = getObjectEffectWrapper(object.hashCode(), object);
        wrapper.render(batch, delta);
    }
    public void onDestroy() {

    }
    public void resize() {

    }
    public void size() {

    }
    public void updateInput() {

    }

    /**
     * Per-object effect state: the list of active effects, animation timers, and the sprites used
     * to draw them.
     */
    public class ObjectEffectWrapper {
        Object object;
        List<EffectType>  effectTypes;
        int hashKey;
        boolean initialGlareXSet;
        List<Sprite> glareSprites;
        Rectangle targetBounds;
        float glareX;
        ObjectType objectType;
        float effectsAge;
        float circleAlpha;
        float generalAlpha;
        float glareAlpha;
        Sprite circleSprite;

        private boolean repeat;
        public ObjectEffectWrapper(int id, Object object) {
            this.object = object;
            hashKey = id;
            effectTypes = new ArrayList<EffectType>();
            glareSprites = new ArrayList<Sprite>();
            // Six glare strips sized from mindim when the wrapper is created; they are later drawn
            // at the same x with different phase offsets.
            for (int i = 0; i < 6; i++) {
                Sprite sp = new Sprite(engine.game.assetProvider.cardBottom);
                sp.setSize(engine.mindim * 0.08f, engine.mindim * 0.25f);
                glareSprites.add(sp);
            }
            circleSprite = new Sprite(engine.game.assetProvider.circle);
            circleSprite.setSize(engine.mindim * 0.1f, engine.mindim * 0.1f);
            if (object instanceof Button) {
                objectType = ObjectType.BUTTON;
            } else if (object instanceof SlideBase) {
                objectType = ObjectType.SLIDE;
            }
        }

        private void renderCircle(SpriteBatch batch, float delta) {
            // draw around target bounds
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            // glScissor takes whole window pixels, so the float bounds are truncated; drawing
            // outside that box is discarded.
            Gdx.gl.glScissor((int) targetBounds.x, (int) targetBounds.y, (int) targetBounds.width, (int) targetBounds.height);
            // Loops from 0 to 1 every second and is used as the circle's size factor, not its
            // opacity.
            circleAlpha += delta;
            if (circleAlpha > 1) {
                circleAlpha = 0;
            }
            Sprite sp = circleSprite;
            // With a 200-wide target and circleAlpha 0.5, the circle is 100 by 100 and centered on
            // the target.
            sp.setSize(targetBounds.width * circleAlpha, targetBounds.width * circleAlpha);
            sp.setPosition(targetBounds.x + targetBounds.width * .5f - sp.getWidth() * .5f, targetBounds.y + targetBounds.height * .5f - sp.getHeight()* .5f);
            sp.draw(batch, 0.6f);

            // Sprites are only sent to the GPU on flush, so flushing while the scissor is still on
            // keeps them clipped; otherwise they would be drawn later without the clip.
            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        }

        private void renderGlare(SpriteBatch batch, float delta) {
            // The first sweep starts two widths left of the target, so the glare enters from off
            // the object.
            if (!initialGlareXSet) {
                glareX = targetBounds.x - targetBounds.width * 2;
                initialGlareXSet = true;
            }
            glareAlpha += delta * 0.3f;
            if (glareAlpha > 1) {
                glareAlpha = 0;
            }
            float offset = 0;

            // render actual scissor
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            Gdx.gl.glScissor((int) targetBounds.x, (int) targetBounds.y, (int) targetBounds.width, (int) targetBounds.height);
            // Moves 1.6 widths per second: with width 100 and x 0, the first sweep goes from -200
            // to past 200 in about 2.5 s, and later sweeps restart at -150.
            glareX += delta * targetBounds.width * 1.6f;
            if (glareX > targetBounds.x + targetBounds.width * 2) {
                glareX = targetBounds.x - targetBounds.width * 1.5f;
                // A glare that should not repeat is queued after one full sweep, and it keeps
                // drawing until checkDeregistrationList runs.
                if (!repeat) {
                    engine.effectAdder.deregisterObject(this);
                }
            }
            for (Sprite sp : glareSprites) {
                // Strips hang 30% of their height below the target's bottom, so the part of them
                // that shows starts at the base.
                sp.setPosition(glareX, targetBounds.y - sp.getHeight() * 0.3f);
                sp.setRotation((float) Math.cos(effectsAge * 1.9f + offset) * 44f);
                // Each strip's offset shifts its phase, so opacity varies between 0.1 and 0.9 and
                // rotation between -44 and 44 degrees.
                sp.draw(batch, 0.5f + (float) Math.cos(effectsAge + offset) * 0.4f);
                offset++;
            }
            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

        }

        public void addEffect(EffectType effectType) {
            // Keeps each effect type at most once, so registering the same effect twice does not
            // draw it twice per frame.
            if (!effectTypes.contains(effectType)) {
                effectTypes.add(effectType);
            }
        }
        public void deregisterWithinObject() {
            // Only buttons carry an effects flag; for slides this switch does nothing.
            switch (objectType) {
                case BUTTON:
                    ((Button)object).setHasEffects(false);
                    break;
            }
        }
        public void registerWithinObject() {
            switch (objectType) {
                case BUTTON:
                    ((Button)object).setHasEffects(true);
                    break;
            }
        }
        public void removeEffect(EffectType effectType) {
            if (effectTypes.contains(effectType)) {
                effectTypes.remove(effectType);
            }
        }

        public void render(SpriteBatch batch, float delta) {
            effectsAge += delta;

            // Reads the bounds again every frame, so the effects follow the object when it moves
            // or is resized.
            switch (objectType) {
                case BUTTON:
                    targetBounds = ((Button)object).drawBounds;
                    break;
                case SLIDE:
                    targetBounds = ((SlideBase)object).drawBounds;
                    break;
            }

            // Effects are drawn in the order they were added, and each sets its own scissor before
            // drawing.
            for (EffectType etype : effectTypes) {
                switch (etype) {
                    case GLARE:
                        renderGlare(batch, delta);
                        break;
                    case CIRCLE:
                        renderCircle(batch, delta);
                        break;
                }
            }
        }

        public void setRepeat(boolean repeat) {
            this.repeat = repeat;
        }
    }
}
