// Stand-in for DBFlow (com.raizlabs.android.dbflow): a query by key, run by querySingle.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelTable;

public class Where<T extends Model> {
    private final Class<T> mTable;
    private final Object mId;

    Where(Class<T> table, Object id) {
        mTable = table;
        mId = id;
    }

    /** The first matching model, or null. */
    public T querySingle() {
        return ModelTable.load(mTable, mId);
    }
}
