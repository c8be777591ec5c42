package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public abstract class DrawablePaddingSetter {

    /**
     * value1 sets minimum width, value2 minimum height.
     */
    public static void setMinSize(Drawable drawable, float value1, float value2) {
        drawable.setMinWidth(value1);
        drawable.setMinHeight(value2);
    }

    public static void setPaddingAll(Drawable drawable, float value) {
        setPaddings(drawable, value,value,value,value);
    }

    /**
     * Order is top, left, bottom, right.
     */
    public static void setPaddings(Drawable drawable, float value1, float value2, float value3, float value4) {
        drawable.setTopHeight(value1);
        drawable.setLeftWidth(value2);
        drawable.setBottomHeight(value3);
        drawable.setRightWidth(value4);
    }

    public static void copyPadding(Drawable target, Drawable source) {
        // setPaddings takes top, left, bottom, right, so each source side maps to the same target
        // side.
        setPaddings(target, source.getTopHeight(),source.getLeftWidth(), source.getBottomHeight(),source.getRightWidth());
    }
}
