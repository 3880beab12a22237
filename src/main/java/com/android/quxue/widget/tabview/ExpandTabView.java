/*
 * Builds a row of equal-width toggles in setValue and keeps at most one tab open, tracked by
 * selectedIndex. Opening a tab moves its view into one popup, built on first use. The popup holds
 * the view above a dim shade and is shown below the bar. Every way of closing (the toggle,
 * onPressBack, the shade, the popup's dismissal, detaching) goes through closeTab. closeTab
 * unchecks the toggle, hides a ViewBaseAction view and dismisses the popup. OptionAdapter is a
 * separate list adapter of id and text rows with one row marked as chosen.
 */
package com.android.quxue.widget.tabview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.quxue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of toggles, one per title. Checking a toggle drops its view down below the bar (and
 * closes any other); unchecking it, onPressBack, or a tap on the shade under the view closes it.
 * The toggles are the bar's children, in the order of the titles.
 */
public class ExpandTabView extends LinearLayout {
	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_CHECKED = 0xFFFF6600;

	/**
	 * toggles.get(i) and views.get(i) belong to the same tab; views may hold null for a tab
	 * without a drop-down.
	 */
	private final ArrayList<ToggleButton> toggles = new ArrayList<ToggleButton>();
	private final ArrayList<View> views = new ArrayList<View>();
	private PopupWindow popupWindow;
	private FrameLayout viewHolder;
	// The open tab, or -1.
	private int selectedIndex = -1;

	public ExpandTabView(Context context) {
		super(context);
		init();
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * One toggle per title; views.get(i) drops down under toggle i.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Closes any open tab before the toggles it refers to are discarded.
		onPressBack();
		removeAllViews();
		toggles.clear();
		views.clear();
		Context context = getContext();
		for (int i = 0; i < textArray.size(); i++) {
			final int index = i;
			final ToggleButton toggle = new ToggleButton(context);
			styleToggle(toggle);
			setToggleText(toggle, textArray.get(i));
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ToggleButton flips its checked state before the click listener runs, so
					// isChecked is the state just chosen.
					if (toggle.isChecked()) {
						open(index);
					} else {
						closeTab();
					}
				}
			});
			// Width 0 with weight 1 shares the bar equally among the toggles, each 44 dp tall.
			addView(toggle, new LinearLayout.LayoutParams(0, dp(44), 1));
			toggles.add(toggle);
			// A shorter viewArray leaves later tabs with null. Such tabs become checked but open
			// nothing.
			views.add(i < viewArray.size() ? viewArray.get(i) : null);
		}
	}

	/**
	 * Closes the open drop-down; false when none was open.
	 */
	public boolean onPressBack() {
		return closeTab();
	}

	public String getTitle(int index) {
		if (index < 0 || index >= toggles.size()) {
			return "";
		}
		// Reads the toggle's current text, which setTitle may have replaced.
		return toggles.get(index).getText().toString();
	}

	public void setTitle(String valueText, int index) {
		if (index >= 0 && index < toggles.size()) {
			setToggleText(toggles.get(index), valueText);
		}
	}

	private void setToggleText(ToggleButton toggle, String text) {
		// Text-on and text-off are set as well, because a ToggleButton swaps its text to one of
		// them whenever its checked state changes.
		toggle.setTextOn(text);
		toggle.setTextOff(text);
		toggle.setText(text);
	}

	private void styleToggle(ToggleButton toggle) {
		StateListDrawable background = new StateListDrawable();
		// StateListDrawable uses the first matching state, so checked wins over pressed and the
		// empty set is the fallback. The color list follows the same order.
		background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(0xFFF2F2F2));
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFE6E6E6));
		background.addState(new int[0], new ColorDrawable(Color.WHITE));
		toggle.setBackground(background);
		toggle.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { COLOR_CHECKED, COLOR_TEXT }));
		toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		toggle.setGravity(Gravity.CENTER);
		toggle.setSingleLine(true);
		// Both the TextView and the View minimums are cleared, so the 44 dp height and the narrow
		// equal widths hold.
		toggle.setMinHeight(0);
		toggle.setMinimumHeight(0);
		toggle.setMinWidth(0);
		toggle.setMinimumWidth(0);
		toggle.setPadding(dp(4), 0, dp(4), 0);
	}

	private void open(int index) {
		// Switching tabs closes the old one first; reopening the same index skips this.
		if (selectedIndex != index) {
			closeTab();
		}
		View view = views.get(index);
		selectedIndex = index;
		// Also checked for a tab without a view, so the bar shows which tab is active.
		toggles.get(index).setChecked(true);
		if (view == null) {
			return;
		}
		ensurePopup();
		// A view can have only one parent, so it is taken out of any other before entering the
		// holder. The holder keeps one view at a time.
		if (view.getParent() != viewHolder) {
			viewHolder.removeAllViews();
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			viewHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		// Shown only when attached to a window. An already showing popup just gets its content
		// swapped.
		if (getWindowToken() != null && !popupWindow.isShowing()) {
			// From under the bar to the bottom of the window; the part the view leaves free is a
			// shade that closes the drop-down.
			int[] location = new int[2];
			getLocationInWindow(location);
			// Example: a 1920 px root with the bar at y 300, 132 px tall, gives a 1488 px popup
			// reaching the window's bottom.
			int height = getRootView().getHeight() - location[1] - getHeight();
			popupWindow.setWidth(getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.showAsDropDown(this);
		}
	}

	private boolean closeTab() {
		if (selectedIndex < 0) {
			return false;
		}
		int index = selectedIndex;
		// Cleared before dismissing, so the closeTab in onDismiss finds no open tab and returns at
		// once.
		selectedIndex = -1;
		toggles.get(index).setChecked(false);
		View view = views.get(index);
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).hide();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return true;
	}

	private void ensurePopup() {
		if (popupWindow != null) {
			return;
		}
		Context context = getContext();
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(VERTICAL);
		// The view area is capped at half the screen height, which keeps some shade visible below
		// a long list.
		viewHolder = new MaxHeightFrame(context, getResources().getDisplayMetrics().heightPixels / 2);
		viewHolder.setBackgroundColor(Color.WHITE);
		panel.addView(viewHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		View shade = new View(context);
		shade.setBackgroundColor(0x80000000);
		shade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeTab();
			}
		});
		// Height 0 with weight 1 lets the shade fill whatever height the view leaves in the popup.
		panel.addView(shade, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Transparent, so only the holder's white and the shade are seen.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissed from outside (e.g. the window went away): keep the toggles in step.
				closeTab();
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		// Closes the drop-down so no popup stays shown for a detached bar.
		closeTab();
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Example: 44 dp at density 3 gives 132 px; the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** Caps its height, so a long option list leaves some shade below it. */
	private static class MaxHeightFrame extends FrameLayout {
		private final int maxHeight;

		MaxHeightFrame(Context context, int maxHeight) {
			super(context);
			this.maxHeight = maxHeight;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			// Example with maxHeight 960: EXACTLY 1500 becomes AT_MOST 960, AT_MOST 500 stays as
			// it is, and UNSPECIFIED becomes AT_MOST 960.
			if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The option list of the drop-down views: ids and texts, one row each, the chosen row marked.
	 */
	static class OptionAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<String> ids = new ArrayList<String>();
		private final List<String> texts = new ArrayList<String>();
		/**
		 * Index of the marked row; it is not checked against the row count.
		 */
		private int selected = 0;

		OptionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/** Replaces the rows; the first row is chosen. */
		void setOptions(List<String> newIds, List<String> newTexts) {
			ids.clear();
			texts.clear();
			ids.addAll(newIds);
			texts.addAll(newTexts);
			// New rows start with the first one marked.
			selected = 0;
			notifyDataSetChanged();
		}

		String getId(int position) {
			return ids.get(position);
		}

		String getText(int position) {
			return texts.get(position);
		}

		int getSelected() {
			return selected;
		}

		void setSelected(int position) {
			selected = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return texts.size();
		}

		@Override
		public Object getItem(int position) {
			return texts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; the string ids are read through getId.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tabview_item, parent, false);
			}
			// The tabview_item layout must contain a TextView with id tabview_item_text.
			TextView text = (TextView) convertView.findViewById(R.id.tabview_item_text);
			text.setText(texts.get(position));
			boolean chosen = position == selected;
			// Rows are recycled, so the color and the background are set for both the chosen and
			// the plain case.
			text.setTextColor(chosen ? COLOR_CHECKED : COLOR_TEXT);
			convertView.setBackgroundColor(chosen ? 0xFFF2F2F2 : Color.WHITE);
			return convertView;
		}
	}

}
