/*
 * Fetches Drupal nodes for one taxonomy term over XML-RPC and keeps only those whose taxonomy
 * matches ids taken from screen params and app config. Results are cached in the DrupalNodeCache
 * registered as "cmsSelectNodes". loadNodes reads only the cache. fetchNodes reads the cache and
 * queries the server on a miss or a forced refresh, then writes the result back. saveNodes
 * overwrites the entry. All three build the same select parameters, so they share one key. All
 * three look the cache up by name, so registerCache must have run first. The voting methods call
 * votingapi methods and update the passed node in place.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Context;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.drupal.DrupalServicesClient;
import com.dalralia.android.common.xmlrpc.RpcException;
import com.dalralia.android.common.xmlrpc.RpcValue;
import com.dalralia.android.common.util.ResourceCache;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DrupalNodeLoader {
    private DrupalServicesClient client;
    private Screen screen;

    public DrupalNodeLoader(Screen screen) throws ServiceException {
        this.screen = screen;
        // The client is built from app config, and a ServiceException from that build fails the
        // constructor.
        this.client = DrupalServicesClient.fromProperties(
            AdlApplication.getInstance().getConfigProvider());
    }

    /**
     * Turns the selectNodes response into DrupalNode objects. An empty response, or one whose
     * first element is the empty string, yields an empty list rather than null.
     */
    private List<DrupalNode> queryNodes(
            String taxonomyTerm,
            String defaultIconUrl,
            List<RpcValue> params) 
            throws ServiceException, RpcException, IOException, ParserConfigurationException, SAXException {
        List<DrupalNode> nodes;
        List<RpcValue> result = client.callMethod("taxonomy.selectNodes", params); 
        if (result.size() != 0 && !(result.get(0).getType() == RpcValue.STRING && result.get(0).getString().equals(""))) {
            List<RpcValue> nodeData = result.get(0).getList();
            nodes = new ArrayList<DrupalNode>();
            // The config and screen values are read once per query, before the loop. A missing
            // required value throws ServiceException before any node is built. The source-type and
            // security values may be null, which disables their branches.
            String categoryTypeTid = getCategoryTypeTid();
            String appletVid = getAppletVid();
            List<String> contentTypeTids = getContentTypeTids();
            String contentTypesVid = getContentTypesVid();
            String sourceContentTypeVid = getSourceContentTypeVid();
            String documentSecurityVid = getDocumentSecurityVid();
            String secureDocTid = getSecureDocumentTid();
            for (RpcValue nodeValue : nodeData) {
                Map<String, RpcValue> nodeStruct = nodeValue.getMap();
                
                // Skip sticky nodes
                RpcValue stickyValue = nodeStruct.get("sticky");
                // Sticky nodes are dropped even though the query orders them first.
                if (stickyValue != null && stickyValue.getString() != null && stickyValue.getString().equals("1")) {
                	continue;
                }
                
                boolean foundAppletVid = false;
                boolean isSecureDoc = false;
                Map<String, RpcValue> typeTidStruct = null;
                Map<String, RpcValue> sourceTidStruct = null;
                RpcValue taxonomy = nodeStruct.get("taxonomy");
                
                if (taxonomy != null) {
                    Iterator<RpcValue> ti;
                    // The taxonomy field may arrive as a list or as a map of entries, and both are
                    // walked the same way.
                    if (taxonomy.getType() == RpcValue.LIST) {
                        ti = taxonomy.getList().iterator();
                    } else {
                        ti = taxonomy.getMap().values().iterator();
                    }
                    while (ti.hasNext()) {
                        RpcValue taxonEntry = ti.next();
                        Map<String, RpcValue> taxonStruct = taxonEntry.getMap();
                        RpcValue taxonVid = taxonStruct.get("vid");
                        if (taxonVid != null) {
                            String vidAsString = taxonVid.getString();
                            String tidAsString = taxonStruct.get("tid").getString();                        
                            // The branch order decides each entry's role. An entry in the applet
                            // vocabulary never counts as the requested term, and the category-type
                            // tid is checked before the source, security and term branches. When
                            // several entries match the same branch, the last one wins for
                            // sourceTidStruct and typeTidStruct.
                            if (vidAsString.equals(appletVid)) {
                                foundAppletVid = true;
                            } else if (tidAsString.equals(categoryTypeTid)) {
                                // Category terms are not matched here
                			} else if (sourceContentTypeVid != null && vidAsString.equals(sourceContentTypeVid)) {
                				sourceTidStruct = taxonStruct;
                			} else if (documentSecurityVid != null && vidAsString.equals(documentSecurityVid)) {
                				if (secureDocTid != null && tidAsString.equals(secureDocTid)) {
                					isSecureDoc = true;
                				}
                            } else if (tidAsString.equals(taxonomyTerm)) {
                                typeTidStruct = taxonStruct;
                            }
                        }
                    }
                    // The applet vid and the requested term must both be present.
	                if (foundAppletVid && typeTidStruct != null) {
	                	// A node is kept only if the term's tid appears in contenttypetids and the
	                	// term's vid equals contenttypesvid. For example, term 12 in vid 3 passes
	                	// only with contenttypetids listing 12 and contenttypesvid "3".
	                	boolean found = false;
	                	String tid = typeTidStruct.get("tid").getString();
	                	String vid = typeTidStruct.get("vid").getString();
	                    for (String type : contentTypeTids) {
	                    	if (tid.equals(type)) {
	                    		found = true;
	                    		break;
	                    	}
	                    }
	                	if (found && contentTypesVid.equals(vid)) {
	                		DrupalNode node = new DrupalNode(nodeStruct, typeTidStruct, defaultIconUrl, 
	                				sourceTidStruct, isSecureDoc);
	                		// Vote stats are applied only when the node carries a "votes" field.
	                		// Otherwise the node keeps whatever rating the DrupalNode constructor
	                		// set.
	                		RpcValue votesValue = nodeStruct.get("votes");
	                        if (votesValue != null) {
	                            Map<String, RpcValue> votesStruct = votesValue.getMap();
	                            applyVoteStats(node, votesStruct);
	                        }
	                		nodes.add(node);
	                    }
	                }
                }
            }
        } else {
            nodes = new ArrayList<DrupalNode>();
        }
        return nodes;
	}

    public static void registerCache(Context context) {
	    ResourceCache.register(new DrupalNodeCache(context));
    }

	/**
	 * Reads "average" and "count", and both keys must be present. Each is used only when it is a
	 * map holding "value". The average may be a double, an int or a numeric string. The count may
	 * be an int or a numeric string. A non-numeric string throws NumberFormatException.
	 */
	private void applyVoteStats(DrupalNode node,
			Map<String, RpcValue> votesStruct) {
		RpcValue averageValue = votesStruct.get("average");
		if (averageValue.getType() == RpcValue.MAP) {
			Map<String, RpcValue> avgStruct = averageValue.getMap();
			RpcValue numberValue = avgStruct.get("value");
			if (numberValue != null) {
				if (numberValue.getType() == RpcValue.DOUBLE) {
					node.setRating(numberValue.getDouble());
				} else if (numberValue.getType() == RpcValue.INT) {
        			node.setRating(numberValue.getInt());
            	} else {
					node.setRating(Double.parseDouble(numberValue.getString()));
            	}
			}
		}
		RpcValue countValue = votesStruct.get("count");
		if (countValue.getType() == RpcValue.MAP) {
			Map<String, RpcValue> countStruct = countValue.getMap();
			RpcValue countAsValue = countStruct.get("value");
			if (countAsValue != null) {
				if (countAsValue.getType() == RpcValue.INT) {
					node.setRatingCount(countAsValue.getInt());
				} else {
					node.setRatingCount(Integer.parseInt(countAsValue.getString()));
				}
			}
		}
	}

	/**
	 * The first argument is the operand list: applet tid, category type tid, the requested term,
	 * and the filtertids string when the screen has one. Then come an empty joins list, the "and"
	 * operator, "0", 0 and the order clause. Each getter here may throw ServiceException, so the
	 * calling methods fail before touching the cache.
	 */
	private List<RpcValue> buildSelectParams(String taxonomyTerm) throws ServiceException {
        List<RpcValue> params = new ArrayList<RpcValue>();
        List<RpcValue> operands = new ArrayList<RpcValue>();
        operands.add(new RpcValue(getAppletTid()));
        operands.add(new RpcValue(getCategoryTypeTid()));
        operands.add(new RpcValue(taxonomyTerm));
        String filterTids = getFilterTids();
        if (filterTids != null) {
        	operands.add(new RpcValue(filterTids));
        }
        params.add(new RpcValue(operands));
        List<RpcValue> joins = new ArrayList<RpcValue>();
        params.add(new RpcValue(joins));
        params.add(new RpcValue("and")); // Operator
        params.add(new RpcValue("0"));
        params.add(new RpcValue(0));
        params.add(new RpcValue("n.sticky DESC, n.created DESC")); // Order
        return params;
	}

	public String getCategoryTypeTid() throws ServiceException {
		String categoryType = screen.getParam("categorytypetid");
		if (categoryType == null) {
			throw new ServiceException("Drupal ADL screen is missing the categorytypetid property.");
		}
		return categoryType;
    }
    
    /**
     * Returns only cached nodes and makes no server call. The result is null when nothing has been
     * cached for these parameters.
     */
    public List<DrupalNode> loadNodes(String taxonomyTerm, String defaultIconUrl) throws ServiceException {
        List<RpcValue> params = buildSelectParams(taxonomyTerm);
        DrupalNodeCache contentCache = (DrupalNodeCache)ResourceCache.findByName("cmsSelectNodes");
        String cacheKey = contentCache.buildCacheKey(params);
		return contentCache.readNodes(cacheKey);
    }
    
    public List<DrupalNode> fetchNodes(String taxonomyTerm, String defaultIconUrl, boolean forceRefresh) 
        throws ServiceException, RpcException, IOException, ParserConfigurationException, SAXException {
		List<RpcValue> params = buildSelectParams(taxonomyTerm);
	    DrupalNodeCache contentCache = (DrupalNodeCache)ResourceCache.findByName("cmsSelectNodes");
		String cacheKey = contentCache.buildCacheKey(params);
		List<DrupalNode> nodes = contentCache.readNodes(cacheKey);
	    // The cache is read even on a forced refresh, but the cached value is discarded then.
	    if (nodes == null || forceRefresh) {
    		nodes = queryNodes(taxonomyTerm, defaultIconUrl, params);
    	    // Even an empty result is written, so later loadNodes calls get an empty list instead
    	    // of null.
    	    contentCache.writeNodes(cacheKey, nodes);
    	}
	    return nodes;
    }
    
    /**
     * Overwrites the cached entry for this term, for example after a node's votes or views changed
     * locally.
     */
    public void saveNodes(String taxonomyTerm, String defaultIconUrl, List<DrupalNode> nodes) throws ServiceException {
    	List<RpcValue> params = buildSelectParams(taxonomyTerm);
	    DrupalNodeCache contentCache = (DrupalNodeCache)ResourceCache.findByName("cmsSelectNodes");
	    contentCache.writeNodes(contentCache.buildCacheKey(params), nodes);
    }

	public String getContentTypesVid() throws ServiceException {
		String value = screen.getParam("contenttypesvid");
		if (value == null) {
			throw new ServiceException("Drupal ADL screen is missing the contenttypesvid property.");
		}
		return value;
	}

    /**
     * Sends the vote string for the node's nid. The first element of the response is the updated
     * votes struct, which is applied to the node.
     */
    public void castVote(DrupalNode node, String vote) throws RpcException, IOException, ParserConfigurationException, SAXException {
    	List<RpcValue> params = new ArrayList<RpcValue>();
    	params.add(new RpcValue("node"));
    	params.add(new RpcValue(node.getNid()));
    	params.add(new RpcValue(vote));
    	List<RpcValue> callResult = client.callMethod("votingapi.setVote", params);
    	Map<String, RpcValue> votesStruct = callResult.get(0).getMap();
		applyVoteStats(node, votesStruct);
	}
    
    public void loadVotes(DrupalNode node) throws RpcException, IOException, ParserConfigurationException, SAXException {
    	// Zeroing first means the node shows no rating when the response lacks average or count
    	// values.
    	node.setRating(0);
    	node.setRatingCount(0);
    	List<RpcValue> params = new ArrayList<RpcValue>();
    	params.add(new RpcValue("node"));
    	params.add(new RpcValue(node.getNid()));
    	List<RpcValue> callResult = client.callMethod("votingapi.getContentVotes", params);
    	Map<String, RpcValue> votesStruct = callResult.get(0).getMap();
		applyVoteStats(node, votesStruct);
	}
    
    public void addPageView(DrupalNode node) throws RpcException, IOException, ParserConfigurationException, SAXException {
    	// Sends the incremented total as a string. The local count is updated only after
    	// callMethod returns without throwing.
    	int views = node.getPageViewCount() + 1;
    	// The call's result is not used
    	List<RpcValue> params = new ArrayList<RpcValue>();
    	params.add(new RpcValue("node"));
    	params.add(new RpcValue(node.getNid()));
    	params.add(new RpcValue(views + ""));
    	client.callMethod("votingapi.setPageViews", params);
    	node.setPageViews(views);
	}

	public List<String> getContentTypeTids() throws ServiceException {
        String contentTypes = screen.getParam("contenttypetids");
        if (contentTypes == null) {
            throw new ServiceException("Drupal screen is missing contenttypes property");
        }
        // Splits the comma-separated contenttypetids screen param into the tid list that
        // queryNodes matches terms against.
        return StringUtils.split(contentTypes, ',', true);
    }
    
	public String getAppletTid() throws ServiceException {
		String appletTid = AdlApplication.getInstance().getConfigProvider().getProperty("drupalapplettid");
		if (appletTid == null) {
			throw new ServiceException("ADL applet is missing the drupalapplettid property.");
		}
		return appletTid;
	}

	public String getAppletVid() throws ServiceException {
		String appletVid = AdlApplication.getInstance().getConfigProvider().getProperty("drupalappletvid");
		if (appletVid == null) {
			throw new ServiceException("ADL applet is missing the drupalappletvid property.");
		}
		return appletVid;
	}
	
	/**
	 * Optional: null omits the fourth operand from the select parameters.
	 */
	public String getFilterTids() {
		return screen.getParam("filtertids");
	}
	
	public String getSourceContentTypeVid() {
		return AdlApplication.getInstance().getConfigProvider().getProperty("sourcecontenttypevid");
	}
	
	public String getDocumentSecurityVid() {
		return AdlApplication.getInstance().getConfigProvider().getProperty("documentsecurityvid");
	}

	public String getSecureDocumentTid() {
		return AdlApplication.getInstance().getConfigProvider().getProperty("securedocumenttid");
	}

}
