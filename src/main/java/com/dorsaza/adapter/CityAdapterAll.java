/*
 * Feeds a ViewPager one ArrayListFragment per air-station entry, with page 0 showing the last
 * entry and page k showing entry k-1, so three entries appear as entries 2, 0, 1. getItem records
 * each page in fragments, and notifyDataSetChanged rewrites the data of every recorded page with
 * the same mapping.
 */
package com.dorsaza.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorsaza.fragment.ArrayListFragment;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.List;

public class CityAdapterAll extends FragmentPagerAdapter {

    List<GetAirStationDate> airList;
    private Fragment[] fragments;
      
    private boolean bool = true;
    
    public CityAdapterAll(FragmentManager fm, List<GetAirStationDate> airList) {
        super(fm);
        this.airList = airList;
        // Two slots beyond the list size, so index getCount()+1, which is mapped to the first
        // entry, fits.
        fragments = new Fragment[airList.size()+1+1];
    }

    public CityAdapterAll(FragmentManager fm, List<GetAirStationDate> airList,boolean bool) {
        super(fm);
        this.airList = airList;
        this.bool = bool;
        fragments = new Fragment[airList.size()+1+1];
    }
    
    @Override
    public int getCount() {
    	
    	// Unlike CityAdapter there is no extra page, so the last entry appears only at page 0.
    	return airList.size();
    }
    
    @Override
    public int getItemPosition(Object object) {
        //保证每个fragment即使界面不发生改变看，但是还是每个fragment都要刷新
    	return(POSITION_NONE);
    }
 
	@Override
    public Fragment getItem(int pos) {
	
		Fragment mFrag ;
		if(pos == 0) {
			mFrag = new ArrayListFragment(airList.get(airList.size()-1),bool);
		} else {
			if(pos == getCount() + 1) {
				mFrag = new ArrayListFragment(airList.get(0),bool);
			} else {
				mFrag = new ArrayListFragment(airList.get(pos-1),bool);
			}
		}
		fragments[pos] = mFrag;
        return mFrag;
    }
    
    public void notifyDataSetChanged(){
    	 
        // Pages the FragmentManager reuses are not rebuilt through getItem, so this loop pushes
        // current list data into each cached fragment.
        for (int i =0;i<fragments.length;i++) {
            if (fragments[i]!=null){	
            	ArrayListFragment arrayListFragment = (ArrayListFragment)fragments[i];
            	
               if(i == 0) {
            	   arrayListFragment.setAir(airList.get(airList.size() -1),bool);
               } else {
            	   if(i == getCount()+1) {
            		   arrayListFragment.setAir(airList.get(0),bool);
            	   } else {
                       arrayListFragment.setAir(airList.get(i-1),bool);
            	   }
               }
            }
           // Runs inside the loop, once per array slot, after that slot has been updated.
           super.notifyDataSetChanged();
        }
    }

}
