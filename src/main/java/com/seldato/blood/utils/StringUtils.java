/*
 * Static helpers for strings and EditText input: random strings, age from a Chinese ID number,
 * regex checks and cleanup, and number and bank-card formatting. The EditText helpers put an
 * EditTextFilter at index 0 of the filter array. When a maximum length is requested, they put a
 * LengthFilter at index 1. Before installing the filters they turn off the full-screen extract
 * editor. setFilters replaces any filters the field already had.
 */
package com.seldato.blood.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {

    private static final String TAG = "StringUtils";

    /**
     * 取随机字符串字母+数字
     *
     * @param length The length of need being random string
     * @return
     */
    public static String getRandomString(int length) { // length表示生成字符串的长度
        // There are 36 characters: lowercase letters, then digits. A length of zero or less gives
        // the empty string.
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 根据身份证号获取去年龄
     * <p/>
     * 计算规则：
     * 15位身份证号：前6位地址编码，7-8位出生年份，9-10位出生月份，11-12位出生日期，13-14位抽序，15位校验码；
     * 18位身份证号：前6位地址编码，7-10位出生年份，11-12位出生月份，13-14位出生日期，15-17位抽序，18位校验码
     *
     * @param idNO
     * @return
     */
    public static int IdNOToAge(String idNO) {
        // Only calendar years are compared, so the month and day of birth never change the result.
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String currentYear = format.format(new Date());
        // Any length other than 18 takes the 15-digit path; a string shorter than 8 characters
        // throws StringIndexOutOfBoundsException, and non-digit year characters throw
        // NumberFormatException.
        if (idNO.length() == 18) {
            // Characters 7 to 10 hold the four-digit birth year.
            String year = idNO.substring(6, 10);
            int intY = Integer.parseInt(year);
            return Integer.parseInt(currentYear) - intY;
        } else {
            // 15位身份证号只含两位年份，出生年份为19xx
            String year = idNO.substring(6, 8);
            // For example, year digits 85 give 1985.
            return Integer.parseInt(currentYear) - (1900 + Integer.parseInt(year));
        }
    }

    /**
     * 设置EditText过滤掉所有特殊字符串的过滤器
     *
     * @param context
     * @param editText
     */
    public static void setEditTextNoSpecialText(Context context, EditText editText) {
        setEditTextNoSpecialText(context, editText, -1);
    }


    /**
     * 设置EditText过滤掉所有特殊字符串的过滤器, 是否设置最大长度
     *
     * @param context
     * @param editText
     * @param maxLength 设置的输入的最大长度, 如果不设置应传值为 -1
     */
    public static void setEditTextNoSpecialText(Context context, EditText editText, int maxLength) {
        InputFilter[] filters;
        // Here only -1 means no limit; any other value, even 0, adds a LengthFilter, and a limit
        // of 0 blocks all input.
        if (maxLength == -1)
            filters = new InputFilter[1];
        else {
            filters = new InputFilter[2];
            LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            filters[1] = lengthFilter;
        }
        // Each inserted chunk may hold only Chinese ideographs U+4E00 to U+9FA5, letters, digits,
        // underscore, the listed ASCII and full-width punctuation, and space.
        EditTextFilter editTextFilter = new EditTextFilter("[\\u4E00-\\u9FA5.·\\w\\+\\-\\,\\;\\，\\；\\。<>《》()（） ]+");
        filters[0] = editTextFilter;
        // 不使用全屏输入界面
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setFilters(filters);
    }

    /**
     * 设置EditText只可输入中文的过滤器
     *
     * @param editText
     */
    public static void setEditTextOnlyChina(EditText editText) {
        setEditTextOnlyChina(editText, -1);
    }


    /**
     * 设置EditText只可输入中文的过滤器, 是否设置最大长度
     *
     * @param editText
     * @param maxLength 设置的输入的最大长度, 如果不设置应传值为 -1
     */
    public static void setEditTextOnlyChina(EditText editText, int maxLength) {
        InputFilter[] filters;
        // Unlike the -1 check in the other setters, any maxLength of 0 or below means no limit
        // here.
        if (maxLength > 0) {
            filters = new InputFilter[2];
            LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            filters[1] = lengthFilter;
        } else
            filters = new InputFilter[1];
        EditTextFilter editTextFilter = new EditTextFilter("[\\u4E00-\\u9FA5·]+");
        filters[0] = editTextFilter;
        // 不使用全屏输入界面
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setFilters(filters);
    }


    /**
     * 设置EditText输入过滤器, 是否设置最大长度
     *
     * @param editText
     * @param radEX     允许输入的正则
     * @param maxLength 设置的输入的最大长度, 如果不设置应传值为 -1
     */
    public static void setEditTextFilter(EditText editText, String radEX, int maxLength) {
        // With neither a pattern nor a positive length, the field is left untouched, including its
        // IME options.
        if (TextUtils.isEmpty(radEX) && maxLength <= 0)
            return;
        // The three branches below cover every remaining case, so this empty array is always
        // replaced.
        InputFilter[] filters = new InputFilter[]{};

        if (TextUtils.isEmpty(radEX) && maxLength > 0) {
            filters = new InputFilter[1];
            LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            filters[0] = lengthFilter;
        } else if (!TextUtils.isEmpty(radEX) && maxLength <= 0) {
            filters = new InputFilter[1];
            EditTextFilter editTextFilter = new EditTextFilter(radEX);
            filters[0] = editTextFilter;
        } else if(!TextUtils.isEmpty(radEX) && maxLength > 0){
            filters = new InputFilter[2];
            LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            EditTextFilter editTextFilter = new EditTextFilter(radEX);
            filters[1] = lengthFilter;
            filters[0] = editTextFilter;
        }
        // 不使用全屏输入界面
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setFilters(filters);
    }

    /**
     * 设置EditText输入过滤器
     *
     * @param editText
     * @param radEX     允许输入的正则
     */
    public static void setEditTextFilter(EditText editText, String radEX) {
        setEditTextFilter(editText, radEX, -1);
    }

    /**
     * 设置EditText最大长度
     *
     * @param editText
     * @param maxLength 设置的输入的最大长度, 如果不设置应传值为 -1
     */
    public static void setEditTextFilter(EditText editText, int maxLength) {
        // Passing null makes TextUtils.isEmpty true, so only the length branch applies.
        setEditTextFilter(editText, null, maxLength);
    }


    /**
     * 设置EditText数字和英文的过滤器
     *
     * @param editText
     */
    public static void setEditTextNumberAndLetterText(EditText editText) {
        setEditTextNumberAndLetterText(editText, -1);
    }


    /**
     * 设置EditText数字和英文的过滤器, 是否设置最大长度
     *
     * @param editText
     * @param maxLength 设置的输入的最大长度, 如果不设置应传值为 -1
     */
    public static void setEditTextNumberAndLetterText(EditText editText, int maxLength) {
        InputFilter[] filters;
        if (maxLength == -1)
            filters = new InputFilter[1];
        else {
            filters = new InputFilter[2];
            LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            filters[1] = lengthFilter;
        }
        EditTextFilter editTextFilter = new EditTextFilter("[A-Za-z0-9]+");
        filters[0] = editTextFilter;
        // 不使用全屏输入界面
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setFilters(filters);
    }

    /**
     * 设置EditText数字、英文和空格的过滤器
     *
     * @param editText
     */
    public static void setEditTextNumberAndLetterTextSpace(EditText editText) {
        InputFilter[] filters = new InputFilter[1];
        // This setter offers no length option; the pattern admits only ASCII letters, digits and
        // space.
        EditTextFilter editTextFilter = new EditTextFilter("[A-Za-z0-9 ]+");
        filters[0] = editTextFilter;
        // 不使用全屏输入界面
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setFilters(filters);
    }


    /**
     * 设置EditText数字的过滤器
     *
     * @param editText
     */

    public static void setEditTextNumberText(EditText editText) {
        setEditTextNumberText(editText, -1);
    }



    public static void setEditTextNumberText(EditText editText, int maxLength) {
        InputFilter[] filters;
        if (maxLength == -1)
            filters = new InputFilter[1];
        else {
            filters = new InputFilter[2];
            LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            filters[1] = lengthFilter;
        }
        EditTextFilter editTextFilter = new EditTextFilter("[0-9]+");
        filters[0] = editTextFilter;
        // 不使用全屏输入界面
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setFilters(filters);
        // Also switches the keyboard to numeric input; the other setters leave the input type
        // unchanged.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public static String StringFilter(String str) throws PatternSyntaxException {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        // Removes every run of characters other than Chinese ideographs, dot, word characters and
        // space, then trims; for example "a#b c!" becomes "ab c".
        String regEx = "[^\\u4E00-\\u9FA5.\\w ]+";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("").trim();
    }

    /**
     * 验证是否含有小数点,且小数点后是否还有 x位
     *
     * @param str
     * @param x   小数点后还有几位
     * @return
     */
    public static boolean isOnlyPointNumber(String str, int x) {
        // x is spliced into the pattern, so x = 2 gives ^\d+\.?\d{0,2}$, which accepts "12", "12."
        // and "12.34" but not ".5" or "1.234"; a negative x makes Pattern.compile throw.
        String regEx = "^\\d+\\.?\\d{0," + x + "}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    // 判断手机格式是否正确
    public static boolean isMobileNO(String mobiles) {
        try {
            // Accepts exactly eleven digits starting with 1; a null argument makes matcher throw,
            // and the catch turns that into false.
            Pattern p = Pattern.compile("[1]\\d{10}");
            Matcher m = p.matcher(mobiles);
            return m.matches();
        } catch (Throwable e) {
        }
        return false;
    }


    /**
     * 将数字格式化为整形  如 100,000,000
     *
     * @param str
     * @return
     */
    public static String integerFormat(String str) {
        // Groups digits by three with the default locale's separator and drops the fraction with
        // half-even rounding, so "1234567.8" becomes "1,234,568"; a non-numeric string throws
        // NumberFormatException.
        DecimalFormat df = new DecimalFormat(",###");
        return df.format(Double.parseDouble(str));
    }

    /**
     * @param bankCard 将银行卡号每四位加一个空格
     * @return
     */
    public static String formatBankNo(CharSequence bankCard) {
        // Existing spaces are removed first, so regrouping an already grouped number gives the
        // same result. A space follows every fourth digit except the last; for example "622202123"
        // becomes "6222 0212 3".
        String temStar = bankCard.toString().replaceAll(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < temStar.length(); i++) {
            sb.append(temStar.charAt(i));
            if (temStar.charAt(i) != ' ') {// 当前字符为非空时
                if (i != 0 && (i + 1) % 4 == 0 && i < temStar.length() - 1) {// i不等于0,且是4的倍数时
                    sb.append(' ');
                }
            }
        }
        return sb.toString();
    }

}
