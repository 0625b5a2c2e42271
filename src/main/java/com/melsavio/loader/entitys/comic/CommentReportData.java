package com.melsavio.loader.entitys.comic;

/**
 * Answer of comment/report: whether the report was recorded.
 */
public class CommentReportData {

    private boolean report;

    public boolean getReport() {
        return report;
    }
}
