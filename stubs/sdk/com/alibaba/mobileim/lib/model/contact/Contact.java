// Stands in for the Alibaba IM SDK: a contact as the contact service keeps it.
package com.alibaba.mobileim.lib.model.contact;

import com.alibaba.mobileim.contact.IYWContact;

public class Contact implements IYWContact {
    private final String appKey;
    private final String avatarPath;
    private final String showName;
    private final String userId;

    public Contact(IYWContact profile) {
        appKey = profile.getAppKey();
        avatarPath = profile.getAvatarPath();
        showName = profile.getShowName();
        userId = profile.getUserId();
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getAvatarPath() {
        return avatarPath;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
