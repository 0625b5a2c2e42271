/*
 * Source of reader cells for one comic, which reports its result through the listener.
 */
package com.melsavio.loader.model.reader;

public interface IReaderCellInfoLoader {
    long getComicId();

    void load(IOnReaderCellLoadCompleteListener iOnReaderCellLoadCompleteListener);
}
