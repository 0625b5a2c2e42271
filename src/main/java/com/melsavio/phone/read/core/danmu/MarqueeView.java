/*
 * A transparent SurfaceView on top of its window that scrolls a feed of VentEntity text entries
 * across horizontal rows, with the shared DrawableUtil thread doing the drawing. surfaceChanged
 * lays out row y positions. The first five rows each hold one active entry and are refilled
 * through EVENT_SHOWN; the rest take batches of pending entries from RefreshDynamic. setData
 * rewinds the feed cursor dataIndex and fills the free first rows. Once the feed runs out, a
 * loader is asked for more. EVENT_SHOWN is handled on the drawing thread, and the Handler runs the
 * refresh timers.
 */
package com.melsavio.phone.read.core.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.VentEntity;
import com.melsavio.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MarqueeView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "MarqueeView";
    private static final boolean DEBUG = false;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int EVENT_SHOWN = 1;
    public static final int EVENT_QUEUE_EMPTY = 2;
    private static final int STATE_NONE = 10000000;
    private static final int STATE_CREATED = 10000001;
    private static final int MSG_REFRESH = 10000002;
    private static final String HTML_SPACE = "&nbsp;";
    private static final int PREFETCH_COUNT = 3;
    private static final int DEFAULT_PADDING = 50;
    private static final float ROW_HEIGHT_DP = 30f;
    private static final float TEXT_SIZE_DP = 18f;
    /**
     * Used as the scroll step: speed is 2dp in pixels, moved once per frame.
     */
    private static final float SPACING_DP = 2f;
    private static final float SPEED_FACTOR = 0.8f;
    /**
     * Serves both as the number of first-region rows and as the minimum count of unread entries
     * RefreshDynamic needs.
     */
    private static final int MIN_QUEUE_SIZE = 5;
    private int startIndex = 0;
    private float textSize;
    private float rowHeight;
    /**
     * space and descent are written as side effects of measureTextSize, then copied onto each
     * entity.
     */
    private float space;
    private float descent;
    private float speed;
    private boolean running = false;
    private SurfaceHolder holder;
    private int surfaceState;
    private boolean dirty;
    private Context context;
    private DrawableUtil drawer;
    private Random random = new Random();
    private Handler handler;
    private List<VentEntity> entities;
    private List<Float> firstRowYs;
    private List<Float> laterRowYs;
    /**
     * Index of the next feed entry to show. It only moves forward, and setData or the first layout
     * after creation resets it.
     */
    private int dataIndex;
    private RefreshDynamic refreshTask;
    private ICallback callback;
    private boolean loadRequested;
    private INotifyDataLoad dataLoader;
    private View dataView;

    public MarqueeView(Context context) {
        super(context);
        entities = new ArrayList<>();
        firstRowYs = new ArrayList<>();
        laterRowYs = new ArrayList<>();
        dataIndex = 0;
        refreshTask = new RefreshDynamic();
        loadRequested = false;

        // When an entity is half across, its row gets the next entry. Once the feed is used up,
        // the registered loader, or else dataView, is asked once for more, with the first feed id
        // and the shown id. loadRequested is reset only by setData.
        callback = new ICallback() {
            // Called from drawFrame while the drawer's lock is held. fillRow's addActive and
            // getFreePositions take that same lock again, which Java monitors allow on the same
            // thread.
            @Override
            public void onEvent(int event, Object entity) {
                switch (event) {
                    case EVENT_SHOWN:
                        if (entity instanceof VentEntity) {
                            VentEntity ventEntity = (VentEntity) entity;
                            fillRow(ventEntity.getPos());
                            if (dataIndex > entities.size() - 1 && !entities.isEmpty()) {
                                INotifyDataLoad loader = dataLoader != null ? dataLoader
                                        : (dataView instanceof INotifyDataLoad ? (INotifyDataLoad) dataView : null);
                                if (!loadRequested && loader != null) {
                                    VentEntity firstEntity = entities.get(0);
                                    loader.onLoadMore(firstEntity.getId(), ventEntity.getId());
                                    loadRequested = true;
                                }
                            }
                        }
                        break;

                    case EVENT_QUEUE_EMPTY:
                        // Fires once the pending batch has drained, so the next batch comes 8
                        // seconds later. RefreshDynamic never reschedules itself.
                        handler.postDelayed(refreshTask, 8000);
                        break;
                }
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_REFRESH:

                        // Sent by surfaceChanged. It fills the free first rows and starts the
                        // first later-row batch 5 seconds on.
                        if (!DataTypeUtils.isEmpty(entities)) {
                            fillRow(-1);
                            handler.postDelayed(refreshTask, 5000);
                        }
                        break;
                }
            }
        };

        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Rebinds the shared drawer to this view's holder and callback.
        drawer = DrawableUtil.getInstance(holder, callback, this);
        textSize = ContextUtil.dpToPx(this.context, TEXT_SIZE_DP);
        rowHeight = ContextUtil.dpToPx(this.context, ROW_HEIGHT_DP);
        speed = ContextUtil.dpToPx(this.context, SPACING_DP);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        entities = new ArrayList<>();
        firstRowYs = new ArrayList<>();
        laterRowYs = new ArrayList<>();
        dataIndex = 0;
        refreshTask = new RefreshDynamic();
        loadRequested = false;

        // Behaves exactly like the callback in the first constructor.
        callback = new ICallback() {
            @Override
            public void onEvent(int event, Object entity) {
                switch (event) {
                    case EVENT_SHOWN:
                        if (entity instanceof VentEntity) {
                            VentEntity ventEntity = (VentEntity) entity;
                            fillRow(ventEntity.getPos());
                            if (dataIndex > entities.size() - 1 && !entities.isEmpty()) {
                                INotifyDataLoad loader = dataLoader != null ? dataLoader
                                        : (dataView instanceof INotifyDataLoad ? (INotifyDataLoad) dataView : null);
                                if (!loadRequested && loader != null) {
                                    VentEntity firstEntity = entities.get(0);
                                    loader.onLoadMore(firstEntity.getId(), ventEntity.getId());
                                    loadRequested = true;
                                }
                            }
                        }
                        break;

                    case EVENT_QUEUE_EMPTY:
                        handler.postDelayed(refreshTask, 8000);
                        break;
                }
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_REFRESH:

                        if (!DataTypeUtils.isEmpty(entities)) {
                            fillRow(-1);
                            handler.postDelayed(refreshTask, 5000);
                        }
                        break;
                }
            }
        };

        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        drawer = DrawableUtil.getInstance(holder, callback, this);
        textSize = ContextUtil.dpToPx(this.context, TEXT_SIZE_DP);
        rowHeight = ContextUtil.dpToPx(this.context, ROW_HEIGHT_DP);
        speed = ContextUtil.dpToPx(this.context, SPACING_DP);
    }

    /**
     * Returns null for empty text. The width comes from measureText and the height is ceil(descent
     * - ascent). It also stores descent as ceil(bottom - descent) and space as half the height;
     * for example, a height of 25 gives a space of 12.5.
     */
    private PointF measureTextSize(float fontSize, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        PointF size = null;
        float width = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = (float) Math.ceil(fm.descent - fm.ascent);
        descent = (float) Math.ceil(fm.bottom - fm.descent);
        space = height / 2;
        size = new PointF(width, height);
        return size;
    }

    /**
     * Takes the next non-blank entry and changes the feed's own object. getNeedData accepted it
     * only if the same stripped content is non-empty, so measureTextSize cannot return null here.
     * The start px lies between getWidth and 1.5 times getWidth; with a width of 1080 that is
     * [1080, 1620), so entries enter from the right, staggered.
     */
    private VentEntity createEntity(int firstPos, float y) {
        if (dataIndex >= entities.size()) {
            return null;
        }

        VentEntity entity = getNeedData();
        if (entity == null) {
            return null;
        }

        entity.setContent(entity.getContent().replace(HTML_SPACE, "").trim());
        entity.setFontSize(textSize);
        entity.setPy(y);
        entity.setPos(firstPos);
        PointF size = measureTextSize(entity.getFontSize(), entity.getContent());
        entity.setWidth(size.x);
        entity.setHeight(size.y);
        entity.setSpace(space);
        entity.setDescent(descent);
        entity.setSpeed(speed);
        entity.setPx(getWidth() + (int) (Math.random() * (getWidth() / 2)));

        if (U17UserCfg.getUser() != null){
            if (entity.getUserId() == U17UserCfg.getUser().getUserId()){
                entity.setIsmine(true);
            }
        }

        return entity;
    }

    /**
     * A non-negative firstPos puts the next entry on that one row and returns. If no entry is
     * left, it falls through. A firstPos of -1 fills every free first-region slot, skipping slot
     * indices that have no row y.
     */
    private void fillRow(int firstPos) {
        if (entities.size() == 0 || dataIndex > entities.size() - 1) {
            return;
        }

        if (firstPos != -1) {
            float firstRowY = firstRowYs.get(firstPos);
            VentEntity ventEntity = createEntity(firstPos, firstRowY);
            if (ventEntity != null) {
                drawer.addActive(ventEntity);
                return;
            }
        }

        List<Integer> freePositions = drawer.getFreePositions();

        for (int rowIndex : freePositions) {
            if (rowIndex < 0 || rowIndex >= firstRowYs.size()) {
                continue;
            }

            float firstRowY = firstRowYs.get(rowIndex);
            VentEntity vent = createEntity(rowIndex, firstRowY);
            if (vent != null) {
                drawer.addActive(vent);
            }
        }
    }

    private int getIndexByRatio() {
        float ratio = random.nextFloat();
        int index = 0;
        if (ratio > 0 && ratio < 0.4f) {
            index = 0;
        } else if (ratio >= 0.4f && ratio < 0.7f) {
            index = 1;
        } else if (ratio >= 0.7f && ratio < 1f) {
            index = 2;
        }

        return index;
    }

    private VentEntity getNeedData() {
        // skip entries whose content is blank
        while (dataIndex < entities.size()) {
            // While the view is hidden, no entries are used up, so the feed resumes where it
            // stopped.
            if (getVisibility() != VISIBLE) {
                return null;
            }

            VentEntity entity = entities.get(dataIndex);
            dataIndex++;
            if (!TextUtils.isEmpty(entity.getContent().replace(HTML_SPACE, "").trim())) {
                return entity;
            }
        }
        return null;
    }

    private float getRatio() {
        float ratio = 1f;
        int maxWidth = 1080;
        int maxHeight = 1920;
        float ratioWidth = ContextUtil.getScreenWidth(getContext()) / (float) maxWidth;
        float ratioHeight = ContextUtil.getScreenHeight(getContext()) / (float) maxHeight;
        ratio = Math.min(ratioWidth, ratioHeight);
        return ratio;
    }

    /**
     * Hiding the view also stops getNeedData from taking entries.
     */
    public void pause() {
        if (drawer != null) {
            drawer.pause();
            setVisibility(View.GONE);
        }
    }

    /**
     * Makes the entry the second one in line. With size 10 and dataIndex 3, it goes in at 4. With
     * dataIndex 8, 9 is not below 9, so nothing is inserted.
     */
    public void insertEntity(VentEntity entity) {
        synchronized (this) {
            int insertIndex = dataIndex + 1;
            if (insertIndex < entities.size() - 1) {
                entities.add(insertIndex, entity);
            }
        }
    }

    /**
     * Clears the drawer's pause and shows the view 200ms later on the handler.
     */
    public void resume() {
        if (drawer != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer.unpause();
                    setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    public void clearEntities() {
        entities.clear();
    }

    /**
     * Empties the drawer's lists, then posts one transparent frame straight to the surface so the
     * last drawn entries vanish. lockCanvas returns null when the surface is not ready, and then
     * nothing is drawn.
     */
    public void clearCanvas() {
        drawer.clear();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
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
     * With running false, drawFrame returns early. It removes every handler message, including
     * refresh timers and a pending resume. After clear and release, the thread waits with no
     * holder.
     */
    public void stop() {
        running = false;
        drawer.pause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        drawer.clear();
        drawer.release();

        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With STATE_NONE, the next surfaceChanged rebuilds the rows even when they exist, and it
     * keeps dataIndex.
     */
    public void reset() {
        clearCanvas();
        surfaceState = STATE_NONE;
        handler.removeCallbacks(refreshTask);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Copies datas into the feed under this view's lock, rewinds the cursor, allows a new load
     * request, fills the free first rows and schedules a later-row batch in 5 seconds. An empty
     * list schedules nothing.
     */
    public void setData(List<VentEntity> datas) {
        synchronized (this) {
            handler.removeCallbacks(refreshTask);
            dataIndex = 0;
            entities.clear();
            entities.addAll(datas);
            loadRequested = false;
            if (!DataTypeUtils.isEmpty(entities)) {
                fillRow(-1);
                handler.postDelayed(refreshTask, 5000);
            }
        }
    }

    /**
     * A loader set here is used in place of dataView.
     */
    public void setINotifyDataload(INotifyDataLoad dataLoader) {
        this.dataLoader = dataLoader;
    }

    public void setView(View view) {
        dataView = view;
    }


    /**
     * Right after creation, if rows already exist, it keeps them; otherwise it rewinds dataIndex.
     * Rows run from padding/2 while below height - padding, one every textSize + rowHeight.
     * Example at density 2: padding 200, step 36 + 60 = 96, height 800. The rows at 100, 196, 292,
     * 388 and 484 go to firstRowYs, and 580 goes to laterRowYs.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceState == STATE_CREATED) {
            if (firstRowYs.size() > 0 || laterRowYs.size() > 0) {
                return;
            }

            dataIndex = 0;
        }
        firstRowYs.clear();
        laterRowYs.clear();
        int padding = ContextUtil.dpToPx(context, 100.0f);

        float max = height - padding;
        float h = textSize + rowHeight;
        float startY = padding / 2;
        int firstRegionCount = MIN_QUEUE_SIZE;

        while (startY < max) {

            if (firstRegionCount > 0) {
                firstRowYs.add(startY);
                firstRegionCount--;
            } else {
                laterRowYs.add(startY);
            }

            startY += h;
        }

        if (drawer != null) {
            // Free slots then match the first-region rows, and MSG_REFRESH fills them.
            drawer.setPositionCount(firstRowYs.size());
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Starts the drawing thread on first use. A thread left waiting is unpaused; unpause also
     * notifies, which wakes it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        surfaceState = STATE_CREATED;

        if (drawer != null) {
            try {
                if (drawer.getState() == Thread.State.WAITING) {
                    drawer.unpause();
                } else if (drawer.getState() == Thread.State.NEW) {
                    drawer.start();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Pauses drawing and drops every handler message, so no refresh runs against a destroyed
     * surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (drawer != null) {
            drawer.pause();
        }

        handler.removeCallbacksAndMessages(null);

        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when at least MIN_QUEUE_SIZE unread entries remain and no pending entry is still
     * scrolling. It fills later rows from index 0 until it passes randomIndex, covering
     * min(randomIndex + 2, size) rows. Example: with 4 rows and randomIndex 1, rows 0, 1 and 2 get
     * entries.
     */
    private class RefreshDynamic implements Runnable {
        @Override
        public void run() {
            if (entities.size() - dataIndex < MIN_QUEUE_SIZE) {
                return;
            }

            if (drawer != null && drawer.getPendingCount() <= 0) {
                if (DataTypeUtils.isEmpty(laterRowYs)) {
                    return;
                }

                int randomIndex = random.nextInt(laterRowYs.size());

                for (int i = 0; i < laterRowYs.size(); i++) {
                    int index = i;
                    VentEntity entity = createEntity(-1, laterRowYs.get(index));
                    if (entity != null) {
                        drawer.addPending(entity);
                    }

                    if (index > randomIndex) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * onLoadMore receives the id of the feed's first entry and the id of the entry whose
     * EVENT_SHOWN triggered the request.
     */
    public interface INotifyDataLoad {
        void onLoadMore(int id, int id2);
    }
}
