// Stand-in for DBFlow (com.raizlabs.android.dbflow): the table of a query; byIds selects by key.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.Model;

public class From<T extends Model> {
    private final Class<T> mTable;

    From(Class<T> table) {
        mTable = table;
    }

    /** The rows whose primary key equals id (a model here has one key field). */
    public Where<T> byIds(Object id) {
        return new Where<>(mTable, id);
    }
}
