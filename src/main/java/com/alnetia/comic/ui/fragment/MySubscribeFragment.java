package com.alnetia.comic.ui.fragment;

import com.alnetia.comic.query.QueryParam;

/**
 * The signed-in user's subscribed books in the Subscription tab. It is the Recent list of the
 * default type, whose adapter fetches the subscription list when signed in; a tap on a row opens
 * its latest chapter. Every load goes to the server, since the local copy belongs to the Recent
 * tab.
 */
public class MySubscribeFragment extends RecentFragment {

    @Override
    public void query(int type, int from) {
        super.query(type, QueryParam.FROM_NETWORK);
    }
}
