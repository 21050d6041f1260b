/*
 * Click handler for one row of the follow list that starts the follow flow for that row's user
 * through the adapter's activity.
 */
package com.valbelix.beidanci;

import android.view.View;

import com.valbelix.beidanci.entity.TextEntry;

class FollowClickListener implements View.OnClickListener {
    final ActivityFollow.FollowAdapter adapter;
    final TextEntry user;

    FollowClickListener(ActivityFollow.FollowAdapter followAdapter, TextEntry textEntry) {
        this.adapter = followAdapter;
        this.user = textEntry;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.startFollow(user);
    }
}
