/*
 * Fills the rows of an Android list view from a list of member records, each a map read by string
 * keys such as "username", "age", "location" and "profile". The list view calls getCount and
 * getView; getView reuses a recycled row through a ViewHolder cached in the view's tag, or
 * inflates a new row and builds the holder. It then sets text, colour and badges from the record
 * and the viewer's sex passed to the constructor. Remote profile images go through the shared
 * ImageLoader with circle-cropping options, and a static set of already shown URIs, cleared on
 * each construction, limits the fade-in to one per URI.
 */
package lordalin.apx.etonin.asmcs.listhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import lordalin.apx.etonin.asmcs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Helper_MemberCircle extends BaseAdapter {

	private Context context;
	/**
	 * Stored by reference, so getCount and getView always read the caller's current list contents.
	 */
	private final ArrayList<HashMap<Object, Object>> dataList;
	private DisplayImageOptions options;
	/**
	 * The viewer's sex, compared with "F" in getView to choose between the status badge and the
	 * best badge.
	 */
	String sex = "";



	Bitmap iconBm = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public Helper_MemberCircle(Context context,
			ArrayList<HashMap<Object, Object>> dataList, String sex) {
		this.context = context;
		this.dataList = dataList;
		this.sex = sex;
		// The set is static and shared by every adapter, so clearing it here makes each image fade
		// in again the first time this new adapter shows it.
		AnimateFirstDisplayListener.displayedImages.clear();

		// Shows a placeholder while loading and a fallback drawable for an empty URI or a failed
		// load, caches in memory and on disk, honours EXIF orientation and draws the bitmap as a
		// circle.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_load_wait)
				.showImageForEmptyUri(R.drawable.bg_payment)
				.showImageOnFail(R.drawable.bg_payment).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)

				.displayer(new CircleBitmapDisplayer()).build();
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Getting the currently selected item
		HashMap<Object, Object> item = dataList.get(position);

		// Create and setting values to the ViewHolder
		ViewHolder holder;

		// Create a new view if Recycled view is null
		if (convertView == null) {
			// Inflating with a null parent skips the parent's layout parameters for the row.
			convertView = inflater.inflate(R.layout.listitem_membercircle, null);
			// Create ViewHolder instance and store various view references
			holder = createViewHolder(convertView);
			// Set the view holder as the tag associated with view
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder instance from view
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setTypeface(null, Typeface.BOLD);
		holder.textAge.setTypeface(null,Typeface.BOLD);
		// Only "M" and "F" set the colour and icon; any other value leaves whatever the recycled
		// row last held.
		if (item.get("sex").toString().equals("M")) {
			holder.text.setTextColor(Color.parseColor("#4b8bcf"));
			holder.icon.setImageResource(R.drawable.img_man);
		} else if (item.get("sex").toString().equals("F")) {
			holder.text.setTextColor(Color.parseColor("#ef4974"));

			holder.icon.setImageResource(R.drawable.img_woman);

		}
		Date date = new Date();
		int cyear = date.getYear() + 1900;
		// For example, a birth year ten years before the current year gives 11 after the inclusive
		// count.
		int myear = Integer.parseInt(item.get("age").toString());
		// "age" holds the birth year; the age is counted inclusively
		int intAge = cyear - myear + 1;
		holder.textAge.setText(String.valueOf(intAge) + "\uc138");
		holder.textlocation.setText(item.get("location").toString());
		holder.text.setText(item.get("username").toString());
		// Only "introduce" may be absent; the other keys read here are assumed present, since
		// toString on a missing value throws.
		if (item.get("introduce") != null) {
			holder.textIntroduce.setText(item.get("introduce").toString());
		} else {
			// Clearing the text is needed because a recycled row may still show an earlier
			// member's introduction.
			holder.textIntroduce.setText("");
		}
		holder.textinterest.setText(item.get("interestment").toString());

		// Every branch sets both badges, so a recycled row never keeps a badge from its earlier
		// member.
		if (sex.equals("F")) {
			if (item.get("status").equals("1")) {
				holder.member_status.setVisibility(View.VISIBLE);
			} else {
				holder.member_status.setVisibility(View.GONE);
			}
			holder.member_best.setVisibility(View.GONE);
		} else {
			Log.e("pointcheck", item.get("pointcheck").toString());
			if (item.get("pointcheck").toString().equals("OK")) {
				holder.member_best.setVisibility(View.VISIBLE);
			} else {
				holder.member_best.setVisibility(View.GONE);
			}
			holder.member_status.setVisibility(View.GONE);
		}

		// The literal "default" marks a member without an uploaded picture; the built-in icon is
		// shown instead and no load starts.
		if (!item.get("profile").toString().equals("default")) {
			holder.icon_exists.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			// Spaces are percent-encoded so the loader receives a usable URI.
			ImageLoader.getInstance().displayImage(
					item.get("profile").toString().replaceAll(" ", "%20"),
					holder.icon_exists, options, animateFirstListener);

		} else {
			holder.icon_exists.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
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
		holder.textAge = (TextView) v.findViewById(R.id.textAge);
		holder.textIntroduce = (TextView) v.findViewById(R.id.textintroduce);
		holder.textinterest = (TextView) v.findViewById(R.id.textinterest);
		holder.textlocation = (TextView) v.findViewById(R.id.textlocation);
		holder.icon = (ImageView) v.findViewById(R.id.icon);
		holder.icon_exists = (ImageView) v.findViewById(R.id.icon_exists);
		holder.member_status = (ImageView) v.findViewById(R.id.member_status);
		holder.member_best = (ImageView) v.findViewById(R.id.member_best);

		return holder;

	}


	/**
	 * ViewHolder static class
	 * 
	 */
	private static class ViewHolder {
		public ImageView icon;
		public ImageView icon_exists;
		public TextView text, textAge, textIntroduce, textinterest,
				textlocation;
		public ImageView member_status;
		public ImageView member_best;

	}

	/**
	 * Fades each URI in once for 500 ms; later displays of the same URI, such as after scrolling
	 * back, show without animation.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing to animate, so the URI is not recorded and a later
			// success can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
