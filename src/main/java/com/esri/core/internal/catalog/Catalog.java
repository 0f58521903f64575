/*
 * Builds searches against a sharing URL: each find method picks an endpoint and a result type.
 * search fetches the first page with credentials, then hands the parser, URL and parameter map to
 * a ResultCursor for the pages that follow.
 */
package com.esri.core.internal.catalog;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.HashMap;

import unnamed.ItemTypeFilter;

/**
 * A portal's sharing URL and the user's credentials, with searches whose results come page by page
 * through a {@link ResultCursor}.
 */
public class Catalog
{
  private final String url;
  private final UserCredentials credentials;

  /**
   * @param url the sharing URL, e.g. http://host/sharing
   */
  public Catalog(String url, UserCredentials credentials)
  {
    this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    this.credentials = credentials;
  }

  public String getUrl()
  {
    return url;
  }

  public String getUserToken()
  {
    return credentials == null ? null : credentials.getToken();
  }

  public Credentials getCredentials()
  {
    // A new Credentials is created on each call, and it is null when no UserCredentials were
    // given.
    return Credentials.create(url, credentials);
  }

  public ResultCursor<Item> findItems(String query, int pageSize, ItemTypeFilter filter) throws IOException
  {
    return search(url + "/search", query, pageSize, Item.class, filter);
  }

  public ResultCursor<User> findUsers(String query, int pageSize) throws IOException
  {
    return search(url + "/community/users", query, pageSize, User.class, null);
  }

  public ResultCursor<Group> findGroups(String query, int pageSize) throws IOException
  {
    return search(url + "/community/groups", query, pageSize, Group.class, null);
  }

  private <T extends PageableResultType> ResultCursor<T> search(String searchUrl, String query, int pageSize,
      Class<T> type, ItemTypeFilter filter) throws IOException
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("q", query);
    params.put("num", String.valueOf(pageSize));
    // The first page starts at result 1; the cursor receives this same map along with that page
    // already parsed.
    params.put("start", "1");
    return new ResultCursor<T>(this, searchUrl, params, JsonHandler.requestJson(searchUrl, params, getCredentials()),
        type, filter);
  }
}
