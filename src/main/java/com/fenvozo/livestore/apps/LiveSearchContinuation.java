/*
 * A Runnable that calls the search activity's libreAllowedLiveSearch with the channel, position
 * and click flag it captured when it was built.
 */
package com.fenvozo.livestore.apps;

import com.fenvozo.livestore.activities.SearchActivity;
import com.fenvozo.livestore.models.EPGChannel;

public final class LiveSearchContinuation implements Runnable {

    private SearchActivity activity;
    private Boolean clicked;
    private EPGChannel model;
    private Integer position;

    public LiveSearchContinuation(SearchActivity activity,
                                  EPGChannel model,
                                  Integer position,
                                  Boolean clicked) {
        this.activity = activity;
        this.model = model;
        this.position = position;
        this.clicked = clicked;
    }

    /**
     * Runs only when something runs it, for example ContentPinGate after a correct PIN; only then
     * does the captured search action go ahead.
     */
    @Override
    public void run() {
        activity.libreAllowedLiveSearch(model, position, clicked);
    }
}
