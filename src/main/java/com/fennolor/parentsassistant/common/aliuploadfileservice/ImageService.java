/*
 * Only stores the OssService it is given.
 */
package com.fennolor.parentsassistant.common.aliuploadfileservice;

/**
 * 图片服务：包装一个连到图片服务地址（img-*）的 OssService
 */
public class ImageService {

	private OssService ossService;

	public ImageService(OssService ossService) {
		this.ossService = ossService;
	}
}
