/*
 * Gson shape of the latest-chapters answer in the common envelope.
 */
package com.alnetia.comic.model.result.refresh;

import com.alnetia.comic.model.result.Envelope;

public class ChapterList extends Envelope<Return> {
}
