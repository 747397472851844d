// Stand-in for DBFlow (com.raizlabs.android.dbflow): hears, through the ContentResolver, the
// changes BaseModel announces for the model classes it is registered for, and hands each one to
// its listeners.
package com.raizlabs.android.dbflow.runtime;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlowContentObserver extends ContentObserver {
    private static final String SCHEME = "dbflow";

    public interface OnModelStateChangedListener {
        void onModelStateChanged(Class<? extends Model> table, BaseModel.Action action);
    }

    private final Map<String, Class<? extends Model>> mTables = new ConcurrentHashMap<>();
    private final List<OnModelStateChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public FlowContentObserver() {
        // No handler: changes are delivered on the thread that saved the model.
        super(null);
    }

    /** dbflow://TableName/ACTION, the address a change of that model class is announced at. */
    public static Uri getNotificationUri(Class<? extends Model> table, BaseModel.Action action) {
        return getTableUri(table).buildUpon().appendPath(action.name()).build();
    }

    private static Uri getTableUri(Class<? extends Model> table) {
        return new Uri.Builder().scheme(SCHEME).authority(table.getSimpleName()).build();
    }

    public void registerForContentChanges(Context context, Class<? extends Model> table) {
        mTables.put(table.getSimpleName(), table);
        context.getContentResolver().registerContentObserver(getTableUri(table), true, this);
    }

    public void unregisterForContentChanges(Context context) {
        context.getContentResolver().unregisterContentObserver(this);
        mTables.clear();
    }

    public void addModelChangeListener(OnModelStateChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Class<? extends Model> table = uri == null ? null : mTables.get(uri.getAuthority());
        if (table == null) {
            return;
        }
        BaseModel.Action action = BaseModel.Action.valueOf(uri.getLastPathSegment());
        for (OnModelStateChangedListener listener : mListeners) {
            listener.onModelStateChanged(table, action);
        }
    }
}
