// Stand-in for DBFlow (com.raizlabs.android.dbflow): a stored model. save() writes the row and
// tells every FlowContentObserver registered for the model's class.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.FlowContentObserver;

public abstract class BaseModel implements Model {

    public enum Action {
        SAVE
    }

    @Override
    public void save() {
        ModelTable.save(this);
        FlowManager.getContext().getContentResolver().notifyChange(
                FlowContentObserver.getNotificationUri(getClass(), Action.SAVE), null, true);
    }
}
