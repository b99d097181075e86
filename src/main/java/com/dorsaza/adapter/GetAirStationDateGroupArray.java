/*
 * Holds the group entities and station records behind ExpandInfoAdapter as two lists matched by
 * index. getGroup wraps the station at the group's index in a new one-element list, so each group
 * has one child, and getAir reads its child from that list. getGroupEntity and getGroup return
 * null for an index past the end of the group list.
 */
package com.dorsaza.adapter;

import com.dorsaza.data.GroupEntity;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.ArrayList;
import java.util.List;

public class GetAirStationDateGroupArray {// 两层数组

	private static final String TAG = "GetAirStationDateGroupArray";
	private List<GroupEntity> groupList;
	private List<GetAirStationDate> GetAirStationDateList;
	

	public GetAirStationDateGroupArray(List<GroupEntity> groupList,
			ArrayList<GetAirStationDate> GetAirStationDateList) {
		super();
		this.groupList = groupList;
		this.GetAirStationDateList = GetAirStationDateList;
	}

	public GroupEntity getGroupEntity(int groupID) {
		GroupEntity groupEntity = null;
		if (groupID < groupList.size()) {
			groupEntity = groupList.get(groupID);
		}
		return groupEntity;
	}

	public List<GetAirStationDate> getGroup(int groupID) {
		List<GetAirStationDate> stationGroup = null;
		if (groupID >= groupList.size()) {
			return stationGroup;
		} else {
			// A new list is built on each call, so changing it does not touch the stored lists.
			stationGroup = new ArrayList<GetAirStationDate>();
			copy(stationGroup, GetAirStationDateList, 0,
					0, groupID);
		}

		return stationGroup;
	}

	private void copy(List<GetAirStationDate> des,
			List<GetAirStationDate> res, int start, int end, int index) {

		des.add(res.get(index));
		
	}

	public GetAirStationDate getAir(int groupID, int childPosition) {
		List<GetAirStationDate> stationGroup = getGroup(groupID);
		GetAirStationDate selectedStation = stationGroup.get(childPosition);
		if (selectedStation == null) {
			return null;
		}
		return selectedStation;
	}

	public int getGroupCount() {

		return groupList.size();
	}

}
