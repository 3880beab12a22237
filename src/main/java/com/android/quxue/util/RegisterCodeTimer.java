package com.android.quxue.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * The 60 s countdown on the "get code" button. While it counts the button is disabled, shows
 * "N秒后重发" in color2 on color1; when it ends the button gets back textRes, its own colours and
 * is enabled again.
 */
public class RegisterCodeTimer extends CountDownTimer {
	private static final long TOTAL = 60 * 1000;
	private static final long STEP = 1000;

	private final Button button;
	private final int textRes;
	private final int color1;
	private final int color2;
	private final Drawable background;
	private final ColorStateList textColors;

	public RegisterCodeTimer(Button button, int textRes, int color1Res, int color2Res) {
		super(TOTAL, STEP);
		this.button = button;
		this.textRes = textRes;
		this.color1 = button.getResources().getColor(color1Res);
		this.color2 = button.getResources().getColor(color2Res);
		this.background = button.getBackground();
		this.textColors = button.getTextColors();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setBackgroundColor(color1);
		button.setTextColor(color2);
		button.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		button.setText(textRes);
		button.setBackgroundDrawable(background);
		button.setTextColor(textColors);
		button.setEnabled(true);
	}
}
