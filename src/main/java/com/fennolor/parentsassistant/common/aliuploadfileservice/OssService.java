/*
 * Uploads a local file to a named object in the configured bucket through the OSS client's
 * asynchronous put and reports the outcome to a UIDisplayer. Success calls uploadComplete and then
 * logs an info line; failure passes an error text to uploadFail. The client and the bucket can be
 * replaced after construction, and each upload uses whichever values are set when asyncPutImage is
 * called.
 */
package com.fennolor.parentsassistant.common.aliuploadfileservice;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;

/**
 * 把本地文件上传到 OSS 的 bucket 中，结果通过 UIDisplayer 报给界面
 */
public class OssService {

	private OSS oss;
	private String bucket;
	private UIDisplayer UIDisplayer;

	public OssService(OSS oss, String bucket, UIDisplayer UIDisplayer) {
		this.oss = oss;
		this.bucket = bucket;
		this.UIDisplayer = UIDisplayer;
	}

	public void SetBucketName(String bucket) {
		this.bucket = bucket;
	}

	public void InitOss(OSS _oss) {
		this.oss = _oss;
	}

	/**
	 * 异步上传图片：object 为 bucket 中的对象名，localFile 为本地文件路径
	 */
	public void asyncPutImage(String object, String localFile) {
		// The request captures the bucket at call time, so a later SetBucketName does not affect
		// an upload already started.
		PutObjectRequest put = new PutObjectRequest(bucket, object, localFile);
		DIYDebug.out("开始上传 bucket=" + bucket + " object=" + object);
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				DIYDebug.out("上传成功 ETag=" + result.getETag());
				UIDisplayer.uploadComplete();
				UIDisplayer.displayInfo("上传成功: " + request.getObjectKey());
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// When both exceptions are present the service error overwrites the client text,
				// so only the service message reaches uploadFail; with neither present an empty
				// string is passed.
				String info = "";
				// 请求异常（网络、授权）
				if (clientExcepion != null) {
					clientExcepion.printStackTrace();
					info = clientExcepion.toString();
				}
				// 服务异常
				if (serviceException != null) {
					DIYDebug.out("ErrorCode=" + serviceException.getErrorCode() + " RawMessage=" + serviceException.getRawMessage());
					info = serviceException.toString();
				}
				UIDisplayer.uploadFail(info);
			}
		});
	}
}
