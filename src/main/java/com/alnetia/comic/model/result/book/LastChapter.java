package com.alnetia.comic.model.result.book;

/**
 * A book's latest chapter: the very shape of a chapter-list entry.
 */
public class LastChapter extends com.alnetia.comic.model.result.chapterList.List {
}
