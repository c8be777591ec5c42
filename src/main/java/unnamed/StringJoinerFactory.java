/*
 * Creates a StringJoiner; for example, delimiter ", " with prefix "[" and suffix "]" joins a and b
 * into "[a, b]".
 */
package unnamed;

import java.util.StringJoiner;

public abstract class StringJoinerFactory {

    public static StringJoiner create(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
