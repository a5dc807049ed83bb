/*
 * Groups one album's name, picture count and ImageItem list.
 */
package com.fennolor.parentsassistant.fun.feedback;

import java.util.List;

/**
 * 类功能描述: 相册实体类.
 */
public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
