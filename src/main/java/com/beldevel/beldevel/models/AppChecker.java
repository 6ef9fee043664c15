/*
 * Probes the package manager for a fixed list of ten package names and encodes which are installed
 * as one decimal number, returned as a string. checkInstalledApps walks APPS in list order and
 * appends "1" or "0" for each package, using isAppInstalled. It then parses that bit string in
 * base 2, so the first listed package becomes the most significant bit.
 */
package com.beldevel.beldevel.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppChecker {
    private static final String TAG = "AppChecker";
    
    // 定义需要检查的应用列表
    private static final List<Map<String, String>> APPS = new ArrayList<Map<String, String>>() {{
        // Each entry's position fixes its bit, so reordering changes every result. With ten
        // entries the value ranges from 0 to 1023. For example, if only the first and last
        // packages are present, the string is "1000000001", which gives 513.
        add(createApp("京东", "com.jingdong.app.mall"));
        add(createApp("淘宝", "com.taobao.taobao"));
        add(createApp("拼多多", "com.xunmeng.pinduoduo"));
        add(createApp("微信", "com.tencent.mm"));
        add(createApp("QQ", "com.tencent.mobileqq"));
        add(createApp("抖音", "com.ss.android.ugc.aweme"));
        add(createApp("快手", "com.smile.gifmaker"));
        add(createApp("小红书", "com.xingin.xhs"));
        add(createApp("唯品会", "com.achievo.vipshop"));
        add(createApp("亚马逊中国", "cn.amazon.mShop.android"));
    }};

    // 辅助方法：创建应用信息Map
    private static Map<String, String> createApp(String name, String packageName) {
        Map<String, String> app = new HashMap<>();
        app.put("name", name);
        app.put("package", packageName);
        return app;
    }

    public static String checkInstalledApps(Context context) {
        StringBuilder binaryResult = new StringBuilder();
        PackageManager pm = context.getPackageManager();

        // 按顺序检查每个应用
        for (Map<String, String> app : APPS) {
            String packageName = app.get("package");
            String appName = app.get("name");
            boolean isInstalled = isAppInstalled(pm, packageName);
            binaryResult.append(isInstalled ? "1" : "0");

            Log.d(TAG, appName + ": " + (isInstalled ? "已安装" : "未安装"));
        }

        Log.d(TAG, "二进制结果: " + binaryResult.toString());

        // 将二进制字符串转换为十进制
        long decimalResult;
        try {
            // Ten digits fit easily in a long, and leading zeros are harmless: "0000000011" parses
            // to 3. If the list were empty, the empty string would fail to parse and the catch
            // below would return 0.
            decimalResult = Long.parseLong(binaryResult.toString(), 2);
        } catch (NumberFormatException e) {
            Log.e(TAG, "二进制转换错误: " + e.getMessage());
            decimalResult = 0;
        }

        String result = String.valueOf(decimalResult);
        Log.d(TAG, "十进制结果: " + result);
        return result;
    }

    private static boolean isAppInstalled(PackageManager pm, String packageName) {
        try {
            // Only the exception tells the two cases apart. The returned PackageInfo, including
            // the activity details requested by the flag, is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
