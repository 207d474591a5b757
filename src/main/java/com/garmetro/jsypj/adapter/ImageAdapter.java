/*
 * Shows a list of image URLs in a ViewPager that seems endless. The page count is the list size
 * times 1000, and each position maps to the URL at position modulo size. Each page is a new
 * ImageView filled by an AbImageLoader download, and destroyItem removes it from the container.
 */
package com.garmetro.jsypj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmetro.jsypj.base.util.AbImageLoader;

import java.util.List;

/**
 * 教练图片的循环翻页：position 对图片数取余
 */
public class ImageAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> imageList;
	private final AbImageLoader mAbImageLoader;

	public ImageAdapter(Context context, List<String> imageList) {
		this.context = context;
		this.imageList = imageList;
		mAbImageLoader = AbImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		// An empty list returns 0 so instantiateItem is never asked to take a modulo by zero. With
		// 3 images there are 3000 pages, and position 1004 shows image 1004 % 3 = 2.
		return imageList.isEmpty() ? 0 : imageList.size() * 1000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Width and height of -1 turn off downscaling; only onSuccess sets a bitmap, so loading,
		// error and empty URLs leave the page blank.
		mAbImageLoader.download(imageView, imageList.get(position % imageList.size()), -1, -1,
				new AbImageLoader.OnImageListener() {
					@Override
					public void onSuccess(ImageView view, Bitmap bitmap) {
						view.setImageBitmap(bitmap);
					}

					@Override
					public void onLoading(ImageView view) {
					}

					@Override
					public void onError(ImageView view) {
					}

					@Override
					public void onEmpty(ImageView view) {
					}
				});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
