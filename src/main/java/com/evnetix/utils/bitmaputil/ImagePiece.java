/*
 * Holds one tile of a split bitmap and its row-major index.
 */
package com.evnetix.utils.bitmaputil;

import android.graphics.Bitmap;

public class ImagePiece {

    /**
     * 当前块的序号
     */
    public int index = 0;

    /**
     * 当前块的图片
     */
    public Bitmap bitmap = null;

}
