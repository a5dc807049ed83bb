// Stands in for the Alibaba IM SDK: an item of the chat's reply bar.
package com.alibaba.mobileim.aop.model;

public class ReplyBarItem {
    private int itemId;
    private int itemImageRes;
    private String itemLabel;
    private boolean needHide;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemImageRes() {
        return itemImageRes;
    }

    public void setItemImageRes(int itemImageRes) {
        this.itemImageRes = itemImageRes;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public boolean isNeedHide() {
        return needHide;
    }

    public void setNeedHide(boolean needHide) {
        this.needHide = needHide;
    }
}
