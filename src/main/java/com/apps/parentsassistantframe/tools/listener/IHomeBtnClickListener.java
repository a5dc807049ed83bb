/*
 * Callback for a home-button click, carrying an int type and any number of strings.
 */
package com.apps.parentsassistantframe.tools.listener;

public interface IHomeBtnClickListener {
    public void onIHomeBtnClick(int type,String... strings);
}
