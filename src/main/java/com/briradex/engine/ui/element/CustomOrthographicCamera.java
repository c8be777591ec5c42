package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.briradex.engine.EngineController;

/**
 * Screen camera of a fragment that zooms it in as it opens and out as it closes, about the centre
 * of the screen.
 */
public class CustomOrthographicCamera extends OrthographicCamera {

    static final float ZOOM_RANGE = 0.15f;
    static final float ZOOM_IN_TIME = 0.3f;
    static final float ZOOM_OUT_TIME = 0.35f;

    public CustomOrthographicCamera(EngineController engine) {
        setToOrtho(false, engine.width, engine.height);
    }

    /**
     * Eases the zoom from 1.15 down to 1 over the first 0.3 s of opening; it stays at 1 after.
     */
    public void updateCameraZoomIn(float openAge) {
        float rest = 1f - Math.min(1f, openAge / ZOOM_IN_TIME);
        zoom = 1f + ZOOM_RANGE * rest * rest;
    }

    /**
     * Zooms out from 1 by 0.15 for each 0.35 s of closing, so the fragment shrinks away.
     */
    public void updateCameraZoomOut(float closeAge) {
        zoom = 1f + ZOOM_RANGE * closeAge / ZOOM_OUT_TIME;
    }
}
