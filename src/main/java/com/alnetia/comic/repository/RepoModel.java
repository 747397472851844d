package com.alnetia.comic.repository;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.Model;

public class RepoModel {

    /**
     * The stored model of this class whose key is id, or null.
     */
    public static <T extends Model> T get(Class<T> clazz, long id) {
        return new Select().from(clazz).byIds(id).querySingle();
    }
}
