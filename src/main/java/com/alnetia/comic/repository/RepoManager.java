package com.alnetia.comic.repository;

import android.content.Context;

import com.alnetia.comic.model.db.Book;

/**
 * Keeps the books the book page opens, so a later view that only knows the id finds them.
 */
public class RepoManager {
    private Context mContext;

    public RepoManager(Context cx) {
        mContext = cx;
    }

    public void saveBook(Book book) {
        book.save();
    }

    public Book getBook(long id) {
        return RepoModel.get(Book.class, id);
    }
}
