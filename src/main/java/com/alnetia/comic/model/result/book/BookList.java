/*
 * Gson shape of a paged book list answer inside the common envelope.
 */
package com.alnetia.comic.model.result.book;

import com.alnetia.comic.model.result.Envelope;

public class BookList extends Envelope<Return> {
}
