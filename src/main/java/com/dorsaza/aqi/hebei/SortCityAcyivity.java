/*
 * Shows air-quality rankings in a TabHost whose pages sit in a ViewPager managed by TabsAdapter,
 * using the station list held statically by ShiJiaZhuangActivity. The "bool" intent extra picks
 * the mode: true builds three realtime tabs (Beijing-Tianjin-Hebei, national, composite index),
 * false builds two tabs for yesterday. Tab changes and the refresh button reach the pages through
 * the public ZuoRiPaiHan fields jintian, zuotian and zonghezhishu, calling setDate(false) when a
 * tab is chosen and setDate(true) on refresh. The header time comes from the first list entry on
 * the first tab and from the "date_time" shared preference on the others.
 */
package com.dorsaza.aqi.hebei;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorsaza.adapter.TabsAdapter;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.fragment.PaimingFragment;
import com.dorsaza.fragment.PaimingFragmentZuoRi;
import com.dorsaza.fragment.SortAQIFragment;
import com.dorsaza.fragment.SortAQIFragmentDay;
import com.dorsaza.fragment.ZongHeZhiShuFragment;
import com.dorsaza.help.DateHelp;
import com.dorsaza.utils.SharedPreferencesMy;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.widget.ProgressDialogView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 *
 */

public class SortCityAcyivity extends BaseFragmentActivity {
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private TextView name;
    private String cityName;
    private Button sortButton;
    /**
     * Set back to true in onResume; isZuoTian is also reset in onDestroy and decides whether
     * choosing the second yesterday tab calls setDate(false).
     */
    public boolean iszonghezhishu = true;
    public boolean isJinTian = true, isZuoTian = true;
    private ImageButton refImageButton;
    private TextView timeText;
    /**
     * Replaced in onCreate by the static ShiJiaZhuangActivity.allAirList, so this empty list only
     * holds until onCreate runs; that same list then goes into the first tab's bundle.
     */
    public List<GetAirStationDate> chuLaiDeAirList = new ArrayList<GetAirStationDate>();
    private List<GetAirStationDate> airStationDatelist = new ArrayList<GetAirStationDate>();
    /**
     * Read from the "bool" extra and true when the extra is absent; true selects realtime mode,
     * false yesterday mode, and the refresh button uses it to choose which page callbacks to fire.
     */
    private boolean bool;
    public ProgressDialogView progressDialogView;
    /**
     * When true, pressing back sets ShiJiaZhuangActivity.canExit before the normal back handling.
     */
    public boolean isCheckItem;
    /**
     * Callbacks into the pages, public so they can be assigned from outside this class; they are
     * null until then.
     */
    public ZuoRiPaiHan zuotian, jintian, zonghezhishu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bool = getIntent().getBooleanExtra("bool", true);
        setContentView(R.layout.activity_sortcity);
        initView();
        // A null or empty list builds no tabs and leaves mTabHost null, which onSaveInstanceState
        // checks.
        chuLaiDeAirList = ShiJiaZhuangActivity.allAirList;
        if (chuLaiDeAirList == null || chuLaiDeAirList.size() == 0) {
        } else {
            if (bool) {
                mTabHost = (TabHost) findViewById(android.R.id.tabhost);
                // setup() has to run before any tab is added to a TabHost that is found by id.
                mTabHost.setup();
                mViewPager = (ViewPager) findViewById(R.id.activity_sortcity_pager);
                mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager, bool);
                Bundle bundle = new Bundle();
                // The regional realtime tab gets the whole station list as a Serializable, while
                // the other tabs only get the city passed in the intent.
                bundle.putSerializable("airList", (Serializable) chuLaiDeAirList);
                Bundle bundle1 = new Bundle();
                bundle1.putString("city", getIntent().getStringExtra("city"));
                mTabsAdapter.addTab(mTabHost.newTabSpec("today").setIndicator("京津冀实时排名", getResources().getDrawable(R.drawable.tab_bg)), SortAQIFragment.class, bundle);
                mTabsAdapter.addTab(mTabHost.newTabSpec("three").setIndicator("全国实时排名", getResources().getDrawable(R.drawable.tab_bg)), PaimingFragment.class, bundle1);
                mTabsAdapter.addTab(mTabHost.newTabSpec("zonghe").setIndicator("综合指数排名", getResources().getDrawable(R.drawable.tab_bg)), ZongHeZhiShuFragment.class, bundle1);
                // initTab runs after all addTab calls because it styles every indicator that
                // exists at that moment.
                initTab(savedInstanceState);
                name.setText("实时排行榜");
                mTabHost.setCurrentTab(0);
                // The list is non-empty in this branch, so entry 0 exists; its date_Time is
                // formatted once and reused whenever the first tab is chosen again.
                final String dateT = DateHelp.fabuTime(chuLaiDeAirList.get(0).date_Time);
                timeText.setText("更新时间：" + dateT);
                WindowManager wm = this.getWindowManager();
//获得屏幕和控件宽度
                Display display = wm.getDefaultDisplay();
                // Width for any tab past the third, which the switch below sends to its default
                // case.
                int w = display.getWidth() / 3;
/*依次遍历调整每个子通道*/
                TabWidget tw = mTabHost.getTabWidget();
                for (int i = 0; i < tw.getChildCount(); i++) {
                    View v = tw.getChildAt(i);
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    // Widths are shares of the screen width, 2/5, 1.5/5 and 1.5/5, which add up to
                    // the full width; on a 1080-pixel screen the tabs get 432, 324 and 324 pixels.
                    switch (i) {
                        case 0:
                            lp.width = (int) (display.getWidth() / 5.0 * 2.0);
                            break;
                        case 2:
                            lp.width = (int) (display.getWidth() / 5.0 * 1.5);
                            break;
                        case 1:
                            lp.width = (int) (display.getWidth() / 5.0 * 1.5);
                            break;
                        default:
                            lp.width = w;
                            break;

                    }
                    v.setLayoutParams(lp);
                    getTabView(i);
                }
                // Tab tags, not indices, pick the page, the title and the time source.
                mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        if (tabId.equals("today")) {
                            name.setText("实时排行榜");
                            mViewPager.setCurrentItem(0);
                            timeText.setText("更新时间：" + dateT);
                        } else if (tabId.equals("three")) {
                            name.setText("实时排行榜");
                            mViewPager.setCurrentItem(1);
                            // The national tab is told to update with setDate(false), and its time
                            // comes from the saved "date_time" preference rather than from the
                            // list.
                            jintian.setDate(false);
                            timeText.setText(
                                    "更新时间：" + SharedPreferencesMy
                                            .getInfo(SortCityAcyivity.this, "date_time"));
                        } else {
                            // The composite-index tab leaves the title and the time text as they
                            // were.
                            mViewPager.setCurrentItem(2);
                            zonghezhishu.setDate(false);
                        }
                    }
                });
            } else {
                mTabHost = (TabHost) findViewById(android.R.id.tabhost);
                mTabHost.setup();
                mViewPager = (ViewPager) findViewById(R.id.activity_sortcity_pager);
                mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager, bool);
                Bundle bundle = new Bundle();
                bundle.putSerializable("airList", (Serializable) chuLaiDeAirList);
                Bundle bundle1 = new Bundle();
                bundle1.putString("city", getIntent().getStringExtra("city"));
                // Yesterday mode uses the day fragments and only two tabs, and no width adjustment
                // runs here, so the indicators keep their default layout.
                mTabsAdapter.addTab(mTabHost.newTabSpec("today").setIndicator("京津冀昨日排名", getResources().getDrawable(R.drawable.tab_bg)), SortAQIFragmentDay.class, bundle);
                mTabsAdapter.addTab(mTabHost.newTabSpec("three").setIndicator("全国昨日排名", getResources().getDrawable(R.drawable.tab_bg)), PaimingFragmentZuoRi.class, bundle1);
                initTab(savedInstanceState);
                name.setText("昨日排行榜");
                mTabHost.setCurrentTab(0);
                // Takes DayDate_Time from entry 0 instead of the realtime date_Time.
                final String dateT = DateHelp.fabuTime(chuLaiDeAirList.get(0).DayDate_Time);
                timeText.setText("更新时间：" + dateT);
                mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        if (tabId.equals("today")) {
                            mViewPager.setCurrentItem(0);
                            timeText.setText("更新时间：" + dateT);
                        } else {
                            mViewPager.setCurrentItem(1);
                            // isZuoTian is reset to true in onResume and onDestroy, and the code
                            // shown never sets it to false.
                            if (isZuoTian) {
                                zuotian.setDate(false);
                            }
                            timeText.setText("更新时间："
                                    + SharedPreferencesMy.getInfo(SortCityAcyivity.this,
                                    "date_time"));
                        }
                    }
                });
            }
        }
    }

    /**
     * Restyles each indicator, expecting a RelativeLayout with android.R.id.title and
     * android.R.id.icon: the title is centred at 16sp, the icon is hidden, the first tab gets a
     * lighter grey background and the colour resource for its text, and the rest get a darker grey
     * with grey text.
     */
    private void initTab(Bundle savedInstanceState) {
        TabWidget tw = mTabHost.getTabWidget();
        for (int i = 0; i < tw.getChildCount(); i++) {
            TextView title = (TextView) tw.getChildAt(i).findViewById(
                    android.R.id.title);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) title.getLayoutParams();
            // A rule value of 0 clears ALIGN_PARENT_BOTTOM, so CENTER_IN_PARENT alone places the
            // title.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT,
                    RelativeLayout.TRUE);
            title.setTextSize(16);
            RelativeLayout v = (RelativeLayout) tw.getChildAt(i);
            // 设置图片去掉
            v.findViewById(android.R.id.icon).setVisibility(View.GONE);
            v.setGravity(Gravity.CENTER);
            if (i == 0) {
                title.setTextColor(getResources().getColor(R.color.tabhost_text_color));
                v.setBackgroundColor(Color.rgb(222, 222, 222));
            } else {
                title.setTextColor(Color.rgb(100, 100, 100));
                v.setBackgroundColor(Color.rgb(188, 188, 188));
            }

        }
        // Selects the tab whose tag onSaveInstanceState stored under "tab"; on a fresh start the
        // bundle is null and the current tab stays as it is.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set
            // the
            // tab
            // as
            // per
            // the
            // saved
            // state
        }
    }

    /**
     * Looks up the header views, so it must run after setContentView. The sort button is hidden,
     * so its handler, which opens PaimingActivity with the same city extra, only fires if the
     * button is made visible again.
     */
    private void initView() {
        timeText = (TextView) findViewById(R.id.main_current_time);
        name = (TextView) findViewById(R.id.main_appname);
        sortButton = (Button) findViewById(R.id.head_button_all_list);
        sortButton.setVisibility(View.GONE);
        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(SortCityAcyivity.this, PaimingActivity.class);
                it.putExtra("city", getIntent().getStringExtra("city"));
                startActivity(it);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        refImageButton = (ImageButton) findViewById(R.id.ibtn_refresh);
        refImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Realtime mode refreshes the composite and realtime pages and yesterday mode
                // refreshes the yesterday page, each through setDate(true) and only when its
                // callback is assigned.
                if (!bool) {
                    if (zuotian != null) {
                        zuotian.setDate(true);
                    }
                }
                if(bool){
                    if(zonghezhishu!=null){
                        zonghezhishu.setDate(true);
                    }
                }
                if (bool) {
                    if (jintian != null) {
                        jintian.setDate(true);
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabs are only set up when there was data to show
        if (mTabHost != null) {
            outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
            // selected
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isZuoTian = true;
    }

    /**
     * Sets the header time from the "date_time" preference, the same source the tabs after the
     * first use.
     */
    public void setTime() {
        timeText.setText("更新时间：" + SharedPreferencesMy.getInfo(this, "date_time"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume turns all three flags back on.
        iszonghezhishu = true;
        isJinTian = true;
        isZuoTian = true;

    }

    /**
     * Inflates a tab_indicator view with blue text for index 0 and black text otherwise; the view
     * goes back to the caller, and this method does not attach it anywhere.
     */
    private View getTabView(int i) {
        View view = getLayoutInflater().inflate(R.layout.tab_indicator, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_text);
        if (i == 0) {
            textView.setTextColor(Color.rgb(59, 137, 192));
        } else {
            textView.setTextColor(Color.BLACK);
        }
        view.setBackgroundResource(R.drawable.tab_selector);
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCheckItem) {
                ShiJiaZhuangActivity.canExit = true;
            }
        }
        // super.onKeyDown still runs, so back keeps its usual behaviour after the flag is set.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback the activity uses to have a ranking page update: setDate(true) comes from the
     * refresh button, and setDate(false) comes when the page's tab is chosen, for the yesterday
     * page only while isZuoTian is true.
     */
    public interface ZuoRiPaiHan {
        public void setDate(boolean bool);
    }
}
