/*
 * Turns a list of maps into list rows, each showing a title, a user name colored by the "sex"
 * value, a comment, a thumbnail and a voice icon. getView inflates a row or reuses a recycled one,
 * keeps its widgets in a ViewHolder stored as the view's tag, then fills them from the map at that
 * position. Thumbnails go through the shared ImageLoader with one options set built in the
 * constructor. The listener fades a picture in only the first time its URI finishes loading,
 * tracked in a static list.
 */
package lordalin.apx.etonin.asmcs.listhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import lordalin.apx.etonin.asmcs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Helper_ComplexBoardList extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so getCount and getView always read the caller's current list contents.
	 */
	private final ArrayList<HashMap<Object, Object>> dataList;

	Bitmap iconBm = null;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public Helper_ComplexBoardList(Context context,
			ArrayList<HashMap<Object, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
		// The list is static and shared, so creating any adapter makes all images fade in again on
		// their next load.
		AnimateFirstDisplayListener.displayedImages.clear();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_load_wait)
				.showImageForEmptyUri(R.drawable.bg_payment)
				.showImageOnFail(R.drawable.bg_payment).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Getting the currently selected item
		HashMap<Object, Object> item = dataList.get(position);
		// Create and setting values to the ViewHolder
		ViewHolder holder;

		// Create a new view if Recycled view is null
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_complexboard, null);
			// Create ViewHolder instance and store various view references
			holder = createViewHolder(convertView);
			// Set the view holder as the tag associated with view
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder instance from view
			holder = (ViewHolder) convertView.getTag();
		}

		// A fresh background drawable is built on every getView call, for recycled rows as well.
		holder.item_board_linear.setBackgroundDrawable(makebackground());
		// Finally,Populating the fetched data to the ViewHolder

		holder.text.setTypeface(null, Typeface.BOLD);
		// Each row map needs the keys btitle, sex, busername, bComment, bfile1 and bfile2; a
		// missing key makes toString throw a NullPointerException.
		holder.btitle.setText(item.get("btitle").toString());
		if (item.get("sex").toString().equals("M")) {
			holder.text.setTextColor(Color.parseColor("#4b8bcf"));
		} else if (item.get("sex").toString().equals("F")) {
			holder.text.setTextColor(Color.parseColor("#ef4974"));
		}

		holder.text.setText(item.get("busername").toString());
		holder.bcomment.setText(item.get("bComment").toString());

		if (!item.get("bfile1").toString().equals("")) {
			holder.icon.setTag(Integer.valueOf(position));
			// Only spaces are escaped, so "a b.jpg" is requested as "a%20b.jpg".
			ImageLoader.getInstance().displayImage(
					item.get("bfile1").toString().replaceAll(" ", "%20"),
					holder.icon, options, animateFirstListener);
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bg_payment, holder.icon,
					options, animateFirstListener);
			holder.icon.setTag(Integer.valueOf(position));
		}

		if (!item.get("bfile2").toString().equals("")) {
			// GONE takes the voice icon out of the layout, so it leaves no empty space when bfile2
			// is empty.
			holder.bvoice.setVisibility(View.VISIBLE);
		} else {
			holder.bvoice.setVisibility(View.GONE);
		}
		

		holder.icon.setScaleType(ScaleType.CENTER_CROP);
		return convertView;
	}

	/**
	 * Extracting and store the widget reference in the ViewHolder
	 */
	private ViewHolder createViewHolder(View v) {

		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) v.findViewById(R.id.text);
		holder.btitle = (TextView) v.findViewById(R.id.btitle);
		holder.bcomment = (TextView) v.findViewById(R.id.bcomment);
		holder.icon = (ImageView) v.findViewById(R.id.icon);
		holder.bvoice = (ImageView) v.findViewById(R.id.bvoice);
		holder.item_board_linear = (LinearLayout)v.findViewById(R.id.item_board_linear);

		return holder;

	}

	/**
	 * ViewHolder static class
	 * 
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView text,btitle,bcomment;

		public ImageView bvoice;

		public LinearLayout item_board_linear;

	}

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by all listeners; the synchronized wrapper guards each single call, and contains
		 * searches the linked list one entry at a time.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// When two rows use the same URI, only the first to finish loading fades in; the
				// other is shown without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the already set bitmap in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	public Drawable makebackground() {

		GradientDrawable shapenormal = new GradientDrawable();
		// Gives a one-pixel border in the tabcolor resource around a white fill.
		shapenormal.setStroke(1, context.getResources().getColor(R.color.tabcolor));
		shapenormal.setColor(Color.parseColor("#FFFFFF"));

		return shapenormal;
	}
}
