/*
 * Formats a double as text with at most two, or exactly two, decimal places, building a new
 * DecimalFormat on each call.
 */
package com.app.common.util;

import java.text.DecimalFormat;

public class DecimalUtils {

    /**
     * 根据精度生成对应的字符串
     */
    public static String getDecimalNumber(double number) {
        // The pattern "0.##" drops trailing zeros: 3.5 gives "3.5", 3.0 gives "3", and 2.456 gives
        // "2.46" under the default HALF_EVEN rounding.
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        return decimalFormat.format(number);
    }

    /**
     * 根据精度生成对应的字符串
     */
    public static String getDecimalNumberTwoNumber(double number) {
        // The pattern "0.00" always keeps two digits, so 3.5 gives "3.50" and 3 gives "3.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(number);
    }
}
