/*
 * Wraps java.util.Base64's standard decoder so that malformed input surfaces as the checked
 * Base64DecoderException, which carries the library's message.
 */
package cn.uc.paysdk.common.security;

/**
 * Standard Base64 ("=" padded), decoded by java.util.Base64.
 */
public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
