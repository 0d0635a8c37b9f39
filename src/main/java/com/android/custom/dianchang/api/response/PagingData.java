/*
 * Plain data holder for one page of items together with its paging counters; it has no logic.
 */
package com.android.custom.dianchang.api.response;

import java.util.Collection;

public class PagingData<DataType> {
    public Collection<DataType> items;
    public int pageNum;
    public int pageSize;
    public int pages;
    public int prePageNo;
    public int total;
}
