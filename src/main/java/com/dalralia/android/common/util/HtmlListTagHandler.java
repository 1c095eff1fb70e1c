/*
 * Turns ul, ol and li tags into spans while Html parses markup into output. Opening a list pushes
 * its tag on tagStack, and ol also pushes a counter starting at 1 on indexStack. Opening li starts
 * a new line and leaves a zero-length marker there, writing "n. " for ol. Closing li finds the
 * last marker of that kind, removes it, and spans the item's text from there to the end. Both
 * stacks persist across calls on this instance, so each close pairs with the latest open.
 */
package com.dalralia.android.common.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Custom TagHandler to handle list tags.
 */

public class HtmlListTagHandler implements Html.TagHandler {

	/**
	 * Never attached to text; it is read only for its leading margin width.
	 */
	private static final BulletSpan bulletSpan = new BulletSpan(10);

	/**
	 * The top entries describe the innermost open list, and the size of tagStack is the nesting
	 * depth.
	 */
	Stack<String> tagStack = new Stack<String>();
	Stack<Integer> indexStack = new Stack<Integer>();

	/**
	 * Finds the most recent instance of the given span type.
	 */
	private static Object findLastSpan(Spanned text, Class<?> cls) {
		Object[] spans = text.getSpans(0, text.length(), cls);
		if (spans.length == 0) {
			return null;
		}
		return spans[spans.length - 1];
	}

	private static void applySpans(Editable output, Class<?> cls, Object... spans) {

		int len = output.length();

		Object obj = HtmlListTagHandler.findLastSpan(output, cls);
		// where is the item's start; if the item added no text, where equals len and only the
		// marker is dropped.
		int where = output.getSpanStart(obj);

		output.removeSpan(obj);

		if (where != len) {
			for (Object span : spans) {
				output.setSpan(span, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static void insertSpanAtEnd(Editable output, Object span) {
		int len = output.length();
		// MARK_MARK keeps this zero-length span at its offset when text is appended there, so it
		// stays at the item's start.
		output.setSpan(span, len, len, Spanned.SPAN_MARK_MARK);
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {

		if (tag.equalsIgnoreCase("ul")) {
			if (opening) {
				tagStack.push(tag);
			} else {
				tagStack.pop();
			}
		} else if (tag.equalsIgnoreCase("ol")) {
			if (opening) {
				tagStack.push(tag);
				indexStack.push(1).toString();
			} else {
				tagStack.pop();
				indexStack.pop().toString();
			}
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				// Starts an item on a new line unless output is empty or already ends in one.
				if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
					output.append("\n");
				}
				// Needs an open ul or ol; an li outside any list makes peek throw
				// EmptyStackException.
				String parentList = tagStack.peek();
				if (parentList.equalsIgnoreCase("ol")) {

					HtmlListTagHandler.insertSpanAtEnd(output, new OrderedListMarker());
					String itemNumber = indexStack.peek().toString();
					output.append(itemNumber + ". ");
					// Replaces the top counter with its successor, so after "1. " the next item in
					// this list gets 2.
					indexStack.push(indexStack.pop() + 1);
				} else if (parentList.equalsIgnoreCase("ul")) {
					HtmlListTagHandler.insertSpanAtEnd(output, new BulletListMarker());
				}
			} else {
				String parentList = tagStack.peek();
				if (parentList.equalsIgnoreCase("ul")) {
					if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
						output.append("\n");
					}
					// Nested BulletSpans increases distance between BULLET_SPAN and
					// text, so
					// we must prevent it.
					int bulletMargin = 10;
					// At depth 3, for example, the indent is 40 and the bullet gap is 10 minus the
					// bullet's margin minus 20.
					if (tagStack.size() > 1) {
						bulletMargin = 10 - HtmlListTagHandler.bulletSpan.getLeadingMargin(true);
						if (tagStack.size() > 2) {
							// This get's more complicated when we add a LeadingMarginSpan
							// into the same line:
							// we have also counter it's effect to BulletSpan
							bulletMargin -= (tagStack.size() - 2) * 20;
						}
					}

					HtmlListTagHandler.applySpans(output, BulletListMarker.class, new LeadingMarginSpan.Standard(20
							* (tagStack.size() - 1)), new BulletSpan(bulletMargin));

				} else if (parentList.equalsIgnoreCase("ol")) {
					if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
						output.append("\n");
					}
					// Depth 1 gives 0, depth 2 gives 20, and depth 3 gives 40 - 20 = 20.
					int firstMargin = 20 * (tagStack.size() - 1);
					if (tagStack.size() > 2) {
						// This get's more complicated when we add a LeadingMarginSpan
						// into the same line:
						// we have also counter it's effect to BulletSpan
						firstMargin -= (tagStack.size() - 2) * 20;
					}

					HtmlListTagHandler.applySpans(output, OrderedListMarker.class, new LeadingMarginSpan.Standard(
							firstMargin));
				}
			}
		} else if (opening) {
			Log.d("TagHandler", "Found an unsupported tag " + tag);
		}
	}
}
