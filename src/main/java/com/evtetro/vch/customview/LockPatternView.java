package com.evtetro.vch.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3×3 gesture grid of the lock screen: a finger drawn across the dots adds each dot it
 * reaches once, and lifting it reports the pattern to the OnPatternListener.
 */
public class LockPatternView extends View {

	/** One dot of the grid. */
	public static class Cell {
		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return new Cell(row, column);
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> pattern = new ArrayList<Cell>();
	private final boolean[][] drawn = new boolean[3][3];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void clearPattern() {
		pattern.clear();
		for (boolean[] row : drawn) {
			java.util.Arrays.fill(row, false);
		}
		invalidate();
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		width = height = height == 0 ? width : Math.min(width, height);
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		return getWidth() / 3f;
	}

	private float cellHeight() {
		return getHeight() / 3f;
	}

	/** The dot under (x, y), or null when the point is not close enough to one. */
	private Cell hit(float x, float y) {
		int column = (int) (x / cellWidth());
		int row = (int) (y / cellHeight());
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			return null;
		}
		float cx = (column + 0.5f) * cellWidth();
		float cy = (row + 0.5f) * cellHeight();
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		return Math.hypot(x - cx, y - cy) <= radius ? Cell.of(row, column) : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			for (boolean[] row : drawn) {
				java.util.Arrays.fill(row, false);
			}
			if (listener != null) {
				listener.onPatternStart();
			}
			add(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				add(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			add(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			add(event.getX(), event.getY());
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			return true;
		default:
			return true;
		}
	}

	private void add(float x, float y) {
		Cell cell = hit(x, y);
		if (cell != null && !drawn[cell.row][cell.column]) {
			drawn[cell.row][cell.column] = true;
			pattern.add(cell);
			invalidate();
			if (listener != null) {
				listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cellWidth(), cellHeight()) * 0.2f;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(Color.rgb(0, 160, 80));
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine((a.column + 0.5f) * cellWidth(), (a.row + 0.5f) * cellHeight(),
					(b.column + 0.5f) * cellWidth(), (b.row + 0.5f) * cellHeight(), paint);
		}
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				paint.setColor(drawn[r][c] ? Color.rgb(0, 160, 80) : Color.LTGRAY);
				canvas.drawCircle((c + 0.5f) * cellWidth(), (r + 0.5f) * cellHeight(), radius, paint);
			}
		}
	}
}
