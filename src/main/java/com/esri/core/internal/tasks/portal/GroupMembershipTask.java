/*
 * Requests the users resource of one group and walks the returned JSON object field by field. The
 * strings of its admins and users arrays are copied into two lists that become a
 * GroupMembershipResult.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a group's membership, {sharing}/community/groups/{id}/users.
 */
public class GroupMembershipTask extends ServiceTask<GroupMembershipResult> {

  private final String sharingUrl;
  private final String groupId;
  private final UserCredentials credentials;

  public GroupMembershipTask(final PortalSearchRequest request, final String sharingUrl, final String groupId,
      final UserCredentials credentials) {
    this.sharingUrl = sharingUrl;
    this.groupId = groupId;
    this.credentials = credentials;
  }

  @Override
  public GroupMembershipResult execute() throws IOException {
    final String url = sharingUrl + "/community/groups/" + groupId + "/users";
    final JsonParser jp = JsonHandler.requestJson(url, null, Credentials.create(url, credentials));
    // A response whose current token is not the start of an object yields null rather than an
    // empty result.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      return null;
    }
    List<String> admins = new ArrayList<String>();
    List<String> users = new ArrayList<String>();
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      final String name = jp.getCurrentName();
      // Moves from the field name to its value, so the test below sees the value's first token.
      jp.nextToken();
      if (("admins".equals(name) || "users".equals(name)) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
        final List<String> list = "admins".equals(name) ? admins : users;
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          // Each array element is taken as its text, so a number in the array is kept in its
          // written form.
          list.add(jp.getText());
        }
      } else {
        // Other fields, and an admins or users value that is not an array, are skipped whole;
        // skipChildren does nothing on a scalar value.
        jp.skipChildren();
      }
    }
    return new GroupMembershipResult(admins, users);
  }
}
