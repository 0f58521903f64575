package com.esri.core.internal.tasks.portal;

import java.util.List;

/**
 * A group's owner, administrators and members.
 */
public class GroupMembershipResult {

  private final String owner;
  private final List<String> admins;
  private final List<String> users;

  public GroupMembershipResult(final String owner, final List<String> admins, final List<String> users) {
    this.owner = owner;
    this.admins = admins;
    this.users = users;
  }

  public String getOwner() {
    return owner;
  }

  public List<String> getAdmins() {
    return admins;
  }

  public List<String> getUsers() {
    return users;
  }
}
