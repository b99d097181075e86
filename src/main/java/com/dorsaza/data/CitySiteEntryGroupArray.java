/*
 * Stores one flat list of entries split into named groups laid back to back, where each group's
 * count marks its slice of the list. A group is found by summing the counts of the groups before
 * it to get its start offset.
 */
package com.dorsaza.data;

import com.dorsaza.entity.CitySiteEntry;

import java.util.ArrayList;

public class CitySiteEntryGroupArray {

	private String[] groupName;

	/**
	 * Counts per group, in the same order as groupName; their running totals give each group's
	 * offset in contactEntryList.
	 */
	private int[] numberOfEachGroup;

	private ArrayList<CitySiteEntry> contactEntryList;

	public CitySiteEntryGroupArray(String[] groupName,
			int[] numberOfEachGroup, ArrayList<CitySiteEntry> contactEntryList) {
		super();
		this.groupName = groupName;
		this.numberOfEachGroup = numberOfEachGroup;
		this.contactEntryList = contactEntryList;
	}

	public String getGroupName(int groupID) {
		return (groupID < groupName.length) ? groupName[groupID] : null;
	}

	public ArrayList<CitySiteEntry> getGroup(int groupID) {
		if (groupID < groupName.length) {
			ArrayList<CitySiteEntry> contactGroup = new ArrayList<CitySiteEntry>();

			int start = 0;
			// With counts {2,3,1} and groupID 2, start becomes 5 and end 6.
			for (int i = 0; i < groupID; i++) {
				start = start + numberOfEachGroup[i];
			}
			int end = start + numberOfEachGroup[groupID];

			copy(contactGroup, contactEntryList, start, end);

			return contactGroup;
		}
		return null;
	}

	private void copy(ArrayList<CitySiteEntry> des,
			ArrayList<CitySiteEntry> res, int start, int end) {
		for (int i = start; i < end; i++) {
			des.add(res.get(i));
		}
	}

	public CitySiteEntry getContact(int groupID, int groupPositionID) {
		// Builds a fresh copy of the whole group on each call, then indexes into it.
		CitySiteEntry selectedContact = getGroup(groupID).get(groupPositionID);
		return selectedContact;
	}

	public int getGroupCount() {
		return groupName.length;
	}

}
