package com.melrero.sollarix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ViewUtil {
    /**
     * 按比例缩放图片，例如 0.5f, 0.5f 得到宽高各一半的新图
     */
    public static Bitmap small(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
