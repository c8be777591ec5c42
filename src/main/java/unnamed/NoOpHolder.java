/*
 * Holds one static method that takes nothing, returns nothing and has no effect.
 */
package unnamed;

public abstract class NoOpHolder {

    public static void noOp() {
        // do nothing
    }
}
