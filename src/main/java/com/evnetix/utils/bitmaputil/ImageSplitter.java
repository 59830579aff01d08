/*
 * Cuts a bitmap into a grid of xPiece columns by yPiece rows and returns the tiles in row-major
 * order.
 */
package com.evnetix.utils.bitmaputil;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ImageSplitter {

    public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece) {

        List<ImagePiece> pieces = new ArrayList<>(xPiece * yPiece);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 每个块的宽和长
        int pWidth = xPiece != 0 ? width / xPiece : 0;
        // Integer division drops leftover pixels: width 100 in 3 columns gives 33-pixel tiles, and
        // the last pixel column is left out.
        int pHeight = yPiece != 0 ? height / yPiece : 0;

        for (int i = 0; i < yPiece; i++) {
            for (int j = 0; j < xPiece; j++) {
                ImagePiece piece = new ImagePiece();
                // Row-major order: with 3 columns, row 1 column 2 gets index 5.
                piece.index = j + i * xPiece;

                // 第一块宽度从 0 开始，第一块长度从 0 开始
                int x = j * pWidth;
                int y = i * pHeight;

                // 切割
                piece.bitmap = Bitmap.createBitmap(bitmap, x, y, pWidth, pHeight);
                pieces.add(piece);
            }
        }
        return pieces;
    }
}
