package com.melsavio.database;

/**
 * Wraps one greenDAO entity so that it can be handed around as a database item interface.
 */
public abstract class DatabaseInfoWrapperBase<T> {
    private final T daoInfo;

    protected DatabaseInfoWrapperBase(T daoInfo) {
        this.daoInfo = daoInfo;
    }

    public T getDaoInfo() {
        return daoInfo;
    }
}
