/*
 * Groups one category's interests in a set that keeps insertion order.
 */
package com.ixrovex.tdv.kcpq.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class MyInterestSet {
	public String interest_category;
	public Set<MyInterest> interestList = null;
	
	public MyInterestSet() {
		interestList = new LinkedHashSet<MyInterest>();
	}
}
