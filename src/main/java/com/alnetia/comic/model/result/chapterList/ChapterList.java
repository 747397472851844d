/*
 * Gson shape of a paged chapter list answer in the common envelope.
 */
package com.alnetia.comic.model.result.chapterList;

import com.alnetia.comic.model.result.Envelope;

public class ChapterList extends Envelope<Return> {
}
