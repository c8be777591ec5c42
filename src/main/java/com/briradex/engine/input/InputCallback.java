package com.briradex.engine.input;

/**
 * Told when the submit button of an InputField's menu is pressed.
 */
public interface InputCallback {
    void onSubmit();
}
