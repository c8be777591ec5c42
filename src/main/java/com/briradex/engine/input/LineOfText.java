/*
 * Keeps a line of text and a cursor index. It splits the text into the parts before and after the
 * cursor and builds renderString with a cursor mark between them. Each content change, and each
 * cursor change unless dontUpdate is passed, reruns updateContentDivisions, and the index is
 * clamped to the content length.
 */
package com.briradex.engine.input;

/**
 * Holds a line of text and splits it around a cursor position.
 */
public class LineOfText {

    private String content;
    public String renderString;

    private String contentBeforeCursor;
    public String contentAfterCursor;
    int cursorIndex;

    public LineOfText() {
        init();
    }

    private synchronized void setContentAfterCursor(String contentAfterCursor) {
        this.contentAfterCursor = contentAfterCursor;
    }

    private synchronized void setContentBeforeCursor(String contentBeforeCursor) {
        this.contentBeforeCursor = contentBeforeCursor;
    }

    public String getContent() {
        return content;
    }

    public synchronized String getContentAfterCursor() {
        return contentAfterCursor;
    }

    public synchronized String getContentBeforeCursor() {
        return contentBeforeCursor;
    }

    public void init() {
        setContent("");
        setContentBeforeCursor("");
        contentAfterCursor = ("");
        cursorIndex = 0;
    }

    /**
     * Clamping first keeps substring in range. Example: cursor 5 on "abc" becomes 3, giving before
     * "abc" and after "".
     */
    public synchronized void setContent(String content) {
        this.content = content;
        if (cursorIndex > content.length()) {
            cursorIndex = content.length();
        }
        updateContentDivisions();
    }

    public synchronized void setCursorIndex(int number) {
        setCursorIndex(number, false);
    }

    /**
     * Example: cursor 2 on "hello" gives "he" and "llo". An index below 1 puts the whole text
     * after the cursor.
     */
    public synchronized void updateContentDivisions() {
        if (getContent().length() < 1) {
            setContentBeforeCursor("");
            contentAfterCursor = ("");
        } else {
            if (cursorIndex > content.length() + 1) {
                cursorIndex = content.length();
            }
            if (cursorIndex < 1) {
                setContentBeforeCursor("");
                contentAfterCursor = (getContent());
            } else {
                setContentBeforeCursor(getContent().substring(0, cursorIndex));
                if (cursorIndex > getContent().length()) {
                    contentAfterCursor = ("");
                } else {
                    contentAfterCursor = (getContent().substring(cursorIndex, getContent().length()));
                }
            }
        }
    }

    /**
     * The cursor is drawn as "|" or as a space. When the cursor is hidden, renderString is the
     * plain content.
     */
    public synchronized void updateCursoredContent(float delta, boolean showCursor, boolean useBar) {

        // Reads the split that was last computed, so a cursor moved with dontUpdate still shows at
        // its old place.
        if (showCursor) {
            if (useBar) {
                renderString = getContentBeforeCursor() + "|" + contentAfterCursor;
            } else {
                renderString = getContentBeforeCursor() + " " + contentAfterCursor;
            }

        } else {
            renderString = getContent();
        }
    }

    /**
     * The split puts the whole content before the cursor, while cursorIndex itself stays 0 until
     * it is set again.
     */
    public LineOfText(String content) {
        init();
        setContent(content);
        setContentBeforeCursor(content);
        contentAfterCursor = ("");
    }

    /**
     * With dontUpdate the index is only stored and capped at the content length, and the split
     * waits for the next updateContentDivisions or setContent.
     */
    public synchronized void setCursorIndex(int number, boolean dontUpdate) {
        this.cursorIndex = number;
        if (this.cursorIndex > content.length()) {
            this.cursorIndex = content.length();
        }
        if (dontUpdate == false) {
            updateContentDivisions();
        }
    }
}
