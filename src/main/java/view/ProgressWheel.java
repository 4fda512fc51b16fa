package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress bar: it draws an arc of the progress's share of the circle in the bar colour
 * and, once spin() is called, turns it at the spin speed (turns per second).
 */
public class ProgressWheel extends View {
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float progress;
	private float spinSpeed;
	private boolean spinning;
	private long spinStart;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setSpinSpeed(float turnsPerSecond) {
		spinSpeed = turnsPerSecond;
	}

	/** The arc's share of the circle, from 0 to 1. */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void spin() {
		spinning = true;
		spinStart = SystemClock.uptimeMillis();
		invalidate();
	}

	/** Where the arc starts, in degrees; it turns with the time since spin(). */
	private float getStartAngle() {
		if (!spinning) {
			return -90f;
		}
		return (-90f + (SystemClock.uptimeMillis() - spinStart) * spinSpeed * 360f / 1000f) % 360f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = barPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, getStartAngle(), progress * 360f, false, barPaint);
		if (spinning) {
			postInvalidateOnAnimation();
		}
	}
}
