// Stands in for the Alibaba IM SDK: a contact's profile.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getAppKey();

    String getAvatarPath();

    String getShowName();

    String getUserId();
}
