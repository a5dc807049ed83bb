// Stands in for the Alibaba IM SDK: the contacts of an IM core.
package com.alibaba.mobileim.contact;

public interface IYWContactService {
    void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback);

    /** The contact's profile from the app's profile callback, else the last one known, else null. */
    IYWContact getContactProfileInfo(String userId, String appKey);
}
