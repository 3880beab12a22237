/*
 * Lists a user's orders, one row per OrderInfo. Each row shows the course name, teacher,
 * per-session fee, order total, a colored status label and a rounded course icon. Row views are
 * cached in a Holder stored in the row's tag. refresh replaces the list and redraws.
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
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.OrderInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class OrderAllListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<OrderInfo> list;
	/**
	 * Scratch field overwritten on each getView call, so it holds only the order bound last.
	 */
	private OrderInfo orderInfo;
	
	public OrderAllListAdapter(Context context, List<OrderInfo> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void refresh(List<OrderInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the OrderInfo at it.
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
			convertView = inflater.inflate(R.layout.order_all_list_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.order_all_list_head);
			holder.title = (TextView) convertView.findViewById(R.id.order_all_list_title);
			holder.name = (TextView) convertView.findViewById(R.id.order_all_list_name);
			holder.price = (TextView) convertView.findViewById(R.id.order_all_list_price);
			holder.state = (TextView) convertView.findViewById(R.id.order_all_list_state);
			holder.go = (TextView) convertView.findViewById(R.id.order_all_list_go);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		orderInfo = list.get(position);
		holder.title.setText(orderInfo.getCourseName());
		holder.name.setText(orderInfo.getTeacherName());
		// The state view carries the order total and the price view carries the per-session fee,
		// e.g. a total of 300 and a fee of 100 read "300元" and "100元/节".
		holder.state.setText(orderInfo.getOrderAmount()+"元");
		holder.price.setText(orderInfo.getCourseAmount()+"元/节");
		
		// Maps the status code to a label and a color: 0 is unpaid in red, 1 to 5 are in blue, and
		// 6 is closed in gray. Any other code changes neither the text nor the color.
		switch (orderInfo.getOrderStatus()) {
		case 0:
			holder.go.setText("未支付");
			holder.go.setTextColor(context.getResources().getColor(R.color.red));
			break;
		case 1:
			holder.go.setText("进行中(课程进行中)");
			holder.go.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 2:
			holder.go.setText("待评价");
			holder.go.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 3:
			holder.go.setText("已完成");
			holder.go.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 4:
			holder.go.setText("退款中");
			holder.go.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 5:
			holder.go.setText("已退款");
			holder.go.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 6:
			holder.go.setText("已关闭");
			holder.go.setTextColor(context.getResources().getColor(R.color.gray_text));
			break;

		default:
			break;
		}
		
		// The icon path is joined onto Common.URL, with head_defaut shown while loading or on
		// failure and corners rounded by 10 pixels.
		String imageUrlBg= Common.URL+orderInfo.getCourseIconUrl();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10))/*圆角图片*/
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.head_defaut)
                .showImageOnFail(R.drawable.head_defaut)
                .build();
        ImageLoader.getInstance().displayImage(imageUrlBg, holder.img, options);
        
		return convertView;
	}
	
	private class Holder {
		ImageView img;
		TextView title;
		TextView name;
		TextView price;
		TextView state;
		TextView go;
	}
}
