/*
 * Parses color strings with Color.parseColor, first expanding the short #RGB and #ARGB forms by
 * doubling each hex digit.
 */
package com.mivorio.dev130378.app269106;

import android.graphics.Color;

public final class ColorUtil {
    
    private static boolean startsWith(String text, char firstChar) {
        // An empty string throws StringIndexOutOfBoundsException from charAt(0); null returns
        // false.
        return text != null && text.charAt(0) == firstChar;
    }

    public static int parseHexColor(String colorString) {
        if (startsWith(colorString, '#')) {
            // Expand shorthand #RGB / #ARGB to #RRGGBB / #AARRGGBB
            switch (colorString.length()) {
                // For example, "#F0A" becomes "#FF00AA" and "#8F0A" becomes "#88FF00AA"; other
                // lengths pass through unchanged.
                case 4:
                case 5: 
                    String result;
                    result = "#";
                    for ( int i = 1; i < colorString.length(); i++) {
                        char c = colorString.charAt(i);
                        result += c;
                        result += c;
                    }
                    colorString = result;
            }
        }
        return Color.parseColor(colorString);
    }
}
