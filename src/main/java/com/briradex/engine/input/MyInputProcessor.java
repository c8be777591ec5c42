/*
 * Collects keyboard and scroll input from libGDX into a text buffer and a set of one-shot flags
 * that game code polls. keyDown sets the backspace, delete and desktop-only control flags, and it
 * forwards Enter and Back to the engine. keyTyped appends typed characters, or clipboard text
 * while control is held. Every append passes through filter, which keeps only the character codes
 * listed in charArray. Each get method reads a value and then resets it, so each buffered event is
 * handed out once; getBuffer also ends the control state.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Clipboard;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.concurrent.ConcurrentHashMap;

public class MyInputProcessor implements InputProcessor {

	EngineController engine;
	String bufferOut = "";

    /**
     * Holds each code from charArray as both key and value; filter only asks whether a key is
     * present.
     */
    ConcurrentHashMap<Integer, Integer> charMap;
    boolean bufferedBackspace;
    boolean bufferedDelete;
    boolean bufferedControlDown;
    /**
     * Static, so constructing another instance replaces the array for all instances; a code listed
     * twice still lands in charMap once, because putIfAbsent keeps the first entry.
     */
    public static int[] charArray;
    /**
     * Holds the scaled vertical amount of the latest scroll event only; it is not a running total.
     */
    float lastScrolled;

	public MyInputProcessor (EngineController engine) {
		this.engine = engine;
		charMap = new ConcurrentHashMap<Integer, Integer>();
        charArray = new int[] {
                32, 36, 254, 199, 167, 64, 125, 123, 41, 40, 253, 197, 166, 124, 93, 91, 255, 106, 221, 219, 218, 217,
                212, 211, 210, 206, 205, 204, 202, 201, 200, 194, 193, 192, 220, 214, 213, 209, 207, 203, 196, 195,
                162, 81, 229, 190, 189, 188, 174, 169, 163, 37, 251, 250, 249, 240, 223, 216, 198, 165, 38, 35, 92, 47,
                63, 33, 113, 112, 103, 102, 100, 98, 89, 88, 87, 83, 79, 78, 75, 71, 67, 65, 252, 244, 243, 242, 238,
                237, 236, 234, 233, 232, 231, 226, 225, 224, 222, 208, 191, 161, 48, 57, 56, 54, 52, 51, 50, 49, 121,
                108, 107, 104, 90, 86, 85, 84, 82, 80, 77, 76, 74, 73, 72, 70, 69, 68, 66, 246, 245, 241, 239, 235, 228,
                227, 55, 53, 105, 116, 59, 248, 230, 62, 60, 120, 119, 118, 117, 115, 114, 111, 110, 109, 101, 99, 97,
                247, 58, 122, 43, 164, 42, 94, 61, 176, 44, 39, 34, 184, 126, 180, 96, 45, 46, 168, 175, 95
        };
        for (int i : charArray) {
            charMap.putIfAbsent(i, i);
        }
	}

    /**
     * Filters the whole buffer again, not just the new text; earlier content has already passed,
     * so the result equals filtering only the appended part.
     */
    public void addToBuffer(String in) {
        this.bufferOut += in;
        this.bufferOut = this.filter(this.bufferOut);
    }

    /*
    filter()
     */
	public String filter (String in) {
		// Sized to the input length, since the output can only be as long as the input or shorter.
		StringBuilder builder = new StringBuilder(in.length());
	    for(int i = 0; i < in.length(); i++) {
	        char curChar = in.charAt(i);
	        // A character whose code is not in the table is dropped. Filtering a 5-character
	        // string that holds 2 such characters returns the other 3, in their original order.
	        if(this.charMap.containsKey((int) curChar)) builder.append(curChar);
	    }
	    return builder.toString();
	}

    /*
    getBackspace()
     */
    public boolean getBackspace() {
        // Reads the flag and clears it, so one key press reports true to exactly one caller.
        boolean temp = bufferedBackspace;
        bufferedBackspace = false;
        return temp;
    }

    /*
    getBuffer()
     */
	public String getBuffer () {
		String tempstring = bufferOut;
		bufferOut = "";
        // Handing out the buffer also ends the control state, so the next typed characters are
        // appended normally again.
        bufferedControlDown = false;
		return tempstring;
	}

    /*
    getLastScrolled()
     */
    public float getLastScrolled() {
        float temp = lastScrolled;
        // Resets to 0, so a caller that polls with no scroll since its last call gets 0.
        lastScrolled = 0;
        return temp;
    }

    /*
    getDeletion()
     */
    public boolean getDeletion() {
        boolean temp = bufferedDelete;
        bufferedDelete = false;
        return temp;
    }

    /*
	keyDown()
	 */
	@Override
	public boolean keyDown (int keycode) {
		if (keycode == Keys.FORWARD_DEL) {
            SmartLog.log("DELETE DOWN!");
            bufferedDelete = true;
        }
        else if (keycode == Keys.DEL) {
            SmartLog.log("BACKSPACE DOWN!");
            bufferedBackspace = true;
        }
        else if (keycode == Keys.CONTROL_LEFT || keycode == Keys.CONTROL_RIGHT) {
            // Only desktop sets the control flag, so on other platforms keyTyped always takes the
            // plain append branch.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                bufferedControlDown = true;
            }
        }
        else if (keycode == Keys.ENTER) {
            engine.inputManager.onEnterPressed();
        }

        // Checked outside the chain above. Only Back returns true, which marks the event as
        // handled for libGDX; every other key returns false.
        if (keycode == Keys.BACK) {
            engine.onBackPressed();
            return true;
        }
        return false;
	}

    /*
    keyTyped()
     */
    @Override
    public boolean keyTyped (char character) {
        if (bufferedControlDown) {
            // While control is held, only character code 0 triggers a paste. Any other typed
            // character is not appended, and the flag stays set until getBuffer runs.
            if (character == 0) {
                Clipboard clipboard = Gdx.app.getClipboard();
                String string = clipboard.getContents();
                // Null contents add nothing. Non-null text is appended raw and then trimmed by the
                // same filter call below that typed keys go through.
                if (string != null) this.bufferOut+=string;
                Gdx.app.log("GUM", "CLIPBOARD CONTENTS: " + string);
                Gdx.app.log("GUM", "char:" + character);
                Gdx.app.log("GUM", "char code:" + (int) character);

                // The admin controller is told about a paste only when the engine reports admin
                // privileges.
                if (engine.isAdminPriv()) {
                    engine.adminController.onPaste();
                }
            }
        }
        else {
            this.bufferOut += character;
        }

        // Runs on every keyTyped, including the paste branch, so the buffer never holds codes
        // outside the table after this method returns.
        this.bufferOut = this.filter(this.bufferOut);
        return false;
    }

    /*
    keyUp(int)
     */
    @Override
    public boolean keyUp (int keycode) {
        if (keycode == Keys.BACK) {
            return true;
        }
        return false;
    }

    /*
    paste
     */
    public void paste() {
        // Only delegates to the platform resolver with the engine; nothing is added to the buffer
        // here.
        this.engine.actionResolver.getClipboardContents(engine);
    }

    /*
    touchDown()
     */
    @Override
    public boolean touchDown (int x, int y, int pointer, int button) {
        return false;
    }

    /*
    touchDragged()
     */
    @Override
    public boolean touchDragged (int x, int y, int pointer) {
        return false;
    }

    /*
    touchUp()
     */
    @Override
    public boolean touchUp (int x, int y, int pointer,  int button) {
        return false;
    }

    /*
    touchCancelled()
     */
    public boolean touchCancelled(int x, int y, int pointer, int button) {
        return false;
    }

    /*
    scrolled()
     */
    @Override
    public boolean scrolled (float amountX, float amountY) {
        SmartLog.log("MyInputProcessor scrolled: " + amountY, SmartLog.LogFocus.INPUT);
        // Scales the vertical amount by 0.2 and overwrites the old value: amountY 3 gives 0.6. Two
        // scrolls before one getLastScrolled call leave only the second value, and amountX is
        // ignored.
        this.lastScrolled = amountY * .2f;
        return false;
    }

    /*
    mouseMoved()
     */
    @Override
    public boolean mouseMoved (int x, int y) {
         return false;
    }

}
