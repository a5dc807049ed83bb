/*
 * Persists a drawn pattern as a hex SHA-1 digest under one key in private preferences, and later
 * hashes a new drawing the same way, so checkPattern matches only the same cells in the same
 * order. Writes use commit, which returns once the write is done. The same preferences file holds
 * other keys the app writes, so clearing the whole file also removes the pattern.
 */
package com.way.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码的保存、校验与清除
 * <p/>
 * 只保存图案的 SHA-1 摘要（每个点记为 行*3+列 的一个字节），存于 "first_pref"，不保存图案本身
 */
public class LockPatternUtils {

    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    private static final String KEY_LOCK_PATTERN = "gesture_key";

    private final SharedPreferences preferences;

    public LockPatternUtils(Context context) {
        preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 是否已保存手势密码
     */
    public boolean savedPatternExists() {
        return preferences.contains(KEY_LOCK_PATTERN);
    }

    /**
     * 保存手势密码（摘要）
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LOCK_PATTERN, patternToHash(pattern));
        editor.commit();
    }

    /**
     * 画出的图案与保存的手势密码是否一致
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = preferences.getString(KEY_LOCK_PATTERN, null);
        // When nothing is saved, no drawing matches.
        return saved != null && saved.equals(patternToHash(pattern));
    }

    /**
     * 清除手势密码
     */
    public void clearLock() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_LOCK_PATTERN);
        editor.commit();
    }

    private static String patternToHash(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Each cell becomes one byte 0..8, e.g. row 1 column 2 gives 5, so order matters:
            // cells 0,1,2 and 2,1,0 hash differently.
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking to 0..255 makes each byte exactly two hex digits, so the 20-byte digest
                // becomes a 40-character string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
