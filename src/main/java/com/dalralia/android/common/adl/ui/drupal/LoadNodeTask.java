/*
 * Records a page view for a node on the server, then opens or downloads it through
 * DrupalNodeActions.openNode. Network failures are ignored, so the node still opens without a
 * connection.
 */
package com.dalralia.android.common.adl.ui.drupal;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.xmlrpc.RpcException;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class LoadNodeTask extends DrupalTask
{
    private boolean finishOnDone;
    private boolean download;

    public LoadNodeTask(Screen adl, DrupalNode node, String message, boolean finishOnDone, boolean download)
    {
        super(adl, node, message);

        // With no network the page view is lost, but applyTo still opens the node.
        ignoreNetworkError = true;

        this.finishOnDone = finishOnDone;
        this.download = download;
    }

    @Override
    public void doWork() throws ServiceException, RpcException, IOException, ParserConfigurationException, SAXException
    {
        new DrupalNodeLoader(adl).addPageView(node);
    }

    @Override
    public void applyTo(DrupalNodeActions actions)
    {
        actions.openNode(node, finishOnDone, download);
    }
}
