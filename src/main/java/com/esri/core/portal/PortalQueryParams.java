package com.esri.core.portal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mutable search settings that generateRequestParams turns into request parameters. Defaults are
 * start index 1, limit 10, ascending order and public search allowed. All setters except
 * setCanSearchPublic return this, so calls can be chained.
 */
public class PortalQueryParams {

  boolean canSearchPublic = true;
  String  query;
  String  sortField;
  int     startIndex = 1;
  int     limit      = 10;

  PortalQuerySortOrder sortOrder = PortalQuerySortOrder.ASCENDING;

  public PortalQueryParams() {
  }

  /**
   * Construct a query params object using a query string.
   * 
   * @param query
   *          search query
   */
  public PortalQueryParams(String query) {
    // Routing through setQuery means a null or empty query still ends up as the non-empty fallback
    // query, never null.
    this();
    setQuery(query);
  }

  /**
   * A convenience query params object constructor with a query string and an
   * item limit specifier.
   * 
   * @param query
   *          search query
   * @param limit
   *          number of items to retrieve per query
   */
  public PortalQueryParams(String query, int limit) {
    this(query);
    this.limit = limit;
  }

  /**
   * Creates a query params object of the next start index.
   * 
   * @param nextStart
   *          next start index
   * @return next query params or {@code null} if next start index invalid
   */
  public PortalQueryParams withNextStart(int nextStart) {
    // Returns null for a negative start; 0 and larger values are accepted. Every setting is
    // carried over, so only the start index differs from this object.
    PortalQueryParams qp = null;
    if (nextStart >= 0) {
      qp = new PortalQueryParams();
      qp.query = query;
      qp.limit = limit;
      qp.sortField = sortField;
      qp.sortOrder = sortOrder;
      qp.startIndex = nextStart;
      qp.canSearchPublic = canSearchPublic;
    }
    return qp;
  }

  /**
   * A convenience method to set the query string as a query for items in a
   * group with the specified group id.
   * 
   * @param groupId
   *          group id to find items in.
   * @return this query params object
   */
  public PortalQueryParams setQueryForItemsInGroup(String groupId) {
    return setQuery(null, groupId, null);
  }

  /**
   * A convenience method to set the query string as a query for groups with the
   * specified group owner and titles.
   * 
   * @param owner
   *          group owner name
   * @param title
   *          common title string
   * @return query params This query params object
   */
  public PortalQueryParams setQueryForGroups(String owner, String title) {
    // For owner "a" and title "b" this builds owner:"a" AND title:"b"; either part alone is used
    // without AND. When both are null or empty the current query is left as it was.
    StringBuilder query = new StringBuilder();
    if (owner != null && !"".equals(owner)) {
      query.append("owner:\"").append(owner).append("\"");
    }
    if (title != null && !"".equals(title)) {
      if (query.length() > 0) {
        query.append(" AND ");
      }
      query.append("title:\"").append(title).append("\"");
    }
    if (query.length() > 0) {
      this.query = query.toString();
    }
    return this;
  }

  /**
   * A convenience method to set a standard query with the following optional
   * parameters.
   * 
   * @param type
   *          item type
   * @param groupId
   *          group id under which to search
   * @param searchString
   *          arbitrary query string
   * @return this query params object
   */
  public PortalQueryParams setQuery(PortalItemType type, String groupId,
      String searchString) {
    // Parts are joined with AND in the order type, group, search string. For example, type null,
    // group "g1" and search "x" give group:g1 AND x.
    final StringBuilder query = new StringBuilder();

    if (type != null) {
      // Web maps and feature collections get a required type term plus an excluded type term, so
      // the closely named type is kept out of the results.
      if (type.equals(PortalItemType.WEBMAP)) {
        query.append("+").append("type:\"").append(type.toString()).append("\"")
            .append(" -").append("type:\"")
            .append(PortalItemType.WEB_MAPPING_APPLICATION).append("\"");
      } else if (type.equals(PortalItemType.FEATURE_COLLECTION)) {
        query
            .append("+")
            .append("type:\"")
            .append(type.toString())
            .append("\"")
            .append(" -")
            .append("type:\"")
            .append(
                PortalItemType.FEATURE_COLLECTION_TEMPLATE).append(
                "\"");
      } else {
        query.append("type:\"").append(type.toString()).append("\"");
      }
    }

    if (groupId != null && !"".equals(groupId)) {
      if (query.length() > 0) {
        query.append(" AND ");
      }
      query.append("group:").append(groupId);
    }
    if (searchString != null && !"".equals(searchString)) {
      if (query.length() > 0) {
        query.append(" AND ");
      }
      query.append(searchString);
    }

    // Only reached when all three arguments are null or empty. The fallback embeds the current
    // time, so two such calls give different query strings and unequal params.
    if (query.length() <= 0) {
      // this query is used if there are no parameters
      query.append("uploaded: [0000000000000000000 TO 000000"
          + System.currentTimeMillis()
          + "000] -type:\"Code Attachment\" -type:\"Service Definition\" -type:\"Featured Items\" -type:\"Symbol Set\" -type:\"Color Set\" -type:\"Feature Collection\"");
    }

    if (query.length() > 0) {
      // The replacement runs over the whole string, including a caller's search string, so any \"
      // in it becomes a plain quote.
      String temp = query.toString();
      // unescape escaped quotes
      temp = temp.replace("\\\"", "\"");

      this.query = temp;
    }
    return this;
  }

  /**
   * A convenience method to set the query string to a single item with a
   * specified string.
   * 
   * @param item
   *          single search item string
   * @return this query params object
   */
  public PortalQueryParams setQueryForItemWithId(String item) {
    // A null or empty id leaves the current query untouched; otherwise the query becomes
    // id:<item>.
    StringBuilder query = new StringBuilder();
    if (item != null && !"".equals(item)) {
      query.append("id:").append(item);
    }
    if (query.length() > 0) {
      this.query = query.toString();
    }
    return this;
  }

  public Map<String, String> generateRequestParams() {
    return generateRequestParams(null, false);
  }

  public Map<String, String> generateRequestParams(String orgOrAccountId,
      boolean isAccount) {
    // Insertion order is kept: q, sortOrder, num, start, then sortField.
    final Map<String, String> params = new LinkedHashMap<String, String>();
    // No q entry is added when the query is null or empty.
    if (query == null || "".equals(query)) {
      // do nothing
    } else if (orgOrAccountId == null || orgOrAccountId.trim().length() <= 0) {
      // A null or whitespace-only id counts as absent.
      params.put("q", query);
    } else {
      // For query "x" and id "42" this gives x AND orgid:42, or x AND accountid:42 when isAccount
      // is true.
      params.put("q", new StringBuilder(query).append(
          isAccount ? " AND accountid:" : " AND orgid:").append(orgOrAccountId)
          .toString());
    }

    // always set sortOrder, num, start
    params.put("sortOrder", sortOrder.toString());
    params.put("num", String.valueOf(limit));
    params.put("start", String.valueOf(startIndex));
    // optional sortField
    if (sortField != null) {
      params.put("sortField", sortField);
    }
    return params;
  }

  public String getQuery() {
    return query;
  }

  /**
   * Set the query string to a general string query.
   * 
   * @param query
   *          general string query
   * @return this query params object
   */
  public PortalQueryParams setQuery(String query) {
    // Same as setQuery(null, null, query), so a null or empty string yields the time-based
    // fallback query.
    return setQuery(null, null, query);
  }

  public String getSortField() {
    return sortField;
  }

  public PortalQueryParams setSortField(String sortField) {
    this.sortField = sortField;
    return this;
  }

  public PortalQuerySortOrder getSortOrder() {
    return sortOrder;
  }

  /**
   * Pass a non-null order: generateRequestParams calls toString on it.
   */
  public PortalQueryParams setSortOrder(PortalQuerySortOrder sortOrder) {
    this.sortOrder = sortOrder;
    return this;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public PortalQueryParams setStartIndex(int startIndex) {
    this.startIndex = startIndex;
    return this;
  }

  public int getLimit() {
    return limit;
  }

  public PortalQueryParams setLimit(int limit) {
    this.limit = limit;
    return this;
  }

  /**
   * Uses the same five fields that equals compares.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + limit;
    result = prime * result + ((query == null) ? 0 : query.hashCode());
    result = prime * result + ((sortField == null) ? 0 : sortField.hashCode());
    result = prime * result
        + ((sortOrder == null) ? 0 : sortOrder.hashCode());
    result = prime * result + startIndex;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof PortalQueryParams))
      return false;
    PortalQueryParams other = (PortalQueryParams) obj;
    if (limit != other.limit)
      return false;
    if (query == null) {
      if (other.query != null)
        return false;
    } else if (!query.equals(other.query))
      return false;
    if (sortField == null) {
      if (other.sortField != null)
        return false;
    } else if (!sortField.equals(other.sortField))
      return false;
    if (sortOrder != other.sortOrder)
      return false;
    if (startIndex != other.startIndex)
      return false;
    return true;
  }

  public boolean isCanSearchPublic() {
    return canSearchPublic;
  }

  public void setCanSearchPublic(boolean canSearchPublic) {
    this.canSearchPublic = canSearchPublic;
  }

  @Override
  public String toString() {
    return "PortalQueryParams [query=" + query + ", sortField=" + sortField
        + ", sortOrder=" + sortOrder + ", startIndex=" + startIndex
        + ", limit=" + limit + "]";
  }

}
