/*
 * Fills the home screen's teacher list. Each row shows a large background image, a circular head
 * image, the name, the area, a rounded-up score, a cleaned one-line text and a short skills label.
 * Child views are cached per row in a Holder stored as the row's tag. refresh replaces the list
 * and redraws.
 */
package com.android.quxue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.AdeptDetailsInfo;
import com.android.quxue.model.Common;
import com.android.quxue.model.HomeListInfo;
import com.android.quxue.model.TeachersInfo;
import com.android.quxue.util.StringUtil;
import com.android.quxue.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<TeachersInfo> list;
	private HomeListInfo homeListInfo;

	public HomeListViewAdapter(Context context, List<TeachersInfo> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void refresh(List<TeachersInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check, so the list must be non-null from construction and after every
		// refresh.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the TeachersInfo at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.home_list_item, null);
			holder = new Holder();
			holder.imgBg = (ImageView) convertView.findViewById(R.id.home_img_bg);
			holder.head = (CircleImageView) convertView.findViewById(R.id.home_head);
			holder.name = (TextView) convertView.findViewById(R.id.home_name);
			holder.mark = (TextView) convertView.findViewById(R.id.home_mark);
			holder.rb = (RatingBar) convertView.findViewById(R.id.home_score);
			holder.location = (TextView) convertView.findViewById(R.id.home_location);
			holder.scan = (TextView) convertView.findViewById(R.id.home_scan);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		TeachersInfo bean = list.get(position);
		holder.name.setText(bean.getTeacherName());
		holder.location.setText(bean.getAreaName());
		// Score rounded up to whole stars, e.g. 4.1 shows 5 stars.
		holder.rb.setRating((float) Math.ceil(Double.valueOf(bean.getTeacherGoal())));
		// The one-line text passes through StringUtil.cleanXSS before it is shown.
		holder.scan.setText(StringUtil.cleanXSS(bean.getOneWord()));
		List<AdeptDetailsInfo> adeptDetailsInfos = bean.getAdeptDetails();
		StringBuffer buffer = new StringBuffer();
		// Builds the skills label. With more than two skills it shows only the first two names,
		// space-separated, e.g. [Piano, Violin, Guitar] gives "Piano Violin". With two or fewer,
		// each name is wrapped as "  .name.", e.g. [Piano, Violin] gives "  .Piano.  .Violin.". A
		// null list leaves the label empty.
		if(adeptDetailsInfos!=null) {
			if(adeptDetailsInfos.size()>2) {
				buffer.append(adeptDetailsInfos.get(0).getAdeptName()+" "+adeptDetailsInfos.get(1).getAdeptName());
			} else {
				for (AdeptDetailsInfo detailsInfo : adeptDetailsInfos) {
					buffer.append("  ."+detailsInfo.getAdeptName()+".");
				}
			}
		}
		holder.mark.setText(buffer);
		
		// The background URL is used as given, while the head path below is joined onto
		// Common.URL.
		String imageUrlBg= bean.getIconUrl();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_max_bg)
                .showImageOnFail(R.drawable.default_max_bg)
                .build();
        ImageLoader.getInstance().displayImage(imageUrlBg, holder.imgBg, options);
        
        String imageUrlHead= Common.URL+bean.getHeadUrl();
        // Separate options so the head uses the head_defaut placeholder instead of the large
        // background placeholder.
        DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.head_defaut)
                .showImageOnFail(R.drawable.head_defaut)
                .build();
        ImageLoader.getInstance().displayImage(imageUrlHead, holder.head, options2);
		return convertView;
	}
	
	private class Holder {
		ImageView imgBg;
		CircleImageView head;
		TextView name;
		TextView mark;
		TextView location;
		TextView scan;
		RatingBar rb;
	}
}
