/*
 * Serializable wrapper that nests one FilterJson under filter.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class FilterInviteJson implements Serializable {

    private FilterJson filter;

    /**
     * Leaves filter null until setFilter is called.
     */
    public FilterInviteJson() {
    }

    public FilterInviteJson(FilterJson filter) {
        this.filter = filter;
    }

    public FilterJson getFilter() {
        return filter;
    }

    public void setFilter(FilterJson filter) {
        this.filter = filter;
    }
}
