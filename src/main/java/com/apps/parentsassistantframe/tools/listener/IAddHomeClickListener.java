/*
 * Callback for an add-home click, carrying an int and any number of strings.
 */
package com.apps.parentsassistantframe.tools.listener;

public interface IAddHomeClickListener {
    public void onIAddHomeClick(int sort,String... strings);
}
