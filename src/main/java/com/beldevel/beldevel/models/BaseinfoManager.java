/*
 * Static helpers that keep small pieces of app state in one SharedPreferences file,
 * "MyPreferences", as Gson JSON strings under fixed keys: a reading history of at most 100 items,
 * per-day read and share counters, a list of seen flash-top item ids, a generated user id and a
 * standby timestamp. Every list follows the same cycle: load the whole list, change it in memory,
 * then write the whole list back. saveItemToReadHis raises today's read counter through
 * starsWithKeyAndPlus, which relies on initStars having created the counter list first.
 * getStarParas turns today's counters into a query fragment with an MD5 check value. The class
 * also maps links to activity intents, formats post times, reports the connection type, and picks
 * a main or backup base URL depending on a 180-second standby window.
 */
package com.beldevel.beldevel.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldevel.beldevel.ui.BaselistActivity;
import com.beldevel.beldevel.ui.DetailActivity;
import com.beldevel.beldevel.ui.RankActivity;
import com.beldevel.beldevel.ui.SearchActivity;
import com.beldevel.beldevel.ui.WebviewActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseinfoManager {
    /**
     * One day's counters, stored as a list under "stararray"; datestr is today's date as yyMMdd in
     * Asia/Shanghai and acts as the lookup key, so each list is expected to hold at most one entry
     * per date.
     */
    public static class Star{
        public String datestr;
        public int readcnt;
        public int sharecnt;
    }

    /**
     * Copies the deal's fields into a SavedItem, stamps the read time, then stores it at the front
     * of the "readhisfull" history. An item already in the history is moved to the front without
     * changing counts; a new item also adds 1 to today's readcnt. Example: with 100 stored
     * entries, a new id makes 101 after insertion, and the last entry is dropped to return to 100.
     */
    public static void saveItemToReadHis(DealItem item, Context context) {
        SavedItem saveItem = new SavedItem(); //新的要存入阅读历史的Item对象

        saveItem.dealTitle = item.getDealTitle();
        saveItem.extitle = item.getExtitle();
        saveItem.pubTime = item.getRawPubTime();
        saveItem.goodid = item.getId();
        saveItem.mallName = item.getMallName();
        saveItem.thumbImage = item.getThumbImage();

        //生成当前时间，作为Item的“阅读时间”
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String currentDateAndTime = sdf.format(new Date());
        saveItem.readTime = currentDateAndTime;
        // Ids below 100000 are never recorded and never counted; the check comes before any
        // preference read, so such calls change no stored state.
        if(Integer.parseInt(saveItem.goodid) < 100000){
            //不存入检索结果，也不非用户主动点的队列
            return;
        }

        //读出已保存的阅读历史
        ArrayList<SavedItem> savedArray = getArrayListStringFromPreference("readhisfull", context);

        // Gson returns null when the key has never been written, so a first-ever save starts from
        // an empty list.
        if (savedArray == null){
            //还没有阅读历史呢。那就new一个再保存
            savedArray = new ArrayList<>();
        }
        //已经保存过了，那就再读出来，删除已经存在的，然后加入新的，再保存
        int hisindex = checkIfReadHisArrayContainsId(item.getId(), context);
        if( hisindex >=0 ){
            savedArray.remove(hisindex);
        } else {
            // Only first-time reads are counted, so opening the same item twice in a day adds 1 to
            // readcnt, not 2.
            starsWithKeyAndPlus("readcnt", 1, context);
        }

        // Index 0 holds the most recent read, which is why trimming below removes from the tail.
        savedArray.add(0,saveItem);

        // Each call adds at most one entry, so dropping a single tail entry keeps the stored list
        // at 100 at most.
        if( savedArray.size() > 100 ){
            savedArray.remove(savedArray.size() - 1) ;
        }

        saveArrayListToPreference(savedArray, "readhisfull", context);
    }

    /**
     * Returns the position of the first history entry whose goodid equals checkid as a string, or
     * -1. A non-numeric id leaves checkInt at 0, which falls under the 100000 limit and gives -1
     * without reading preferences. Example: "123456" stored as the third entry returns 2.
     */
    public static int checkIfReadHisArrayContainsId(String checkid, Context context){
        int checkInt = 0;
        try {
            checkInt = Integer.parseInt(checkid);
        } catch(NumberFormatException nfe) {

        }
        if(checkInt < 100000){
            //不存入检索结果，也不非用户主动点的队列
            return -1;
        }
        ArrayList<SavedItem> savedArray = getArrayListStringFromPreference("readhisfull", context);
        int i = 0;
        if(savedArray == null){
            return -1;
        }
        if(savedArray.size() == 0){
            return -1;
        }
        for(SavedItem checkItem : savedArray){
            // The match is string equality, so "0123456" and "123456" are different ids here even
            // though both parse to the same number.
            if(checkItem.goodid.equals(checkid)){
                return i;
            }
            i+=1;
        }
        return -1;
    }

    /**
     * Makes sure the counter list exists and holds an entry for today, appending one with both
     * counts at zero when missing. Entries are never removed, so the stored list grows by one for
     * each distinct day this runs.
     */
    public static void initStars(Context context){
        //生成今天的日期字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String datestr = sdf.format(new Date());
        Log.v("asdf", "[initStars]Today date in yyMMdd is [" + datestr + "]");

        ArrayList<Star> starsarray = getStarArrayList("stararray", context);
        // A missing key and an empty stored list are both handled by starting a new list holding
        // only today.
        if(starsarray == null || starsarray.size() == 0){
            starsarray = new ArrayList<>();
            Star newStar = new Star();
            newStar.datestr = datestr;
            newStar.readcnt = 0;
            newStar.sharecnt = 0;
            starsarray.add(newStar);
            saveStarArrayList(starsarray, "stararray", context);
        } else {
            boolean hasToday = false;
            for(Star checkStar: starsarray){
                // Dates compare as exact yyMMdd strings, so any entry written with another pattern
                // or time zone would never match.
                if(checkStar.datestr.equals(datestr)){
                    hasToday = true;
                    break;
                }
            }
            if(!hasToday){
                Log.v("asdf", "[initStars]Has array but no today's item.");
                Star newStar = new Star();
                newStar.datestr = datestr;
                newStar.readcnt = 0;
                newStar.sharecnt = 0;
                starsarray.add(newStar);
                saveStarArrayList(starsarray, "stararray", context);
            } else {
                Log.v("asdf", "[initStars]Has array and has today's item.");
            }
        }
    }

    /**
     * Appends a zeroed entry for datestr if the list lacks one, but does nothing when the list is
     * missing or empty. Until initStars has run at least once, counting through
     * starsWithKeyAndPlus therefore has no effect.
     */
    public static void prepareForPlusStars(String datestr, Context context){
        ArrayList<Star> starsarray = getStarArrayList("stararray", context);
        if(starsarray == null || starsarray.size() == 0){
            //找不找到，去initStars里看吧。
            Log.v("asdf", "[prepareForPlusStars]No stararray yet. Yes it's weired.");
            return;
        }

        boolean hasToday = false;
        int index = 0;
        for(Star checkStar: starsarray){
            if(checkStar.datestr.equals(datestr)){
                hasToday = true;
                break;
            }
            index+=1;
        }

        if(!hasToday){
            Log.v("asdf", "[prepareForPlusStars]Has array but no today's item.");
            Star newStar = new Star();
            newStar.datestr = datestr;
            newStar.readcnt = 0;
            newStar.sharecnt = 0;
            starsarray.add(newStar);
            saveStarArrayList(starsarray, "stararray", context);
        } else {
            Star checkStar = starsarray.get(index);
            Log.v("asdf", "[prepareForPlusStars]Has array and has today's item. datestr:[" + checkStar.datestr+ "], readcnt:[" + checkStar.readcnt + "], sharecnt:[" + checkStar.sharecnt + "]");
        }
    }

    /**
     * Adds plus to today's "readcnt" or "sharecnt". Today's entry is first ensured by
     * prepareForPlusStars, then the list is loaded again, the entry is replaced by an updated
     * copy, and that copy is moved to the end. Example: [220101 r2 s0, 220102 r5 s1] on 220102
     * with ("readcnt", 1) becomes [220101 r2 s0, 220102 r6 s1].
     */
    public static void starsWithKeyAndPlus(String key, int plus, Context context){
        //生成今天的日期字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String datestr = sdf.format(new Date());
        Log.v("asdf", "[starsWithKeyAndPlus]Today date in yyMMdd is [" + datestr + "]");

        //看看空白的准备工作在不在
        prepareForPlusStars(datestr, context);

        // The preparation step still runs for zero or negative plus, so such calls can create
        // today's entry without changing any count.
        if(plus <= 0){
            //没有加的就不干了。
            return;
        }

        // Loaded again because prepareForPlusStars saved its own list instance; the copy read
        // before that call would lack a newly added day.
        ArrayList<Star> starsarray = getStarArrayList("stararray", context);
        if(starsarray == null || starsarray.size() == 0){
            Log.v("asdf", "[starsWithKeyAndPlus]No stararray yet. Yes it's weired.");
            return;
        }

        Star currentstar = null;
        boolean hasToday = false;
        int index = 0;
        for(Star checkStar: starsarray){
            if(checkStar.datestr.equals(datestr)){
                currentstar = checkStar;
                hasToday = true;
                break;
            }
            index+=1;
        }

        if(!hasToday){
            Log.v("asdf", "[starsWithKeyAndPlus]Has array but no today's item. Yes it's weired.");
            return;
        } else {
            currentstar = starsarray.get(index);
            Log.v("asdf", "[starsWithKeyAndPlus]Has array and has today's item. datestr:[" + currentstar.datestr + "], readcnt:[" + currentstar.readcnt + "], sharecnt:[" + currentstar.sharecnt + "]");
        }

        Star newStar = new Star();
        newStar.datestr = currentstar.datestr;
        newStar.sharecnt = currentstar.sharecnt;
        newStar.readcnt = currentstar.readcnt;

        // A key other than these two leaves both counts unchanged, yet the entry is still removed
        // and appended, which moves it to the end.
        if(key.equals("readcnt")){
            newStar.readcnt += plus;
        } else if(key.equals("sharecnt")){
            newStar.sharecnt += plus;
        }

        // Removal by index, followed by an append, replaces the entry; the final list has the same
        // size as before.
        starsarray.remove(index);
        starsarray.add(newStar);
        saveStarArrayList(starsarray, "stararray", context);
        Log.v("asdf", "[starsWithKeyAndPlus]New item inserted. datestr:[" + newStar.datestr + "], readcnt:[" + newStar.readcnt + "], sharecnt:[" + newStar.sharecnt + "]");
    }

    /**
     * Builds "&tdr=R&tds=S&ckey=H" from today's counters, where H is the MD5 hex of a fixed
     * prefix, R, S, today's yyMMdd and a fixed suffix joined with no separators. Example: R=3, S=1
     * on 220411 hashes the prefix, then "31220411", then the suffix. When the list or today's
     * entry is missing, both counts are 0.
     */
    public static String getStarParas(Context context){
        //生成今天的日期字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String datestr = sdf.format(new Date());
        Log.v("asdf", "[getStarParas]Today date in yyMMdd is [" + datestr + "]");

        ArrayList<Star> starsarray = getStarArrayList("stararray", context);
        // Even with no stored counters, the check value is computed from zeros and today's date,
        // so the fragment always has all three parameters.
        if(starsarray == null || starsarray.size() == 0){
            //找不找到，去initStars里看吧。
            Log.v("asdf", "[getStarParas]No stararray yet. Yes it's weired.");
            int readcnt = 0;
            int sharecnt = 0;

            String cv = "&tdr=" + Integer.toString(readcnt) +
                    "&tds=" + Integer.toString(sharecnt);
            String rk = "gd" + Integer.toString(readcnt) +
                    Integer.toString(sharecnt) +
                    datestr +
                    "hp";
            String ckstr = MD5(rk);
            cv += "&ckey=" + ckstr;
            return cv;
        }

        boolean hasToday = false;
        int index = 0;
        for(Star checkStar: starsarray){
            if(checkStar.datestr.equals(datestr)){
                hasToday = true;
                break;
            }
            index+=1;
        }

        int readcnt = 0;
        int sharecnt = 0;
        // A list without today's entry leaves readcnt and sharecnt at 0, which gives the same
        // output as the missing-list branch above.
        if(!hasToday){
            Log.v("asdf", "[getStarParas]Has array but no today's item. Yes it's weired.");
        } else {
            Star checkStar = starsarray.get(index);
            Log.v("asdf", "[getStarParas]Has array and has today's item. datestr:[" + checkStar.datestr+ "], readcnt:[" + checkStar.readcnt + "], sharecnt:[" + checkStar.sharecnt + "]");
            readcnt = checkStar.readcnt;
            sharecnt = checkStar.sharecnt;
        }

        String cv = "&tdr=" + Integer.toString(readcnt) +
                "&tds=" + Integer.toString(sharecnt);
        String rk = "gd" + Integer.toString(readcnt) +
                Integer.toString(sharecnt) +
                datestr +
                "hp";

        String ckstr = MD5(rk);
        cv += "&ckey=" + ckstr;

        return cv;
    }
    /**
     * Returns lowercase hex of the MD5 of the string's default-charset bytes, always two
     * characters per byte, or "" if MD5 is unavailable.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte item : hash) {
            int result = item & 0xFF;
            String resultString = Integer.toHexString(result);
            // Integer.toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to
            // "0a".
            if (resultString.length() < 2) {
                resultString = "0" + resultString;
            }
            hex.append(resultString);
        }
        return hex.toString();
    }

    /**
     * Lowercase MD5 hex of the UTF-8 bytes, the form getStarParas uses for ckey; returns "" if the
     * algorithm is unavailable.
     */
    public static String MD5(String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(StandardCharsets.UTF_8));
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Combining with 0x100 forces three hex digits, and substring(1,3) keeps the last two:
            // 0x0A becomes 0x10A, "10a", then "0a".
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]|0x100).substring(1,3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns true if newid is already in the "flashtoparray" list; otherwise appends it, saves,
     * and returns false. A call on a missing or empty list stores a list holding only newid. A
     * first call for an id returns false, and any later call returns true while the id stays in
     * the capped list.
     */
    public static boolean checkExistAndDealWithFlashtopItem(String newid, Context context) {
        ArrayList<String> topitemarray = getStringArrayList("flashtoparray", context);

        if(topitemarray == null || topitemarray.size() == 0){
            Log.v("asdf", "[checkExistAndDealWithFlashtopItem]No flashtoparray yet. Create new one and save.");
            ArrayList<String> newarray = new ArrayList<>();
            newarray.add(newid);
            saveFlashtopItemArray(newarray, context);
            return false;
        }

        boolean returnValue = false;
        //先找看看有没有已经存在的。如果有的话返回存在。
        for(String topitemid : topitemarray){
            if(topitemid.equals(newid)){
                Log.v("asdf", "[checkExistAndDealWithFlashtopItem]Item already exist. itemid: [" + newid + "]");
                returnValue = true;
                break;
            }
        }

        //如果没有就把它添加进去并保存
        if(!returnValue){
            Log.v("asdf", "[checkExistAndDealWithFlashtopItem]Has flashtoparray but no such itemid. Add it: [" + newid + "]");
            // New ids go to the end, while the cap in saveFlashtopItemArray removes index 0, so
            // the oldest ids are evicted first.
            topitemarray.add(newid);
            saveFlashtopItemArray(topitemarray, context);
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Modifies the caller's list: when it holds more than 100 entries, the oldest entry is removed
     * from the front before saving.
     */
    public static void saveFlashtopItemArray(ArrayList<String> itemarray, Context context) {
        if( itemarray.size() > 100 ){
            itemarray.remove(0) ;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Gson gson = new Gson();

        // Whatever list is passed is written under the fixed key "flashtoparray", replacing the
        // previous value.
        String json = gson.toJson(itemarray);

        editor.putString("flashtoparray", json);
        editor.apply();
    }

    /**
     * Maps a link to an Intent. It returns null only for a null urlstr. A link containing both the
     * fixed host marker and "#INGDAPP" is split there, and the part after the marker is
     * URL-decoded as JSON whose "aopenwith" value selects the target activity and its extras.
     * Every other link, a decode or parse failure, and an unrecognised "aopenwith" all reach the
     * final step, which opens WebviewActivity with the full link under "anyurl".
     */
    public static Intent extractLocalOpenIntentFromUrl(String urlstr, String baseurl, Context context) {
        if(urlstr == null){
            return null;
        }
        if(urlstr.contains("deals.example") && urlstr.contains("#INGDAPP")) {
            // split removes trailing empty strings, so a link ending right at the marker gives one
            // part, and a marker that appears twice gives three; both fail the length check and
            // fall through to the webview.
            String[] parts = urlstr.split("#INGDAPP");
            if(parts.length == 2 && parts[1] != null){
                String parajsonstr = parts[1];
                try {
                    // A malformed percent escape makes decode throw IllegalArgumentException,
                    // which the catch below handles before falling through.
                    String jsstr = URLDecoder.decode(parajsonstr, "UTF-8");
                    Log.v("asd", "parajsonstr is: " + jsstr);
                    if(jsstr != null){
                        JSONObject jsObj = new JSONObject(jsstr);
                        Log.v("asd", "The parajsonstr is VALID.");
                        // optString returns "" rather than null for a missing key, so the equals
                        // chain cannot throw, and only non-empty values are copied into extras.
                        String aopenwith = jsObj.optString("aopenwith");
                        if(aopenwith.equals("detail")) {
                            Bundle bundle = new Bundle();
                            String dealid = jsObj.optString("dealid");
                            if(dealid != null && !dealid.isEmpty()) {
                                bundle.putString("dealid", dealid);
                            }

                            String repsign = jsObj.optString("repsign");
                            if(repsign != null && !repsign.isEmpty()) {
                                bundle.putString("repsign", repsign);
                            }

                            // Every detail intent opened this way carries the same fromscene
                            // value, whether or not dealid or repsign were present.
                            bundle.putString("fromscene", "vcb"); //view clipboard

                            Intent intent=new Intent(context,DetailActivity.class);
                            intent.putExtras(bundle);
                            return intent;
                        } else if(aopenwith.equals("baselist")) {
                            //"{"aopenwith": "baselist", "reqpara" : ""}"
                            Bundle bundle = new Bundle();
                            String reqpara = jsObj.optString("reqpara");
                            if(reqpara != null && !reqpara.isEmpty()) {
                                bundle.putString("reqpara", reqpara);
                            }
                            Intent intent=new Intent(context,BaselistActivity.class);
                            intent.putExtras(bundle);
                            return intent;
                        } else if(aopenwith.equals("hourrank")) {
                            //{"aopenwith": "hourrank", "date"＝"20220411", hour="09"}
                            Bundle bundle = new Bundle();
                            String webdate = jsObj.optString("date");
                            if(webdate != null && !webdate.isEmpty()) {
                                bundle.putString("date", webdate);
                            }

                            String webhour = jsObj.optString("hour");
                            if(webhour != null && !webhour.isEmpty()) {
                                bundle.putString("hour", webhour);
                            }


                            Intent intent=new Intent(context,RankActivity.class);
                            intent.putExtras(bundle);
                            return intent;
                        } else if(aopenwith.equals("search")) {
                            //{"aopenwith": "search", "query"="板鞋", lv1=1, lv2=10}

                            Bundle bundle = new Bundle();

                            String query = jsObj.optString("query");
                            if(query != null && !query.isEmpty()) {
                                bundle.putString("remotequery", query);
                            }

                            // optInt returns -1 when the key is missing or not numeric, so only
                            // values of zero or above become extras.
                            int lv1 = jsObj.optInt("lv1", -1);
                            if(lv1 >=0 ) {
                                bundle.putInt("remotelv1", lv1);
                            }

                            int lv2 = jsObj.optInt("lv2", -1);
                            if(lv2 >=0 ) {
                                bundle.putInt("remotelv2", lv2);
                            }

                            bundle.putString("searchFrom", "getres");

                            Intent intent=new Intent(context,SearchActivity.class);
                            intent.putExtras(bundle);
                            return intent;
                        } else if(aopenwith.equals("wxminip")) {
                            //{"aopenwith": "wxminip", "ghid"="板鞋", "path"="data"}

                            Bundle bundle = new Bundle();
                            // The "wxminip" and "wxkf" flags let BaselistActivity tell these
                            // launches apart from a plain "baselist" launch, since all three
                            // target the same activity.
                            bundle.putString("wxminip", "ok");
                            String ghid = jsObj.optString("ghid");
                            if(ghid != null && !ghid.isEmpty()) {
                                bundle.putString("ghid", ghid);
                            }

                            String path = jsObj.optString("path");
                            if(path != null && !path.isEmpty()) {
                                bundle.putString("path", path);
                            }

                            Log.v("asd", "ghid is: " + ghid);
                            Log.v("asd", "path is: " + path);

                            Intent intent=new Intent(context,BaselistActivity.class);
                            intent.putExtras(bundle);
                            return intent;
                        } else if(aopenwith.equals("wxkf")) {
                            //{"aopenwith": "wxkf", "corpid"="...", "url"="..."}

                            Bundle bundle = new Bundle();
                            bundle.putString("wxkf", "ok");
                            String corpid = jsObj.optString("corpid");
                            if(corpid != null && !corpid.isEmpty()) {
                                bundle.putString("corpid", corpid);
                            }

                            String url = jsObj.optString("url");
                            if(url != null && !url.isEmpty()) {
                                bundle.putString("url", url);
                            }

                            Intent intent=new Intent(context,BaselistActivity.class);
                            intent.putExtras(bundle);
                            return intent;
                        }
                    }
                } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                    // After an exception no early return happens, so the method continues to the
                    // webview fallback below.
                    Log.v("asde", "Exception");
                    e.printStackTrace();
                }
            }
        }


        //打开一个webview
        Bundle bundle = new Bundle();
        // The webview receives the original, undecoded link, including any marker and fragment.
        bundle.putString("anyurl", urlstr);
        Intent intent=new Intent(context, WebviewActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns true only when getPackageInfo succeeds; a NameNotFoundException or any
     * RuntimeException from the lookup yields false.
     */
    public static boolean checkHasInstalledApp(@NonNull Context context, String packageName) {
        Log.v("asd2", "checkHasInstalledApp" + packageName);
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
            installed = true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.v("asd2", "checkHasInstalledApp - NameNotFoundException: " + e);
            installed = false;
        }
        if(installed){
            Log.v("asd2", "checkHasInstalledApp - INSTALLED: " + packageName);
        } else {
            Log.v("asd2", "checkHasInstalledApp - NOT FOUND " + packageName);
        }
        return installed;
    }

    // function to save arraylist to shared
    // preferences

    public static void saveArrayListToPreference(ArrayList<SavedItem> list, String prefkey, Context context) {
        // get the shared preferences
        SharedPreferences sharedPrefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Gson gson = new Gson();

        // get the string variable from
        // the GSON class
        String json = gson.toJson(list);

        // The caller's key selects the slot, and the whole serialized list replaces the previous
        // value; apply updates the in-memory preferences right away and writes to disk in the
        // background.
        editor.putString(prefkey, json);
        editor.apply();
    }

    // function which takes the preference key and returns
    // the arraylist of saved items
    public static ArrayList<SavedItem> getArrayListStringFromPreference(String prefkey, Context context)
    {
        // get the shared preferences
        SharedPreferences sharedPrefs
                = context.getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);

        // Get the Gson class
        Gson gson = new Gson();

        // get the string from the sharedpreferences
        String json = sharedPrefs.getString(prefkey, null);

        // convert the string to array list of saved items.
        Type type = new TypeToken<ArrayList<SavedItem> >() {}.getType();

        // return the arraylist from
        // sharedpreferences
        return gson.fromJson(json, type);
    }

    // function to save stars arraylist to shared
    // preferences

    public static void saveStarArrayList(ArrayList<Star> list, String prefkey, Context context) {
        // get the shared preferences
        SharedPreferences sharedPrefs
                = context.getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);
        // Gson stores each Star by field name, so renaming a field makes values saved under the
        // old name read back as 0 or null.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Gson gson = new Gson();

        // get the string variable from
        // the GSON class
        String json = gson.toJson(list);

        editor.putString(prefkey, json);
        editor.apply();
    }

    // function which takes the preference key and returns
    // the arraylist of stars
    public static ArrayList<Star> getStarArrayList(String prefkey, Context context)
    {

        // get the shared preferences
        SharedPreferences sharedPrefs
                = context.getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);

        // Get the Gson class
        Gson gson = new Gson();

        // get the string from the sharedpreferences
        String json = sharedPrefs.getString(prefkey, null);

        // convert the string to array list of stars.
        Type type = new TypeToken<ArrayList<Star> >() {}.getType();

        // return the arraylist from
        // sharedpreferences
        return gson.fromJson(json, type);
    }


    /**
     * Returns the stored string list for prefkey, or null when the key was never written;
     * checkExistAndDealWithFlashtopItem treats that the same as an empty list.
     */
    public static ArrayList<String> getStringArrayList(String prefkey, Context context)
    {
        // get the shared preferences
        SharedPreferences sharedPrefs
                = context.getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);

        // Get the Gson class
        Gson gson = new Gson();

        // get the string from the sharedpreferences
        String json = sharedPrefs.getString(prefkey, null);

        // convert the string to array list of string.
        Type type = new TypeToken<ArrayList<String> >() {}.getType();

        // return the arraylist of string form
        // sharedpreferences
        return gson.fromJson(json, type);
    }

    public static void outputArraylistToLogcat(String prefkey, Context context) {
        // get the shared preferences
        SharedPreferences sharedPrefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // The raw JSON is logged unparsed; a key that was never written logs as "null".
        String json = sharedPrefs.getString(prefkey, null);
        Log.v("asdf", "DATA got from [" + prefkey + "] is: \n" + json);
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" Asia/Shanghai time into a relative label: seconds under a
     * minute, minutes under an hour, hours under a day, then days or a yyyy-MM-dd date depending
     * on showinterval. Example: 90 s gives 1 minute, 7200 s gives 2 hours, and 100000 s gives 1
     * day or the date. A time in the future gives a negative difference and lands in the seconds
     * bucket.
     */
    public static String convertTimeToFriendlyRead(String posttime, boolean showinterval){
        // The literal text "null" is handled like a missing value and gives an empty label.
        if(posttime == null || posttime.equals("") || posttime.equals("null") || posttime.isEmpty()){
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // An unparseable string throws ParseException, which is caught below and yields "".
            Date d = sdf.parse(posttime);
            long diff = System.currentTimeMillis() - d.getTime();

            //换算成时间差的秒数
            long senonds = diff / 1000;

            //1分钟 = 60秒
            if (senonds < 60) {
                //xxx秒前
                return senonds + "秒前";
            }

            //1小时 = 60分钟
            if (senonds < 3600) {
                //xxx分钟前
                return senonds/60 + "分钟前";
            }

            //1天 = 24小时
            if (senonds < 3600*24) {
                //xxx小时前
                return senonds/3600 + "小时前";
            }

            // Division truncates, so 47 hours shows as 1 day.
            if(showinterval){
                //显示天数
                return senonds/(3600*24) + "天前";
            }
            // 显示日期，如2022-03-02
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            return sdf.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns a per-install id, generating and storing it on the first call; later calls return
     * the stored value unchanged.
     */
    public static String getUserUuid(Context context){
        SharedPreferences sp = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        String usersuuid = sp.getString("usersuuid", null);
        if(usersuuid == null){
            usersuuid = UUID.randomUUID().toString();
            // Removing the hyphens leaves 32 hex characters.
            usersuuid = usersuuid.replace("-", "");

            // 保存数据
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("usersuuid",usersuuid);
            editor.apply();
        }
        return usersuuid;
    }

    /**
     * Returns "wifi" or "cell" for the active network's type and "none" for no manager, no active
     * network or any other type.
     */
    public static String getConnectionType(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null){
            return "none";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info == null){
            return "none";
        }
        if(info.getType() == ConnectivityManager.TYPE_WIFI){
            return "wifi";
        } else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
            return "cell";
        }
        return "none";
    }

    /**
     * Uses the backup URL while the standby window set by setStandbyMode is open, and the main URL
     * otherwise.
     */
    public static String getLatestPageBaseUrl(Context context){
        if(checkIfStandbyMode(context)){
            Log.v("asdw", "[getLatestPageBaseUrl] Using backup URL due to standby mode");
            return getLatestPageBackupUrl(context);
        }
        Log.v("asdw", "[getLatestPageBaseUrl] Using main URL");
        // 否则，返回主链接
        return getLatestPageBaseUrlMain(context);
    }
    /**
     * True when "standbyStartTime" exists and at most 180 seconds have passed since it was stored.
     * Example: stored 1000 and now 1150 gives 150, so true; now 1181 gives 181, so false. The key
     * is never removed, so the window ends only through elapsed time, and a difference below zero
     * also counts as inside it.
     */
    public static boolean checkIfStandbyMode(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        if (sharedPrefs.contains("standbyStartTime")) {
            long timestamp = sharedPrefs.getLong("standbyStartTime", 0L);
            Log.v("asdw", "[checkIfStandbyMode] Retrieved timestamp: " + timestamp);

            // Get the current timestamp
            long currentTimestamp = System.currentTimeMillis()/1000;

            // Calculate the difference between the two timestamps
            long timeDiff = currentTimestamp - timestamp;

            // Check if the difference is more than 3 minutes
            if (timeDiff > 180) { // 60 seconds * 3 minutes
                // 计算分钟和秒
                int minutes = (int) timeDiff / 60;
                int seconds = (int) timeDiff % 60;

                // 输出分钟和秒
                Log.v("asdw", "[checkIfStandbyMode] 两个时间戳相差多于 3 分钟。相差时长：" + minutes + "分" + seconds + "秒");

                Log.v("asdw", "[gdhp]Data from main. (Timestamp checked)");
                return false;
            } else {
                // 计算分钟和秒
                int minutes = (int) timeDiff / 60;
                int seconds = (int) timeDiff % 60;

                // 输出分钟和秒
                Log.v("asdw", "[checkIfStandbyMode] 两个时间戳相差不到 3 分钟。相差时长：" + minutes + "分" + seconds + "秒");
                Log.v("asdw", "[gdhp]Data from b-main。（" + timeDiff + " s）");
                return true;

            }

        } else {
            Log.v("asdw", "[checkIfStandbyMode] standbyStartTime key does not exist.");

            Log.v("asdw", "[gdhp]Data from main.");
            return false;
        }
    }
    /**
     * Stores the current time in seconds, the unit checkIfStandbyMode compares against; calling it
     * again restarts the 180-second window.
     */
    public static void setStandbyMode(Context context){
        SharedPreferences sp = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        // Get the current timestamp
        long currentTimestamp = System.currentTimeMillis()/1000;
        Log.v("asdw", "[setStandbyMode] Current timestamp: " + currentTimestamp);


        // Store the current timestamp in preferences
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("standbyStartTime", currentTimestamp);
        editor.apply();

        Log.v("asdw", "[setStandbyMode] Standby mode activated, timestamp saved: " + currentTimestamp);


    }
    /**
     * Reads the main base URL from "baseurl", falling back to a built-in default when the key is
     * absent.
     */
    public static String getLatestPageBaseUrlMain(Context context){
        SharedPreferences sp = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // 这里的"defaultValue"是读取配置时，默认给出的值。
        String latestPageBaseUrl = sp.getString("baseurl", "https://www.deals.example");
        Log.v("asdw", "[getLatestPageBaseUrlMain] " + "Main baseurl: " + latestPageBaseUrl);
        return latestPageBaseUrl;
    }
    /**
     * Uses the same default as the main URL, so with neither key stored, standby mode changes
     * nothing.
     */
    public static String getLatestPageBackupUrl(Context context){
        SharedPreferences sp = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // 这里的"defaultValue"是读取配置时，默认给出的值。
        String latestPageBaseUrl = sp.getString("backupurl", "https://www.deals.example");
        Log.v("asdw", "[getLatestPageBackupUrl] " + "Backup baseurl: " + latestPageBaseUrl);
        return latestPageBaseUrl;
    }
}
