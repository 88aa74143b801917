/*
 * Draws a circular slider: a background arc covers the sweep from startAngle to endAngle, and an
 * active arc plus pointer cover value/max of it. XML attributes set sizes, colours, max, angles
 * and the starting value; setValue() clamps and requests a redraw. onTouchEvent() converts the
 * finger's angle around the view centre into a value, stores it through setValue() and reports
 * down, move and up to the listener.
 */
package torvizo.elssen.kr.torvizo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular seek bar: a wheel from start_angle to end_angle (degrees, clockwise from three
 * o'clock) with a pointer at the current value, 0..max. A touch or drag on the wheel moves the
 * pointer and tells the listener.
 */
public class HoloCircleSeekBar extends View {

	public interface OnCircleSeekBarChangeListener {
		void onProgressChanged(HoloCircleSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(HoloCircleSeekBar seekBar);

		void onStopTrackingTouch(HoloCircleSeekBar seekBar);
	}

	/**
	 * Sizes are pixels; angles are degrees with 0 at three o'clock, growing clockwise as Canvas
	 * arcs do; value stays within 0..max.
	 */
	int wheelSize, pointerSize, max, startAngle, endAngle, textSize, value;
	boolean showText;
	Paint wheelActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint wheelUnactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pointer = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pointerHalo = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF wheel = new RectF();
	OnCircleSeekBarChangeListener listener;

	public HoloCircleSeekBar(Context context) {
		this(context, null);
	}

	public HoloCircleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HoloCircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Defaults apply where the layout omits an attribute; start and end both 270 (twelve
		// o'clock) give a full circle.
		TypedArray a = context.obtainStyledAttributes(attrs, com.example.jesus.lib.R.styleable.HoloCircleSeekBar, defStyle, 0);
		wheelSize = a.getInteger(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_wheel_size, 16);
		pointerSize = a.getInteger(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_pointer_size, 24);
		max = a.getInteger(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_max, 100);
		showText = a.getBoolean(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_show_text, true);
		startAngle = a.getInteger(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_start_angle, 270);
		endAngle = a.getInteger(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_end_angle, 270);
		textSize = a.getInteger(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_text_size, 40);
		value = a.getInteger(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_init_position, 0);
		wheelActive.setColor(a.getColor(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_wheel_active_color, Color.rgb(255, 0, 0)));
		wheelUnactive.setColor(a.getColor(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_wheel_unactive_color, Color.rgb(90, 90, 90)));
		pointer.setColor(a.getColor(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_pointer_color, Color.WHITE));
		pointerHalo.setColor(a.getColor(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_pointer_halo_color, Color.argb(120, 255, 255, 255)));
		text.setColor(a.getColor(com.example.jesus.lib.R.styleable.HoloCircleSeekBar_text_color, Color.WHITE));
		// The TypedArray is recycled only after every attribute is read, since it cannot be used
		// afterwards.
		a.recycle();
		wheelActive.setStyle(Paint.Style.STROKE);
		wheelUnactive.setStyle(Paint.Style.STROKE);
		text.setTextSize(textSize);
		text.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setInitPosition(int position) {
		setValue(position);
	}

	public void setValue(int value) {
		// Clamped: with max 100, 150 becomes 100 and -5 becomes 0; no listener is called from
		// here.
		this.value = Math.max(0, Math.min(max, value));
		invalidate();
	}

	public int getValue() {
		return value;
	}

	/** Colours the active part of the wheel and the pointer. */
	public void circleSet(int color) {
		wheelActive.setColor(color);
		pointer.setColor(color);
		invalidate();
	}

	int sweep() {
		// Adding 360 keeps a negative difference positive: start 300, end 60 gives 120; equal
		// angles give 0, which is read as a full circle.
		int sweep = (endAngle - startAngle + 360) % 360;
		return sweep == 0 ? 360 : sweep;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Leaves room for the wider of stroke and pointer so neither is clipped: a 400-pixel-wide
		// view with pointer 24 gives radius 176.
		float radius = Math.min(getWidth(), getHeight()) / 2f - Math.max(wheelSize, pointerSize);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		wheel.set(cx - radius, cy - radius, cx + radius, cy + radius);
		wheelActive.setStrokeWidth(wheelSize);
		wheelUnactive.setStrokeWidth(wheelSize);
		// Proportional share of the sweep: value 25 of 100 on a 360-degree wheel gives 90 degrees.
		float active = sweep() * value / (float) max;
		canvas.drawArc(wheel, startAngle, sweep(), false, wheelUnactive);
		canvas.drawArc(wheel, startAngle, active, false, wheelActive);
		// The pointer sits at the end of the active arc, on the wheel's centre line.
		double angle = Math.toRadians(startAngle + active);
		float px = cx + radius * (float) Math.cos(angle), py = cy + radius * (float) Math.sin(angle);
		canvas.drawCircle(px, py, pointerSize, pointerHalo);
		canvas.drawCircle(px, py, pointerSize / 2f, pointer);
		if (showText) {
			// The baseline is lowered by a third of the text size so the digits sit near the
			// vertical centre.
			canvas.drawText(String.valueOf(value), cx, cy + textSize / 3f, text);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With y growing downward, atan2 yields -180..180 degrees in the same clockwise sense as
		// drawArc.
		double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		// The double modulo maps the angle to 0..360 measured from startAngle, because Java's %
		// keeps a negative sign.
		double along = ((degrees - startAngle) % 360 + 360) % 360;
		// Sweep 270 and a touch at 300: 30 past the end against 60 before the start, so it snaps
		// to the end.
		if (along > sweep()) {
			// outside an open wheel: the nearer end
			along = along - sweep() < 360 - along ? sweep() : 0;
		}
		// Rounded to the nearest step: 90 degrees of a 360 sweep with max 100 gives 25.
		int touched = (int) Math.round(along * max / sweep());
		// Down, move and up all set the value; other actions such as cancel are consumed with no
		// change.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setValue(touched);
				if (listener != null) listener.onStartTrackingTouch(this);
				break;
			case MotionEvent.ACTION_MOVE:
				setValue(touched);
				if (listener != null) listener.onProgressChanged(this, value, true);
				break;
			case MotionEvent.ACTION_UP:
				setValue(touched);
				if (listener != null) listener.onProgressChanged(this, value, true);
				if (listener != null) listener.onStopTrackingTouch(this);
				break;
		}
		// Returning true for every event keeps later move and up events coming to this view.
		return true;
	}
}
