/*
 * Orders two objects by casting both to String and comparing them with the supplied Collator;
 * sorting anything but strings with it throws ClassCastException.
 */
package com.dalralia.android.common.adl.ui.init;

import java.text.Collator;
import java.util.Comparator;

class CollatorComparator implements Comparator
{		
	final CampaignListTask outer;
	final Collator collator;
	
	CollatorComparator(CampaignListTask outer, Collator collator)
	{
		this.outer = outer;
		this.collator = collator;
	}
	
	public int compareStrings(String lhs, String rhs)
	{
		return this.collator.compare(lhs, rhs);
	}

	@Override
	public int compare(Object object1, Object object2) 
	{
		return compareStrings((String)object1, (String)object2);
	}
}
