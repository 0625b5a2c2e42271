/*
 * Tracks a selection state for each item of a RecyclerView adapter and derives from it one state
 * for a select-all control. The mutators write selectStateMap and, in most cases, then call
 * updateSelectState, which recounts the states, picks selectAllState and passes it to the
 * listener. The listener is told only when editMode is neither MODE_SELECT nor MODE_SELECT_ALL.
 * Sorting works apart from selection: comparators are stored by sort mode, and the list is
 * re-sorted in place when a mode that has a stored comparator is chosen.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.utils.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 有状态的适用rv,包含了选择规则.子类继承之后可以快速切换编辑模式.
 * 职责:提供默认的接口,提供业务类扩展及复用
 */
public class BaseSelectableAdapter<T, VM extends RecyclerView.ViewHolder> extends BaseRecyclerViewAdapter<T, VM> {

    public static final int STATE_INVALID = -1;//无效的,需要重新设定
    public static final int STATE_UNSELECTED = 1;//未勾选|未全选
    public static final int STATE_SELECTED = 2;//已勾选|已全选
    public static final int STATE_DISABLED = 3;//不可选择|半选

    public static final int MODE_NORMAL = 0;//正常模式
    public static final int MODE_SELECT = 1;//选择模式,与编辑模式情况一样,但是不显示全选相关ui
    public static final int MODE_SELECT_ALL = 2;//选择模式且全部勾选

    public static final int SORT_NONE = -1;//不排序
    public static final int SORT_ASCENDING = 0;//升序
    public static final int SORT_DESCENDING = 1;//降序

    public static final int TYPE_NORMAL = 0;//正常状态
    public static final int TYPE_HAS_UNREAD = 1;//有更新,未读
    public static final int TYPE_HAS_UPDATE = 2;//有更新

    private String logTag = BaseSelectableAdapter.class.getSimpleName();

    private SelectStateChangeListener listener;
    private boolean selectable = true;

    /**
     * Keyed by the item object itself, so lookups rely on T's equals and hashCode, and an item
     * added twice shares one entry.
     */
    protected HashMap<T, Integer> selectStateMap = new HashMap<>();//id与状态的mapping
    /**
     * Within this class only addItem writes entries here and only removeItem deletes them; nothing
     * here reads it.
     */
    protected HashMap<T, Integer> pendingStateMap = new HashMap<>();//准备放入selectStateMap中的id与状态的mapping
    /**
     * Derived value; updateSelectState leaves it untouched when the map is empty, so it keeps
     * whatever it held before.
     */
    protected int selectAllState = STATE_INVALID;//全选按钮应该处于的状态
    /**
     * Starts in MODE_SELECT, so the listener stays silent until setEditMode moves to another mode
     * such as MODE_NORMAL.
     */
    protected int editMode = MODE_SELECT;//当前编辑模式状态
    protected int sortMode = SORT_ASCENDING;//当前排序模式,默认升序

    /**
     * The three counters are rebuilt from zero on each updateSelectState, so they reflect the map
     * as of the last call.
     */
    private int selectedCount = 0;//记录选中的个数
    private int unselectedCount = 0;//记录未选中的个数
    private int disabledCount = 0;//记录禁用的个数

    /**
     * Maps a sort mode to its comparator; only non-null comparators are stored, and switchSortMode
     * ignores a mode that has none.
     */
    private SparseArray<Comparator<T>> comparators = new SparseArray<>();

    public BaseSelectableAdapter(Context context) {
        super(context);
    }

    /**
     * Recounts the map and picks the select-all state by priority. Example: {a: SELECTED, b:
     * DISABLED} gives selected 1, unselected 0, disabled 1, so it is not all disabled, nothing is
     * left to select, and the third branch sets STATE_SELECTED. {a: DISABLED} alone gives
     * STATE_INVALID, and any UNSELECTED entry gives STATE_UNSELECTED. An empty map matches no
     * branch, and codes other than the three are not counted.
     */
    private void updateSelectState() {
        unselectedCount = 0;
        disabledCount = 0;
        selectedCount = 0;


        if (!DataTypeUtils.isEmpty(selectStateMap)) {
            int state;
            Set<T> keys = selectStateMap.keySet();
            for (T id : keys) {
                state = selectStateMap.get(id);
                if (state == STATE_SELECTED) {
                    selectedCount++;
                } else if (state == STATE_UNSELECTED) {
                    unselectedCount++;
                } else if (state == STATE_DISABLED) {
                    disabledCount++;
                }
            }
        }

        boolean needSelectSomething = unselectedCount != 0;
        boolean allDisabled = disabledCount > 0 && unselectedCount == 0 && selectedCount == 0;

        //优先级:全禁用>半选>全选
        if (allDisabled && selectAllState != STATE_INVALID) {
            selectAllState = STATE_INVALID;
        } else if (needSelectSomething && selectAllState != STATE_UNSELECTED) {
            selectAllState = STATE_UNSELECTED;
        } else if (selectedCount != 0 && unselectedCount == 0 && selectAllState != STATE_SELECTED) {
            selectAllState = STATE_SELECTED;
        }

        notifyListener(selectAllState);
    }

    /**
     * A real mode change wipes every recorded state, and restoredStates is applied only when
     * entering MODE_NORMAL. Calling with the current mode does nothing and ignores restoredStates.
     */
    public void setEditMode(int newMode, HashMap<T, Integer> restoredStates) {
        if (editMode != newMode) {
            selectStateMap.clear();
            editMode = newMode;
            if (editMode == MODE_NORMAL) {
                //恢复选中状态
                restoreSelectStates(restoredStates);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 设置各排序模式对应的比较器
     */
    public void setComparators(SparseArray newComparators) {
        // Clearing first means a null or empty argument removes all comparators, after which
        // switchSortMode and setDataWithStates no longer sort. Values are cast unchecked to
        // Comparator<T>, so a comparator for another element type fails only when sorting runs.
        comparators.clear();

        if (!DataTypeUtils.isEmpty(newComparators)) {
            int length = newComparators.size();
            for (int i = 0; i < length; i++) {
                int sortType = newComparators.keyAt(i);
                Comparator<T> comparator = (Comparator<T>) newComparators.valueAt(i);
                if (comparator != null) {
                    // keyAt yields keys in ascending order, which is the case SparseArray.append
                    // handles by adding at the end.
                    comparators.append(sortType, comparator);
                }
            }
        }

    }

    public void setSelectStateChangeListener(SelectStateChangeListener listener) {
        this.listener = listener;
    }

    private void notifyListener(int newSelectState) {
        if (editMode != MODE_SELECT && editMode != MODE_SELECT_ALL) {//选择模式不通知全选状态改变
            if (listener != null) {
                listener.onSelectStateChanged(newSelectState);
            }
        }
    }

    /**
     * Drops the item's state from both maps after the base removal, so the counts and the
     * select-all state no longer include it.
     */
    @Override
    public void removeItem(T data) {
        super.removeItem(data);

        selectStateMap.remove(data);
        pendingStateMap.remove(data);
        updateSelectState();
    }

    /**
     * Overwrites any earlier state, including STATE_DISABLED, so a disabled item can be made
     * selected here.
     */
    public void setSelected(T data, boolean selected) {
        if (selected) {
            selectStateMap.put(data, STATE_SELECTED);
        } else {
            selectStateMap.put(data, STATE_UNSELECTED);
        }
        updateSelectState();
    }

    /**
     * Replaces the whole map with the given entries. With null or empty states the map is cleared
     * but updateSelectState is not called, so the counts and selectAllState keep their earlier
     * values. Each value is unboxed, so a null value in states throws NullPointerException.
     */
    public void restoreSelectStates(HashMap<T, Integer> states) {
        if (!DataTypeUtils.isEmpty(selectStateMap)) {
            selectStateMap.clear();
        }

        if (!DataTypeUtils.isEmpty(states)) {
            T key;
            Set<T> ids = states.keySet();
            for (T id : ids) {
                key = id;
                selectStateMap.put(key, states.get(id).intValue());
            }

            updateSelectState();
        }
    }

    /**
     * Order matters: comparators are replaced before sorting so the current sortMode uses the new
     * set, and states are restored last. Sorting changes dataList in place; with no comparator for
     * sortMode the data keeps its given order.
     */
    public void setDataWithStates(List<T> newData, SparseArray comparators, HashMap<T, Integer> restoredStates) {
        super.setData(newData);
        setComparators(comparators);

        Comparator<T> newComparator = this.comparators.get(sortMode);
        if (newComparator != null) {
            Collections.sort(dataList, newComparator);
        }
        restoreSelectStates(restoredStates);
    }

    public void onSelectionReset() {

    }

    /**
     * New items start as STATE_UNSELECTED, and adding an item that is already present resets its
     * state, even from selected.
     */
    @Override
    public void addItem(T data) {
        selectStateMap.put(data, STATE_UNSELECTED);
        pendingStateMap.put(data, STATE_UNSELECTED);
        super.addItem(data);
        updateSelectState();
    }

    /**
     * Either branch overwrites the current state, so setSelectable(item, true) also clears a
     * selection.
     */
    public void setSelectable(T data, boolean selectable) {
        if (selectable) {
            selectStateMap.put(data, STATE_UNSELECTED);
        } else {
            selectStateMap.put(data, STATE_DISABLED);
        }
        updateSelectState();
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * @param id 条目数据
     * @return 状态码,没有记录时返回STATE_INVALID
     */
    public int getSelectState(T id) {
        Integer state = selectStateMap.get(id);
        return state != null ? state : STATE_INVALID;
    }

    @Override
    public void onBindItemViewHolder(VM holder, int position) {

    }

    public int getSortMode() {
        return sortMode;
    }

    @Override
    public VM onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Sorts getData() in place with the comparator for newMode. sortMode changes only when the
     * data and comparators are non-empty and such a comparator exists; otherwise the call has no
     * effect.
     */
    public void switchSortMode(int newMode) {
        List<T> data = getData();
        if (!DataTypeUtils.isEmpty(data) && !DataTypeUtils.isEmpty(comparators)) {
            Comparator comparator = null;
            comparator = comparators.get(newMode);

            if (comparator != null) {
                Collections.sort(data, comparator);
                ULog.debug(logTag + " switchSortMode", "newMode:" + newMode + ",comparator:" + comparator.toString());
                notifyDataSetChanged();
                sortMode = newMode;
            }

        }

    }

    public void setSortMode(int newMode) {
        switchSortMode(newMode);
    }

    public int getSelectAllState() {
        return selectAllState;
    }

    /**
     * Count as of the last updateSelectState; getSelectedTotal returns the same value.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    public int getSelectedTotal() {
        return selectedCount;
    }

    /**
     * True only in MODE_NORMAL, which is also the only mode in which selectAll and deselectAll act
     * and the listener is notified.
     */
    public boolean isEditMode() {
        return editMode == MODE_NORMAL;
    }

    public ArrayList<T> getSelectedItems() {
        ArrayList<T> selectedItems;

        boolean workable = isEditMode() || selectStateMap != null;
        List<T> data = getData();
        ArrayList<T> selectedData = null;
        if (workable && !DataTypeUtils.isEmpty(selectStateMap)
                && !DataTypeUtils.isEmpty(data)) {
            selectedItems = new ArrayList<>();

            int selectMapSize = selectStateMap.size();
            int dataSize = data.size();
            Integer value = STATE_INVALID;
            T key = null;

            // Walks every position of the data in list order.
            // Returns null, not an empty list, when the map or the data is empty.
            for (int i = 0; i < dataSize; i++) {
                key = data.get(i);

                // Items whose state is missing or other than STATE_SELECTED are skipped, and null
                // list entries are never looked up.
                if (key != null) {
                    value = selectStateMap.get(key);
                    if (value != null && value == STATE_SELECTED) {
                        selectedItems.add(data.get(i));
                    }
                }
            }

            selectedData = selectedItems;
        }

        return selectedData;
    }

    /**
     * Turns each STATE_UNSELECTED entry into STATE_SELECTED and leaves disabled ones alone; it
     * acts only in MODE_NORMAL with a non-empty map. Map keys that are not in the current data are
     * changed too.
     */
    public void selectAll() {
        if (isEditMode() && editMode == MODE_NORMAL) {
            if (!DataTypeUtils.isEmpty(selectStateMap)) {
                Set<T> keys = selectStateMap.keySet();
                // Replacing the value of an existing key is not a structural change, so calling
                // put while iterating the key set does not throw ConcurrentModificationException.
                for (T key : keys) {
                    if (selectStateMap.get(key) == STATE_UNSELECTED) {
                        selectStateMap.put(key, STATE_SELECTED);
                    }
                }

                updateSelectState();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirror of selectAll: each STATE_SELECTED entry goes back to STATE_UNSELECTED, under the same
     * mode and emptiness conditions.
     */
    public void deselectAll() {
        if (isEditMode() && editMode == MODE_NORMAL) {
            if (!DataTypeUtils.isEmpty(selectStateMap)) {
                Set<T> keys = selectStateMap.keySet();
                for (T key : keys) {
                    if (selectStateMap.get(key) == STATE_SELECTED) {
                        selectStateMap.put(key, STATE_UNSELECTED);
                    }
                }

                updateSelectState();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 选择状态改变的回调
     */
    public interface SelectStateChangeListener {
        void onSelectStateChanged(int newSelectState);
    }

}
