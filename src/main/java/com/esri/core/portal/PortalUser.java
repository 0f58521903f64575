package com.esri.core.portal;

import com.esri.core.internal.tasks.portal.PortalSearchRequest;
import com.esri.core.internal.tasks.portal.ThumbnailTask;
import com.esri.core.internal.tasks.portal.UserContentTask;
import com.esri.core.internal.tasks.portal.UserTask;
import com.esri.core.internal.tasks.TaskExecutors;
import com.esri.core.internal.util.ArrayUtils;
import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.PortalUserCallback;
import unnamed.PortalUserContentCallback;
import unnamed.ThumbnailCallback;

/**
 * The constructor is private, so instances come only from fromJson. Fields are filled from the
 * parsed JSON and have no setters.
 */
public class PortalUser {

	String fullName;
	String username;
	String thumbnailFileName;
	String email;
	List<String> tags;
	long created;
	long modified;
	List<PortalGroup> groups;
	PortalAccess access;
	String organizationId;

	final Portal portal;

	private PortalUser(Portal portal){
		this.portal = portal;
	}

	/**
	 * Returns a new instance of a {@link PortalUser}. This method is
	 * non-blocking for UI applications by providing a {@link PortalListener}
	 * callback.
	 * 
	 * @param portal
	 *            the portal instance supporting this object
	 * @param username
	 *            username to retrieve
	 * @param callback
	 *            callback to be invoked when request completes
	 */
	@Deprecated
	public static void newInstance(Portal portal, String username,
			PortalListener<PortalUser> callback) {
		// With a null portal the error goes to the callback on the calling thread. The callback
		// must not be null.
		if (portal == null) {
			callback.onError(new PortalException(
					"This portal has not yet connected successfully. Please wait for the PortalListener callback before using this method."));
		} else {
			final UserTask task = new UserTask(
					new PortalSearchRequest(portal),
					portal.findSharingUrl(), username, portal.credentials, new PortalUserCallback(
							callback));
			TaskExecutors.defaultExecutor.submit(task);
		}
	}

	/**
	 * Synchronous call.
	 */
	public static PortalUser newInstance(Portal portal, String username)
			throws IOException {
		// There is no null check here; a null portal throws NullPointerException.
		final UserTask task = new UserTask(
				new PortalSearchRequest(portal),
				portal.findSharingUrl(), username, portal.credentials);
		return task.execute();
	}

	/**
	 * Fetches this user's content. This method is non-blocking for UI
	 * applications by providing a {@link PortalListener} callback.
	 * 
	 * @param callback
	 *            callback that contains the user content when request complete
	 */
	@Deprecated
	public void fetchContent(PortalListener<PortalUserContent> callback) {
		fetchContentInFolder(null, callback);
	}

	/**
	 * Fetches content belonging within a user folder. This method is non-blocking
	 * for UI applications by providing a {@link PortalListener} callback.
	 * 
	 * @param folderId
	 *            folder id to search; can be null or empty string
	 * @param callback
	 *            callback containing the user content when request completes
	 */
	@Deprecated
	public void fetchContentInFolder(String folderId,
			PortalListener<PortalUserContent> callback) {
		// Without a username nothing is submitted, and the callback gets null right away on the
		// calling thread.
		if (username == null || "".equals(username)) {
			callback.onCallback(null);
		} else {
			final PortalSearchRequest ps = new PortalSearchRequest(portal);
			final UserContentTask task = new UserContentTask(ps, portal
					.findSharingUrl(), this.username, folderId, portal.credentials,
					new PortalUserContentCallback(this, callback));
			TaskExecutors.defaultExecutor.submit(task);
		}
	}

	/**
	 * Synchronous call to fetch this user's content.
	 * 
	 * @throws IOException
	 */
	public PortalUserContent fetchContent() throws IOException {
		return fetchContentInFolder(null);
	}

	/**
	 * Synchronous call to fetch content belonging within a user folder.
	 * 
	 * @throws IOException
	 */
	public PortalUserContent fetchContentInFolder(String folderId)
			throws IOException {
		PortalUserContent content = null;
		// Returns null rather than throwing when the user has no username.
		if (username != null && !"".equals(username)) {
			PortalSearchRequest ps = new PortalSearchRequest(portal);
			UserContentTask task = new UserContentTask(ps,
					portal.findSharingUrl(), this.username, folderId,
					portal.credentials);
			content = task.execute();
		}
		return content;
	}

	/**
	 * Fetches this user's thumbnail as a byte array. This method is
	 * non-blocking for UI applications by providing a {@link PortalListener}
	 * callback.
	 * 
	 * @param callback
	 *            callback containing the thumbnail when request completes
	 */
	@Deprecated
	public void fetchThumbnail(PortalListener<byte[]> callback) {
		// Null, blank and the literal text "null" in any case all mean no thumbnail, and the
		// callback gets null at once.
		if (this.thumbnailFileName == null
				|| thumbnailFileName.trim().length() == 0 || "null".equalsIgnoreCase(thumbnailFileName)) {
			callback.onCallback(null);
		} else {
			final ThumbnailTask task = new ThumbnailTask(getThumbnailUrl(), portal.credentials,
					new ThumbnailCallback(this, callback));
			// If the thumbnail executor rejects the task, the callback is never called.
			try {
				TaskExecutors.thumbnailExecutor.submit(task);
			} catch (RejectedExecutionException e) {
				// rejected tasks are ignored
			}
		}
	}

	/**
	 * Get the thumbnail url.
	 * 
	 * @return thumbnail url
	 */
	private final String getThumbnailUrl() {
		// For sharing URL S, username u and file t.png this gives S/community/users/u/info/t.png.
		return portal.findSharingUrl() + "/community/users/" + this.username
				+ "/info/" + thumbnailFileName;
	}

	/**
	 * Synchronous call to fetch user thumbnail.
	 */
	public byte[] fetchThumbnail(){
		// Applies the same no-thumbnail rule as the callback version.
		if (this.thumbnailFileName == null
				|| thumbnailFileName.trim().length() == 0 || "null".equalsIgnoreCase(thumbnailFileName)) {
			return null;
		} else {
			ThumbnailTask task = new ThumbnailTask(getThumbnailUrl(), portal.credentials);
			return task.execute();
		}
	}

	/**
	 * Reads from a {@link JsonParser} to construct a Portal User.
	 * 
	 * @param jr
	 *            parser positioned at the user object
	 * @param portal
	 *            portal instance supporting this object
	 * @return PortalUser
	 * @throws IOException
	 */
	public static PortalUser fromJson(JsonParser jr, Portal portal)
			throws IOException {
		PortalUser user = null;
		// Returns null unless the parser is at the start of an object. The portal must not be null
		// when an access field is present.
		if (JsonSupport.isObjectStart(jr)) {
			user = new PortalUser(portal);
			jr.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
			// Each pass reads a field name, then moves to its value. Unknown fields go through
			// skipChildren, so nested objects or arrays don't throw the loop off.
			while (jr.nextToken() != JsonToken.END_OBJECT) {
				final String name = jr.getCurrentName();
				jr.nextToken();
				if (name.equals("created")) {
					user.created = jr.getLongValue();
				} else if (name.equals("email")) {
					user.email = jr.getText();
				} else if (name.equals("fullName")) {
					user.fullName = jr.getText();
				} else if (name.equals("groups")) {
					user.groups = new ArrayList<PortalGroup>();
					// Reads elements until the array ends, so the groups value must be an array.
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						final PortalGroup group = PortalGroup.fromJson(jr, portal);
						user.groups.add(group);
					}
				} else if (name.equals("modified")) {
					user.modified = jr.getLongValue();
				} else if (name.equals("tags")) {
					user.tags = new ArrayList<String>();
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						user.tags.add(jr.getText());
					}
				} else if (name.equals("thumbnail")) {
					user.thumbnailFileName = jr.getText();
				} else if (name.equals("username")) {
					user.username = jr.getText();
				} else if (name.equals("access")) {
					user.access = PortalAccess.fromValue(jr.getText(), portal.isPreVersion162());
				} else if (name.equals("role")) {
					// An empty role leaves the field null. Any other text is upper-cased, with the
					// account_ roles of portals before 1.6.2 read as org_, and must match a
					// PortalUserRole constant name, or valueOf throws IllegalArgumentException.
					final String text = jr.getText();
					if (!ArrayUtils.isBlank(text)) {
						user.role = PortalUserRole.valueOf(text.toUpperCase().replace("ACCOUNT_", "ORG_"));
					}
				} else if(name.equals("orgId")) {
					// orgId and accountid fill the same field, so whichever comes last in the JSON
					// wins.
					user.organizationId = jr.getText();						
				} else if(name.equals("accountid")) {
					user.organizationId = jr.getText();						
				} else {
					jr.skipChildren();
				}

			}
		}
		return user;
	}

	/**
	 * The portal associated with the user object.
	 * 
	 * @return portal associated with this user
	 */
	public Portal getPortal() {
		return portal;
	}

	/**
	 * The portal username.
	 * 
	 * @return the portal username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * User's full name.
	 * 
	 * @return full name of portal user
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * Get the file name of the thumbnail.
	 * 
	 * @return the thumbnail file name
	 */
	public String getThumbnailFileName() {
		return thumbnailFileName;
	}

	/**
	 * The user email address.
	 * 
	 * @return the user's email address
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * A list of user tags.
	 * 
	 * @return a list of user tags
	 */
	public List<String> getTags() {
		return tags;
	}

	public long getCreated() {
		return created;
	}

	public long getModified() {
		return modified;
	}

	/**
	 * A list of groups the user belongs to.
	 * 
	 * @return a list of groups the user belongs to
	 */
	public List<PortalGroup> getGroups() {
		return groups;
	}

	public PortalAccess getAccess() {
		return access;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((access == null) ? 0 : access.hashCode());
		// Folds the 64-bit time into an int the same way Long.hashCode does.
		result = prime * result + (int) (created ^ (created >>> 32));
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + ((fullName == null) ? 0 : fullName.hashCode());
		result = prime * result + ((groups == null) ? 0 : groups.hashCode());
		result = prime * result + (int) (modified ^ (modified >>> 32));
		result = prime * result + ((organizationId == null) ? 0 : organizationId.hashCode());
		// The portal counts only through its URL, so users read from different Portal objects with
		// the same URL hash and compare equal.
		result = prime * result + ((portal == null) ? 0 : portal.getUrl().hashCode());
		result = prime * result + ((role == null) ? 0 : role.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		result = prime
				* result
				+ ((thumbnailFileName == null) ? 0 : thumbnailFileName
						.hashCode());
		result = prime * result
				+ ((username == null) ? 0 : username.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a
		// PortalUser.
		if (getClass() != obj.getClass())
			return false;
		PortalUser other = (PortalUser) obj;
		if (access != other.access)
			return false;
		if (created != other.created)
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		if (fullName == null) {
			if (other.fullName != null)
				return false;
		} else if (!fullName.equals(other.fullName))
			return false;
		if (groups == null) {
			if (other.groups != null)
				return false;
		} else if (!groups.equals(other.groups))
			return false;
		if (modified != other.modified)
			return false;
		if (organizationId == null) {
			if (other.organizationId != null)
				return false;
		} else if (!organizationId.equals(other.organizationId))
			return false;
		if (portal == null) {
			if (other.portal != null)
				return false;
		} else if (!portal.getUrl().equals(other.portal.getUrl()))
			return false;
		if (role != other.role)
			return false;
		if (tags == null) {
			if (other.tags != null)
				return false;
		} else if (!tags.equals(other.tags))
			return false;
		if (thumbnailFileName == null) {
			if (other.thumbnailFileName != null)
				return false;
		} else if (!thumbnailFileName.equals(other.thumbnailFileName))
			return false;
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("PortalUser [");
		if (portal != null) {
			builder.append("portal=").append(portal.getUrl()).append(", ");
		}
		if (username != null) {
			builder.append("username=").append(username).append(", ");
		}
		if (fullName != null) {
			builder.append("fullName=").append(fullName).append(", ");
		}
		if (thumbnailFileName != null) {
			builder.append("thumbnailFileName=").append(thumbnailFileName).append(", ");
		}
		if (email != null) {
			builder.append("email=").append(email).append(", ");
		}
		if (tags != null) {
			builder.append("tags=").append(tags).append(", ");
		}
		builder.append("created=").append(created).append(", modified=").append(modified).append(", ");
		if (groups != null) {
			builder.append("groups=").append(groups).append(", ");
		}
		if (access != null) {
			builder.append("access=").append(access).append(", ");
		}
		if(organizationId != null) {
			builder.append("organizationId=").append(organizationId).append(", ");
		}
		if (role != null) {
			builder.append("role=").append(role);
		}
		builder.append("]");		
		return builder.toString();
	}

	/**
	 * Stays null when the JSON has no role or an empty one.
	 */
	PortalUserRole role = null;
	public PortalUserRole getRole() {
		return role;
	}
	public String getOrganizationId() {
		return organizationId;
	}

}
