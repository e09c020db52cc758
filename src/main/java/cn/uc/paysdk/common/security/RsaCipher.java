package cn.uc.paysdk.common.security;

public class RsaCipher {

    private static final String ALGORITHM = "RSA";

    /**
     * JCE name for RSA as one block, with PKCS#1 v1.5 padding.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static native String a(String plainText, String publicKey)
            throws Exception;

    public static native String b(String text, String privateKey)
            throws Exception;

}
