/*
 * Fetches the JSON content listing of one portal user, or of one of that user's folders, and turns
 * it into a PortalUserContent of items and folders. The constructors only store their arguments;
 * execute() builds the URL, requests the JSON with credentials made for that exact URL, and walks
 * the top-level members with the Jackson streaming parser. The search request is used only for its
 * portal, which each PortalItem is given as it is read.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalFolder;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.PortalUserContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a user's items and folders, {sharing}/content/users/{name}, or the items of one folder,
 * {sharing}/content/users/{name}/{folder}.
 */
public class UserContentTask extends ServiceTask<PortalUserContent> {

  private final PortalSearchRequest request;
  private final String sharingUrl;
  private final String username;
  private final String folderId;
  private final UserCredentials credentials;

  public UserContentTask(final PortalSearchRequest request, final String sharingUrl, final String username,
      final String folderId, final UserCredentials credentials) {
    this(request, sharingUrl, username, folderId, credentials, null);
  }

  public UserContentTask(final PortalSearchRequest request, final String sharingUrl, final String username,
      final String folderId, final UserCredentials credentials, final CallbackListener<PortalUserContent> callback) {
    super(callback);
    this.request = request;
    this.sharingUrl = sharingUrl;
    this.username = username;
    this.folderId = folderId;
    this.credentials = credentials;
  }

  @Override
  public PortalUserContent execute() throws IOException {
    // A null or empty folderId both ask for the user's root content: user "u1" gives
    // {sharing}/content/users/u1, and folder "f1" gives {sharing}/content/users/u1/f1.
    final String url = sharingUrl + "/content/users/" + username
        + (folderId == null || folderId.length() == 0 ? "" : "/" + folderId);
    final JsonParser jp = JsonHandler.requestJson(url, null, Credentials.create(url, credentials));
    final List<PortalItem> items = new ArrayList<PortalItem>();
    final List<PortalFolder> folders = new ArrayList<PortalFolder>();
    // A reply that does not start with an object is read as no content, giving two empty lists
    // rather than an error.
    if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        final String name = jp.getCurrentName();
        // Moves from the member name to its value, so the array checks below and skipChildren()
        // see the value token.
        jp.nextToken();
        if ("items".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            // The loop needs each fromJson to start on the element's first token and leave the
            // parser on its last one, so that nextToken() reaches the next element or END_ARRAY.
            items.add(PortalItem.fromJson(jp, request.getPortal()));
          }
        } else if ("folders".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            folders.add(PortalFolder.fromJson(jp));
          }
        } else {
          // Any other member, or an items or folders value that is not an array, is passed over
          // whole: skipChildren() does nothing for a scalar and jumps to the matching end of an
          // object or array.
          jp.skipChildren();
        }
      }
    }
    return new PortalUserContent(items, folders);
  }
}
