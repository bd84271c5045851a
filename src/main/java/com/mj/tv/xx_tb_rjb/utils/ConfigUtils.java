/*
 * Holds fixed build settings: app keys, the package type, distribution channel names and free
 * flags. createApkData picks one channel and one free flag by index and bundles them with the type
 * into a map describing this build.
 */
package com.mj.tv.xx_tb_rjb.utils;

import java.util.HashMap;
import java.util.Map;

public class ConfigUtils {

    public static final String APPID = "YOUR_APP_ID";
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String UMENGAPPKEY = "YOUR_UMENG_APP_KEY";

    public static final String DANGBEI_APPKEY = "YOUR_DANGBEI_APP_KEY";
    public static final String DANGBEI_APPSECRET = "YOUR_DANGBEI_APP_SECRET";
    public static final String DANGBEI_UPDATE_APPKEY = "YOUR_DANGBEI_UPDATE_APP_KEY";

    public static final String APKTYPE = "xx_tb_rjb";
    /**
     * Distribution channel names; createApkData reads only the entry at index 1.
     */
    public static final String[] CHANNEL = new String[] { "DangBei", "ShaFa", "doMyBox", "DangBei_YunOS", "XiaoMi"
            , "MJ_BeeMK", "MJ_7PO", "MJ_PPTV", "MJ_Whaley", "MJ_CAN", "MJ_DuoLe"
            , "MJ_ZEASN_YZ", "DangBei_dz_baofeng", "DangBei_dz_sony", "DangBei_dz_konka", "DangBei_dz_coocaa"
            , "DangBei_dz_mangguo", "DangBei_dz_BeeMK", "DangBei_dz_7PO", "DangBei_dz_PPTV", "DangBei_dz_Whaley"
            , "DangBei_dz_DuoLe", "DangBei_dz_ZEASN", "DangBei_dz_BBK", "DangBei_dz_A", "MJ_BBK", "Fun"
            , "MJ_BBK" };
    /**
     * createApkData reads index 1 of this table, which is false.
     */
    public static final boolean[] ISFREE = new boolean[]{true, false};


    /**
     * Builds a new mutable map on each call; with the current tables it holds channel "ShaFa",
     * apkType "xx_tb_rjb" and isFree false. Pointing the build at another channel or flag means
     * changing the indexes used here.
     */
    public static Map<String, Object> createApkData() {
        Map<String, Object> apkData = new HashMap<>();
        apkData.put("channel", CHANNEL[1]);
        apkData.put("apkType", APKTYPE);
        apkData.put("isFree", ISFREE[1]);
        return apkData;
    }
}
