/*
 * Rejects inserted text that breaks a regular expression, as an Android InputFilter. Each chunk
 * must fully match a default pattern that excludes <>",&' and then any non-blank caller pattern. A
 * rejected chunk is replaced by the text it would have overwritten, so the edit is cancelled.
 * Empty chunks, such as deletions, pass.
 */
package com.seldato.blood.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 输入过滤器
 * 使用示例：<br>
 *         在 onCreate 中 setContentView 之后或者 initView 中调用
 *		mTeProvince.setFilters(new InputFilter[]{new EditTextFilter("[\\u4E00-\\u9FA5\u00b7]+")});
 *          <br>
 *              或者进一步设置为禁止中文输入
 *		mTeProvince.setFilters(new InputFilter[]{new EditTextFilter("[^\\u4E00-\\u9FA5]+")});
 */
public class EditTextFilter implements InputFilter {

    /**
     * 默认过滤正则
     * ^ 表示非 <>",&'符号
     */
    private String defReg = "[^<>\",&\']*";      // 默认正则
    private String userReg = "";

    public EditTextFilter() {
    }

    /**
     * @param reg 过滤器中允许输入的字符的正则表达式
     */
    public EditTextFilter(String reg) {
        if (reg == null || "".equals(reg.trim()))
            return;
        this.userReg = reg;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source == null || source.length() <= 0) {
            return null;
        }
        // Pattern.matches needs the whole chunk to match, so one bad character in a paste drops
        // the entire paste.
        if (!Pattern.matches(defReg, source.toString())) {
            return dest.subSequence(dstart, dend);
        } else {
            if (userReg != null && !"".equals(userReg) && !Pattern.matches(userReg, source.toString())) {
                return dest.subSequence(dstart, dend);
            }
        }
        return source;
    }

}
