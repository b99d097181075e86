// Stand-in for LoopViewPager (com.imbryk.viewPager.LoopViewPager, source-only, no registry serves it), on androidx.
// A ViewPager whose pages loop: the adapter set is wrapped so the pager holds n + 2 pages, a copy of the last page
// before the first and a copy of the first after the last; when a swipe settles on a copy the pager jumps, without
// animation, to the page it copies. setCurrentItem/getCurrentItem and getAdapter speak in the real adapter's terms.
// A FragmentPagerAdapter (or FragmentStatePagerAdapter) is handed the pager's positions 0..n+1 unchanged and maps
// them itself (0 -> last, k -> k-1, n+1 -> first); any other adapter is handed real positions.
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {

    private PagerAdapter realAdapter;
    private LoopAdapter loopAdapter;
    private boolean boundaryCaching;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Listeners added by callers get pager positions 0..n+1, copies included. The library
        // instead reports real positions to its page-change listener.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    leaveCopy();
                }
            }
        });
    }

    /** When set, the two copy pages of a view adapter are kept, not destroyed, when they leave the window. */
    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.release();
        }
        realAdapter = adapter;
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null && loopAdapter.getCount() > 0) {
            super.setCurrentItem(1, false);
        }
    }

    /** The adapter given to setAdapter, not the looping wrapper. */
    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    /** item is a real position; positions past either end wrap around. */
    @Override
    public void setCurrentItem(int item) {
        int n = realCount();
        super.setCurrentItem(n == 0 ? item : Math.floorMod(item, n) + 1);
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    private int realCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    private int toReal(int position) {
        int n = realCount();
        return n == 0 ? position : Math.floorMod(position - 1, n);
    }

    /** On the copy of a page: go to the page itself. */
    private void leaveCopy() {
        int n = realCount();
        int position = super.getCurrentItem();
        if (n > 0 && (position == 0 || position == n + 1)) {
            super.setCurrentItem(toReal(position) + 1, false);
        }
    }

    private final class LoopAdapter extends PagerAdapter {

        private final PagerAdapter real;
        private final boolean passThrough;
        private final SparseArray<Object> keptCopies = new SparseArray<Object>();
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
        private ViewGroup container;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            passThrough = real instanceof FragmentPagerAdapter || real instanceof FragmentStatePagerAdapter;
            // the caller notifies the real adapter; the pager listens to this one
            real.registerDataSetObserver(observer);
        }

        void release() {
            real.unregisterDataSetObserver(observer);
            dropKeptCopies();
        }

        private int inner(int position) {
            return passThrough ? position : toReal(position);
        }

        private boolean isCopy(int position) {
            return position == 0 || position == getCount() - 1;
        }

        private void dropKeptCopies() {
            for (int i = 0; i < keptCopies.size(); i++) {
                real.destroyItem(container, inner(keptCopies.keyAt(i)), keptCopies.valueAt(i));
            }
            keptCopies.clear();
        }

        @Override
        public void notifyDataSetChanged() {
            dropKeptCopies();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int n = real.getCount();
            return n == 0 ? 0 : n + 2;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            this.container = container;
            Object kept = keptCopies.get(position);
            if (kept != null) {
                keptCopies.remove(position);
                return kept;
            }
            return real.instantiateItem(container, inner(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            this.container = container;
            if (boundaryCaching && !passThrough && isCopy(position)) {
                keptCopies.put(position, object);
                return;
            }
            real.destroyItem(container, inner(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            real.setPrimaryItem(container, inner(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = real.getItemPosition(object);
            return position < 0 || passThrough ? position : position + 1;
        }
    }
}
