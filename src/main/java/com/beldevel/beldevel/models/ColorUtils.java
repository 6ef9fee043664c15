/*
 * Turns strings made of a text color, an underscore and a background color (two hex parts without
 * '#') into a ColorPair of Android color ints. Both methods prepend '#' and hand each half to
 * Color.parseColor. On any bad input, parseAddFixColor falls back to black text on a transparent
 * background, while parseTagColor falls back to its fixed default tag style.
 */
package com.beldevel.beldevel.models;

import android.graphics.Color;

public class ColorUtils {
    private static final String DEFAULT_TAG_COLOR = "939393_F0F0F0";

    /**
     * 解析文字颜色_背景色格式，如 939393_F0F0F0
     */
    public static ColorPair parseAddFixColor(String colorString) {
        if (colorString == null || colorString.isEmpty()) {
            return new ColorPair(Color.BLACK, Color.TRANSPARENT);
        }

        // 检查格式是否正确（必须包含下划线）
        if (!colorString.contains("_")) {
            return new ColorPair(Color.BLACK, Color.TRANSPARENT);
        }

        try {
            String[] colors = colorString.split("_");
            // Exactly two parts are required. "AA_" splits into one part because trailing empty
            // strings are dropped, and "A_B_C" gives three, so both fall back. Example:
            // "FF0000_00FF00" becomes "#FF0000" and "#00FF00".
            if (colors.length != 2) {
                return new ColorPair(Color.BLACK, Color.TRANSPARENT);
            }

            // 给颜色字符串加上#前缀
            String colorText = "#" + colors[0];
            String colorBg = "#" + colors[1];

            int textColor = Color.parseColor(colorText);
            int bgColor = Color.parseColor(colorBg);

            return new ColorPair(textColor, bgColor);
        } catch (Exception e) {
            // 解析失败，返回默认值
            return new ColorPair(Color.BLACK, Color.TRANSPARENT);
        }
    }

    /**
     * 解析标签颜色，格式不对或解析失败时使用默认颜色
     */
    public static ColorPair parseTagColor(String tagStyle) {
        if (tagStyle == null || tagStyle.isEmpty() || !tagStyle.contains("_")) {
            // Recursing with the default constant ends after one call, because that constant has
            // one underscore and two parseable halves. Changing it to an invalid value would make
            // this recurse until the stack overflows.
            return parseTagColor(DEFAULT_TAG_COLOR);
        }

        // Color.parseColor throws IllegalArgumentException for text it cannot parse, and the catch
        // below turns that into the default pair.
        try {
            String[] colors = tagStyle.split("_");
            if (colors.length != 2) {
                return parseTagColor(DEFAULT_TAG_COLOR);
            }

            int textColor = Color.parseColor("#" + colors[0]);
            int bgColor = Color.parseColor("#" + colors[1]);

            return new ColorPair(textColor, bgColor);
        } catch (Exception e) {
            return parseTagColor(DEFAULT_TAG_COLOR);
        }
    }

    /**
     * 文字颜色和背景颜色的数据类
     */
    public static class ColorPair {
        public final int textColor;
        public final int backgroundColor;

        public ColorPair(int textColor, int backgroundColor) {
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }
}
