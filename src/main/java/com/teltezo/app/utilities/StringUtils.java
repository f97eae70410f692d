package com.teltezo.app.utilities;

import java.text.DecimalFormat;

public class StringUtils {

    public static String formatStr(double number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }

    /**
     * A payout amount without its currency: whole amounts without decimals, others with up to two.
     */
    public static String convertAmountToString(double amount) {
        return formatStr(amount, "#,##0.##");
    }
}
