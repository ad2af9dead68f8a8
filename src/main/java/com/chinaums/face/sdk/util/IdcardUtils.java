/*
 * Validates ID numbers by format, area prefix and birth date, and for the 18-character form also
 * by a weighted checksum; validateCard normalises the input and then calls the two private checks.
 */
package com.chinaums.face.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks mainland resident ID numbers: 15 digits, or 17 digits and a check character.
 */
public class IdcardUtils {

    private static final List<String> PROVINCE_CODES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11: a sum of 189 leaves 2, so the last character must be X.
     */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Area code, birth date and, for 18 characters, the check character (x or X).
     */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing let padded input and a lower-case x pass.
        String card = idCard.trim().toUpperCase();
        if (card.length() == 15) {
            // The 15-digit form holds a two-digit year at positions 6 to 11, read as 19yy, so
            // 900101 is checked as 19900101.
            return card.matches("\\d{15}") && validArea(card) && validBirth("19" + card.substring(6, 12));
        }
        if (card.length() != 18 || !card.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        return validArea(card) && validBirth(card.substring(6, 14))
                && CHECK_CODES.charAt(sum % 11) == card.charAt(17);
    }

    private static boolean validArea(String card) {
        return PROVINCE_CODES.contains(card.substring(0, 2));
    }

    /**
     * A real date from 1900 until today, as yyyyMMdd.
     */
    private static boolean validBirth(String birth) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as 19900230 instead of rolling them over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            return !date.after(new Date()) && Integer.parseInt(birth.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
