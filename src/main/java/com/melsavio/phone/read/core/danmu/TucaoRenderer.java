/*
 * Animates short text entries as translucent bubbles on a transparent SurfaceView layered on top
 * of the window. run() reposts itself every 16 ms, and each tick fills the empty fade-in slot with
 * the next source entry at a random spot, draws the fully visible bubbles, and every 100 frames
 * may move one into the fade-out slot. When the cursor passes the end of the list, the reload
 * listener is asked for more. The frame loop, the drag API (getSourcePoint, then moveBy, then
 * start) and pinch zoom all share the state, the visible list and the two fade slots; pinch zoom
 * swaps the canvas matrix. A long press hit-tests the touch point, mapped back through that
 * matrix, against the visible bubbles and hands the hit one to the selection listener.
 */
package com.melsavio.phone.read.core.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.TucaoEntity;
import com.melsavio.utils.ContextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The frame loop, touch callbacks and long-click handler all run on the view's UI thread through
 * post, postDelayed and the input system, so they never interleave with one another.
 */
public class TucaoRenderer extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
    private static final String TAG = "TucaoRenderer";
    private static final long FRAME_DELAY_MS = 16;
    private static final int DURATION = 3000;
    private static final int INTERVAL = 500;
    private static final int SPEED = 3;
    /**
     * Lifecycle flag: tick draws and advances only when it is neither STATE_IDLE nor STATE_PAUSED,
     * while run() keeps reposting itself regardless.
     */
    private int state;
    public static final int STATE_IDLE = 1000000;
    public static final int STATE_PAUSED = 1000001;
    public static final int STATE_READY = 1000002;
    public static final int STATE_RUNNING = 1000003;
    /**
     * Set by surfaceChanged and used as the range for random placement; until then both are zero
     * and every polled entry lands at (0, 0).
     */
    private int canvasHeight;
    private int canvasWidth;
    /**
     * Source list, read in order through nextIndex; setPlayData and setPageDataChanged store the
     * caller's list itself rather than a copy.
     */
    private List<TucaoEntity> entities = new ArrayList();
    /**
     * Set once the cursor nears the end or more than eight bubbles show; while it is set, one
     * bubble fades out every 100 frames. Only clearData resets it.
     */
    private boolean exhausted;
    private int frameCount;
    private Paint textPaint;
    private SurfaceHolder holder;
    private static String[] names;
    private float baseTextSize;
    /**
     * Single slots: at most one entry fades in and one fades out at a time, drawn over the visible
     * bubbles with their own alpha paints.
     */
    private TucaoEntity fadingInEntity;
    private TucaoEntity fadingOutEntity;
    /**
     * alphaIn climbs from 0 and alphaOut falls from 255 by 6 per advancing frame; each resets when
     * its fade completes.
     */
    private int alphaIn;
    private int alphaOut;
    private Paint bubblePaint;
    private int nextIndex;
    private Context context;
    /**
     * Set when the cursor passes the end and the reload listener is called; tick polls no new
     * fade-in while it is set, until setPlayData, setPageDataChanged or clearData resets it.
     */
    private boolean loadingMore;
    private OnReloadListerner reloadListener;
    /**
     * Entry from setNewentity, added to the visible list on the next tick as it is, with no
     * placement or measuring done here.
     */
    private TucaoEntity pendingEntity;
    /**
     * Bubbles drawn at full opacity in list order, so later ones sit on top; the long-click search
     * walks it from the end for that reason.
     */
    private List<TucaoEntity> visibleEntities;
    private RectF focusRect;
    private static final float TEXT_SIZE_DP = 12.0F;

    private ScaleGestureDetector scaleDetector;
    /**
     * Cumulative pinch scale, clamped to 0.1..10 by ScaleListener and reset to 1 when the surface
     * is destroyed.
     */
    private float scale;

    private Paint fadeTextPaint;
    private Paint fadeBubblePaint;
    private int pageId;
    /**
     * True between onScaleBegin and onScaleEnd; the long-click search stops while it is set.
     */
    private boolean scaling;
    /**
     * Zoom transform applied to every frame; zoomAt rebuilds it from identity, so it holds only
     * one scale about one pivot.
     */
    private Matrix matrix;
    private OnSelectedListener selectedListener;
    private PointF touchPoint;

    private boolean enabled;
    private static final float HIT_MARGIN_DIVISOR = 3F;

    private View.OnLongClickListener longClickListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Drops all entries and both fade slots and clears the exhausted and loading flags, but leaves
     * nextIndex, state and the frame loop as they were; when entities came from setPlayData, the
     * caller's list is emptied too.
     */
    public void clearData() {
        entities.clear();
        visibleEntities.clear();
        loadingMore = false;
        fadingInEntity = null;
        fadingOutEntity = null;
        exhausted = false;
    }

    /**
     * First half of a drag: when running with bubbles showing, it stops the frame loop, snapshots
     * each visible and fading entry's position by id into originPoints, and pauses, so moveBy
     * offsets from fixed origins instead of accumulating. Otherwise it does nothing.
     */
    public void getSourcePoint() {
        if (!DataTypeUtils.isEmpty(visibleEntities) && state == STATE_RUNNING) {
            removeCallbacks(this);
            Iterator<TucaoEntity> it = visibleEntities.iterator();
            while (it.hasNext()) {
                TucaoEntity te = it.next();
                originPoints.append(te.getId(), new PointF(te.getX(), te.getY()));
            }
            if (fadingInEntity != null) {
                originPoints.append(fadingInEntity.getId(), new PointF(fadingInEntity.getX(), fadingInEntity.getY()));
            }
            if (fadingOutEntity != null) {
                originPoints.append(fadingOutEntity.getId(), new PointF(fadingOutEntity.getX(), fadingOutEntity.getY()));
            }
            state = STATE_PAUSED;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * The frame loop is halted for the whole pinch so zoom redraws do not advance the animation,
     * and it is restarted 10 ms after the pinch ends, whatever the state.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            Log.d(TAG, "onScale:");
            // Factors multiply, e.g. 1.0 x 1.5 = 1.5, then x 0.5 = 0.75; the clamp keeps the
            // result in 0.1..10, so zoomAt always gets a positive scale.
            scale *= scaleGestureDetector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 10.0f));

            float focusX = scaleGestureDetector.getFocusX();
            float focusY = scaleGestureDetector.getFocusY();
            zoomAt(scale, focusX, focusY);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleBegin:");
            removeCallbacks(TucaoRenderer.this);
            scaling = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            scaling = false;
            postDelayed(TucaoRenderer.this, 10);
            Log.d(TAG, "onScaleEnd:");
        }
    }

    /**
     * Both constructors set the same defaults and long-click handling; the paints, holder callback
     * and matrix come from initPaints.
     */
    public TucaoRenderer(Context context) {
        super(context);
        visibleEntities = new ArrayList();
        nextIndex = 0;
        loadingMore = false;
        touchPoint = new PointF(0.0f, 0.0f);
        enabled = true;
        alphaIn = 0;
        alphaOut = 255;
        frameCount = 0;
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!DataTypeUtils.isEmpty(visibleEntities)) {
                    int size = visibleEntities.size();
                    TucaoEntity entity;
                    PointF rawP;
                    PointF touchP;
                    RectF rect;
                    float xs;
                    float ys;
                    // Walks from the last, topmost bubble downward, so where bubbles overlap the
                    // one drawn on top wins; the loop stops as soon as a pinch begins.
                    for (int i = size - 1; i >= 0 && !scaling; --i) {
                        entity = visibleEntities.get(i);
                        if (entity != null) {
                            rawP = new PointF(entity.getX(), entity.getY());
                            touchP = touchPoint;
                            // hit area is enlarged by a third of the bubble size on each side
                            xs = entity.getWidth() / HIT_MARGIN_DIVISOR;
                            ys = entity.getHeight() / HIT_MARGIN_DIVISOR;
                            // Example: a bubble 90 wide and 30 high at (100, 200) gives xs = 30,
                            // ys = 10 and a hit rect of left 70, top 160, right 220, bottom 210,
                            // with y as the text baseline.
                            rect = new RectF(rawP.x - xs, rawP.y - entity.getHeight() - ys, rawP.x + entity.getWidth() + xs, rawP.y + ys);
                            if (rect.contains(touchP.x, touchP.y)) {
                                Log.d(TAG, "LongClick TucaoEntity content: " + entity.getContent());
                                if (entity != null && selectedListener != null) {
                                    // The hit bubble leaves the visible list before the callback,
                                    // so it is no longer drawn; without a listener it stays, and
                                    // the press is still consumed.
                                    visibleEntities.remove(entity);
                                    selectedListener.onSelected(entity);
                                }
                                return true;
                            }
                        }
                    }
                }

                // The long press is always reported as handled, hit or not.
                return true;
            }
        };
        originPoints = new SparseArray<>();
        scale = 1f;

        this.context = context;
        initPaints();
    }

    public TucaoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        visibleEntities = new ArrayList();
        nextIndex = 0;
        loadingMore = false;
        touchPoint = new PointF(0, 0);
        enabled = true;
        alphaIn = 0;
        alphaOut = 255;
        frameCount = 0;
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!DataTypeUtils.isEmpty(visibleEntities)) {
                    int size = visibleEntities.size();
                    TucaoEntity entity;
                    PointF rawP;
                    PointF touchP;
                    RectF rect;
                    float xs;
                    float ys;
                    for (int i = size - 1; i >= 0 && !scaling; --i) {
                        entity = visibleEntities.get(i);
                        if (entity != null) {
                            rawP = new PointF(entity.getX(), entity.getY());
                            touchP = touchPoint;
                            // hit area is enlarged by a third of the bubble size on each side
                            xs = entity.getWidth() / HIT_MARGIN_DIVISOR;
                            ys = entity.getHeight() / HIT_MARGIN_DIVISOR;
                            rect = new RectF(rawP.x - xs, rawP.y - entity.getHeight() - ys, rawP.x + entity.getWidth() + xs, rawP.y + ys);
                            if (rect.contains(touchP.x, touchP.y)) {
                                Log.d(TAG, "LongClick TucaoEntity content: " + entity.getContent());
                                if (entity != null && selectedListener != null) {
                                    visibleEntities.remove(entity);
                                    selectedListener.onSelected(entity);
                                }
                                return true;
                            }
                        }
                    }
                }

                return true;
            }
        };
        originPoints = new SparseArray<>();
        scale = 1f;


        this.context = context;
        initPaints();
    }

    /**
     * Width is the measured advance; height is ceil(descent - ascent), with ascent negative, so it
     * spans the full line box that the bubble encloses.
     */
    private PointF measureContent(String content) {
        float width = textPaint.measureText(content);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        PointF size = new PointF(width, (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent));
        return size;
    }

    /**
     * Scales both text paints from the dp base size; sizes already stored on entries are not
     * recomputed here.
     */
    private void applyTextScale(float textScale) {
        float newSize = textScale * baseTextSize;
        textPaint.setTextSize(newSize);
        fadeTextPaint.setTextSize(newSize);
    }

    /**
     * Draws the fade slots over the visible bubbles. With advance false (drag or zoom redraws)
     * alpha stays put, so only the animation loop moves fades on. A fade-out starting at 255 and
     * dropping by 6 falls below zero after 43 frames (-3); a fade-in reaches 258 after 43 frames
     * and then joins the visible list.
     */
    private void drawOverlays(Canvas cs, boolean advance) {
        if (fadingOutEntity != null) {
            Log.d(TAG, "alpha_out: " + alphaOut);
            fadeBubblePaint.setARGB(alphaOut, 255, 255, 190);
            float halfHeight = fadingOutEntity.getHeight() / 2.0F;
            float x = fadingOutEntity.getX();
            float y = fadingOutEntity.getY();
            // Same bubble geometry as drawEntities: a quarter of the height as padding left, right
            // and below the baseline, and the full text height above it.
            cs.drawRect(new RectF(x - halfHeight / 2.0F, y - fadingOutEntity.getHeight(), x + fadingOutEntity.getWidth() + halfHeight / 2.0F, y + halfHeight / 2.0F), fadeBubblePaint);
            fadeTextPaint.setARGB(alphaOut, 0, 0, 0);
            cs.drawText(fadingOutEntity.getContent(), fadingOutEntity.getX(), fadingOutEntity.getY(), fadeTextPaint);
            if (advance) {
                alphaOut -= 6;
            }
            if (alphaOut < 0) {
                fadingOutEntity = null;
                alphaOut = 255;
            }
        }
        if (fadingInEntity != null) {
            Log.d(TAG, "alpha_in: " + alphaIn);
            fadeBubblePaint.setARGB(alphaIn, 255, 255, 190);
            float halfHeight = fadingInEntity.getHeight() / 2.0F;
            float x = fadingInEntity.getX();
            float y = fadingInEntity.getY();
            RectF bubble = new RectF(x - halfHeight / 2.0F, y - fadingInEntity.getHeight(), x + fadingInEntity.getWidth() + halfHeight / 2.0F, y + halfHeight / 2.0F);
            cs.drawRect(bubble, fadeBubblePaint);
            fadeTextPaint.setARGB(alphaIn, 0, 0, 0);
            cs.drawText(fadingInEntity.getContent(), fadingInEntity.getX(), fadingInEntity.getY(), fadeTextPaint);
            if (advance) {
                alphaIn += 6;
            }
            if (alphaIn > 255) {
                visibleEntities.add(fadingInEntity);
                fadingInEntity = null;
                alphaIn = 0;
            }
        }
    }

    /**
     * Renders one frame: clears to transparent under the zoom matrix, draws the visible bubbles,
     * optionally advances the fade-out schedule, then draws the fade slots. advancePlayback runs
     * before drawOverlays, so an entry moved from the visible list into the fade-out slot is still
     * drawn this frame at full alpha.
     */
    private void drawEntities(boolean advance) {
        Canvas canvas = null;
        try {
            try {
                // lockCanvas returns null when the surface is not ready; concat then throws, the
                // catch returns, and finally skips unlocking because there is nothing to post.
                canvas = holder.lockCanvas();
                canvas.concat(this.matrix);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                for (TucaoEntity entry : visibleEntities) {
                    float halfHeight = entry.getHeight() / 2.0F;
                    float x = entry.getX();
                    float y = entry.getY();
                    canvas.drawRect(new RectF(x - halfHeight / 2.0F, y - entry.getHeight(), x + entry.getWidth() + halfHeight / 2.0F, y + halfHeight / 2.0F), bubblePaint);
                    canvas.drawText(entry.getContent(), entry.getX(), entry.getY(), this.textPaint);
                }
                if (advance) {
                    advancePlayback();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            drawOverlays(canvas, advance);
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }

        }
    }

    /**
     * Returns the live point object, updated in place by each touch, in unzoomed coordinates.
     */
    static PointF getTouchPoint(TucaoRenderer tucaoRenderer) {
        return tucaoRenderer.touchPoint;
    }

    /**
     * From an empty list this adds at most eight entries, since pollNextEntity refuses once more
     * than eight are showing; entries added here appear at once, without fading in.
     */
    private void fillVisibleEntities() {
        TucaoEntity entity;

        if (visibleEntities.size() <= 8) {
            for (int i = 0; i < 8; i++) {
                entity = pollNextEntity();
                if (entity != null) {
                    visibleEntities.add(entity);
                }
            }
        }
    }

    @Nullable
    private TucaoEntity pollNextEntity() {
        TucaoEntity entity = null;
        PointF p;

        if (visibleEntities.size() <= 8) {
            if (nextIndex > entities.size() - 1) {
                if (reloadListener != null) {
                    loadingMore = true;
                    reloadListener.onReload(true);
                }
            } else {
                entity = entities.get(nextIndex);
                p = getTucaoPictureCoord();
                entity.setX(p.x);
                entity.setY(p.y);
                PointF size = measureContent(entity.getContent());
                entity.setWidth(size.x);
                entity.setHeight(size.y);
                nextIndex++;
            }
        }

        return entity;
    }

    private PointF getTucaoPictureCoord() {
        // Yields x in [0, width) and y in [0, height), with y used as the text baseline.
        return new PointF((float) Math.random() * canvasWidth, (float) Math.random() * canvasHeight);
    }

    /**
     * Registers the surface callbacks and makes the surface transparent and on top, so bubbles
     * overlay whatever lies beneath. Both text paints start black at 12 dp, both bubble paints
     * share one translucent colour, and state starts idle.
     */
    private void initPaints() {
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);

        baseTextSize = ContextUtil.dpToPx(context, TEXT_SIZE_DP);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setARGB(255, 0, 0, 0);
        textPaint.setTextSize(baseTextSize);

        fadeTextPaint = new Paint();
        fadeTextPaint.setAntiAlias(true);
        fadeTextPaint.setARGB(255, 0, 0, 0);
        fadeTextPaint.setTextSize(baseTextSize);

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(Color.parseColor("#ccffffbd"));
        fadeBubblePaint = new Paint();
        fadeBubblePaint.setAntiAlias(true);
        fadeBubblePaint.setColor(Color.parseColor("#ccffffbd"));

        state = STATE_IDLE;

        matrix = new Matrix();
    }

    /**
     * One animation step: refills the fade-in slot unless a reload is pending, promotes any entry
     * from setNewentity, then draws with advance on. In STATE_IDLE or STATE_PAUSED nothing is
     * drawn, so the stopped or dragged picture stays on screen.
     */
    private void tick() {
        if (state != STATE_IDLE && state != STATE_PAUSED) {
            if ((fadingInEntity == null) && (!loadingMore)) {
                fadingInEntity = pollNextEntity();
            }
            if (pendingEntity != null) {
                visibleEntities.add(pendingEntity);
                pendingEntity = null;
            }
            drawEntities(true);
        }

    }

    /**
     * Counts frames and, on every 100th (at least 1.6 s at 16 ms per repost), decides whether to
     * retire bubbles. With ten entries, exhausted is set once nextIndex reaches 9, or at once if
     * more than eight are visible. Once it is set, each 100th frame moves the oldest visible
     * bubble into the fade-out slot, whose previous 43-frame fade has finished by then.
     */
    private void advancePlayback() {
        System.out.println("time=" + System.currentTimeMillis() + "state" + state);
        frameCount++;
        if (frameCount % 100 == 0) {
            if ((visibleEntities.size() > 8) || (nextIndex >= -1 + entities.size())) {
                exhausted = true;
            }
            if ((exhausted) && (!DataTypeUtils.isEmpty(visibleEntities))) {
                fadingOutEntity = visibleEntities.get(0);
                visibleEntities.remove(0);
            }
            frameCount = 0;
        }
    }

    /**
     * Wipes the surface without the zoom matrix; a null canvas, when the surface is not ready, is
     * skipped.
     */
    private void clearCanvas() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Ends a drag: discards the snapshot from getSourcePoint, so moveBy does nothing until the
     * next one, and restarts the loop after 10 ms.
     */
    public void start() {
        originPoints.clear();
        state = STATE_RUNNING;
        postDelayed(this, 10);
    }

    private SparseArray<PointF> originPoints;

    /**
     * Second half of a drag: places each entry that has a snapshot at its origin plus (dx, dy), so
     * each call takes the total offset since getSourcePoint rather than a step; e.g. origin (50,
     * 80) with dx 10, dy -5 gives (60, 75). It redraws without advancing the animation.
     */
    public void moveBy(float dx, float dy) {
        if (!DataTypeUtils.isEmpty(visibleEntities) && !DataTypeUtils.isEmpty(originPoints)) {
            for (TucaoEntity entry : visibleEntities) {
                PointF origin = originPoints.get(entry.getId());
                if (origin != null) {
                    entry.setX(origin.x + dx);
                    entry.setY(origin.y + dy);
                }
            }
            if (fadingInEntity != null) {
                PointF origin = originPoints.get(fadingInEntity.getId());
                if (origin != null) {
                    fadingInEntity.setX(origin.x + dx);
                    fadingInEntity.setY(origin.y + dy);
                }
            }
            if (fadingOutEntity != null) {
                PointF origin = originPoints.get(fadingOutEntity.getId());
                if (origin != null) {
                    fadingOutEntity.setX(origin.x + dx);
                    fadingOutEntity.setY(origin.y + dy);
                }
            }
            drawEntities(false);
        }
    }

    /**
     * The scale is absolute: the matrix is rebuilt about the pivot on each call, so passing 2
     * twice stays at 2x. Zero and negative values are ignored, as they would collapse or flip the
     * picture.
     */
    public void zoomAt(float scale, float pivotX, float pivotY) {
        if (scale <= 0) {
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale, pivotX, pivotY);
        drawEntities(false);
    }


    /**
     * Posts run immediately; callers that may already have a run queued remove it first, so the
     * loop does not run twice per frame.
     */
    public void resume() {
        state = STATE_RUNNING;
        post(this);
    }

    public void pause() {
        state = STATE_PAUSED;
        removeCallbacks(this);
    }

    /**
     * Clears the visible bubbles and the surface but keeps the source list, cursor and fade slots,
     * so a later resume continues from the next entry.
     */
    public void stop() {
        state = STATE_IDLE;
        removeCallbacks(this);
        visibleEntities.clear();
        clearCanvas();
    }

    /**
     * Reposts itself every 16 ms whatever the state; only the removeCallbacks calls break the
     * chain.
     */
    public void run() {
        tick();
        postDelayed(this, 16);

    }

    public void setFocusRect(RectF focusRect) {
        this.focusRect = focusRect;
    }

    /**
     * With an empty source list the loop is restarted (removed first, so no second chain starts)
     * and forced to STATE_RUNNING. The entry then appears on the next tick without fading in, and
     * a second call before that tick replaces the first.
     */
    public void setNewentity(TucaoEntity entity) {
        if (entities.size() == 0) {
            removeCallbacks(this);
            resume();
        }
        pendingEntity = entity;
    }

    public void setOnReloadListerner(OnReloadListerner listerner) {
        reloadListener = listerner;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Replaces the source list and starts over: clears the visible bubbles and the surface,
     * rewinds the cursor, shows up to eight entries at once and restarts the loop. Lists that
     * DataTypeUtils.isEmpty rejects are ignored.
     */
    public void setPageDataChanged(List<TucaoEntity> list) {

        if (!DataTypeUtils.isEmpty(list)) {
            removeCallbacks(this);
            entities = list;
            visibleEntities.clear();
            loadingMore = false;
            this.clearCanvas();
            this.nextIndex = 0;
            this.fillVisibleEntities();
            this.resume();
        }
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    /**
     * Unlike setPageDataChanged, keeps the bubbles already showing and adds no batch; entries from
     * the rewound cursor only fade in one at a time, about 43 frames each.
     */
    public void setPlayData(List<TucaoEntity> list) {
        if (!DataTypeUtils.isEmpty(list)) {
            removeCallbacks(this);
            entities = list;
            loadingMore = false;
            this.nextIndex = 0;
            resume();
        }
    }

    /**
     * Records the size used for random placement; the loop is restarted only when bubbles are
     * showing, replacing any queued run.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int frmat, int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        if (!DataTypeUtils.isEmpty(visibleEntities)) {
            removeCallbacks(this);
            postDelayed(this, 10);
        }
    }

    /**
     * Long-press and pinch handling are installed only once a surface exists.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        setOnLongClickListener(longClickListener);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Stops the loop and drops any zoom but leaves state untouched, so the next surfaceChanged
     * with bubbles showing restarts the animation.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        removeCallbacks(this);
        scale = 1f;
        matrix.reset();
        matrix.setScale(1f, 1f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow:");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow:");
    }

    /**
     * super.onTouchEvent drives the long-press timer, and always returning true keeps the rest of
     * the gesture coming here, which the scale detector needs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.d(TAG, "onTouchEvent: x=" + event.getX() + " y = " + event.getY());
        // This stored point is what the long-click listener hit-tests against, in unzoomed
        // entity coordinates.
        float[] pts = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, the raw coordinates are kept.
        if (this.matrix.invert(inverse)) {
            inverse.mapPoints(pts);
        }
        this.touchPoint.set(pts[0], pts[1]);
        this.scaleDetector.onTouchEvent(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        return true;
    }

    /**
     * Receives a long-pressed bubble after it has been removed from the visible list.
     */
    public interface OnSelectedListener {
        void onSelected(TucaoEntity entity);
    }

    /**
     * Called with true when the cursor runs past the end of the source list; fade-ins stay halted
     * until setPlayData, setPageDataChanged or clearData clears loadingMore.
     */
    public interface OnReloadListerner {
        void onReload(boolean more);
    }
}
