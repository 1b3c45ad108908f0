/*
 * Records the drawing as a string of cell digits, each cell at most once, and redraws after every
 * touch event. The nine cells fill a square of side min(width, height), centred in the view. A
 * touch joins a cell when it falls within 35% of a cell's size from that cell's centre. On lift
 * the listener gets the string only if some cell was hit, and the pattern stays drawn until
 * clearPattern.
 */
package com.lanvavio.locker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots. Dragging a finger over them joins them in order; lifting it reports the
 * pattern as the joined cells' digits (0-8, row by row), e.g. "0124".
 */
public class LockPatternView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private OnPatternListener onPatternListener;
    private float fingerX;
    private float fingerY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void clearPattern() {
        pattern.setLength(0);
        invalidate();
    }

    private float cellSize() {
        // For example, a 600×900 view gives cells 200 px wide.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        // Centres the square horizontally; for 600×900, cell 4 is at x = 0 + 1.5×200 = 300.
        // centerY puts it at y = 150 + 300 = 450.
        return (getWidth() - 3 * cellSize()) / 2 + (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return (getHeight() - 3 * cellSize()) / 2 + (cell / 3 + 0.5f) * cellSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the previous drawing before any cell is tested.
                pattern.setLength(0);
                // falls through: the first touch can already be on a dot
            case MotionEvent.ACTION_MOVE:
                for (int cell = 0; cell < 9; cell++) {
                    float dx = fingerX - centerX(cell);
                    float dy = fingerY - centerY(cell);
                    // Hit radius, 70 px for 200 px cells; circles this size do not overlap, so one
                    // point hits at most one cell.
                    float r = cellSize() * 0.35f;
                    // The indexOf test keeps each digit once; a cell the finger merely jumps past
                    // is not added.
                    if (dx * dx + dy * dy <= r * r && pattern.indexOf(String.valueOf(cell)) < 0) {
                        pattern.append(cell);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that hit no cell reports nothing. Other actions, such as cancel, leave
                // the pattern as it is.
                if (pattern.length() > 0 && onPatternListener != null) {
                    onPatternListener.onPatternDetected(pattern.toString());
                }
                break;
        }
        invalidate();
        // True keeps the view receiving the move and up events of this gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is 12% of a cell, 24 px for 200 px cells; joined cells are drawn blue and
        // the rest grey.
        float r = cellSize() * 0.12f;
        for (int cell = 0; cell < 9; cell++) {
            paint.setColor(pattern.indexOf(String.valueOf(cell)) < 0 ? 0xFFBDBDBD : 0xFF1E88E5);
            canvas.drawCircle(centerX(cell), centerY(cell), r, paint);
        }
        paint.setColor(0xFF1E88E5);
        // Joins consecutive digits in the order they were hit, so "0124" draws 0→1, 1→2 and 2→4.
        for (int i = 1; i < pattern.length(); i++) {
            int from = pattern.charAt(i - 1) - '0';
            int to = pattern.charAt(i) - '0';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }
}
