/*
 * Holds a parsed search response: status, total count, two filter levels and deals.
 */
package com.beldevel.beldevel.models;

import java.util.List;

public class SearchResult {
    public static class Filter {
        public List<FilterItem> lv1;
        public List<FilterItem> lv2;
    }
    public String status;
    public int totalcnt;
    public Filter filter;
    public List<DealItem> data;
}
