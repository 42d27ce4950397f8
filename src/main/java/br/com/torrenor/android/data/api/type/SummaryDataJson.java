/*
 * A Serializable wrapper that holds a single SummaryJson, null until it is set.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class SummaryDataJson implements Serializable {
    private SummaryJson summary;

    public SummaryJson getSummary() {
        return summary;
    }

    public void setSummary(SummaryJson summary) {
        this.summary = summary;
    }
}
