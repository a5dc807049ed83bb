// Stands in for the Alibaba IM SDK: files the IM makes.
package com.alibaba.mobileim.utility;

import java.io.File;
import java.io.IOException;

public class IMFileTools {
    /** A new empty image file in that folder (made when missing), or null when it cannot be made. */
    public static File createImageFile(String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            return File.createTempFile("IMG_", ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
    }
}
