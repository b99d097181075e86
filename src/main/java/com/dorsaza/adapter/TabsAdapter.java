/*
 * Keeps a TabHost and a ViewPager in step. Each added tab stores a fragment class and its
 * arguments in a list, and gets an empty placeholder view as its tab content. The pager builds the
 * real page for a position from that list. The constructors register this object as the host's tab
 * listener, as the pager's adapter and as its page listener, so a tab tap moves the pager and a
 * swipe moves the tab selection. Tab indices and page positions are the same numbers because both
 * are appended together, and the tab labels are recoloured on each page selection.
 */
package com.dorsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorsaza.aqi.shijiazhuang.R;

import java.util.ArrayList;

/**
 * This is a helper class that implements the management of tabs and all
 * details of connecting a ViewPager with associated TabHost. Each tab gets
 * a dummy view as its content, and the real pages are shown by the
 * ViewPager. It listens to changes in tabs, and takes care of switching to
 * the correct page in the ViewPager whenever the selected tab changes.
 */
public class TabsAdapter extends FragmentPagerAdapter implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * One entry per tab, in the order tabs were added; getCount and getItem read it by page
     * position.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private boolean bool = true;

    /**
     * What getItem needs to build one tab's page: the fragment class, instantiated by name, and
     * its argument bundle.
     */
    final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clss = _class;
            args = _args;
        }
    }

    /**
     * The TabHost needs content for every tab, but the visible page comes from the ViewPager, so
     * each tab gets an empty view with zero minimum size.
     */
    class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * The pager receives this adapter before any tab exists, so its count is zero until addTab
     * calls notifyDataSetChanged.
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost,
                       ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }
    /**
     * Wires the listeners and adapter the same way as the first constructor.
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost,
                       ViewPager pager,boolean bool) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * The list entry and the host tab are added in one call, which keeps their indices equal;
     * notifyDataSetChanged then lets the pager read the new count.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);
        mTabs.add(info);

        mTabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    /**
     * Performs the same steps as addTab: appends a list entry and a host tab, then notifies the
     * pager.
     */
    public void upDataTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);
        mTabs.add(info);

        mTabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    /**
     * Empties both the page list and the host's tabs.
     */
    public void clear() {
        mTabs.clear();
        mTabHost.clearAllTabs();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment yet for the position;
     * Fragment.instantiate creates the class by name through its no-argument constructor and
     * attaches args.
     */
    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        return Fragment.instantiate(mContext, info.clss.getName(),
                info.args);
    }

    /**
     * The tab id is not used; the host's current index is taken directly as the page position.
     */
    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Blocking focus on the widget's descendants while the tab changes stops the selected
     * indicator from taking focus away from the pager; the old setting is put back straight after.
     */
    @Override
    public void onPageSelected(int position) {
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
        // 自定义的标签视图（HistoryActivity的tab_indicator）没有平台标题：选中的文字为蓝色，其余为黑色
        if (widget.getChildAt(position).findViewById(android.R.id.title) == null) {
            // Only tab_text is looked up, so every indicator of this kind needs a TextView with
            // that id; with three tabs and position 1, the middle one turns blue and tabs 0 and 2
            // turn black.
            for (int i = 0; i < getCount(); i++) {
                ((TextView) widget.getChildAt(i).findViewById(R.id.tab_text))
                        .setTextColor(i == position ? Color.rgb(59, 137, 192) : Color.BLACK);
            }
            return;
        }
        // Platform-style indicators: the selected title takes the same blue as above.
        TextView title = (TextView) widget.getChildAt(position)
                .findViewById(android.R.id.title);
        title.setTextColor(Color.rgb(59, 137, 192));

        // Every other tab gets a grey title and a darker grey background; the cast requires each
        // indicator's root view to be a RelativeLayout.
        for (int i = 0; i < getCount(); i++) {
            if (i != position) {
                TextView t = (TextView) widget.getChildAt(i)
                        .findViewById(android.R.id.title);
                t.setTextColor(Color.rgb(100, 100, 100));
                RelativeLayout v = (RelativeLayout) widget.getChildAt(i);
                v.setBackgroundColor(Color.rgb(188, 188, 188));
            }

        }

        // The selected indicator hides its icon, centres its content and takes the lightest
        // background, so it stands out from the others.
        RelativeLayout v = (RelativeLayout) widget.getChildAt(position);

        v.findViewById(android.R.id.icon).setVisibility(View.GONE);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundColor(Color.rgb(222, 222, 222));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
