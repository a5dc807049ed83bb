// Stands in for the Alibaba IM SDK: logging an IM core in.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);
}
