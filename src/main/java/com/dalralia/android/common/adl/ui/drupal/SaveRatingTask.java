/*
 * Sends a rating vote for a node, records its nid as rated in the profile and reloads the node's
 * votes, then reports acceptance through DrupalNodeActions.onRatingAccepted.
 */
package com.dalralia.android.common.adl.ui.drupal;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.xmlrpc.RpcException;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class SaveRatingTask extends DrupalTask {
	public SaveRatingTask(Screen adl, DrupalNode node, String rating) {
		super(adl, node, rating);
	}

	@Override
	public void doWork() throws ServiceException, RpcException, IOException,
			ParserConfigurationException, SAXException {
		DrupalNodeLoader loader = new DrupalNodeLoader(adl);
		loader.castVote(node, message);

		// The nid is appended only after castVote returns, so a failed vote is not marked as
		// rated; hasRated splits this comma-joined list.
		String nidsString = AdlApplication.getInstance().getProfile().getString("drupalnidsrated", null);
		String newNidsString;

		if (nidsString != null && !nidsString.equals("")) {
			newNidsString = nidsString + "," + node.getNid();
		} else {
			newNidsString = node.getNid();
		}

		AdlApplication.getInstance().getProfile()
				.putString("drupalnidsrated", newNidsString);

		loader.loadVotes(node);
	}

	@Override
	public void applyTo(DrupalNodeActions actions) {
		actions.onRatingAccepted(node);
	}
}
