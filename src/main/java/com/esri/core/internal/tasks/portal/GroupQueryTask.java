/*
 * Sends the request's search parameters to the groups endpoint and reads one page with
 * ItemQueryTask.readPage, turning each result element into a PortalGroup for the request's portal.
 * The groups are wrapped with the total count and the query parameters for the next page. The
 * optional callback goes to ServiceTask; the shorter constructor passes null.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalGroup;
import com.esri.core.portal.PortalQueryParams;
import com.esri.core.portal.PortalQueryResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;

/**
 * Searches groups, {sharing}/community/groups, and returns one page with the parameters of the
 * next page.
 */
public class GroupQueryTask extends ServiceTask<PortalQueryResultSet<PortalGroup>> {

  private final PortalSearchRequest request;
  private final String sharingUrl;
  private final UserCredentials credentials;

  public GroupQueryTask(final PortalSearchRequest request, final String sharingUrl, final UserCredentials credentials) {
    this(request, sharingUrl, credentials, null);
  }

  public GroupQueryTask(final PortalSearchRequest request, final String sharingUrl, final UserCredentials credentials,
      final CallbackListener<PortalQueryResultSet<PortalGroup>> callback) {
    super(callback);
    this.request = request;
    this.sharingUrl = sharingUrl;
    this.credentials = credentials;
  }

  @Override
  public PortalQueryResultSet<PortalGroup> execute() throws IOException {
    final String url = sharingUrl + "/community/groups";
    // generateRequestParams may fetch the portal's info first when the query may not reach public
    // content, so one execute can make two requests.
    final JsonParser jp = JsonHandler.requestJson(url, request.generateRequestParams(), Credentials.create(url, credentials));
    final List<PortalGroup> groups = new ArrayList<PortalGroup>();
    final int[] paging = ItemQueryTask.readPage(jp, new ItemQueryTask.PageReader() {
      @Override
      public void read(final JsonParser parser) throws IOException {
        groups.add(PortalGroup.fromJson(parser, request.getPortal()));
      }
    });
    final PortalQueryParams qp = request.getQueryParams();
    // Example: a response with total 42 and nextStart 11 gives a total of 42 and
    // qp.withNextStart(11); when nextStart is missing, withNextStart gets -1.
    return new PortalQueryResultSet<PortalGroup>(qp, qp.withNextStart(paging[1]), paging[0], groups);
  }
}
