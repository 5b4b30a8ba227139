/*
 * Picks a BitmapFactory inSampleSize from an image's bounds. The pixel limit gives a lower bound
 * of ceil(sqrt(w*h/max)), and the minimum side gives an upper bound. computeSampleSize then rounds
 * the result up to a power of two when it is at most 8, or to a multiple of 8 above that.
 */
package com.zenvabex.meimengteacher.utils;

import android.graphics.BitmapFactory;

/**
 * 计算图片的缩放比例 inSampleSize
 */
public class Max {

	/**
	 * minSideLength: 短边至少要保留的像素，-1 不限；maxNumOfPixels: 解码后最多的像素数，-1 不限。
	 * 结果是2的幂（大于8时是8的倍数）。
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int size = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		if (size <= 8) {
			int roundedSize = 1;
			while (roundedSize < size) {
				roundedSize <<= 1;
			}
			return roundedSize;
		}
		// e.g. 13 becomes 16 and 17 becomes 24.
		return (size + 7) / 8 * 8;
	}

	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Unknown bounds, such as after a failed header decode, mean no downsampling.
		if (w <= 0 || h <= 0) {
			return 1;
		}
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		}
		return minSideLength == -1 ? lowerBound : upperBound;
	}
}
