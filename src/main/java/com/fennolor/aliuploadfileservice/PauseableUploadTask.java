package com.fennolor.aliuploadfileservice;

/**
 * 可暂停的上传任务（修改头像界面只持有它的弱引用）
 */
public class PauseableUploadTask {
}
