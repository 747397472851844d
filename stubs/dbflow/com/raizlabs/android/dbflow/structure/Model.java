// Stand-in for DBFlow (com.raizlabs.android.dbflow): a model that can be stored.
package com.raizlabs.android.dbflow.structure;

public interface Model {
    void save();
}
