/*
 * Runs one day's word review. The queue of word ids comes from a comma-separated preference saved
 * by an earlier session, or else from ReviewPlanner's list for the day. "Remember" drops the
 * current word and saves the shorter queue; "not remember" moves to the next word, wrapping at the
 * end, so forgotten words return until every one is remembered. When the queue empties, the day is
 * marked reviewed, the saved queue is cleared and a finish view appears, whose button opens the
 * share screen.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.ReviewPlanner;
import com.valbelix.beidanci.util.WordRepository;
import com.valbelix.beidanci.view.WordView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityReview extends ActivityBase implements View.OnClickListener {
    private WordRepository wordRepository;

    private WordView wordView;
    private TextView indexText;
    private View finishView;
    private View reviewView;

    /**
     * Word ids still to review, shrinking as words are remembered. currentIndex points into this
     * list and goes back to 0 when it runs past the end.
     */
    private List<Integer> reviewIds;
    /**
     * Queue size when the screen opened, kept fixed as the counter's denominator.
     */
    private int totalCount;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        wordView = (WordView) findViewById(R.id.review_word_view);
        indexText = (TextView) findViewById(R.id.review_word_index);
        finishView = findViewById(R.id.review_finish_img);
        reviewView = findViewById(R.id.view_word_review);

        findViewById(R.id.review_remember).setOnClickListener(this);
        findViewById(R.id.review_not_remember).setOnClickListener(this);
        findViewById(R.id.reveiw_finish_btn).setOnClickListener(this);

        wordRepository = new WordRepository(this);

        // A saved queue lets a reopened review carry on with the words that are left instead of
        // starting the full list again.
        String reviewstr = PrefUtils.getString(this, "review_today", null);
        currentIndex = 0;
        if (TextUtils.isEmpty(reviewstr)) {
            reviewIds = new ReviewPlanner(this).loadDayIds();
        } else {
            String[] ids = reviewstr.split(",");
            if (ids == null || ids.length == 0) {
                reviewIds = new ReviewPlanner(this).loadDayIds();
            } else {
                reviewIds = new ArrayList<Integer>();
                for (int i = 0; i < ids.length; i++) {
                    // Each piece must be a decimal integer, which is the format saveReviewList
                    // writes.
                    reviewIds.add(Integer.valueOf(ids[i]));
                }
            }
        }

        totalCount = reviewIds.size();
        // With an empty queue no word is loaded and the counter reads 0/0.
        if (totalCount > 0) {
            wordView.setData(wordRepository.loadWord(reviewIds.get(currentIndex)));
        }
        updateIndexText();
    }

    private void updateIndexText() {
        // Shows words left over the starting total, for example 7/10 after three of ten words are
        // remembered.
        indexText.setText(reviewIds.size() + "/" + totalCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.review_remember:
            if (reviewIds.size() == 0) {
                return;
            }
            // Removing at currentIndex shifts the next word into that slot, so the index is not
            // advanced. If the removed word was the last one, showCurrentWord wraps to 0.
            reviewIds.remove(currentIndex);
            if (reviewIds.size() == 0) {
                // Returns before saveReviewList, so the counter is not refreshed here;
                // onReviewFinished clears the saved queue instead.
                onReviewFinished();
                return;
            }
            saveReviewList();
            showCurrentWord();
            break;
        case R.id.review_not_remember:
            // The forgotten word stays in the queue and comes back after the wrap in
            // showCurrentWord. The queue is not saved on this path.
            currentIndex++;
            showCurrentWord();
            break;
        case R.id.reveiw_finish_btn:
            // 跳转到分享
            Intent intent = new Intent(this, ActivityShare.class);
            AppUtils.startActivity(this, intent);
            finish();
            break;
        }
    }

    /**
     * Refreshes the counter, then writes the queue back as ids joined by commas with no trailing
     * comma, so [4, 9, 12] becomes "4,9,12". An empty queue writes nothing and leaves the previous
     * value in place.
     */
    private void saveReviewList() {
        updateIndexText();
        Iterator<Integer> iterator = reviewIds.iterator();
        if (iterator.hasNext()) {
            StringBuilder sb = new StringBuilder();
            while (true) {
                sb.append(iterator.next());
                if (!iterator.hasNext()) {
                    break;
                }
                sb.append(",");
            }
            PrefUtils.putString(this, "review_today", sb.toString());
        }
    }

    private void showCurrentWord() {
        // The wrap check runs before the empty check. For example, index 3 in a queue of 3 goes
        // back to 0.
        if (currentIndex >= reviewIds.size()) {
            currentIndex = 0;
        }
        if (reviewIds.size() == 0) {
            return;
        }
        wordView.setData(wordRepository.loadWord(reviewIds.get(currentIndex)));
    }

    private void onReviewFinished() {
        BeidanciDatabase.getInstance(this).markTodayReviewed();
        // Clearing the saved queue makes the next session load its ids from ReviewPlanner again.
        PrefUtils.putString(this, "review_today", null);
        wordView.setVisibility(View.GONE);
        reviewView.setVisibility(View.GONE);
        finishView.setVisibility(View.VISIBLE);
    }
}
