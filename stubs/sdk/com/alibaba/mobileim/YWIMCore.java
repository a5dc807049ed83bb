// Stands in for the Alibaba IM SDK: one account's IM core: login, contacts, conversations and the
// file cache, held in memory (the cache on disk).
package com.alibaba.mobileim;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.utils.IYWCacheService;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class YWIMCore {
    private static final int ERR_EMPTY_USER_ID = 1;
    private static final int ERR_CLEAR_CACHE = 2;

    private final String appKey;
    private String userId;
    private final Map<String, Contact> contacts = new HashMap<String, Contact>();
    private final Map<String, YWConversation> conversations = new HashMap<String, YWConversation>();
    private IYWCrossContactProfileCallback profileCallback;

    YWIMCore(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public String getUserId() {
        return userId;
    }

    String getLongUserId() {
        return appKey + userId;
    }

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(YWLoginParam param, IWxCallback callback) {
            // Login here fails only on an empty user id and ignores the password, so any non-empty
            // id succeeds without contacting a server; the real SDK instead logs the account in
            // with its servers.
            if (TextUtils.isEmpty(param.userId)) {
                callback.onError(ERR_EMPTY_USER_ID, "userId is empty");
                return;
            }
            userId = param.userId;
            WXAPI.getInstance().onLogin(YWIMCore.this);
            callback.onSuccess();
        }
    };

    private final IYWContactService contactService = new IYWContactService() {
        @Override
        public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
            profileCallback = callback;
        }

        @Override
        public IYWContact getContactProfileInfo(String contactId, String contactAppKey) {
            synchronized (contacts) {
                IYWContact fetched = profileCallback == null ? null
                        : profileCallback.onFetchContactInfo(contactId, contactAppKey);
                if (fetched != null) {
                    contacts.put(contactId, new Contact(fetched));
                }
                return contacts.get(contactId);
            }
        }
    };

    private final IYWConversationService conversationService = new IYWConversationService() {
        @Override
        public YWConversation getConversationByUserId(String contactId) {
            synchronized (conversations) {
                YWConversation conversation = conversations.get(contactId);
                if (conversation == null) {
                    conversation = new YWConversation(YWConversationType.P2P);
                    conversations.put(contactId, conversation);
                }
                return conversation;
            }
        }
    };

    private final IYWCacheService cacheService = new IYWCacheService() {
        @Override
        public void getCacheSize(IWxCallback callback) {
            callback.onSuccess((double) sizeOf(new File(StorageConstant.getFilePath())));
        }

        @Override
        public void clearCache(IWxCallback callback) {
            File dir = new File(StorageConstant.getFilePath());
            delete(dir);
            if (dir.exists()) {
                callback.onError(ERR_CLEAR_CACHE, "cannot delete " + dir);
            } else {
                callback.onSuccess();
            }
        }
    };

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public IYWCacheService getCacheService() {
        return cacheService;
    }
}
