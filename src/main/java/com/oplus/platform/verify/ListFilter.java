/*
 * Builds an allow-list from comma-separated text and answers membership queries; an empty list
 * allows nothing.
 */
package com.oplus.platform.verify;

import com.oplus.platform.util.StringListUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListFilter {
    /**
     * The copy-on-write list lets isAllowed read without locking.
     */
    private List<String> allowedList = new CopyOnWriteArrayList<>();

    public ListFilter(String listText) {
        this.allowedList.clear();
        this.allowedList.addAll(StringListUtil.split(listText, ","));
    }

    public boolean isAllowed(String item) {
        if (this.allowedList.size() != 0) {
            return this.allowedList.contains(item);
        }
        return false;
    }
}
