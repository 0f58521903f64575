/*
 * Holds the organization and portal settings parsed from a portal's self-description JSON, tied to
 * the Portal it came from. Because the constructor is private, fromJson builds every instance. It
 * reads known fields, turns featured groups into search query strings, delegates nested objects to
 * BaseMap, GeometryEngine and PortalInfo$HelperServices, and defaults access to PUBLIC. The
 * thumbnail methods combine the parsed file names with the portal's sharing URL and credentials to
 * download image bytes. They either block on the caller's thread or submit a ThumbnailTask to
 * TaskExecutors.executor with a listener.
 */
package com.esri.core.portal;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.internal.tasks.portal.ThumbnailTask;
import com.esri.core.internal.tasks.TaskExecutors;
import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.ThumbnailTaskCallback;

public class PortalInfo {

	/**
	 * Supplies the sharing URL, the credentials for thumbnail downloads and the isPreVersion162
	 * flag used both for access parsing and for thumbnail paths.
	 */
	private final Portal portal;

	String basemapGalleryGroupQuery;
    String homepageFeaturedContentGroupQuery;
    BaseMap defaultBaseMap;
    MapGeometry defaultExtent;
    String organizationDescription;
    /**
     * Stays null until a featuredGroups field is parsed; after that it holds one query string per
     * group.
     */
    List<String> featuredGroupsQueries;
    String featuredItemsGroupQuery;
    String organizationId;
    String organizationName;
    String portalThumbnailFileName; // file name of the portal image under the sharing info path
	String portalName;
	boolean showHomePageDescription;
	String organizationThumbnail; // relative sharing/resources url to download the logo
    PortalAccess access;
    PortalMode portalMode;
    String urlKey;
    String customBaseUrl;
    /**
     * Both default to true and change only when the JSON carries the field.
     */
    boolean canSearchPublic = true;
    boolean canSharePublic = true;
    String ipCountryCode;
    PortalInfo$HelperServices helperServices;
    

    private PortalInfo(Portal portal) {
		this.portal = portal;
	}

	/**
	 * A missing thumbnail is reported by calling onCallback(null) synchronously on the caller's
	 * thread. Otherwise the download runs on the shared executor, and the task is given a
	 * ThumbnailTaskCallback built from this instance and the listener.
	 */
	private void downloadThumbnail(PortalListener<byte[]> listener, boolean getOrganizationThumbnail) {
		String url = buildThumbnailUrl(getOrganizationThumbnail);
		if (url == null) {
			listener.onCallback(null);
			return;
		}
		ThumbnailTask task = new ThumbnailTask(url, portal.credentials, new ThumbnailTaskCallback(this, listener));
		TaskExecutors.executor.submit(task);
	}

	/**
	 * Returns null when the chosen file name is null, blank or the text "null" in any case;
	 * otherwise it appends a path to the sharing URL. With sharing URL S, organization thumbnail
	 * "logo.png" gives S/portals/self/resources/logo.png, or S/accounts/self/resources/logo.png
	 * when isPreVersion162 is true. Portal thumbnail "p.png" gives S/info/p.png.
	 */
	final private String buildThumbnailUrl(boolean getOrganizationThumbnail) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(portal.findSharingUrl());
    	String url = null;
    	if (getOrganizationThumbnail) {
    		if (organizationThumbnail == null || organizationThumbnail.trim().length() == 0 || organizationThumbnail.equalsIgnoreCase("null")) {
    			return url;
    		}
			if (portal.isPreVersion162()) {
				sb.append("/accounts");
			} else {
				sb.append("/portals");
			}
			sb.append("/self/resources/").append(organizationThumbnail);
    	} else {
    		if (portalThumbnailFileName == null || portalThumbnailFileName.trim().length() == 0 || portalThumbnailFileName.equalsIgnoreCase("null")) {
    			return url;
    		}
			sb.append("/info/").append(portalThumbnailFileName);
    	}

    	url = sb.toString();
    	return url;
    }

	/**
	 * Downloads the organization thumbnail asynchronously.
	 *
	 * @param listener
	 *            A PortalListener that will be called once the thumbnail is
	 *            downloaded or an error has occurred.
	 *
	 * @deprecated Use of new fetch*Thumbnail methods is suggested.
	 */
    @Deprecated
	public void fetchOrganizationThumbnail(PortalListener<byte[]> listener) {
		// Only null and the exact string "null" go to onError here. A blank value or "NULL" passes
		// this check, is then rejected by buildThumbnailUrl, and ends in onCallback(null) instead
		// of onError.
		if (organizationThumbnail == null || "null".equals(organizationThumbnail)) {
			listener.onError(new PortalException("Thumbnail URL cannot be null."));
		} else {
			downloadThumbnail(listener, true);
		}
	}

	/**
	 * Fetches the organization thumbnail for this portal.
	 *
	 * @return Returns byte[] encoded image, or null if there is no thumbnail.
	 */
    public byte[] fetchOrganizationThumbnail() {
    	// Blocks the calling thread, because the task is executed directly instead of being
    	// submitted to the executor.
    	String url = organizationThumbnail == null || "null".equals(organizationThumbnail) ? null : buildThumbnailUrl(true);
    	return url == null ? null : new ThumbnailTask(url, portal.credentials).execute();
    }

    /**
     * Downloads the portal thumbnail asynchronously.
	 *
     * @param listener
     *            A PortalListener that will be called once the thumbnail is
     *            downloaded or an error has occurred.
     *
     * @deprecated Use of new fetch*Thumbnail methods is suggested.
     */
    @Deprecated
    public void fetchPortalThumbnail(PortalListener<byte[]> listener) {
   		// Splits cases like the organization variant: null or "null" goes to onError, while blank
   		// names reach onCallback(null) through downloadThumbnail.
   		if(portalThumbnailFileName == null || "null".equals(portalThumbnailFileName)) {
    		listener.onError(new PortalException("Thumbnail URL cannot be null."));
    	} else {
    		downloadThumbnail(listener, false);
    	}
    }

    /**
	 * Fetches the portal thumbnail.
	 *
	 * @return Returns byte[] encoded image, or null if there is no thumbnail.
	 */
    public byte[] fetchPortalThumbnail() {
    	// buildThumbnailUrl also returns null for blank or differently cased "null" names, so any
    	// unusable name yields null without a request.
    	String url = portalThumbnailFileName == null || "null".equals(portalThumbnailFileName) ? null : buildThumbnailUrl(false);
    	return url == null ? null : new ThumbnailTask(url, portal.credentials).execute();
    }

	/**
	 * Parses JSON to create a PortalInfo object. The JsonParser input
	 * argument must be positioned on a JsonToken.START_OBJECT. When this method
	 * returns the JsonParser is positioned on the corresponding
	 * JsonToken.END_OBJECT.
	 *
	 * @param parser
	 *            JsonParser positioned at JsonToken.START_OBJECT.
	 * @return PortalInfo object or null If start object token is not found.
	 * @throws IOException
	 *             If the json contents cannot be parsed.
	 */
    public static PortalInfo fromJson(JsonParser parser, Portal portal) throws PortalException, IOException {
    	if (!JsonSupport.isObjectStart(parser)) {
    		return null;
    	}

    	PortalInfo portalInfo = new PortalInfo(portal);

    	// These features are switched on for the caller's parser and stay on after this method
    	// returns. Later parsing with the same parser therefore also accepts unquoted control
    	// characters and NaN/Infinity-style numbers.
    	parser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    	parser.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);

    	while(parser.nextToken() != JsonToken.END_OBJECT) {
    		String currentName = parser.getCurrentName();
    		// Each iteration starts on a field name and steps to its value. Most names match
    		// case-sensitively, while customBaseUrl, helperServices and ipCntryCode match in any
    		// case.
    		parser.nextToken();

    		if (currentName.equals("basemapGalleryGroupQuery")) {
    			portalInfo.basemapGalleryGroupQuery = parser.getText();
    		} else if (currentName.equals("homePageFeaturedContent")) {
    			portalInfo.homepageFeaturedContentGroupQuery = parser.getText();
    		} else if (currentName.equals("access")) {
    			// The text is interpreted by PortalAccess.fromValue together with the portal's
    			// isPreVersion162 flag.
    			portalInfo.access = PortalAccess.fromValue(parser.getText(), portal.isPreVersion162());
    		} else if (currentName.equals("defaultBasemap")) {
    			portalInfo.defaultBaseMap = BaseMap.fromJson(parser);
    		} else if (currentName.equals("defaultExtent")) {
    			portalInfo.defaultExtent = GeometryEngine.jsonToGeometry(parser);
    		} else if (currentName.equals("description")) {
    			portalInfo.organizationDescription = parser.getText();
    		} else if (currentName.equals("featuredGroups")) {
    			// The list is created as soon as the field is seen, so a featuredGroups value that
    			// is not an array still leaves an empty, non-null list.
    			portalInfo.featuredGroupsQueries = new ArrayList<String>();
    			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
        			while(parser.nextToken() != JsonToken.END_ARRAY) {
        				// Each group object is parsed fully and reduced to a query. Title "Maps"
        				// with owner "owner1" gives title:"Maps" AND owner:"owner1"; a title alone
        				// gives only the title term, and a group with neither adds an empty
        				// string.
        				PortalGroup group = PortalGroup.fromJson(parser, portal);
        				StringBuilder sb = new StringBuilder(32);
        				if (group.title != null) {
        					sb.append("title:\"").append(group.title).append("\"");
    					}
        				if (group.owner != null) {
    						if (sb.length() > 0) {
    							sb.append(" AND ");
    						}
    						sb.append("owner:\"").append(group.owner).append("\"");
        				}
        				portalInfo.featuredGroupsQueries.add(sb.toString());
    				}
    			}
    		} else if (currentName.equals("featuredItemsGroupQuery")) {
    			portalInfo.featuredItemsGroupQuery = parser.getText();
    		} else if (currentName.equals("id")) {
    			portalInfo.organizationId = parser.getText();
    		} else if (currentName.equals("name")) {
    			portalInfo.organizationName = parser.getText();
    		} else if (currentName.equals("portalName")) {
    			portalInfo.portalName = parser.getText();
    		} else if (currentName.equals("portalThumbnail")) {
    			portalInfo.portalThumbnailFileName = parser.getText();
    		} else if (currentName.equals("showHomePageDescription")) {
    			// Reads the value token as a boolean; when the field is absent the value stays
    			// false.
    			portalInfo.showHomePageDescription = parser.getBooleanValue();
    		} else if (currentName.equals("thumbnail")) {
    			portalInfo.organizationThumbnail = parser.getText();
    		} else if (currentName.equals("canSharePublic")) {
    			portalInfo.canSharePublic = parser.getBooleanValue();
    		} else if (currentName.equals("canSearchPublic")) {
    			portalInfo.canSearchPublic = parser.getBooleanValue();
    		} else if (currentName.equals("portalMode")) {
    			portalInfo.portalMode = PortalMode.fromValue(parser.getText());
    		} else if (currentName.equals("urlKey")) {
    			portalInfo.urlKey = parser.getText();
    		} else if (currentName.equalsIgnoreCase("customBaseUrl")) {
    			portalInfo.customBaseUrl = parser.getText();
    		} else if (currentName.equalsIgnoreCase("helperServices")) {
    			// When JsonSupport.isObjectStart rejects the value, this returns null and
    			// helperServices stays null.
    			portalInfo.helperServices = PortalInfo$HelperServices.fromJson(parser);
    		} else if (currentName.equalsIgnoreCase("ipCntryCode")) {
    			portalInfo.ipCountryCode = parser.getText();
    		} else {
    			// Unrecognised fields are skipped together with any nested object or array, so the
    			// loop stays aligned on field names.
    			parser.skipChildren();
    		}
    	}

    	// Covers both an absent access field and a null result from PortalAccess.fromValue.
    	if (portalInfo.access == null) {
    		portalInfo.access = PortalAccess.PUBLIC;
    	}

    	return portalInfo;
    }

	public Portal getPortal() {
		return portal;
	}

	public String getBasemapGalleryGroupQuery() {
		return basemapGalleryGroupQuery;
	}

	public String getHomepageFeaturedContentGroupQuery() {
		return homepageFeaturedContentGroupQuery;
	}

	public BaseMap getDefaultBaseMap() {
		return defaultBaseMap;
	}

	public MapGeometry getDefaultExtent() {
		return defaultExtent;
	}

	public String getOrganizationDescription() {
		return organizationDescription;
	}

	/**
	 * Returns the stored list itself, so callers see and can change the same instance.
	 */
	public List<String> getFeaturedGroupsQueries() {
		return featuredGroupsQueries;
	}

	public String getFeaturedItemsGroupQuery() {
		return featuredItemsGroupQuery;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getPortalName() {
		return portalName;
	}

	public PortalInfo$HelperServices getHelperServices() {
		return helperServices;
	}

	public String getPortalThumbnailFileName() {
		return portalThumbnailFileName;
	}

	public boolean isShowHomePageDescription() {
		return showHomePageDescription;
	}

	/**
	 * The value is kept exactly as parsed, so it can be the text "null", which the fetch methods
	 * treat as no thumbnail.
	 */
	public String getOrganizationThumbnailFileName() {
		return organizationThumbnail;
	}

	public PortalAccess getAccess() {
		return access;
	}

	public PortalMode getPortalMode() {
		return portalMode;
	}

	public String getUrlKey() {
		return urlKey;
	}

	public String getCustomBaseURL() {
		return customBaseUrl;
	}

	public boolean isCanSearchPublic() {
		return canSearchPublic;
	}

	public boolean isCanSharePublic() {
		return canSharePublic;
	}

	public String getIpCountryCode() {
		return ipCountryCode;
	}

	@Override
	public String toString() {
		return "PortalInfo [portal=" + portal + ", basemapGalleryGroupQuery="
				+ basemapGalleryGroupQuery
				+ ", homepageFeaturedContentGroupQuery="
				+ homepageFeaturedContentGroupQuery + ", defaultBaseMap="
				+ defaultBaseMap + ", defaultExtent=" + defaultExtent
				+ ", organizationDescription=" + organizationDescription
				+ ", featuredGroupsQueries=" + featuredGroupsQueries
				+ ", featuredItemsGroupQuery=" + featuredItemsGroupQuery
				+ ", organizationId=" + organizationId + ", organizationName="
				+ organizationName + ", portalThumbnailFileName="
				+ portalThumbnailFileName + ", portalName=" + portalName
				+ ", showHomePageDescription=" + showHomePageDescription
				+ ", organizationThumbnailFileName=" + organizationThumbnail
				+ ", access=" + access + ", portalMode=" + portalMode
				+ ", urlKey=" + urlKey + ", customBaseURL=" + customBaseUrl
				+ ", canSearchPublic=" + canSearchPublic + ", canSharePublic="
				+ canSharePublic + ", ipCountryCode=" + ipCountryCode
				+ ", helperServices=" + helperServices + "]";
	}
}
