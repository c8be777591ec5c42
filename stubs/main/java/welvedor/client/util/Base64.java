// Stand-in for the SmartFox client API: Base64 text of bytes.
package welvedor.client.util;

public class Base64
{
    public static String encodeBytes(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
