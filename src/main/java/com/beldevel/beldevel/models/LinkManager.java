/*
 * Strips tracking and affiliate query parameters from product URLs. decps chooses the rules by
 * host. Listed item and shop pages whose URL contains ".htm" lose the whole query. Hosts under the
 * two listed shopping domains get their own parameter list, and everything else gets the common
 * list. Each list is applied one key at a time through cleanUrlWithDeletingPara, which reparses
 * the URL on every call and rewrites only the encoded query between '?' and any fragment.
 */
package com.beldevel.beldevel.models;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LinkManager {

    /**
     * 去除淘宝、京东等链接的无用参数
     */
    public static String decps(String rawUrl) {
        if (rawUrl == null) {
            return "";
        }

        Uri uri = Uri.parse(rawUrl);
        String domain = uri.getHost();

        // A null input, or a string without a host such as a relative path, returns "" rather than
        // the input.
        if (domain == null) {
            return "";
        } else if (!domain.contains(".jd.com") && !domain.contains(".jd.hk")) {
            if (domain.contains(".taobao.com") || domain.contains(".tmall.com")) {
                return cleanTaobaoUrlWithDeletingUselessParas(rawUrl);
            }

            return cleanUrlWithDeletingCommonParas(rawUrl);
        } else {
            if (domain.contains("item.jd.com") || domain.contains("item.m.jd.com") || domain.contains("npcitem.jd.hk") || domain.contains("mitem.jd.hk") || domain.contains("kpl.m.jd.com") || domain.contains("pro.jd.com")
                    || domain.contains("prodev.jd.com") || domain.contains("pro.m.jd.com") || domain.contains("jingfen.jd.com") || domain.contains("prodev.m.jd.com") || domain.contains("shop.m.jd.com")
                    || domain.contains("shop.jd.com") || domain.contains("h5.m.jd.com")) {
                // The whole query is dropped only for these hosts and only when the URL contains
                // ".htm". For example, "h/1.html?a=1&b=2" becomes "h/1.html". Other pages on the
                // same hosts fall through to the common list.
                if (rawUrl.contains(".htm")) {
                    return cleanUrlToNoQuery(rawUrl);
                }
            }

            return cleanUrlWithDeletingCommonParas(rawUrl);
        }
    }

    /**
     * 去除所有query，还原为"?"之前的url
     */
    public static String cleanUrlToNoQuery(String rawUrl) {
        if (rawUrl == null) {
            return "";
        }
        String finalUrl;
        // Cuts at the first '?', so a fragment after the query is lost too: "h/p?a=1#f" gives
        // "h/p".
        if (rawUrl.contains("?")) {
            finalUrl = rawUrl.substring(0, rawUrl.indexOf("?"));
        } else {
            finalUrl = rawUrl;
        }
        return finalUrl;
    }

    /**
     * 去除常用的参数
     */
    public static String cleanUrlWithDeletingCommonParas(String rawUrl) {
        if (rawUrl == null) {
            return "";
        }

        String cleanedRawUrl = rawUrl;
        // Type 1 removes keys that start with the text, case-sensitively, which is why differently
        // cased spellings are listed separately. "utm_" removes utm_source, utm_medium and the
        // like.
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "utm_", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "Affiliate", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "AFFILIATES", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "pepperjam", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "PepperJam", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "affiliateCustomUrl", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "cm_mmc", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "referrerId", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "affmarketing", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "Linkshare", 1);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "ls_affid", 1);

        // Type 2 removes any key containing the text anywhere, so "affid" also removes a key such
        // as "xaffidy". Each call reparses the result of the previous one.
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "awc", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "affil", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "affiliateId", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "affiliateCustomId", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "clickId", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "clickid", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "publisherId", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "affID", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "mktID", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "c3nid", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "SiteId", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "lsid", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "siteID", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "LinkshareID", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "ecid", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "affid", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "aparam", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "ranEAID", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "ranSiteID", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "nt_id", 2);
        return cleanedRawUrl;
    }

    /**
     * 去除掉淘宝、天猫无用的参数
     */
    public static String cleanTaobaoUrlWithDeletingUselessParas(String rawUrl) {
        if (rawUrl == null) {
            return "";
        }

        String cleanedRawUrl = rawUrl;
        // All of these are type 2, so short names match widely: "es" removes every key that
        // contains those two letters, such as "sizes".
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "ali_trackid", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "union_lens", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "bxsign", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "spm", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "refpid", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "eh", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "es", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "scene", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "smSign", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "acm", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "scm", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "uuid", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "tk_cps_param", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "tkFlag", 2);
        cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "ak", 2);
        // The test runs on the already-cleaned URL. Type 3 removes only the key "e" itself, unless
        // the URL contains "s.click." or "uland".
        if (!cleanedRawUrl.contains("s.click.") && !cleanedRawUrl.contains("uland")) {
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "pid", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "e", 3);
        }
        // The extra list applies only when the cleaned URL contains "pages.tmall.com" somewhere in
        // the string, not only in the host.
        if (cleanedRawUrl.contains("pages.tmall.com")) {
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "itemIds", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "suid", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "ut_sk", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "un", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "share_crt_v", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "sp_tk", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "cpp", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "shareurl", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "short_name", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "sm", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "app", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "forceHideBottomBar", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "sourceType", 2);
            cleanedRawUrl = cleanUrlWithDeletingPara(cleanedRawUrl, "pha", 2);
        }
        return cleanedRawUrl;
    }

    /**
     * 去除给定参数
     *
     * @param rawUrl 原始url
     * @param param  需要去除的参数
     * @param type   参数类型:1  -  url包含此param的key开头；2 -  url包含此param的key在任何位置；3 -  key等于此param。
     * @return 去除参数后的url
     */
    public static String cleanUrlWithDeletingPara(String rawUrl, String param, int type) {
        // Removes query pairs whose key matches param. Example: "h/p?a=1&utm_x=2" with "utm_" and
        // type 1 gives "h/p?a=1". A type other than 1, 2 or 3 removes nothing, and a URL with no
        // query is returned as is.
        if (rawUrl == null) {
            return "";
        }

        Uri uri = Uri.parse(rawUrl);

        String pureQuery = uri.getEncodedQuery(); // 用原编码的query，才能在原url里直接替换

        // An empty query, as in "h/p?", also returns the input unchanged, '?' included.
        if (pureQuery == null || pureQuery.equals("")) {
            return rawUrl;
        }

        // Each pair is split on '=' only to read its key. A kept pair is re-added as its original
        // text, so a value containing '=' or percent escapes survives intact.
        String params[] = pureQuery.split("&");
        List<String> finalParamList = new ArrayList<>();
        for (String eachParams : params) {
            String keyValue[] = eachParams.split("=");
            // A pair that is exactly "=" splits into an empty array and is dropped whatever param
            // is. An empty pair, as from "a&&b", has the key "" and is kept unless param itself is
            // "".
            if (keyValue != null && keyValue.length >= 1) {
                if (keyValue[0] == null || (type == 1 && keyValue[0].startsWith(param)) || (type == 2 && keyValue[0].contains(param)) || (type == 3 && keyValue[0].equals(param))) {
                    // 这里就是筛选参数
                } else {
                    finalParamList.add(eachParams);
                }
            }
        }

        String finalParams = TextUtils.join("&", finalParamList);
        // Only the query after "?" is swapped; the same text in the host or path stays.
        int queryStart = rawUrl.indexOf("?" + pureQuery) + 1;
        // queryStart is the index just after that '?'. Example: "h/p?a=1&utm_x=2#f" with
        // finalParams "a=1" gives "h/p?" + "a=1" + "#f".
        String finalUrl = rawUrl.substring(0, queryStart) + finalParams + rawUrl.substring(queryStart + pureQuery.length());

        // When every pair is removed, the '?' goes too: "h/p?utm_a=1#f" becomes "h/p#f", not
        // "h/p?#f".
        if (finalParams.equals("")) {
            finalUrl = rawUrl.substring(0, queryStart - 1) + rawUrl.substring(queryStart + pureQuery.length());
        }

        return finalUrl;
    }
}
