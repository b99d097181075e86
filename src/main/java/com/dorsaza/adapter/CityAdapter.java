/*
 * Supplies a ViewPager with one page per air-station entry plus one page holding a CountyFragment
 * for deleteAirList, with the page count fixed at construction as list size plus one. getItem
 * builds each page and caches it in fragments. notifyDataSetChanged walks that cache and pushes
 * current list data into each page using the same index mapping, then lets the pager refresh.
 */
package com.dorsaza.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorsaza.fragment.ArrayListFragment;
import com.dorsaza.fragment.CountyFragment;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.List;

public class CityAdapter extends FragmentPagerAdapter {
	/**
	 * Indexed by page position; length getCount()+2 leaves room for index getCount()+1, which both
	 * getItem and notifyDataSetChanged map to the first entry.
	 */
	private Fragment[] fragments;
	/**
	 * Passed unchanged to every ArrayListFragment; the first constructor keeps true.
	 */
	private boolean bool = true;

	private int count = 0;
	List<GetAirStationDate> airList;

	private List<GetAirStationDate> deleteAirList;

	private FragmentManager fm;

	public CityAdapter(FragmentManager fm, List<GetAirStationDate> airList,
			int pos, List<GetAirStationDate> deleteAirList) {
		super(fm);
		this.fm = fm;
		this.airList = airList;
		// Assigned only in the constructors, so later changes to airList's size do not change the
		// page count; three entries give four pages.
		count = airList.size() + 1;
		this.deleteAirList = deleteAirList;
		fragments = new Fragment[count + 1 + 1];
	}

	public CityAdapter(FragmentManager fm, List<GetAirStationDate> airList,
			int pos, boolean bool, List<GetAirStationDate> deleteAirList) {
		super(fm);
		this.airList = airList;
		count = airList.size() + 1;
		this.bool = bool;
		this.deleteAirList = deleteAirList;
		fragments = new Fragment[count + 1 + 1];
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so
		// current pages are re-instantiated.
		return (POSITION_NONE);
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment mFrag;
		// Checked first: with three entries count is 4, so page 2 is the CountyFragment, page 0
		// shows entry 2, page 1 entry 0 and page 3 entry 1.
		if (pos == getCount() - 2) {
			mFrag = new CountyFragment(deleteAirList);
			fragments[pos] = mFrag;
		} else {

			if (pos == getCount() + 1) {
				mFrag = new ArrayListFragment(airList.get(0), bool);
			} else if (pos == 0) {
				mFrag = new ArrayListFragment(
						airList.get(airList.size() - 1), bool);
			} else {
				// Page size has pos-1 equal to size-1, so it steps back one entry; entry size-1
				// therefore appears only on page 0.
				if (pos - 1 == airList.size() - 1 || pos - 1 == airList.size()) {

					mFrag = new ArrayListFragment(airList.get(pos - 1 - 1),
							bool);

				} else {

					mFrag = new ArrayListFragment(airList.get(pos - 1), bool);

				}
			}
			fragments[pos] = mFrag;
		}
		return mFrag;
	}

	@Override
	public void notifyDataSetChanged() {

		// Fragments the FragmentManager already holds are reused rather than rebuilt through
		// getItem, so fresh data is pushed into them here; these branches must stay in step with
		// getItem or a cast will not match the type stored in that slot.
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null) {
				if (i == getCount() - 2) {
					CountyFragment countyFragment = (CountyFragment) fragments[i];

					countyFragment.setDelete(deleteAirList);
				} else {
					ArrayListFragment arrayListFragment = (ArrayListFragment) fragments[i];

					if (i == getCount() + 1) {
						arrayListFragment.setAir(airList.get(0), bool);
					} else if (i == 0) {
						arrayListFragment.setAir(
								airList.get(airList.size() - 1), bool);
					} else {
						if (i - 1 == airList.size() - 1
								|| i - 1 == airList.size()) {
							arrayListFragment.setAir(airList.get(i - 1 - 1),
									bool);
						} else {
							arrayListFragment.setAir(airList.get(i - 1), bool);
						}
					}
				}
			}
		}
		super.notifyDataSetChanged();
	}
}
