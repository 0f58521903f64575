/*
 * Holds the two lists of names filled by GroupMembershipTask; when built there, neither is null,
 * and each is empty if the response lacked it.
 */
package com.esri.core.internal.tasks.portal;

import java.util.List;

/**
 * A group's administrators and members.
 */
public class GroupMembershipResult {

  private final List<String> admins;
  private final List<String> users;

  public GroupMembershipResult(final List<String> admins, final List<String> users) {
    this.admins = admins;
    this.users = users;
  }

  public List<String> getAdmins() {
    return admins;
  }

  public List<String> getUsers() {
    return users;
  }
}
