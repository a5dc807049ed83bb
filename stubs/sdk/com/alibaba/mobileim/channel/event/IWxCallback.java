// Stands in for the Alibaba IM SDK: the result of a login, cache or chat call.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback extends com.alibaba.wxlib.util.IWxCallback {
}
