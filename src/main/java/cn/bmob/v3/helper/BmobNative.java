package cn.bmob.v3.helper;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.Bmob;

import java.nio.charset.StandardCharsets;

public class BmobNative {
    private static final String TAG = "BmobNative";


    public static String SECRET_KEY = "";

    public static boolean init(Context context, String appId) {
        try {
            if (context == null || appId == null || appId.isEmpty()) {
                return false;
            }
            BmobManager manager = BmobManager.getInstance(context);
            manager.saveAppId(appId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAppId() {
        try {
            BmobManager manager = BmobManager.getInstance();
            String result = manager.getAppId();
            return result != null ? result : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void saveKey(String key) {
        try {
            if (key == null || key.isEmpty()) {
                return;
            }
            BmobManager manager = BmobManager.getInstance();
            manager.saveSecretKey(key);
            SECRET_KEY = key;
        } catch (Exception e) {
        }
    }

    public static boolean hasKey() {
        try {
            BmobManager manager = BmobManager.getInstance();
            return manager.hasKey();
        } catch (Exception e) {
            return false;
        }
    }

    public static void saveInterval(String interval) {
        try {
            if (interval == null || interval.isEmpty()) {
                return;
            }
            int timeInterval = Integer.parseInt(interval);
            BmobManager manager = BmobManager.getInstance();
            manager.saveInterval(timeInterval);
        } catch (Exception e) {
        }
    }

    public static String getInterval() {
        try {
            BmobManager manager = BmobManager.getInstance();
            String result = manager.getIntervalString();
            return result != null ? result : "0";
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getAcceptId() {
        try {
            BmobManager manager = BmobManager.getInstance();
            String appId = manager.getAppId();
            if (appId == null || appId.isEmpty()) {
                return "";
            }
            Context context = null;
            try {
                context = Bmob.getApplicationContext();
            } catch (Exception e) {
            }
            String ua = context != null
                    ? RequestHelper.getUserAgent(context)
                    : manager.getUserAgent();
            String acceptId = generateAcceptId(appId, ua.getBytes(StandardCharsets.UTF_8));
            return acceptId;
        } catch (Exception e) {
            return "";
        }
    }

    // 以 UA 第 2~17 字节（不足补零）作为密钥和 IV 加密 appId
    private static String generateAcceptId(String appId, byte[] ua) {
        try {
            byte[] output = new byte[16];
            if (ua.length >= 17) {
                System.arraycopy(ua, 1, output, 0, 16);
            } else {
                if (ua.length > 1) {
                    System.arraycopy(ua, 1, output, 0, ua.length - 1);
                    for (int i = ua.length - 1; i < 16; i++) {
                        output[i] = 0;
                    }
                } else {
                    for (int i = 0; i < 16; i++) {
                        output[i] = 0;
                    }
                }
            }
            byte[] appIdBytes = appId.getBytes(StandardCharsets.UTF_8);
            byte[] enc = BmobEncryptUtil.aesEncryptData(appIdBytes, output, output);
            if (enc == null) {
                return "";
            }
            String encoded = BmobEncryptUtil.encodeBase64Data(enc);
            return encoded != null ? encoded : "";
        } catch (Exception e) {
            return "";
        }
    }

    // 以 ua 的最后 16 字节（不足补零）作为密钥和 IV 加密 data
    public static String encrypt(String ua, String data) {
        try {
            if (ua == null || data == null) {
                return "";
            }
            byte[] uaBytes = ua.getBytes(StandardCharsets.UTF_8);
            byte[] output = new byte[16];

            if (uaBytes.length >= 16) {
                System.arraycopy(uaBytes, uaBytes.length - 16, output, 0, 16);
            } else {
                System.arraycopy(uaBytes, 0, output, 0, uaBytes.length);
                for (int i = uaBytes.length; i < 16; i++) {
                    output[i] = 0;
                }
            }

            byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
            byte[] enc = BmobEncryptUtil.aesEncryptData(dataBytes, output, output);
            if (enc == null) {
                return "";
            }

            String encoded = BmobEncryptUtil.encodeBase64Data(enc);
            return encoded != null ? encoded : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String ua, String data) {
        try {
            if (ua == null || data == null || ua.length() < 16) {
                return "";
            }
            String key = ua.substring(ua.length() - 16);
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] dec = BmobEncryptUtil.decodeBase64Data(data);
            if (dec == null) {
                return "";
            }

            byte[] dataBytes = BmobEncryptUtil.aesDecryptData(dec, keyBytes, keyBytes);
            if (dataBytes == null) {
                Log.e(TAG, "decrypt: decrypt failed");
                return "";
            }
            return new String(dataBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed: " + e.getMessage(), e);
            return "";
        }
    }


    public static String encryptByKey(String data) {
        try {
            if (data == null) {
                return "";
            }
            String key = SECRET_KEY;
            if (key == null || key.isEmpty()) {
                try {
                    key = BmobManager.getInstance().getSecretKey();
                } catch (Exception e) {
                    // getSecretKey 调用失败
                }
            }
            if (key == null || key.isEmpty()) {
                return "";
            }
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] enc = BmobEncryptUtil.aesEncryptData(data.getBytes(StandardCharsets.UTF_8), keyBytes, keyBytes);
            if (enc == null) {
                return "";
            }
            String encoded = BmobEncryptUtil.encodeBase64Data(enc);
            return encoded != null ? encoded : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptByKey(String data) {
        try {
            if (data == null) {
                return "";
            }
            String key = SECRET_KEY;
            if (key == null || key.isEmpty()) {
                try {
                    key = BmobManager.getInstance().getSecretKey();
                } catch (Exception e) {
                    // getSecretKey 调用失败
                }
            }
            if (key == null || key.isEmpty()) {
                return "";
            }
            byte[] dec = BmobEncryptUtil.decodeBase64Data(data);
            if (dec == null) {
                return "";
            }
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] dataBytes = BmobEncryptUtil.aesDecryptData(dec, keyBytes, keyBytes);
            if (dataBytes == null) {
                return "";
            }
            return new String(dataBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static void clear() {
        try {
            BmobManager manager = BmobManager.getInstance();
            manager.clear();
            SECRET_KEY = "";
        } catch (Exception e) {
            SECRET_KEY = "";
        }
    }
}
