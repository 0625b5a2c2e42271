/*
 * Holds per-image placement data as plain state: a position, a bounding rectangle, a list of
 * TucaoEntity items, and row, column, count and offset values. Each has a getter and setter, with
 * no logic of its own. The list and rectangle are kept as the references passed in, so later
 * changes by the caller show through. Both stay null until their setters are called.
 */
package com.melsavio.phone.read.core.danmu;

import android.graphics.RectF;

import com.melsavio.loader.entitys.TucaoEntity;

import java.util.List;

public class ImageTucaoHelper {

    private int position;
    private RectF bounds;
    private List<TucaoEntity> tucaoList;
    private int row;
    private int column;
    private int count;
    private int offset;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setTucaoList(List<TucaoEntity> tuchaoList) {
        this.tucaoList = tuchaoList;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public RectF getBounds() {
        return bounds;
    }

    public List<TucaoEntity> getTucaoList() {
        return tucaoList;
    }
}
