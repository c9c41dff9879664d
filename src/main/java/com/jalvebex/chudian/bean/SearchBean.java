/*
 * Mutable record of one search entry: its text, a breakpoint string and a search time, held in
 * public fields that the getters and setters also expose.
 */
package com.jalvebex.chudian.bean;

public class SearchBean {
    /**
     * Boxed so it can be null; the three-argument and empty constructors both leave it null.
     */
    public Long id;
    public String searchText;
    public String breakpoint;
    /**
     * Primitive, so the empty constructor leaves it at 0.
     */
    public long searchTime;

    public SearchBean(Long id, String searchText, String breakpoint,
            long searchTime) {
        this.id = id;
        this.searchText = searchText;
        this.breakpoint = breakpoint;
        this.searchTime = searchTime;
    }

    public SearchBean(String searchText, String breakpoint, long searchTime) {
        this.searchText = searchText;
        this.breakpoint = breakpoint;
        this.searchTime = searchTime;
    }

    public SearchBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSearchText() {
        return this.searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getBreakpoint() {
        return this.breakpoint;
    }

    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }

    public long getSearchTime() {
        return this.searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
