/*
 * Parses a group expression into allowed and denied sets and checks a caller's groups against
 * them. A '|' anywhere selects any-of mode; otherwise commas, or a lone token, select all-of mode.
 * A leading '!' marks a group as denied.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class Acl {

	// 2: comma list, every listed group is required and no denied group may be present;
	// 1: pipe list, any listed group or any absent denied group suffices
	private int mode = 2;
	private Set<String> allowed;
	private Set<String> denied;
	
	public Acl(String txt) {
		allowed = new HashSet<String>();
		denied = new HashSet<String>();
		
		// Null or blank text keeps mode 2 with both sets empty, so allows returns true for any
		// group set.
		if (txt == null || txt.trim().equals("")) {
			return;
		}
		
		List<String> tokens = null;
		// Pipes take precedence over commas: "a|b,c" yields the groups "a" and "b,c".
		if (txt.indexOf('|') >= 0) {
			tokens = tokenize(txt, '|');
			mode = 1;
		} else if (txt.indexOf(',') >= 0) {
			tokens = tokenize(txt, ',');
			mode = 2;
		} else {
			tokens = new ArrayList<String>();
			tokens.add(txt);
			mode = 2;
		}
		for (String token : tokens) {
			token = token.trim();
			boolean isDeny = false;
			if (token.startsWith("!")) {
				isDeny = true;
				token = token.substring(1).trim();
			}
			// Tokens that are empty after trimming and removing '!' are skipped, so "a,,!" adds
			// only "a".
			if (token.equals("")) {
				continue;
			}
			if (isDeny) {
				denied.add(token);
			} else {
				allowed.add(token);
			}
		}
	}
	
	private List<String> tokenize(String str, char delim) {
		StringTokenizer stok = new StringTokenizer(str, "" + delim);
		List<String> ret = new ArrayList<String>();
		while (stok.hasMoreTokens()) {
			ret.add(stok.nextToken());
		}
		return ret;
	}
	
	public boolean allows(Set<String> groups) {
		if (mode == 2) {
			for (String group : allowed) {
				if (!groups.contains(group)) {
					return false;
				}
			}
			for (String group : denied) {
				if (groups.contains(group)) {
					return false;
				}
			}
			return true;
		} else if (mode == 1) {
			for (String group : allowed) {
				if (groups.contains(group)) {
					return true;
				}
			}
			// Example: "!guest|admin" admits {user} because guest is absent from it.
			for (String group : denied) {
				if (!groups.contains(group)) {
					return true;
				}
			}
			return false;
		} else {
			throw new RuntimeException("Unknown ACL type: " + mode);
		}
	}
	
}
