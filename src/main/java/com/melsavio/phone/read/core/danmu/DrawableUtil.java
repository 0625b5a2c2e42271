/*
 * Runs one background thread that animates scrolling text entries on a SurfaceView. MarqueeView
 * gets the shared instance through getInstance and feeds it entries with addActive and addPending.
 * The run loop calls drawFrame while there is at least one active entry and it is not paused;
 * otherwise it blocks in waitForWork until one of the synchronized mutators calls notify. Each
 * frame moves every entry left by its speed, draws it, and drops it once it is fully off screen.
 * The entity lists and flags are shared with the UI thread, and the list passes run under the
 * instance lock.
 */
package com.melsavio.phone.read.core.danmu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.loader.entitys.VentEntity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.ULog;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

public class DrawableUtil extends Thread {
    private static final String TAG = "DrawableUtil";
    /**
     * When true, run logs every pass of its loop.
     */
    private static boolean debug = false;
    /**
     * One instance per process. Later getInstance calls point it at a new view instead of creating
     * another thread.
     */
    private static DrawableUtil instance;
    private SurfaceHolder holder;
    private boolean stopped = false;
    private boolean paused = false;
    private Paint borderPaint;
    private Paint textPaint;
    private Paint backgroundPaint;
    private List<VentEntity> activeEntities = new ArrayList<>();
    /**
     * Set after EVENT_QUEUE_EMPTY so the event fires once per drained pending list. addPending
     * clears it again.
     */
    private boolean emptyNotified = false;
    private List<VentEntity> pendingEntities = new ArrayList<>();
    /**
     * Canvas locked for the current frame, held between lockCanvas and unlockCanvasAndPost.
     */
    private Canvas canvas;
    private int currentIndex;
    private ICallback callback;
    private MarqueeView marqueeView;
    /**
     * Number of row slots getFreePositions reports. MarqueeView sets it to its first-region row
     * count.
     */
    private int positionCount;

    private DrawableUtil(SurfaceHolder holder, ICallback callback, MarqueeView target) {
        this.holder = holder;
        this.callback = callback;
        this.marqueeView = target;

        // Drawn over the background only for entries flagged as the user's own. The stroke is 1dp
        // wide.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ContextUtil.dpToPx(U17AppCfg.getAppContext(), 1.0f));
        borderPaint.setColor(Color.parseColor("#FFC000"));

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        // Shadow radius 1, shifted 3px along x and 0 along y.
        textPaint.setShadowLayer(1, 3, 0, -7829880);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#9a000000"));
    }

    /**
     * Runs under the class lock. The first call builds the thread; later calls only swap holder,
     * callback and target, so a newly built MarqueeView takes over the same thread and its entity
     * lists.
     */
    public static DrawableUtil getInstance(SurfaceHolder holder, ICallback callback, MarqueeView target) {
        synchronized (DrawableUtil.class) {
            if (instance == null) {
                instance = new DrawableUtil(holder, callback, target);
            } else {
                instance.updateTarget(holder, callback, target);
            }

            return instance;
        }
    }

    private void updateTarget(SurfaceHolder holder, ICallback callback, MarqueeView target) {
        this.holder = holder;
        this.callback = callback;
        this.marqueeView = target;
    }

    /**
     * A single wait with no condition loop. After any notify from a mutator or shutdown, run
     * rechecks its own conditions. An interrupt from shutdown lands in the catch, and the loop
     * then sees stopped.
     */
    @SuppressFBWarnings({"UW_UNCOND_WAIT", "WA_NOT_IN_LOOP"})
    private void waitForWork() {
        try {
            synchronized (this) {
                wait();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Moves the entry before drawing it, so each call is one step of motion. The rect pads the
     * text by half the space on the left, right and bottom. Example: px 500, speed 6, width 100,
     * space 12 gives px 494 and a rect from 488 to 600.
     */
    private RectF drawEntity(Canvas canvas, VentEntity entity) {
        entity.setPx(entity.getPx() - entity.getSpeed());

        float space = entity.getSpace();
        float descent = entity.getDescent();
        RectF rect = new RectF(entity.getPx() - space / 2,
                entity.getPy() - entity.getHeight() + descent,
                entity.getPx() + entity.getWidth() + space / 2,
                entity.getPy() + descent + space / 2);

        canvas.drawRoundRect(rect, space, space, backgroundPaint);

        textPaint.setTextSize(entity.getFontSize());
        canvas.drawText(entity.getContent(), entity.getPx(), entity.getPy(), textPaint);

        if (entity.isMine()){
            canvas.drawRoundRect(rect, space, space, borderPaint);
        }

        return rect;
    }

    /**
     * Returns without drawing when there is no holder, the view is absent or not running, or
     * lockCanvas gives null. Otherwise it clears the surface, steps the active entries and then
     * the pending ones, and posts the frame.
     */
    private void drawFrame() {
        SurfaceHolder surfaceHolder = holder;
        if (surfaceHolder != null) {
            synchronized (surfaceHolder) {
                if (marqueeView == null || !marqueeView.isRunning()) {
                    if (marqueeView != null && marqueeView.isRunning() && canvas != null && (holder != null)) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                    return;
                }

                canvas = surfaceHolder.lockCanvas();
                if (canvas == null) {
                    if (marqueeView != null && marqueeView.isRunning() && canvas != null && (holder != null)) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                    return;
                }

                int width = canvas.getWidth();
                // The surface is translucent and every entry is redrawn each frame, so the old
                // frame is wiped to transparent first.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                //update active entity
                synchronized (this) {
                if (activeEntities.size() > 0) {
                    // Walks backward so that remove(entity) only shifts elements that were already
                    // visited.
                    for (int i = activeEntities.size() - 1; i >= 0; i--) {
                        // Checked on every step, so a pause mid-frame leaves the remaining entries
                        // where they are.
                        if (paused || DataTypeUtils.isEmpty(activeEntities)) {
                            break;
                        }

                        VentEntity entity = activeEntities.get(i);

                        if (entity != null) {
                            RectF rect = drawEntity(canvas, entity);
                            // Removed once its right edge has passed the left edge. With a rect
                            // width of 112, that happens when px < -112.
                            if (entity.getPx() < -rect.width()) {
                                activeEntities.remove(entity);
                            }

                            // tailPx is the rect's right edge. With a width of 1080, an entry at
                            // px 400 with a rect width of 120 has a tail of 520, which is below
                            // 540. It then fires EVENT_SHOWN once, marked by istrace, and
                            // MarqueeView refills that row.
                            float tailPx = entity.getPx() + rect.width();
                            if (tailPx >= width / 2 || entity.istrace() || callback == null) {
                                continue;
                            }

                            callback.onEvent(MarqueeView.EVENT_SHOWN, entity);
                            entity.setIstrace(true);
                        }
                    }
                }
                }

                //update pending entity
                if (pendingEntities.size() > 0) {
                    synchronized (this) {
                    for (currentIndex = pendingEntities.size() - 1; currentIndex >= 0; currentIndex--) {
                        if (paused || DataTypeUtils.isEmpty(pendingEntities)) {
                            break;
                        }

                        VentEntity entity = pendingEntities.get(currentIndex);
                        if (entity == null) {
                            continue;
                        }

                        RectF rect = drawEntity(canvas, entity);
                        if (entity.getPx() < -rect.width()) {
                            pendingEntities.remove(entity);
                        }
                    }
                    }

                    // The canvas is non-null here, and each of the three branches posts it, so the
                    // lock taken at lockCanvas is released.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } else if (!emptyNotified && callback != null) {
                    callback.onEvent(MarqueeView.EVENT_QUEUE_EMPTY, null);
                    emptyNotified = true;

                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } else if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Read without the lock. RefreshDynamic uses it so it only adds a batch once the previous one
     * has scrolled away.
     */
    public int getPendingCount() {
        return pendingEntities.size();
    }

    public void setPositionCount(int count) {
        positionCount = count;
    }

    /**
     * Ignores an entry already in the list (by equals) and re-arms the empty report. The notify
     * does not start drawing by itself, because run still waits while no active entry exists.
     */
    public void addPending(VentEntity entity) {
        synchronized (this) {
            if (!pendingEntities.contains(entity)) {
                pendingEntities.add(entity);
            }

            if (!DataTypeUtils.isEmpty(pendingEntities)) {
                emptyNotified = false;
            }
            notify();
        }
    }

    public void setStopped(boolean stop) {
        this.stopped = stop;
    }

    /**
     * Empties both lists. The woken run loop finds no active entries and waits again.
     */
    public void clear() {
        synchronized (this) {
            activeEntities.clear();
            pendingEntities.clear();
            notify();
        }
    }

    /**
     * Skips duplicates. The notify wakes a run loop that was waiting because the active list was
     * empty.
     */
    public void addActive(VentEntity entity) {
        synchronized (this) {
            if (!activeEntities.contains(entity)) {
                activeEntities.add(entity);
            }
            notify();
        }
    }

    /**
     * Drops the view references, so run waits at its holder check until woken. getInstance
     * restores them.
     */
    public void release() {
        marqueeView = null;
        callback = null;
        holder = null;
    }

    /**
     * Returns the slot indices 0..positionCount-1 that no active entry holds. Example: with
     * positionCount 5 and active entries on 1 and 3, it returns [0, 2, 4]. Pending entries carry
     * pos -1 and never block a slot.
     */
    public List<Integer> getFreePositions() {
        synchronized (this) {
            List<Integer> res = new ArrayList<>();
            if (activeEntities.isEmpty()) {
                for (int i = 0; i < positionCount; i++) {
                    res.add(i);
                }
            } else {
                List<Integer> posUsed = new ArrayList<>();
                try {
                    for (VentEntity entity : activeEntities) {
                        if (entity != null) {
                            posUsed.add(entity.getPos());
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                for (int i = 0; i < positionCount; i++) {
                    if (!posUsed.contains(i)) {
                        res.add(i);
                    }
                }
            }

            return res;
        }
    }

    /**
     * The paused run loop waits in waitForWork, and both list passes in drawFrame break at their
     * next step.
     */
    public void pause() {
        synchronized (this) {
            paused = true;
            notify();
        }
    }

    public void unpause() {
        synchronized (this) {
            paused = false;
            notify();
        }
    }

    /**
     * Wakes the wait, sets stopped and interrupts, so run leaves its loop. A Java thread cannot be
     * started twice, yet getInstance keeps returning this object.
     */
    public void shutdown() {
        synchronized (this) {
            try {
                notify();
                setStopped(true);
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Runs at Android's lowest thread priority, 19. drawFrame is called back to back with no
     * delay, so speed is pixels per frame. Pending entries move only while at least one active
     * entry keeps drawing going.
     */
    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(19);

        while (!stopped && !isInterrupted()) {
            if (debug) {
                ULog.debug(TAG + "run()", "now running");
            }

            if (holder == null) {
                waitForWork();
            }

            if (DataTypeUtils.isEmpty(activeEntities) || paused) {
                waitForWork();
            } else {
                drawFrame();
            }
        }
    }
}
