// Stands in for the Alibaba IM SDK: the base of the app's short video processor.
package com.alibaba.mobileim.utility;

public class ShortVideoCoreProcesser {
}
