/*
 * Couples a TabHost and a ViewPager by index. The constructor makes this object the host's tab
 * listener and the pager's adapter and page listener. addTab appends a tab to the host and its
 * fragment class and arguments to a parallel list, and the pager builds each page's fragment from
 * that list. Choosing a tab moves the pager to the same index, and settling on a page selects the
 * same tab, so the two orders must stay equal.
 */
package com.novoda.oyster.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tabs and the pager's pages in step: choosing a tab turns the pager to its page, and
 * turning the page selects its tab. Each tab is labelled with its tag.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    /**
     * Position i holds the fragment class and arguments for the host's tab i; getCount and getItem
     * read only this list.
     */
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();

    private static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The tab host shows no content of its own: the pager does.
     */
    private static class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(context);
        }
    }

    /**
     * Pages appear only as addTab is called; until then getCount is zero.
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = pager;
        tabHost.setOnTabChangedListener(this);
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    /**
     * Any indicator already set on the spec is replaced by its tag, and the host's own content is
     * an empty view. The list entry is appended in the same call as the host tab so their indices
     * match; notifyDataSetChanged then lets the pager see the new count.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setIndicator(tabSpec.getTag());
        tabSpec.setContent(new EmptyTabFactory(context));
        tabs.add(new TabInfo(clss, args));
        tabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // The fragment manager keeps fragments it has already made, so this runs only for a
        // position without one. The class must be a Fragment with a public no-argument
        // constructor, as instantiate requires.
        return Fragment.instantiate(context, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tag is ignored and the pager follows the host's current index, e.g. choosing the
        // third tab shows page 2.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
