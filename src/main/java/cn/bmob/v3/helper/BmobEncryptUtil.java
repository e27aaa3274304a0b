package cn.bmob.v3.helper;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BmobEncryptUtil {

    public static String encodeBase64String(String plainStr) {
        if (plainStr == null) {
            return null;
        }
        String encoded = Base64.encodeToString(plainStr.getBytes(), Base64.NO_WRAP);
        return encoded.replace("+", "%2B");
    }

    public static String decodeBase64String(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        String str = base64Str.replace("%2B", "+");
        byte[] decoded = Base64.decode(str, Base64.NO_WRAP);
        return new String(decoded);
    }

    public static String encodeBase64Data(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64Data(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        return Base64.decode(base64Str, Base64.NO_WRAP);
    }

    public static String md5WithString(String str) {
        if (str == null) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] byteData = md.digest(str.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : byteData) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String lowerMd5WithString(String str) {
        return md5WithString(str);
    }

    public static String lowerMd5WithData(byte[] data) {
        if (data == null) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] byteData = md.digest(data);

            StringBuilder sb = new StringBuilder();
            for (byte b : byteData) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] aesEncryptData(byte[] data, byte[] key, byte[] iv) {
        if (data == null || key == null || iv == null) {
            return null;
        }

        try {
            byte[] keyArr = new byte[16];
            byte[] ivArr = new byte[16];
            System.arraycopy(key, 0, keyArr, 0, Math.min(key.length, 16));
            System.arraycopy(iv, 0, ivArr, 0, Math.min(iv.length, 16));

            SecretKeySpec keySpec = new SecretKeySpec(keyArr, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivArr);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(data);

            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] aesDecryptData(byte[] data, byte[] key, byte[] iv) {
        if (data == null || key == null || iv == null) {
            return null;
        }
        
        try {
            // 密钥和IV均截断或补零到16字节
            byte[] keyArr = new byte[16]; // 使用固定的AES-128密钥长度
            byte[] ivArr = new byte[16]; // AES块大小为16字节
            
            // 将传入的key和iv复制到固定长度的数组中
            System.arraycopy(key, 0, keyArr, 0, Math.min(key.length, 16));
            System.arraycopy(iv, 0, ivArr, 0, Math.min(iv.length, 16));
            
            SecretKeySpec keySpec = new SecretKeySpec(keyArr, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivArr);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(data);
            
            return decrypted;
        } catch (Exception e) {
            Log.e("BmobEncryptUtil", "aesDecryptData - 解密异常: " + e.getMessage(), e);
            return null;
        }
    }
    
    // 辅助方法：将字节数组转换为十六进制字符串
    private static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, bytes.length);
    }
    
    private static String bytesToHex(byte[] bytes, int maxLength) {
        if (bytes == null) return "null";
        
        // 限制要转换的数组长度
        int len = Math.min(bytes.length, maxLength);
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02x", bytes[i]));
        }
        
        // 如果原数组长度超过了最大长度，添加省略号
        if (bytes.length > maxLength) {
            sb.append("...");
        }
        
        return sb.toString();
    }

    public static String getAppSign() {
        String appSign = "com.bmob.android.sdk";
        String certStatus = "0";
        return appSign + "/" + certStatus;
    }

    public static String getAppSign(Context context) {
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            android.content.pm.PackageInfo pi = pm.getPackageInfo(
                context.getPackageName(), 
                android.content.pm.PackageManager.GET_SIGNATURES
            );
            
            byte[] certBytes = pi.signatures[0].toByteArray();
            String certMd5 = lowerMd5WithData(certBytes);
            
            // 非可调试包为 "1"，可调试包为 "0"
            String certStatus = "0";
            android.content.pm.ApplicationInfo ai = context.getApplicationInfo();
            if ((ai.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                certStatus = "1";
            }
            
            return certMd5 + "/" + certStatus;
        } catch (Exception e) {
            e.printStackTrace();
            return "com.bmob.android.sdk/0";
        }
    }

    public static byte[] stringToBytes(String str) {
        if (str == null) {
            return null;
        }
        return str.getBytes();
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes);
    }
}
