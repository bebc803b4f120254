/*
 * Pager adapter that shows one ImageView per ImagePagerItem, loading it through Universal Image
 * Loader. A tap passes the item's link to the registered ImageOnClickListener. With infinite
 * looping on, the count becomes Integer.MAX_VALUE and each position is reduced modulo the list
 * size. Both setters return the adapter, so calls can be chained.
 */
package com.evdevel.beeboxcourier.widget.autoviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdevel.beeboxcourier.R;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	public interface ImageOnClickListener{
		void clickImg(String link);
	}



	private ImageOnClickListener imgListener;
	private Context context;
	private List<ImagePagerItem> imagePagerList;
	private int size;
	private boolean isInfiniteLoop;
	private DisplayImageOptions options;
	private List<Integer> imageIdList;
	public ImagePagerAdapter(Context context, List<ImagePagerItem> imagePagerList) {
		this.context = context;
		this.imagePagerList = imagePagerList;
		this.size = getListSize(imagePagerList);
		isInfiniteLoop = false;
		// Every loading state (stub, empty URI, loading, failure) shows the same beebox drawable.
		// Results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.beebox)
				.showImageForEmptyUri(R.drawable.beebox)
				.showImageOnLoading(R.drawable.beebox)
				.showImageOnFail(R.drawable.beebox)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	private <V> Integer getListSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}

	public ImagePagerAdapter setImgListener(ImageOnClickListener imgListener) {
		this.imgListener = imgListener;
		return this;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop && getListSize(imagePagerList) > 0 ? Integer.MAX_VALUE : getListSize(imagePagerList);
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// Maps the huge infinite-loop count back into the list range; with 4 items, position 10
		// shows item 2. The list's current size is used, so items added after the constructor count.
		return isInfiniteLoop ? position % getListSize(imagePagerList) : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// A null view means nothing was passed in for reuse. Otherwise the ViewHolder is read back
		// from the tag set below.
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final ImagePagerItem item = imagePagerList.get(getPosition(position));
		if(item!=null){

			if (item.isLocal){
				ImageLoader.getInstance().displayImage("assets://" + item.imageUrl, holder.imageView, options);
			}else {
				ImageLoader.getInstance().displayImage(item.imageUrl, holder.imageView, options);
			}


			// A new listener is attached on each bind so that a reused view links to the item it
			// now shows. imgListener is read at click time, so a listener set later still takes
			// effect.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(imgListener!=null){

						imgListener.clickImg(item.link);

					}

				}
			});
		}
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}


	/**
	 * drawableId is not read by this adapter. Only isLocal, imageUrl and link are used.
	 */
	public static class ImagePagerItem {
		public boolean isLocal;
		/**图片地址**/
		public String imageUrl;
		/**
		 *图片跳转地址的ID
		 */
		public String link;
		public int drawableId;
	}


}
