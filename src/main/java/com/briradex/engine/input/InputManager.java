/*
 * Routes keyboard and clipboard input to one focused InputField and mirrors that field's text,
 * length limit and password mode to the platform keyboard through engine.actionResolver. Focus
 * changes and text-change callbacks are posted with Gdx.app.postRunnable, so they take effect on
 * the libGDX render thread at a later frame. Enter and paste act at once on the caller's thread.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

public class InputManager {

    EngineController engine;

    /**
     * Null means no field has focus, and then enter, paste and text changes are all ignored.
     */
    InputField currentFocussedInputField;

    public InputManager(EngineController engineController){
        engine = engineController;
    }

    public void init(){

    }

    public void onEnterPressed(){
        if(currentFocussedInputField == null){
            return;
        }else {
            currentFocussedInputField.submit();
        }
    }

    public void onPasteContentGrabbed(String content){
        if(currentFocussedInputField == null){
            return;
        }else {
            // Paste always appends to the end of the text, whatever the cursor: "ab" pasted with
            // "cd" becomes "abcd".
            currentFocussedInputField.setContent(currentFocussedInputField.getContent() + content);
        }
    }

    private synchronized void doSetInputFocus(InputField inputField){
        SmartLog.logMethod();

        // Requested before the early return, so focusing the already-focused field still asks for
        // the keyboard again.
        engine.actionResolver.requestSoftkeyFocus(inputField.isPasswordField);

        if(currentFocussedInputField == inputField && inputField.hasFocus){
            return;
        }

        // The field that had focus gives it up.
        if(currentFocussedInputField != null)
            currentFocussedInputField.hasFocus = false;
        currentFocussedInputField = inputField;
        // Seeds the platform input with the field's current text and character limit, so typing
        // continues from what the field holds.
        engine.actionResolver.setInputContentsFromApp(inputField.getContent(), inputField.getMaxChars());
        engine.actionResolver.requestSoftkeyFocus(inputField.isPasswordField);

    }

    public synchronized void removeInputFocus(InputField inputField){
        // Only the currently focused field can clear focus, so removing a field that lost focus
        // earlier leaves the newer focus intact.
        if(currentFocussedInputField != null && inputField == currentFocussedInputField){
            currentFocussedInputField.closePasteMenu();
        }

        if(currentFocussedInputField == inputField)
            currentFocussedInputField = null;
    }

    public synchronized void setInputFocus(final InputField inputField){
        // Deferred to the render thread, so the focus switch is not yet visible when this method
        // returns.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                doSetInputFocus(inputField);
            }
        });
    }


    public synchronized void onFocusTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (currentFocussedInputField == null) {
                    return;
                }

                String text = charSequence.toString();

                if(text == null){
                    return;
                }

                // The edit's start, removed and added counts are passed on unchanged, together
                // with the whole new text.
                currentFocussedInputField.onFocusTextChanged(text, start, before, count);
            }
        });
    }

    public synchronized void beforeFocusTextChanged(CharSequence s, int start, int before,
                                                    int count) {

    }


    public void onFocusTextChanged(final String textFieldText) {

    }
}
