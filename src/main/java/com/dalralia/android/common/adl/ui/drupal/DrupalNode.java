/*
 * Wraps one content item received over XML-RPC: the raw node map, its taxonomy term map, and the
 * rating, icon, file type and secure flag kept beside them. The entity constructor and toEntity
 * use the same seven keys, so a node can be turned into an RpcValue, serialised and rebuilt.
 * DrupalNodeActions does this across saved state, and ViewDrupalNodeActivity does it through an
 * intent extra. Getters read straight out of the node map, with list-shaped fields reached through
 * getListValue and date fields decoded by parseDate.
 */
package com.dalralia.android.common.adl.ui.drupal;

import com.dalralia.android.common.xmlrpc.RpcValue;
import com.dalralia.android.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrupalNode
{
    private final static String logTag = LogUtil.tagFor(DrupalNode.class);

    private Map<String, RpcValue> node;
    private Map<String, RpcValue> term;
    private double rating;
    private int ratingCount;
    private String iconUrl;
    private String fileType;
    private boolean secureDocument;

    /**
     * Reads every key written by toEntity; a missing key makes content.get return null and the
     * following call throw a NullPointerException.
     */
    public DrupalNode(RpcValue entity)
    {
        Map<String, RpcValue> content = entity.getMap();
        node = content.get("drupalNode").getMap();
        term = content.get("term").getMap();
        rating = content.get("rating").getDouble();
        ratingCount = content.get("ratingCount").getInt();
        iconUrl = content.get("iconUrl").getString();
        fileType = content.get("fileType").getString();
        secureDocument = content.get("secureDocument").getBoolean();
    }

    /**
     * Builds a node from separate parts, so rating and ratingCount stay 0 here. A null file, or an
     * empty name or description in it, falls back to type "unknown" and to defaultIconUrl.
     */
    public DrupalNode(Map<String, RpcValue> node, Map<String, RpcValue> term, String defaultIconUrl,
            Map<String, RpcValue> file, boolean secureDocument)
    {
        this.node = node;
        this.term = term;
        this.secureDocument = secureDocument;

        if (file != null)
        {
            fileType = file.get("name").getString();
            iconUrl = file.get("description").getString();
        }

        if (fileType == null || fileType.equals(""))
        {
            fileType = "unknown";
        }

        if (iconUrl == null || iconUrl.equals(""))
        {
            iconUrl = defaultIconUrl;
        }
    }

    /**
     * Reads a field stored as a list whose first element is a map, and returns that map's "value"
     * entry. Gives null when the list is null or empty or its first element has no map; the field
     * key itself must be present.
     */
    private RpcValue getListValue(Map<String, RpcValue> content, String fieldName)
    {
        List<RpcValue> listField = content.get(fieldName).getList();
        RpcValue value = null;

        if (listField != null && listField.size() > 0)
        {
            Map<String, RpcValue> valueField = listField.get(0).getMap();

            if (valueField != null)
            {
                value = valueField.get("value");
            }
        }

        return value;
    }

    /**
     * Writes the shape getListValue reads: "value" is replaced in the first element's map, and the
     * list and an empty first map are created when absent, so a later getListValue on the same
     * field returns this value.
     */
    private void setListValue(Map<String, RpcValue> content, String fieldName, RpcValue value)
    {
        List<RpcValue> listField = content.get(fieldName).getList();

        if (listField == null)
        {
            listField = new ArrayList<RpcValue>();

            content.put(fieldName, new RpcValue(listField));
        }

        Map<String, RpcValue> valueField = null;

        if (listField.size() == 0)
        {
            valueField = new HashMap<String, RpcValue>();

            listField.add(0, new RpcValue(valueField));
        }
        else
        {
            valueField = listField.get(0).getMap();
        }

        valueField.put("value", new RpcValue(value));
    }

    public RpcValue toEntity()
    {
        Map<String, RpcValue> content = new HashMap<String, RpcValue>();
        content.put("drupalNode", new RpcValue(node));
        content.put("term", new RpcValue(term));
        content.put("rating", new RpcValue(rating));
        content.put("ratingCount", new RpcValue(ratingCount));
        content.put("iconUrl", new RpcValue(iconUrl));
        content.put("fileType", new RpcValue(fileType));
        content.put("secureDocument", new RpcValue(secureDocument));

        return new RpcValue(content);
    }

    /**
     * DATE values are returned as they are; DOUBLE, INT and numeric STRING values are taken as
     * seconds since the epoch and multiplied by 1000, so 1500000000 becomes new
     * Date(1500000000000L). A zero result, an empty or unparseable string, any other type, or null
     * all give null.
     */
    public Date parseDate(RpcValue value)
    {
        if (value != null)
        {
            double timestamp = 0;

            if (value.getType() == RpcValue.DATE)
            {
                return value.getDate();
            }
            else if (value.getType() == RpcValue.DOUBLE)
            {
                timestamp = value.getDouble();
            }
            else if (value.getType() == RpcValue.INT)
            {
                timestamp = value.getInt();
            }
            else if (value.getType() == RpcValue.STRING)
            {
                String s = value.getString();

                if (s.length() > 0)
                {
                    try
                    {
                        timestamp = Double.parseDouble(s);
                    }
                    catch (NumberFormatException ex)
                    {
                        LogUtil.warning(logTag, "Drupal node has an invalid creation date: " + s);
                    }
                }
            }
            else
            {
                LogUtil.warning(logTag, "Invalid type for creation date: " + value);
            }

            // A timestamp of exactly 0 counts as no date, so the epoch itself is never returned.
            if (timestamp != 0)
            {
                return new Date((long) (timestamp * 1000));
            }
        }

        return null;
    }

    public void setRating(double rating)
    {
        this.rating = rating;
    }

    public void setRatingCount(int ratingCount)
    {
        this.ratingCount = ratingCount;
    }

    public double getRating()
    {
        return rating;
    }

    /**
     * Stores the count in field_pageviews in the list-of-map shape that getPageViewCount reads.
     */
    public void setPageViews(int pageviews)
    {
        setListValue(node, "field_pageviews", new RpcValue(pageviews));
    }

    public int getRatingCount()
    {
        return ratingCount;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getTitle()
    {
        return node.get("title").getString();
    }
    
    public String getSummary()
    {
        return getListValue(node, "field_summary").getString();
    }

    public String getBody()
    {
        return node.get("body").getString();
    }

    public String getTermName()
    {
        return term.get("name").getString();
    }

    /**
     * Exact, case-sensitive comparison with the term name.
     */
    public boolean isVideo()
    {
        return getTermName().equals("Videos");
    }

    public boolean isSecureDocument()
    {
        return secureDocument;
    }

    public Date getCreated()
    {
        return parseDate(node.get("created"));
    }

    public Date getChanged()
    {
        return parseDate(node.get("changed"));
    }

    public Date getPublished()
    {
        return parseDate(getListValue(node, "field_published"));
    }

    /**
     * The nid is the key that SaveRatingTask records in the rated-nodes profile list and that
     * DrupalNodeActions.hasRated matches.
     */
    public String getNid()
    {
        return node.get("nid").getString();
    }

    public int getPageViewCount()
    {
        return getListValue(node, "field_pageviews").getInt();
    }
}
