package com.dorsaza.adapter;

import com.dorsaza.data.GroupEntity;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.ArrayList;
import java.util.List;

public class GetAirStationDateGroupArray {// 两层数组

	private static final String TAG = "GetAirStationDateGroupArray";
	private List<GroupEntity> groupName;
	private List<GetAirStationDate> GetAirStationDateList;
	

	public GetAirStationDateGroupArray(List<GroupEntity> groupName,
			ArrayList<GetAirStationDate> GetAirStationDateList) {
		super();
		this.groupName = groupName;
		this.GetAirStationDateList = GetAirStationDateList;
	}

	public GroupEntity getGroupEntity(int groupID) {
		GroupEntity GroupEntity = null;
		if (groupID < groupName.size()) {
			GroupEntity = groupName.get(groupID);
		}
		return GroupEntity;
	}

	public List<GetAirStationDate> getGroup(int groupID) {
		List<GetAirStationDate> contactGroup = null;
		if (groupID >= groupName.size()) {
			return contactGroup;
		} else {
			contactGroup = new ArrayList<GetAirStationDate>();
			copy(contactGroup, GetAirStationDateList, 0,
					0, groupID);
		}

		return contactGroup;
	}

	private void copy(List<GetAirStationDate> des,
			List<GetAirStationDate> res, int start, int end, int index) {

		des.add(res.get(index));
		
	}

	public GetAirStationDate getAir(int groupID, int groupPosition) {
		List<GetAirStationDate> contactGroup = getGroup(groupID);
		GetAirStationDate selectedContact = contactGroup.get(groupPosition);
		if (selectedContact == null) {
			return null;
		}
		return selectedContact;
	}

	public int getGroupCount() {

		return groupName.size();
	}

}
