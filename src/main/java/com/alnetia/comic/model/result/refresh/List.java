package com.alnetia.comic.model.result.refresh;

/**
 * A latest chapter from GetLastChapterForBookIds: the very shape of a chapter-list entry.
 */
public class List extends com.alnetia.comic.model.result.chapterList.List {
}
