/*
 * Feeds a ViewPager four image pages, creating one ImageView per page, adding it on instantiation
 * and removing it on destruction.
 */
package torvizo.elssen.kr.torvizo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Help2's pages, one image each.
 */
public class ImageAdapter extends PagerAdapter {
	Context context;
	int[] images = {R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4};

	public ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// position must lie within 0..3, the indexes of images.
		imageView.setImageResource(images[position]);
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}
}
