/*
 * Pages a timeline's stories as ContentFragments, one per story, giving each the source screen,
 * the timeline's feed id and the story's toString() text under "STORY_JSON". The story list is
 * read from the timeline once, in the constructor. An empty timeline still yields one page, whose
 * fragment gets no story text. getArticleIndexOf maps a story back to its page by comparing
 * absolute URLs.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;

import java.util.List;

public class ArticleContentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Story> articles;
    private final String sourceScreen;
    private final Timeline timeline;

    public ArticleContentPagerAdapter(FragmentManager fm, final String sourceScreen, final Timeline timeline) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.sourceScreen = sourceScreen;
        this.timeline = timeline;
        // getCount and getItem use this list from here on; getArticles is not called again.
        articles = timeline.getArticles();
    }

    @Override
    public Fragment getItem(int position) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putString("SOURCE_SCREEN", sourceScreen);

        args.putString("FEED_ID", timeline.getFeedId());
        // With no stories, getCount still reports one page, so position 0 arrives here and that
        // fragment gets only the source screen and feed id.
        if (articles.size() > 0 && position < articles.size()) {
            args.putString("STORY_JSON", articles.get(position).toString());
        }


        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getCount() {
        // For example, 0 stories gives 1 page and 3 stories give 3 pages.
        return articles.size() > 0 ? articles.size() : 1;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no pager or fragment state to restore later.
        return null;
    }

    /**
     * Matches on getAbsoluteUrl, so a different Story object with the same URL finds the same
     * page.
     */
    public int getArticleIndexOf(final Story article) {

        for (int index = 0; index < articles.size(); index++) {
            if (articles.get(index).getAbsoluteUrl().equals(article.getAbsoluteUrl())) {
                return index;
            }
        }

        // When no URL matches, the result is 0, the first page.
        return 0;
    }

}
