package com.alnetia.comic.model.result.images;

/**
 * Answer of /ComicBooks/GetChapter (APIManager.getImages); nothing reads its members.
 */
public class ComicImages {
}
