/*
 * Interest priority levels, each with a label that decides its background drawable.
 */
package com.ixrovex.tdv.kcpq.model;

import com.ixrovex.tdv.kcpq.R;

public enum MyInterestPriority {
	NONE(""), LOW("LOW"), MEDIUM("MEDIUM"), LARGE("LARGE");

	private String priority;

	MyInterestPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * LOW, MEDIUM and LARGE give the dark background. NONE gives the plain one.
	 */
	public int getBackgroundResource() {
		return (priority.equals(LOW.priority) || priority.equals(MEDIUM.priority) || priority.equals(LARGE.priority) ? R.drawable.rounded_text_bg_dark
				: R.drawable.rounded_text_bg_none);
	}
}
