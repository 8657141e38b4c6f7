/*
 * Custom View that draws a segmented video-recording progress bar: a background, a fill up to a
 * cursor, a separator at the end of each recorded section, an optional minimum-length marker, a
 * blinking cursor, and a highlight over the last section while delete is armed. Milliseconds
 * become pixels through pixelsPerMillis, which is view width divided by totalTime. Recorded time
 * builds up in takeTime through onTimeTick, and drawTime trails it as onDraw animates the cursor.
 * While taking or deleting, each draw posts a message that triggers the next redraw after 20 ms.
 * startSection, stopCurrentSection and deleteLastSection change the section lists and report to a
 * TakeController.
 */
package com.renvozo.wide.videotool.ui.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.AppLogger;
import unnamed.LogUtil;
import unnamed.R;

public class TakeVideoBarView extends View {
    private int segmentLineWidth = 4;// 分段线宽度：像素

    private int cursorWidth = 10;// 游标宽度：像素

    /**
     * Duration in ms that the full view width stands for; it defaults to 10 s and can be set by
     * attribute or setTotalTime.
     */
    private int totalTime = 10 * 1000;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int backgroundColor = 0;
    private int progressColor = 0;
    private int cursorColor = 0;
    private int segmentLineColor = 0;
    private int deleteColor = 0;

    private Paint cursorPaint = null;
    private Paint leastLimitPaint = null;
    private Paint backgroundPaint = null;
    private Paint progressPaint = null;
    private Paint segmentPaint = null;
    private Paint deletePaint = null;

    /**
     * Blink period in ms for the cursor and delete highlight; 0 or less turns blinking off in
     * updateBlinkAlpha.
     */
    private int refreshRate = 0;// 刷新时间
    private long lastRefreshTime = 0;
    /**
     * Uptime of the previous updateTakeTime call. It starts at 0, so the first frame sees a huge
     * elapsed time, which is then clamped to takeTime minus drawTime.
     */
    private long lastTickTime = 0;
    /**
     * Stays 0 until the size is known, which is why setSelectionList may defer rebuilding
     * positions. Example: 1000 px over 10000 ms gives 0.1 px per ms.
     */
    private float pixelsPerMillis = 0;
    private final ArrayList<Float> segmentPositions = new ArrayList<>(); // 每个分段线的起始位置，像素值
    /**
     * Duration in ms of each finished section, in recording order. Outside recording, their sum
     * matches takeTime.
     */
    private final ArrayList<Long> selectionList = new ArrayList<>();
    /**
     * takeTime is the total recorded ms, including the running section; drawTime is how far the
     * cursor animation has caught up.
     */
    private final AtomicLong takeTime = new AtomicLong(0);
    private final AtomicLong drawTime = new AtomicLong(0);
    private float cursorPosition = 0;  // 游标的位置（像素）
    private boolean drawLeastLine = false;  // 是否绘制最小模进度刻度
    private boolean drawCursor = false; // 是否绘制游标
    private int leastLimitTime = 2 * 1000;
    private int leastLimitLineWidth = 4;
    /**
     * Pixel x of leastLimitTime; with 0.1 px/ms and 2000 ms it is 200.
     */
    private float leastLimitPosition = 0;
    private TakeVideoBarView.TakeController takeController = null;

    /**
     * Bit set of TAKING_FLAG and DELETING_FLAG; startSection clears deleting before it sets
     * taking.
     */
    private int stateFlags = 0x000;

    /**
     * Set when setSelectionList runs before the width is known; onSizeChanged then builds the
     * positions.
     */
    private boolean pendingSegmentRebuild = false;
    /**
     * Divides elapsed real time in updateTakeTime; at 2.0 the cursor advances 500 ms of track per
     * real second, still capped by takeTime.
     */
    private float videoRate = 1.0f;

    /**
     * Taken from the configured colour's alpha, so blinking never goes above it.
     */
    private int deleteAlpha = 255;      // 默认值，后面会更新
    private int cursorAlpha = 255;      // 默认值

    private static final int TAKING_FLAG = 0x0001;    // 是否拍摄新片段
    private static final int DELETING_FLAG = 0x0002;    // 是否正在删除片段

    /**
     * Sent through onDeleteStateChanged: 2 when delete is armed, 1 after a delete or a blocked
     * delete that leaves sections, and 0 otherwise.
     */
    private int deleteMode = 0;     //默认删除状态

    /**
     * Last recordedTime seen by onTimeTick; startSection resets it.
     */
    private long lastUpdateTime = 0;

    private InvalidateHandler refreshHandler;

    public TakeVideoBarView(Context context) {
        this(context, null);
    }

    public TakeVideoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Values not set in XML keep the field defaults, or the literal colours given here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TakeVideoBarView);

        try {
            totalTime = a.getInt(R.styleable.TakeVideoBarView_totalTime, totalTime);
            refreshRate = a.getInt(R.styleable.TakeVideoBarView_refreshRate, 0);
            drawLeastLine = a.getBoolean(R.styleable.TakeVideoBarView_drawLeastLine, drawLeastLine);
            leastLimitTime = a.getInt(R.styleable.TakeVideoBarView_leastLimitTime, leastLimitTime);
            leastLimitLineWidth = a.getDimensionPixelSize(R.styleable.TakeVideoBarView_leastLimitLineWidth, leastLimitLineWidth);
            segmentLineWidth = a.getDimensionPixelSize(R.styleable.TakeVideoBarView_segmentLineWidth, segmentLineWidth);
            segmentLineColor = a.getColor(R.styleable.TakeVideoBarView_segmentLineColor, 0xFF0000FF);

            drawCursor = a.getBoolean(R.styleable.TakeVideoBarView_drawCursor, drawCursor);
            cursorWidth = a.getDimensionPixelSize(R.styleable.TakeVideoBarView_cursorWidth, cursorWidth);
            cursorColor = a.getColor(R.styleable.TakeVideoBarView_cursorColor, 0xFFFFFF00);
            backgroundColor = a.getColor(R.styleable.TakeVideoBarView_backgroundColor, 0xFF888888);
            progressColor = a.getColor(R.styleable.TakeVideoBarView_progressColor, 0xFF00FF00);
            deleteColor = a.getColor(R.styleable.TakeVideoBarView_deleteColor, 0xFFFF0000);
        } finally {
            a.recycle();
        }

        // Must run after the colours are read, because the paints copy them.
        initPaints();
        lastRefreshTime = SystemClock.uptimeMillis();
        if (isTaking()) {
            setSectionTakingState(false);
        }
        refreshHandler = new TakeVideoBarView.InvalidateHandler(this);
    }

    /**
     * Every paint uses SRC transfer mode, so inside the layer saved in onDraw each shape replaces
     * the pixels under it instead of blending. A colour of 0 leaves the paint at its default
     * colour.
     */
    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
        if (backgroundColor != 0) {
            backgroundPaint.setColor(backgroundColor);
        }

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
        if (cursorColor != 0) {
            cursorPaint.setColor(cursorColor);
            cursorAlpha = cursorPaint.getAlpha();
        }

        leastLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leastLimitPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
        leastLimitPaint.setColor(0xFFFFFFFF);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
        if (progressColor != 0) {
            progressPaint.setColor(progressColor);
        }
        segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
        if (segmentLineColor != 0) {
            segmentPaint.setColor(segmentLineColor);
        }

        deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        deletePaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
        if (deleteColor != 0) {
            deletePaint.setColor(deleteColor);
            deleteAlpha = deletePaint.getAlpha();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops any pending redraw message, which ends the 20 ms redraw loop for a view that is
        // off screen.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //如果在预览的界面，不通过当前对象设置宽度和高度
        if (isInEditMode()) {
            return;
        }

        // onSizeChanged reads these fields, so they must be set before it runs.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isInEditMode()) {
            return;
        }

        // The scale is rebuilt only when the size changes, and a zero totalTime is skipped to
        // avoid dividing by zero. Example: width 1000 and total 10000 give 0.1 px/ms, which puts a
        // 2000 ms least limit at 200 px.
        if (totalTime != 0 && (oldw != w || oldh != h)) {
            pixelsPerMillis = (float) viewWidth / totalTime;
            leastLimitPosition = leastLimitTime * pixelsPerMillis;
            if (pendingSegmentRebuild) {
                pendingSegmentRebuild = false;
                rebuildSegmentPositions();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            return;
        }
        // An offscreen layer lets the SRC-mode paints overwrite one another without wiping what
        // lies behind the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Advances the cursor before drawing, so each frame shows the latest recorded time.
        updateTakeTime();

        drawVideoProgressBar(canvas);

        canvas.restoreToCount(saveCount);

        // Keeps animating only while recording or while the delete highlight blinks; an idle bar
        // stops redrawing.
        if (isTaking() || isDeleting()) {
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessageDelayed(10010, 20L);
            }
        }
    }

    private void drawVideoProgressBar(Canvas canvas) {
        if (canvas == null) {
            Log.e("CameraUIFragment", "drawVideoProgressBar canvas is null");
            return;
        }
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

        // The fill covers 0 to the cursor and is skipped when the cursor sits at 0.
        if (cursorPosition != 0 && cursorPosition <= viewWidth) {
            canvas.drawRect(0, 0, cursorPosition, viewHeight, progressPaint);
        }

        final int segNum = segmentPositions.size();
        float lastSegmentPosition = 0;
        for (int i = 0; i < segNum; i++) {
            float mutliplePoint = segmentPositions.get(i);

            //分段线不都是每隔相同的距离去取的, 所以, 避免出现拖到末尾的时候, 不需要画出来的分段线给画出来
            if (mutliplePoint <= lastSegmentPosition + 0.5) {
                continue;
            }

            // When the bar is full, the last separator would sit at the right edge, so it is left
            // out.
            if (i == segNum - 1
                    && cursorPosition == viewWidth) {
                continue;
            }

            lastSegmentPosition = mutliplePoint + segmentLineWidth;
            //分段线都是分段线宽度,如果segmentLineWidth改变了,会导致分段线的标识真的不准确
            //虽然这里画出来的线会细一些, 不过误差值很小, 可以忽略不计
            canvas.drawRect(mutliplePoint, 0, lastSegmentPosition
                    , viewHeight, segmentPaint);
        }

        // The minimum marker disappears once the cursor has passed it.
        if (drawLeastLine && cursorPosition < leastLimitPosition) {
            canvas.drawRect(leastLimitPosition, 0
                    , leastLimitPosition + leastLimitLineWidth, viewHeight
                    , leastLimitPaint);
        }

        // Alpha is set before the cursor and delete highlight are drawn, so both blink together.
        updateBlinkAlpha();

        if (drawCursor) {
            canvas.drawRect(cursorPosition, 0, cursorPosition + cursorWidth, viewHeight, cursorPaint);
        }

        // Example: sections of 3000 ms each at 0.1 px/ms with 4 px lines give separators at 296
        // and 596. The highlight then runs from 300 to 596, or to the full width when the bar is
        // full.
        if (isDeleting() && segmentPositions.size() > 0) {
            float deleteStart = 0;     // 删除段落的开始处
            if (segmentPositions.size() != 1) {
                deleteStart = segmentPositions.get(segmentPositions.size() - 2) + segmentLineWidth;
            }
            float deleteEnd = cursorPosition >= viewWidth ? viewWidth : segmentPositions.get(segmentPositions.size() - 1);
            canvas.drawRect(deleteStart, 0, deleteEnd, viewHeight, deletePaint);
        }
    }

    /**
     * Positions are cumulative. Durations [3000, 2000] at 0.1 px/ms with 4 px lines give 296 and
     * 496, and the cursor then lands at 500.
     */
    private void rebuildSegmentPositions() {
        if (segmentPositions == null) {
            AppLogger.ErrorReporter.log("CameraUIFragment", "mSegmentPositions is null");
            return;
        }

        segmentPositions.clear();
        long preTakeTime = 0;
        for (int i = 0; i < selectionList.size(); i++) {
            preTakeTime += selectionList.get(i);
            final float multipleTimePosition = preTakeTime * pixelsPerMillis;
            final float startSegmentPosition = multipleTimePosition - segmentLineWidth;
            segmentPositions.add(startSegmentPosition);

        }
        updateCursorPosition();
    }

    /**
     * The cursor goes to the end of the last separator, which is the pixel of the cumulative
     * duration, clamped to 0 through viewWidth.
     */
    private void updateCursorPosition() {
        if (segmentPositions == null) {
            cursorPosition = 0;
            return;
        }
        cursorPosition = (segmentPositions.size() > 0)
                ? (segmentPositions.get(segmentPositions.size() - 1) + segmentLineWidth) : 0;
        if (cursorPosition < 0) {
            cursorPosition = 0;
        } else if (cursorPosition > viewWidth) {
            cursorPosition = viewWidth;
        }
    }

    /**
     * Alpha rises linearly over each period. With refreshRate 500 and 250 ms elapsed it is 127. It
     * is raised to at least 50 and capped at each paint's colour alpha. The period restarts once
     * elapsed time reaches refreshRate, but that frame still uses the full elapsed value.
     */
    private void updateBlinkAlpha() {
        if (refreshRate <= 0) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        long sub = now - lastRefreshTime;
        if (sub >= refreshRate) {
            lastRefreshTime = now;
        }
        int alpha = (int) (sub * 255.0f / refreshRate);
        alpha = alpha < 50 ? 50 : alpha;
        deletePaint.setAlpha((alpha > deleteAlpha) ? deleteAlpha : alpha);

        int nCurAlpha = cursorAlpha;
        cursorPaint.setAlpha((alpha > nCurAlpha) ? nCurAlpha : alpha); //与设置的不透明度比较
    }

    /**
     * Moves the cursor by elapsed time, but never past what was really recorded. Example: 40 ms
     * elapsed at rate 1, with drawTime 1000 and takeTime 1020, clamps to 20 ms, which at 0.1 px/ms
     * moves 2 px.
     */
    private void updateTakeTime() {
        long lDrawTime = drawTime.get();
        long lTakeTime = takeTime.get();

        long now = SystemClock.uptimeMillis();
        long timePass = (long) ((now - lastTickTime) / videoRate);
        lastTickTime = now;

        if (lDrawTime + timePass > lTakeTime) {
            timePass = lTakeTime - lDrawTime;
        }

        if (timePass == 0) {
            return;
        }
        drawTime.addAndGet(timePass);
        float deltaX = (timePass * pixelsPerMillis);
        // Checked against the old cursor, so the callback fires only on the frame that crosses the
        // marker.
        if (crossesLeastLimit(deltaX) && takeController != null) {
            takeController.onLeastLimitChanged(true); //首次跨越最小线需要亮灯
        }
        cursorPosition += deltaX;
        if (cursorPosition < 0) {
            cursorPosition = 0;
        } else if (cursorPosition > viewWidth) {
            final boolean isTaking = isTaking();
            LogUtil.debug("CameraUIFragment",
                    "doRealVideoDraw: mCursorPos=" + cursorPosition + " mTakeTime=" + takeTime
                            + " mDrawTime=" + drawTime + "isTaking=" + isTaking);
            cursorPosition = viewWidth;
            takeTime.set(totalTime);
            drawTime.set(totalTime);
            if (isTaking && takeController != null) { //拍摄中才允许回调最长到达
                takeController.onMaxReached();
            }
        }
    }

    private boolean crossesLeastLimit(float deltaX) {
        return cursorPosition < leastLimitPosition &&
                cursorPosition + deltaX >= leastLimitPosition;
    }

    /**
     * Takes the cursor position from before a delete; it is true when that position was past the
     * marker and the current one is at or before it.
     */
    private boolean crossesLeastLimitBackwards(float pixelDuration) {
        return pixelDuration > leastLimitPosition && cursorPosition <= leastLimitPosition;
    }

    private void removeLastSection() {
        if (segmentPositions.size() > 0) {
            segmentPositions.remove(segmentPositions.size() - 1);
        }
        if (selectionList.size() > 0) {
            selectionList.remove(selectionList.size() - 1);
            // Resets takeTime and drawTime to the sum of the remaining sections.
            refreshSectionState(false, false);
        }
    }

    private boolean isTaking() {
        return (stateFlags & TAKING_FLAG) > 0;
    }

    private boolean isDeleting() {
        return (stateFlags & DELETING_FLAG) > 0;
    }

    private void setSectionTakingState(boolean isTaking) {
        if (isTaking) {
            stateFlags |= TAKING_FLAG;
        } else {
            stateFlags &= ~TAKING_FLAG;
        }
    }

    private void setDeletingState(boolean isDeleting) {
        if (isDeleting) {
            stateFlags |= DELETING_FLAG;
        } else {
            stateFlags &= ~DELETING_FLAG;
        }
    }

    public void setVideoRate(float newVideoRate) {
        videoRate = newVideoRate;
    }

    public boolean isMaxReached() {
        return takeTime.get() >= totalTime || (cursorPosition >= viewWidth && viewWidth > 0);
    }

    public boolean isLeastLimitReached() {
        return takeTime.get() >= leastLimitTime;
    }

    public void setTotalTime(int newTotalTime) {
        // Zero would divide by zero and an equal value changes nothing, so both return early.
        if (newTotalTime == 0 || totalTime == newTotalTime) {
            return;
        }

        totalTime = newTotalTime;
        pixelsPerMillis = (float) viewWidth / totalTime;
        leastLimitPosition = leastLimitTime * pixelsPerMillis;
        // The positions are rescaled to the new total. The cursor follows through
        // updateCursorPosition.
        rebuildSegmentPositions();
    }

    public int getTotalTime() {
        return totalTime;
    }

    public long getCurrentVideoDuration() {
        return takeTime.get();
    }

    public long getRemainDuration() {
        return totalTime - takeTime.get();
    }

    public int getCurrentVideoSectionCount() {
        return (segmentPositions != null) ? segmentPositions.size() : 0;
    }

    /**
     * Returns the live list, so changes made by the caller change what the bar draws and sums.
     */
    public ArrayList<Long> getSelectionList() {
        return selectionList;
    }

    public boolean isSelectionEmpty() {
        return getSelectionList().size() == 0;
    }

    public void startSection() {
        // Makes the first tick of the new section count in full.
        lastUpdateTime = 0;
        if (isDeleting()) {
            setDeletingState(false);
            invalidate();
            if (takeController != null) {
                deleteMode = 0;
                takeController.onDeleteStateChanged(deleteMode);
            }
        }
        setSectionTakingState(true);
        invalidate();
    }

    /**
     * @param isMax true代表视频总时长到达上限了
     */
    public void stopCurrentSection(boolean isMax, boolean isRecordSuccessful) {
        if (!isTaking()) {
            return;
        }
        setSectionTakingState(false);

        if (isMax) {
            cursorPosition = viewWidth;
            takeTime.set(totalTime);
            drawTime.set(totalTime);
        }

        if (isRecordSuccessful) {
            // Example: takeTime 5200 with earlier sections summing 3000 records a 2200 ms section.
            final long alreadyTake = getSectionTotalTime();
            final long lSectionTime = takeTime.get() - alreadyTake;//本段新增的时长
            LogUtil.debug("CameraUIFragment",
                    "stopCurrentSection mTakeTime=" + takeTime + " alreadyTake=" + alreadyTake
                            + " lSectionTime=" + lSectionTime
                            + " mLastUpdateTime=" + lastUpdateTime);
            selectionList.add(lSectionTime);
            if (takeController != null) {
                // Runs only when a controller is set. With isMax false it resets takeTime to the
                // new sum, which already includes this section.
                refreshSectionState(true, isMax);
                if (isMaxReached()) {
                    //到达最大值， 拍摄停止，与是否等于max无关
                    takeController.onMaxReached();
                }
            }
            // The separator is placed from takeTime, the same way rebuildSegmentPositions places
            // it from the cumulative sum.
            final float multipleTimePosition = takeTime.get() * pixelsPerMillis;
            final float startSegmentPosition = multipleTimePosition - segmentLineWidth;
            segmentPositions.add(startSegmentPosition);
            updateCursorPosition();
            LogUtil.debug("CameraUIFragment",
                    "onSectionSizeChanged mCursor=" + cursorPosition
                            + " mWidth=" + viewWidth
                            + " mTakeTime=" + takeTime
                            + " mSection=" + selectionList + " mDrawTime=" + drawTime
                            + " isMax=" + false
                            + " mLastUpdateTime=" + lastUpdateTime
                            + " mSegmentPositions=" + segmentPositions);

        } else {
            // No section or separator is added, and takeTime keeps the time counted during this
            // section.
            LogUtil.info("CameraUIFragment", "stopCurrentSection record failed.");
        }

        invalidate();
    }

    public void addTakeTime(long timePassed) {
        takeTime.addAndGet(timePassed);
    }

    private void refreshSectionState(boolean bSuccessGoogle, boolean isMax) {
        if (takeController != null) {
            takeController.onSectionCountChanged(selectionList.size(), bSuccessGoogle);
        }

        // At the maximum both times are already totalTime, so they are not overwritten with the
        // section sum.
        if (!isMax) {
            final long alreadyTake = getSectionTotalTime();
            takeTime.set(alreadyTake);
            drawTime.set(alreadyTake);
        }
        invalidate();
    }

    private long getSectionTotalTime() {
        if (selectionList == null) {
            return 0;
        }

        long sectionTotalTime = 0;
        for (Long selection : selectionList) {
            sectionTotalTime += selection;
        }

        return sectionTotalTime;
    }

    public void onTimeTick(long recordedTime) {
        // The ticks carry the section's recorded time, counted from 0. The first tick after
        // startSection sees a lastUpdateTime of 0, so it adds its whole value; time is added only
        // for positive differences.
        long lDelTime = recordedTime - lastUpdateTime;

        // Example: ticks of 300 then 700 add 300 and then 400. A repeated or smaller value adds
        // nothing but still becomes the new baseline.
        lastUpdateTime = recordedTime;
        if (lDelTime > 0) {
            addTakeTime(lDelTime);
        }
    }

    public void cancelDeleting() {
        if (isDeleting()) {
            setDeletingState(false);
            invalidate();
            if (takeController != null) {
                deleteMode = 0;
                takeController.onDeleteStateChanged(deleteMode);
            }
        }
    }

    /**
     * Deleting takes two calls: the first arms the highlight, and the second removes the last
     * section, unless the controller refuses.
     */
    public void deleteLastSection() {
        if (!isDeleting()) { //未处于删除状态时先标记为准备删除,不删除
            if (segmentPositions.size() > 0) {
                setDeletingState(true);
                invalidate();
                if (takeController != null) {
                    deleteMode = 2;
                    takeController.onDeleteStateChanged(deleteMode);
                }
            } else {
                if (takeController != null) {
                    deleteMode = 0;
                    takeController.onDeleteStateChanged(deleteMode);
                }
            }

        } else { //删除最后一段
            if (segmentPositions.size() > 0) {
                boolean canDo = true;
                if (takeController != null) {
                    canDo = takeController.canDeleteSection();
                }
                if (canDo) {
                    final int size = segmentPositions.size();
                    final float oldPosition = cursorPosition;
                    // The cursor moves back to the end of the previous separator, or to 0 when one
                    // section remained.
                    cursorPosition = size > 1 ? segmentPositions.get(size - 2) + segmentLineWidth : 0;
                    if (cursorPosition > viewWidth) {
                        cursorPosition = viewWidth;
                    }
                    long lastSectionTime = selectionList.get(selectionList.size() - 1);
                    // Both counters drop by the removed duration, so the animation does not run
                    // forward to refill it.
                    drawTime.addAndGet(-lastSectionTime);
                    takeTime.addAndGet(-lastSectionTime);
                    removeLastSection();
                    if (segmentPositions.size() >= 1) {
                        if (takeController != null) {
                            deleteMode = 1;
                            takeController.onDeleteStateChanged(deleteMode);
                        }
                    } else {
                        if (takeController != null) {
                            deleteMode = 0;
                            takeController.onDeleteStateChanged(deleteMode);
                        }
                    }
                    // Tells the controller when the delete moved the cursor back before the
                    // minimum marker.
                    if (crossesLeastLimitBackwards(oldPosition) && takeController != null) {
                        takeController.onLeastLimitChanged(false);
                    }
                } else {
                    // A refused delete keeps the section, reports mode 1 and the block, and still
                    // leaves delete mode below.
                    if (takeController != null) {
                        deleteMode = 1;
                        takeController.onDeleteStateChanged(deleteMode);
                        takeController.onDeleteBlocked();
                    }
                }
                setDeletingState(false);
                invalidate();
            } else {
                if (takeController != null) {
                    deleteMode = 0;
                    takeController.onDeleteStateChanged(deleteMode);
                }
            }

        }
    }

    /**
     * Restores saved sections and recomputes both counters; a null or empty list changes nothing
     * and returns false. The result is true when the total reaches leastLimitTime. Example: [1500,
     * 1000] sums to 2500, which is at least 2000.
     */
    public boolean setSelectionList(ArrayList<Long> selectionList) {
        boolean isMaxReached = false;
        if (selectionList != null && selectionList.size() > 0) {
            this.selectionList.clear();
            this.selectionList.addAll(selectionList);
            long lAlreadyTakeTime = 0;
            for (int i = 0; i < selectionList.size(); i++) {
                lAlreadyTakeTime += selectionList.get(i);
            }
            drawTime.set(lAlreadyTakeTime);
            takeTime.set(lAlreadyTakeTime);

            if (pixelsPerMillis != 0) {
                rebuildSegmentPositions();
            } else {
                pendingSegmentRebuild = true;
            }
            isMaxReached = lAlreadyTakeTime >= leastLimitTime;
            if (takeController != null) {
                takeController.onLeastLimitChanged(isMaxReached);
            }
            refreshSectionState(false, false);
        }
        return isMaxReached;
    }

    public void setITakeController(TakeVideoBarView.TakeController takeController) {
        this.takeController = takeController;
    }

    /**
     * Holds the view weakly, so a queued message does not keep a detached view in memory; each
     * message of what 10010 triggers a postInvalidate.
     */
    static class InvalidateHandler extends Handler {
        private WeakReference<View> viewRef;

        InvalidateHandler(View barView) {
            viewRef = new WeakReference<>(barView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10010:{
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().postInvalidate();
                    }
                    break;
                }
            }
        }
    }

    /**
     * A controller whose callbacks do nothing; canDeleteSection returns true, so deletes always go
     * through.
     */
    public static class NoOpTakeController implements TakeVideoBarView.TakeController {
        @Override
        public void onMaxReached() {
        }

        @Override
        public void onLeastLimitChanged(boolean isMaxReached) {
        }

        @Override
        public void onDeleteStateChanged(int deleteStaus) {
        }

        @Override
        public void onSectionCountChanged(int count, boolean isFromSuccessRecord) {
        }

        @Override
        public boolean canDeleteSection() {
            return true;
        }

        @Override
        public void onDeleteBlocked() {
        }
    }

    /**
     * Callbacks from the bar. onDeleteStateChanged receives the deleteMode values, and
     * canDeleteSection can veto the second deleteLastSection call.
     */
    public interface TakeController {
        void onMaxReached();

        void onLeastLimitChanged(boolean isMaxReached);

        void onDeleteStateChanged(int deleteStaus);

        void onSectionCountChanged(int count, boolean isFromSuccessRecord);

        boolean canDeleteSection();

        void onDeleteBlocked();
    }
}
