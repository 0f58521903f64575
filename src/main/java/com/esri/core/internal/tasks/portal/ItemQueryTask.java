/*
 * Sends the search parameters to the search endpoint. readPage drives the JSON parse and calls
 * back for each result, which becomes a PortalItem, and returns total and next start as an int
 * pair that feeds the result set. GroupQueryTask shares readPage and PageReader, so a change to
 * either affects both searches.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.PortalQueryParams;
import com.esri.core.portal.PortalQueryResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Searches items, {sharing}/search, and returns one page with the parameters of the next page.
 */
public class ItemQueryTask extends ServiceTask<PortalQueryResultSet<PortalItem>> {

  private final PortalSearchRequest request;
  private final String sharingUrl;
  private final UserCredentials credentials;

  public ItemQueryTask(final PortalSearchRequest request, final String sharingUrl, final UserCredentials credentials) {
    this(request, sharingUrl, credentials, null);
  }

  public ItemQueryTask(final PortalSearchRequest request, final String sharingUrl, final UserCredentials credentials,
      final CallbackListener<PortalQueryResultSet<PortalItem>> callback) {
    super(callback);
    this.request = request;
    this.sharingUrl = sharingUrl;
    this.credentials = credentials;
  }

  @Override
  public PortalQueryResultSet<PortalItem> execute() throws IOException {
    final String url = sharingUrl + "/search";
    final JsonParser jp = JsonHandler.requestJson(url, request.generateRequestParams(), Credentials.create(url, credentials));
    final List<PortalItem> items = new ArrayList<PortalItem>();
    // The reader appends to items, so the page keeps the order of the results array.
    final int[] paging = readPage(jp, new PageReader() {
      @Override
      public void read(final JsonParser parser) throws IOException {
        items.add(PortalItem.fromJson(parser, request.getPortal()));
      }
    });
    final PortalQueryParams qp = request.getQueryParams();
    return new PortalQueryResultSet<PortalItem>(qp, qp.withNextStart(paging[1]), paging[0], items);
  }

  /** Reads one element of a page's results. */
  interface PageReader {
    void read(JsonParser parser) throws IOException;
  }

  /** Reads a search page: each element of results goes to the reader; returns {total, nextStart}. */
  static int[] readPage(final JsonParser jp, final PageReader reader) throws IOException {
    // The defaults, total 0 and nextStart -1, stay when the response is not an object or lacks the
    // field.
    final int[] paging = { 0, -1 };
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      return paging;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      final String name = jp.getCurrentName();
      // Moves from the field name to its value.
      jp.nextToken();
      if ("total".equals(name)) {
        paging[0] = jp.getIntValue();
      } else if ("nextStart".equals(name)) {
        paging[1] = jp.getIntValue();
      } else if ("results".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          // A reader must consume exactly one element and leave the parser on its last token,
          // because the loop's nextToken then moves to the next element or to the array's end.
          reader.read(jp);
        }
      } else {
        // Unknown fields, and a results value that is not an array, are skipped with all their
        // content.
        jp.skipChildren();
      }
    }
    return paging;
  }
}
