package com.briradex.engine.ui.base;

/**
 * Something that can be picked up, dragged to a point and put down.
 */
public interface Draggable {
    void select();
    void dragTo(float x, float y);
    void deselect();
}
