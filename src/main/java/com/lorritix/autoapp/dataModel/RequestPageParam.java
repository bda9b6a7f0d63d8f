/*
 * Both fields start at 0, so callers set them before use; e.g. the third page of 20 items is
 * pageIndex 3, pageSize 20.
 */
package com.lorritix.autoapp.dataModel;

/**
 * Paging of a list request: pageIndex starts at 1.
 */
public class RequestPageParam {
    private int pageIndex;
    private int pageSize;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
