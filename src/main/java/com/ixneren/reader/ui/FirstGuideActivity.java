/*
 * Shows bundled guide images full screen in a ViewPager, then leaves for the index screen.
 * onCreate loads the bitmaps through GuideUtils, closing at once when there are none, and wraps
 * each in a prebuilt ImageView that the adapter adds and removes as pages come and go. jumpToMain
 * is reached by tapping the last page, or by a drag on the last page that ends without settling,
 * which mScrollIdle tracks. onDestroy recycles the bitmaps the pages drew.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixneren.reader.util.GuideUtils;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动的欢迎、引导页
 */
public class FirstGuideActivity extends AnalyticsSupportedActivity implements ViewPager.OnPageChangeListener
{
	private ViewPager mViewPager;
	/**
	 * One view per loaded bitmap, in the same order; the adapter's page count and positions come
	 * straight from this list.
	 */
	private List<View> mPageViews = new ArrayList<View>();
	private List<Bitmap> mBitmaps;
	/**
	 * False only from the start of a drag until the next settle or idle state.
	 */
	private boolean mScrollIdle = true;
	private GuideUtils.GuideConfig mGuideConfig;

	public static Intent createIntent(Context context)
	{
		return new Intent(context, FirstGuideActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_guide_act);
		mBitmaps = GuideUtils.loadGuideBitmaps(this);
		// With nothing to show, the activity closes before any view or listener is set up, so
		// mViewPager stays null.
		if (mBitmaps == null || mBitmaps.isEmpty())
		{
			finish();
			return;
		}
		mGuideConfig = GuideUtils.getGuideConfig(this);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.addOnPageChangeListener(this);
		for (Bitmap bmp : mBitmaps)
		{
			mPageViews.add(createPageView(bmp));
		}
		mViewPager.setAdapter(new GuidePagerAdapter());
		mViewPager.setCurrentItem(0, false);
	}

	@Override
	protected boolean allowNightMode()
	{
		return false;
	}

	private class GuidePagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself, so the key object and the view are
			// compared by identity.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			View view = mPageViews.get(position);
			((ViewPager) container).addView(view);
			// Only the last page gets a click listener; tapping it leaves the guide.
			if (position == mPageViews.size() - 1)
			{// 最后一页
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						jumpToMain();
					}
				});
			}
			return mPageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		/**
		 * Nothing is saved or restored here; the pages are rebuilt from the bitmaps in onCreate.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public void finishUpdate(View container)
		{
		}
	}

	private ImageView createPageView(Bitmap bitmap)
	{
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches each image to fill the page without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		switch (state)
		{
		case ViewPager.SCROLL_STATE_DRAGGING:
		{
			mScrollIdle = false;
		}
		break;
		case ViewPager.SCROLL_STATE_IDLE:
		{
			// With three pages, a drag on index 2 that goes straight back to idle jumps; a drag
			// that settles sets the flag back to true first, so the idle state after it does not
			// jump.
			if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 && !mScrollIdle)
			{
				jumpToMain();
			}
			mScrollIdle = true;
		}
		break;
		case ViewPager.SCROLL_STATE_SETTLING:
		{
			mScrollIdle = true;
		}
		break;
		default:
		{
			mScrollIdle = true;
		}
		}
	}

	private void jumpToMain()
	{
		// noWebPage is true when there is no web target to show (no config, type not "web", or empty
		// url). In that case the index opens with key_init_delay and a transition; otherwise the
		// index is started first and the url page is opened on top of it.
		boolean noWebPage = mGuideConfig == null || !"web".equals(mGuideConfig.getType()) || TextUtils.isEmpty(mGuideConfig.getUrl());
		Intent intent = IndexActivity.createIntent(this);
		if (noWebPage)
		{
			intent.putExtra("key_init_delay", true);
		}
		startActivity(intent);
		if (!noWebPage)
		{
			IntentNavigator.openUrl(this, mGuideConfig.getUrl());
		}
		else
		{
			overridePendingTransition(R.anim.common_anim_act_web_in, R.anim.common_anim_act_keep);
		}
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// When onCreate closed early, mViewPager is null and the exception lands in the catch;
			// no bitmaps were loaded then, so none are left unrecycled.
			mViewPager.removeOnPageChangeListener(this);
			mViewPager.removeAllViews();
			if (mBitmaps != null)
			{
				for (Bitmap bmp : mBitmaps)
				{
					if (!bmp.isRecycled())
					{
						bmp.recycle();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
