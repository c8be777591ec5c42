/*
 * Casts an untyped object to ImageDecoder.OnHeaderDecodedListener and throws ClassCastException
 * when the object is of another type.
 */
package unnamed;

public abstract class ImageDecoderListenerCaster {

    public static android.graphics.ImageDecoder.OnHeaderDecodedListener cast(Object listener) {
        return (android.graphics.ImageDecoder.OnHeaderDecodedListener) listener;
    }
}
