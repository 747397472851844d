// Stand-in for DBFlow (com.raizlabs.android.dbflow): the start of a query.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.Model;

public class Select {
    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
