package com.briradex.engine.ui.cards;

/**
 * Told after a card has handled a tap.
 */
public interface TouchActionListener {
    void onTouched();
}
