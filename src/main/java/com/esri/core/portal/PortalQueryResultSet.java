package com.esri.core.portal;

import java.util.List;

/**
 * Holds one page of results together with the params that produced it and the params for the
 * following page. The constructor stores its arguments as given, and any reference may be null.
 */
public class PortalQueryResultSet<T> {

  PortalQueryParams nextQueryParams;
  PortalQueryParams queryParams;

  /**
   * Stored as given; it is not checked against the size of results.
   */
  int               totalResults;
  List<T>           results;

  public PortalQueryResultSet(PortalQueryParams queryParams,
      PortalQueryParams nextQueryParams, int totalResults, List<T> results) {
    this.queryParams = queryParams;
    this.nextQueryParams = nextQueryParams;
    this.totalResults = totalResults;
    this.results = results;
  }

  /**
   * Get the initial query params passed to a query.
   * 
   * @return the initial query parameters
   */
  public PortalQueryParams getQueryParams() {
    return queryParams;
  }

  /**
   * Get the query params that can be used as parameters to query for the next
   * set of data.
   * 
   * @return query params of the next query
   */
  public PortalQueryParams getNextQueryParams() {
    return nextQueryParams;
  }

  /**
   * Get the total result size for this particular query.
   * 
   * @return the total number of results for a query
   */
  public int getTotalResults() {
    return totalResults;
  }

  /**
   * Get a list of results <T>.
   * 
   * @return a list of results of <T>
   */
  public List<T> getResults() {
    return results;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((nextQueryParams == null) ? 0 : nextQueryParams.hashCode());
    result = prime * result
        + ((queryParams == null) ? 0 : queryParams.hashCode());
    result = prime * result + ((results == null) ? 0 : results.hashCode());
    result = prime * result + totalResults;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The element type is erased at run time, so sets with different element types are equal when
    // their lists, params and totals match.
    if (!(obj instanceof PortalQueryResultSet<?>))
      return false;
    PortalQueryResultSet<?> other = (PortalQueryResultSet<?>) obj;
    if (nextQueryParams == null) {
      if (other.nextQueryParams != null)
        return false;
    } else if (!nextQueryParams.equals(other.nextQueryParams))
      return false;
    if (queryParams == null) {
      if (other.queryParams != null)
        return false;
    } else if (!queryParams.equals(other.queryParams))
      return false;
    if (results == null) {
      if (other.results != null)
        return false;
    } else if (!results.equals(other.results))
      return false;
    if (totalResults != other.totalResults)
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "PortalQueryResultSet [queryParams=" + queryParams
        + ", nextQueryParams=" + nextQueryParams + ", totalResults="
        + totalResults + ", results=" + results + "]";
  }

}
