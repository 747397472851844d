/*
 * The paged Return part whose rows are book list entries.
 */
package com.alnetia.comic.model.result.book;

import com.alnetia.comic.model.result.PagedReturn;

public class Return extends PagedReturn<List> {
}
