/*
 * Custom view that draws a block of wrapped text and, once started, moves it up one pixel per
 * frame in an endless loop. initView must run before the first draw, because it creates the paint
 * that onDraw uses. initDisplayMetrics supplies the text. startScroll and stopScroll flip a flag
 * and request a redraw. While the flag is set, onDraw invalidates itself after every frame, and
 * that drives the animation.
 */
package com.torderia.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.torderia.moneyshake.R;

public class PubScrollView extends View {

	private int width;
	private int height;
	private TextPaint paintText;
	private float posx;
	/**
	 * The text is drawn at posy1 - speed1. posy1 is the starting vertical offset, and speed1 is
	 * how far the text has moved up since that start.
	 */
	private float posy1 = 50;
	private float speed1 = 0;
	private String text = " ";
	private float textSize = 30f;
	private boolean isStarting = false;

	public PubScrollView(Context context) {
		super(context);
	}

	public PubScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(WindowManager windowManager) {

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; // 屏幕宽度
		height = dm.heightPixels; // 屏幕高度

		// A screen exactly 1280 pixels tall keeps the 30f default. Shorter screens get 12f and
		// taller ones get 35f.
		if (height < 1280) {
			textSize = 12f;
		}

		if (height > 1280) {
			textSize = 35f;
		}

		paintText = new TextPaint();
		paintText.setTextSize(textSize);
		paintText.setColor(getResources().getColor(R.color.my_title_color));
		paintText.setTypeface(Typeface.DEFAULT);
		paintText.setAntiAlias(true);
	}

	// 初始化一个DisplayMetrics()
	public void initDisplayMetrics(WindowManager windowManager, String text) {

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; // 屏幕宽度
		height = dm.heightPixels; // 屏幕高度
		this.text = text;
		posx = 50;// 滚动字幕起始位置x轴坐标
	}

	// 开始滚动
	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	// 停止滚动
	public void stopScroll() {
		isStarting = false;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The layout is rebuilt on every frame and wraps the text to the view's current width with
		// 1.5x line spacing.
		StaticLayout layout = new StaticLayout(text, paintText, getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.5F, 1.0F, true);
		canvas.translate(10, posy1 - speed1);
		layout.draw(canvas);
		canvas.restore();
		if (!isStarting) {
			return;
		}
		speed1 = speed1 + 1.0f;
		// Once the offset passes the text's own height, scrolling restarts from the view's bottom
		// edge. For example, with posy1 at 50 and a layout 200 pixels tall, frame 251 gives |50 -
		// 251| = 201, which is more than 200. speed1 then resets to 0 and posy1 becomes
		// getHeight().
		if (Math.abs(posy1 - speed1) > layout.getHeight()) {
			speed1 = 0;
			posy1 = getHeight();
		}
		invalidate();

	}
}
