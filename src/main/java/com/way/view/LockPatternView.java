/*
 * Lets the user draw a pattern over a 3×3 grid of cells and shows it. onTouchEvent passes each
 * touch position, historical ones included, to onPoint, which maps it to a cell with getHit, adds
 * a skipped middle cell when needed and appends through addCellToPattern; that keeps mPattern and
 * mPatternDrawLookup in step and notifies accessibility and the listener. onDraw reads the same
 * state to paint the line, the nine cells and the direction arrows, colored by the display mode.
 * All geometry comes from the cell size set in onSizeChanged.
 */
package com.way.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.apps.parentsassistantframe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势图案视图
 * <p/>
 * 手指按下、划过的点依次连成图案，经 OnPatternListener 报告开始、清除、加点和完成；
 * 可显示正确（Correct）和错误（Wrong）两种状态。属性见 attrs：aspect、line、btnNormal、btnTouched、
 * circleNormal、circleGreen、circleRed、arrowGreenUp、arrowRedUp
 */
public class LockPatternView extends View {

    /** aspect 属性的取值 */
    private static final int ASPECT_SQUARE = 0;
    private static final int ASPECT_LOCK_WIDTH = 1;
    private static final int ASPECT_LOCK_HEIGHT = 2;

    /** 点的可触范围占一格的比例 */
    private static final float HIT_FACTOR = 0.6f;
    /** 点的图案占一格的比例 */
    private static final float CELL_FACTOR = 0.7f;

    /**
     * Fixed ARGB line color used in Wrong mode; the line attribute sets only the Correct color.
     */
    private static final int WRONG_LINE_COLOR = 0xffff3b30;

    /**
     * 九宫格中的一个点，行列均为 0 到 2，同一位置只有一个实例
     */
    public static class Cell {
        /**
         * Filled once by the static block, so each position has one shared Cell: cells can be
         * compared with ==, and Cell.of never allocates.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * A row or column outside 0..2 throws ArrayIndexOutOfBoundsException from the array
         * lookup.
         */
        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** 图案的显示状态 */
    public enum DisplayMode {
        Correct, Wrong
    }

    /** 图案绘制过程的回调 */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        /**
         * Both this and onPatternDetected get the view's own mPattern, not a copy, so a kept
         * reference changes as cells are added and is emptied by the next reset.
         */
        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private OnPatternListener mOnPatternListener;
    /**
     * mPattern keeps the cells in drawing order; mPatternDrawLookup marks the same cells by row
     * and column for a constant-time already-drawn test, and addCellToPattern and resetPattern
     * change both together.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    /**
     * True from the first hit cell of a gesture until up or cancel; only then does onDraw run the
     * line on to the finger.
     */
    private boolean mPatternInProgress = false;
    /**
     * Last finger position in view coordinates, -1 before the first touch.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    /**
     * Width and height of one grid cell inside the padding, set only in onSizeChanged and used for
     * hit tests, centers, bounds and line width.
     */
    private float mSquareWidth;
    private float mSquareHeight;

    private final int mAspect;
    private final int mLineColor;
    private final Drawable mBtnNormal;
    private final Drawable mBtnTouched;
    private final Drawable mCircleNormal;
    private final Drawable mCircleGreen;
    private final Drawable mCircleRed;
    private final Drawable mArrowGreenUp;
    private final Drawable mArrowRedUp;

    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCurrentPath = new Path();
    private final Rect mCellRect = new Rect();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawables absent from the attributes stay null and drawDrawable skips them; without an
        // arrow drawable for the mode no arrows are drawn. The Correct line color defaults to
        // white.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
        mAspect = a.getInt(R.styleable.LockPatternView_aspect, ASPECT_SQUARE);
        mLineColor = a.getColor(R.styleable.LockPatternView_line, Color.WHITE);
        mBtnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
        mBtnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
        mCircleNormal = a.getDrawable(R.styleable.LockPatternView_circleNormal);
        mCircleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
        mCircleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
        mArrowGreenUp = a.getDrawable(R.styleable.LockPatternView_arrowGreenUp);
        mArrowRedUp = a.getDrawable(R.styleable.LockPatternView_arrowRedUp);
        a.recycle();

        // Round joins and caps make the line's corners at cell centers and its free end look
        // rounded.
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    /**
     * 设置显示状态（正确/错误），已画的图案保持不变
     */
    public void setDisplayMode(DisplayMode displayMode) {
        // Leaves the cells as drawn; a later touch down resets the mode to Correct, as does the
        // first cell of a new pattern.
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * 清除已画的图案
     */
    public void clearPattern() {
        // Empties the pattern and sets Correct mode without calling the listener or changing
        // mPatternInProgress.
        resetPattern();
    }

    /** 不再接受绘制 */
    public void disableInput() {
        // onTouchEvent then returns false for every event, so the view no longer consumes touches;
        // the drawn pattern stays on screen.
        mInputEnabled = false;
    }

    /** 重新接受绘制 */
    public void enableInput() {
        mInputEnabled = true;
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Each notify method first announces a resource string to accessibility services, then calls
     * the listener if one is set.
     */
    private void notifyPatternStarted() {
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_start));
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternStart();
        }
    }

    private void notifyCellAdded() {
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cell_added));
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
    }

    private void notifyPatternDetected() {
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_detected));
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternDetected(mPattern);
        }
    }

    private void notifyPatternCleared() {
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cleared));
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCleared();
        }
    }

    /**
     * Reads only the spec sizes: ASPECT_SQUARE turns 300×500 into 300×300, ASPECT_LOCK_WIDTH keeps
     * the width and caps the height at it, ASPECT_LOCK_HEIGHT does the reverse, and any other
     * aspect value keeps both sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (mAspect) {
            case ASPECT_SQUARE:
                width = height = Math.min(width, height);
                break;
            case ASPECT_LOCK_WIDTH:
                height = Math.min(width, height);
                break;
            case ASPECT_LOCK_HEIGHT:
                width = Math.min(width, height);
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // One third of the padded area, e.g. a 320 px width with 10 px padding on each side gives
        // 100 px cells.
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    /**
     * Center of a cell, e.g. column 2 with 10 px left padding and 100 px cells lies at 10 + 200 +
     * 50 = 260.
     */
    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    /** 坐标落在哪一行/列的可触范围内，不在则返回 -1 */
    private static int getHit(float pos, float start, float square) {
        // Only the middle 60% of each cell hits: with 100 px cells and start 0 the zones are
        // 20–80, 120–180 and 220–280, so 50 gives 0 and 95 gives -1.
        float hitSize = square * HIT_FACTOR;
        float offset = start + (square - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitStart = offset + square * i;
            if (pos >= hitStart && pos <= hitStart + hitSize) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 手指经过 (x, y)：命中一个未画的点时加入图案；跳过中间未画的点（如同一行的两端）时先加入中间点
     */
    private void onPoint(float x, float y) {
        int row = getHit(y, getPaddingTop(), mSquareHeight);
        int column = getHit(x, getPaddingLeft(), mSquareWidth);
        // Positions between hit zones and cells already in the pattern are ignored, so each cell
        // is added at most once per pattern.
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
            return;
        }
        // A pattern starts only when a cell is actually hit, so touching empty space never calls
        // onPatternStart.
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            mPatternDisplayMode = DisplayMode.Correct;
            notifyPatternStarted();
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = row - last.row;
            int dColumn = column - last.column;
            // A jump of two in any direction with no step of exactly one passes over a cell: (0,0)
            // to (0,2) adds (0,1) and (0,0) to (2,2) adds (1,1), while (0,0) to (2,1) adds
            // nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int middleRow = last.row + dRow / 2;
                int middleColumn = last.column + dColumn / 2;
                // A middle cell already drawn is not added again, so the line may cross an earlier
                // cell.
                if (!mPatternDrawLookup[middleRow][middleColumn]) {
                    addCellToPattern(Cell.of(middleRow, middleColumn));
                }
            }
        }
        addCellToPattern(Cell.of(row, column));
    }

    private void addCellToPattern(Cell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        notifyCellAdded();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go elsewhere while input or the view is disabled.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch down starts from an empty pattern in Correct mode; this reset calls
                // no listener.
                resetPattern();
                mPatternInProgress = false;
                onPoint(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched intermediate positions are checked first, in order, so a fast swipe
                // still adds a cell crossed between two move events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    onPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                onPoint(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A touch up without any hit cell reports nothing; otherwise the pattern stays
                // drawn for the listener to judge, and the line no longer follows the finger.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    notifyPatternDetected();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // On cancel, only a started pattern is cleared and reported as cleared.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    resetPattern();
                    notifyPatternCleared();
                }
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
        int count = mPattern.size();

        // 连线
        if (count > 0) {
            mPathPaint.setColor(wrong ? WRONG_LINE_COLOR : mLineColor);
            // Line width is 8% of the smaller cell side, e.g. 8 px for 100 px cells.
            mPathPaint.setStrokeWidth(Math.min(mSquareWidth, mSquareHeight) * 0.08f);
            mCurrentPath.rewind();
            for (int i = 0; i < count; i++) {
                Cell cell = mPattern.get(i);
                float x = getCenterXForColumn(cell.column);
                float y = getCenterYForRow(cell.row);
                if (i == 0) {
                    mCurrentPath.moveTo(x, y);
                } else {
                    mCurrentPath.lineTo(x, y);
                }
            }
            // While drawing, the last segment runs from the newest cell to the finger.
            if (mPatternInProgress) {
                mCurrentPath.lineTo(mInProgressX, mInProgressY);
            }
            canvas.drawPath(mCurrentPath, mPathPaint);
        }

        // 九个点
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                boolean drawn = mPatternDrawLookup[i][j];
                setCellBounds(i, j);
                // Each cell gets its button drawable and then its circle on top, all after the
                // line so the cells cover it; drawn cells use the touched button and the green or
                // red circle.
                drawDrawable(canvas, drawn ? mBtnTouched : mBtnNormal);
                drawDrawable(canvas, !drawn ? mCircleNormal : (wrong ? mCircleRed : mCircleGreen));
            }
        }

        // 方向箭头：箭头图朝上，按前后两点的方向旋转后画在前一点上
        Drawable arrow = wrong ? mArrowRedUp : mArrowGreenUp;
        if (arrow != null) {
            for (int i = 0; i < count - 1; i++) {
                Cell from = mPattern.get(i);
                Cell to = mPattern.get(i + 1);
                float x = getCenterXForColumn(from.column);
                float y = getCenterYForRow(from.row);
                // atan2 gives the screen angle from this cell to the next, and adding 90° turns
                // the upward arrow to face it: a cell to the right gives 0 + 90 = 90°, a cell
                // above gives -90 + 90 = 0°.
                float degrees = (float) Math.toDegrees(Math.atan2(getCenterYForRow(to.row) - y,
                        getCenterXForColumn(to.column) - x)) + 90f;
                canvas.save();
                // Rotating about the cell center with the cell's own bounds keeps the arrow
                // centered; save and restore keep the rotation from reaching later draws.
                canvas.rotate(degrees, x, y);
                setCellBounds(from.row, from.column);
                drawDrawable(canvas, arrow);
                canvas.restore();
            }
        }
    }

    private void setCellBounds(int row, int column) {
        // A square 70% of the smaller cell side around the center, cut to whole pixels, e.g. 100
        // px cells give half = 35 and bounds 15..85 around a center at 50.
        int half = (int) (Math.min(mSquareWidth, mSquareHeight) * CELL_FACTOR / 2f);
        int x = (int) getCenterXForColumn(column);
        int y = (int) getCenterYForRow(row);
        mCellRect.set(x - half, y - half, x + half, y + half);
    }

    /**
     * Uses the shared mCellRect, so setCellBounds must run first; a null drawable draws nothing.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(mCellRect);
            drawable.draw(canvas);
        }
    }
}
