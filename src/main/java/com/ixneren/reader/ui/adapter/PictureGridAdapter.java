/*
 * Shows the picture paths as a grid of thumbnails, with one extra cell at the end that opens the
 * picture picker. Each picture cell is loaded from its file path by Universal Image Loader. When
 * loading completes, a bitmap scaled from the loaded one is passed to PictureManager.saveBitmap
 * with that image's URI. A picture's delete button removes its file through PictureManager,
 * removes its path from the shared list, and asks the hosting HelpCenterActivity to refresh, so
 * the context must be that activity.
 */
package com.ixneren.reader.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixneren.reader.picture.PictureManager;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PictureGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> picturePaths;
	private LayoutInflater inflater;

	public PictureGridAdapter(Context context, List<String> picturePaths) {
		this.context = context;
		this.picturePaths = picturePaths;
		inflater = LayoutInflater.from(this.context);
	}


	@Override
	public int getCount() {
		// Nine pictures give nine cells and no add cell; any other count adds one add cell after
		// the pictures. For example, three paths give four cells, and the add cell is at index 3.
		return picturePaths.size() == 9 ? 9 : picturePaths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the path, so callers get an Integer and not
		// picture data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PictureViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new PictureViewHolder();
			// The layout is inflated without a parent, and one holder is tagged onto each new cell
			// so recycled cells skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.item_picture_layout, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_image_iv);
			viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.item_delete_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PictureViewHolder) convertView.getTag();
		}

		// The cell after the last picture is the add button; context must be a HelpCenterActivity
		// for the cast here. A picture left from a recycled cell is cleared.
		if (position == picturePaths.size()) {
			viewHolder.imageView.setImageDrawable(null);
			viewHolder.imageView.setBackgroundResource(R.drawable.icon_add_picturn);
			viewHolder.deleteButton.setVisibility(View.GONE);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PictureManager.selectPicture((HelpCenterActivity)context, false);
				}
			});

			if (position == 9) {
				viewHolder.imageView.setVisibility(View.GONE);
			}
		} else {
			
			// Removes the add cell's click listener that a recycled cell may still carry, so
			// tapping a picture does not open the picker.
			viewHolder.imageView.setOnClickListener(null);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);

			LogUtil.d("tracer","mSelectedPicturePathList.get(position)==="+picturePaths.get(position));
			ImageLoader.getInstance().displayImage("file://" + picturePaths.get(position),
					viewHolder.imageView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

							// The shorter side of the thumbnail is 63.33 dp and the longer side
							// keeps the bitmap's aspect ratio. For example, a 200x100 bitmap gives
							// 126.66 x 63.33 dp, which is converted to pixels before scaling.
							Bitmap thumbnail = null;
							if (bitmap != null && !bitmap.isRecycled() && !TextUtils.isEmpty(imageUri)) {

								float width = bitmap.getWidth();
								float height = bitmap.getHeight();
								double widthDp = 63.33;
								double heightDp = widthDp;
								if (width > 0 && height > 0) {

									if (width > height) { //横放，按宽度填充
										widthDp = width / height * widthDp;
									} else if( height > width) { //竖放 按高度填充
										heightDp = height / width * heightDp;
									} else {
										//按比例填充
									}
									thumbnail = PictureManager.scaleBitmap(bitmap, DensityUtil.dip2px(context, (float) widthDp), DensityUtil.dip2px(context, (float) heightDp));
									PictureManager.saveBitmap(thumbnail, imageUri);
								} else {
									LogUtil.d("tracer", "onLoadingComplete: pic_error");
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position captured when this cell was bound, so the list must not
					// change between binding and the tap.
					String path = picturePaths.get(position);
					PictureManager.deletePicture(path);
					picturePaths.remove(position);
					((HelpCenterActivity)context).refreshProblemFragment();
				}
			});
		}
		return convertView;
	}

	public class PictureViewHolder {
		public ImageView imageView;
		public ImageView deleteButton;
	}
}
