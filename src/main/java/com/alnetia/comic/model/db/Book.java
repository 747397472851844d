package com.alnetia.comic.model.db;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A book as the book page shows it; kept so the reader's chapter list can find it by id.
 */
public class Book extends BaseModel {
    @PrimaryKey
    public long id;
    public String title;
    public String author;
    public String serialized_state;
    public int classify_id;
    public String cover;
}
