/*
 * A DBFlow row keyed by book_id, holding the chapter last read in that book and its text.
 */
package com.alnetia.comic.model.db;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The chapter last opened in the reader, one per book.
 */
public class LastReadChapter extends BaseModel {
    @PrimaryKey
    public long book_id;
    public long chapter_id;
    public String chapter_text;

    /**
     * Each book has one row, because save() on the same book_id overwrites the earlier entry.
     */
    public static void setLastReadingChapter(long bookId, long chapterId, String text) {
        LastReadChapter last = new LastReadChapter();
        last.book_id = bookId;
        last.chapter_id = chapterId;
        last.chapter_text = text;
        last.save();
    }
}
