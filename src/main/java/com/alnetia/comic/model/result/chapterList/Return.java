/*
 * The paged Return part whose rows are chapter list entries.
 */
package com.alnetia.comic.model.result.chapterList;

import com.alnetia.comic.model.result.PagedReturn;

public class Return extends PagedReturn<List> {
}
