package com.alnetia.comic.model.result.search;

/**
 * Title search answer: the very shape of a paged book list.
 */
public class SearchResult extends com.alnetia.comic.model.result.book.BookList {
}
