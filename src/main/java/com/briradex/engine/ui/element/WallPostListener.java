package com.briradex.engine.ui.element;

/**
 * Told by a WallPost when its responses have been loaded.
 */
public interface WallPostListener {
    void onResponsesLoaded();
}
