/*
 * Limits how much text an EditText may hold, using a weighted length. After each edit it measures
 * the trimmed text, counting ideographs in 0x4E00–0x9FBB as two units and every other character as
 * one. When the total passes twice the configured limit, it shows a custom toast and deletes the
 * text from the first overflowing character to the end of the trimmed text.
 */
package com.fennolor.parentsassistant.common.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fennolor.parentsassistant.common.toast.MyToast;

/**
 * 输入长度警告
 */
public class MaxLengthWatcher implements TextWatcher {
    private int maxLen = 0;

    private EditText editText = null;
    private int editStart;
    private int editEnd;
    /**
     * Static, so every instance uses the context passed to the most recently constructed watcher.
     */
    public static Context context;

    public MaxLengthWatcher(Context context, int maxLen, EditText editText) {
        // Stored doubled so the argument counts ideographs: maxLen 5 allows 10 units, which is
        // five ideographs or ten other characters.
        this.maxLen = maxLen * 2;
        this.editText = editText;
        MaxLengthWatcher.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        //判断字符串是否为空
        if (!TextUtils.isEmpty(editText.getText())) {
            //转换成字符串
            String str = s.toString();
            //获得光标位置
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            int varlength = 0;
            int size = 0;
            //对获得的str字符串做前面和后面的去空格处理
            String etstring = editText.getText().toString().trim();
            //将做过处理的字符串转换成字符数组
            char[] ch = etstring.toCharArray();
            for (int i = 0; i < ch.length; i++) {
                size++;
                //字符编码
                int tmp = ch[i];
                if (tmp >= 0x4E00 && tmp <= 0x9FBB) {
                    //中文长度+2
                    varlength += 2;
                } else {
                    //其他字符+1
                    varlength += 1;
                }
                // Breaking here leaves size at the 1-based position of the first overflowing
                // character. With a limit of 4 and "ab中文" the counts run 1, 2, 4, 6, so size ends
                // at 4.
                if (varlength > maxLen) {
                    break;
                }
            }
            //如果长度超过最大长度
            if (varlength > maxLen) {
                MyToast.makeCustomToast(context, "输入的字符个数超出限制！").show();
                //删除超出限制的字符
                // 去掉的前导空格数，下标换算回编辑框中的位置
                int lead = str.indexOf(etstring);
                // indexOf finds where the trimmed text starts in the field, so lead+size-1 is the
                // overflowing character's index. Trailing spaces are kept. The delete fires
                // afterTextChanged again, and that call finds the text within the limit.
                s.delete(lead + size - 1, lead + etstring.length());
            }
        }
    }
}
