/*
 * A DBFlow row for one chapter of a book's chapter list, keyed by the chapter id; book_id links it
 * to its book.
 */
package com.alnetia.comic.model.db;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One chapter of a book's chapter list.
 */
public class Chapter extends BaseModel {
    @PrimaryKey
    public long id;
    public long book_id;
    public int chapter_no;
    public int chapter_type;
    public String title;
    public String refresh_time;
    public String post_user;
    public String cover;
}
