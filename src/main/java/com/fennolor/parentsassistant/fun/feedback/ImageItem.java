/*
 * Holds one picture's id, thumbnail path and full path plus a selection flag; being Serializable
 * lets Intents carry it.
 */
package com.fennolor.parentsassistant.fun.feedback;

import java.io.Serializable;

/**
 * 功能描述:图片实体类.
 * 
 */
@SuppressWarnings("serial")
public class ImageItem implements Serializable {
  public String imageId;
  public String thumbnailPath;
  public String imagePath;
  public boolean isSelected = false;
}
