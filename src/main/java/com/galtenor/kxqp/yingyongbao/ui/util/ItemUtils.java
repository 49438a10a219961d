/*
 * Small helpers for empty-string checks and percentage text.
 */
package com.galtenor.kxqp.yingyongbao.ui.util;

public class ItemUtils {
    public static boolean isEmpty(String str){
        if(str == null || str.equals("")){
            return true;
        }
        return false;
    }

    public static String getPercent(long numerator, long denominator){
        // Multiplies before dividing, so 1 out of 3 gives "33%". A zero denominator throws
        // ArithmeticException.
        int percent = (int)(numerator * 100 / denominator);
        return percent+ "%";
    }
}
