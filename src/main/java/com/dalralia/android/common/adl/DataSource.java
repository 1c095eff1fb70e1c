/*
 * Lets Item and Screen collect links and take data settings, including record and field
 * separators.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public interface DataSource {

	public void addLink(Link link);

	public void parseDataAttributes(Attributes atts);

	public String getRecordSeparator();

	public String getFieldSeparator();
}
