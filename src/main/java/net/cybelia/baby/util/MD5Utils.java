/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 upper-case hexadecimal characters.
 * It returns null for null input or when hashing throws.
 */
package net.cybelia.baby.util;

import java.security.MessageDigest;

public class MD5Utils {

    public static String hashKey(String key) {
        return encodeByMD5(key);
    }

    /**
     * getBytes() uses the platform default charset, so the bytes hashed for non-ASCII text depend
     * on that setting.
     */
    private static String encodeByMD5(String originString) {
        if (originString != null) {
            try {
                //创建具有指定算法名称的信息摘要
                MessageDigest md = MessageDigest.getInstance("MD5");
                //使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
                byte[] results = md.digest(originString.getBytes());
                //将得到的字节数组变成字符串返回
                String resultString = byteArrayToHexString(results);
                // The lookup table yields lower-case digits, and they are upper-cased only here.
                return resultString.toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    private static String byteToHexString(byte b) {
        // Java bytes are signed, so adding 256 moves -128..-1 into 128..255; -1 becomes 255, which
        // is 15*16+15 and prints as "ff".
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    private static final String[] hexDigits = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e",
            "f"};
}
