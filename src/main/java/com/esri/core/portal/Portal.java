/*
 * Represents one portal server by its base URL and serves searches, user, info and version
 * requests by building tasks against the portal's sharing URL. The sharing URL is either given or
 * found lazily by probing /sharing/rest with a version request and falling back to /sharing, with
 * the outcome kept in preVersion162. That AtomicBoolean is also the lock around the probe in
 * findSharingUrl and fetchVersion. The token service URL of the credentials is filled from the
 * sharing URL when unset, and user and portal info are cached after the first non-null fetch.
 */
package com.esri.core.portal;

import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.tasks.portal.GroupQueryTask;
import com.esri.core.internal.tasks.portal.ItemQueryTask;
import com.esri.core.internal.tasks.portal.PortalSearchRequest;
import com.esri.core.internal.tasks.portal.PortalInfoTask;
import com.esri.core.internal.tasks.portal.VersionTask;
import com.esri.core.internal.tasks.portal.UserTask;
import com.esri.core.internal.tasks.TaskExecutors;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonParser;

import unnamed.ItemsCallback;
import unnamed.GroupsCallback;

public class Portal
{
  private final String portalUrl;
  /**
   * volatile so a value written inside the locked probe is visible to the unlocked null checks of
   * other threads.
   */
  private volatile String sharingUrl;
  /**
   * Set as a side effect of requestVersion, including during the probe in findSharingUrl.
   */
  private String version = null;
  volatile UserCredentials credentials;
  private PortalUser currentUser = null;
  private PortalInfo portalInfo = null;
  /**
   * True when the /sharing/rest probe failed and /sharing was used; also the monitor for sharing
   * URL discovery.
   */
  final AtomicBoolean preVersion162 = new AtomicBoolean(false);
  /**
   * Default locale language and country joined by a hyphen, e.g. en and US give "en-US"; null when
   * either part is blank.
   */
  public static String DEFAULT_CULTURE;

  public Portal(String portalUrl, UserCredentials credentials)
  {
    this(portalUrl, null, credentials);
  }

  /**
   * sharingUrl is optional. When it is null, it is found by probing on first use.
   */
  public Portal(String portalUrl, String sharingUrl, UserCredentials credentials)
  {
    // A URL of only spaces trims to length 0 and is rejected like null.
    if ((portalUrl == null) || (portalUrl.trim().length() == 0))
      throw new IllegalArgumentException("Portal URL == null");
    // Only one trailing slash is removed: "a/b/" becomes "a/b", while "a/b//" keeps one slash.
    this.portalUrl = (portalUrl.endsWith("/") ? portalUrl.substring(0, portalUrl.length() - 1) : portalUrl);
    this.sharingUrl = sharingUrl;
    if (credentials == null)
      this.credentials = credentials;
    else
    {
      if ((credentials.getTokenServiceUrl() == null) && (this.sharingUrl != null))
        credentials.setTokenServiceUrl(this.sharingUrl.replace("http://", "https://") + "/generateToken");
      this.credentials = credentials.getCopy();
    }
  }

  /**
   * Uses a new HttpClient for each call; any exception, including a null entity, yields null, and
   * the returned stream is not closed here.
   */
  public InputStream fetchTxtFileContents()
  {
    InputStream in = null;
    try
    {
      HttpGet request = new HttpGet(this.portalUrl + "/arcgismobile.txt");
      HttpClient client = new DefaultHttpClient();
      HttpResponse response = client.execute(request);
      HttpEntity entity = response.getEntity();
      in = entity.getContent();
    }
    catch (Exception e)
    {
    }
    return in;
  }

  @Deprecated
  public void findItems(PortalQueryParams queryParams, PortalListener<PortalQueryResultSet<PortalItem>> listener)
  {
    PortalSearchRequest request = new PortalSearchRequest(this);
    request.setQueryParams(queryParams);
    // Sharing URL discovery runs on the calling thread before the task is queued; results reach
    // the listener through ItemsCallback.
    ItemQueryTask task = new ItemQueryTask(request, findSharingUrl(), this.credentials, new ItemsCallback(this, listener));
    TaskExecutors.queryExecutor.submit(task);
  }

  public PortalQueryResultSet<PortalItem> findItems(PortalQueryParams queryParams)
    throws IOException
  {
    PortalSearchRequest request = new PortalSearchRequest(this);
    request.setQueryParams(queryParams);
    ItemQueryTask task = new ItemQueryTask(request, findSharingUrl(), this.credentials);
    // Runs on the calling thread and blocks until the search finishes.
    return task.execute();
  }

  @Deprecated
  public void findGroups(PortalQueryParams queryParams, PortalListener<PortalQueryResultSet<PortalGroup>> listener)
  {
    PortalSearchRequest request = new PortalSearchRequest(this);
    request.setQueryParams(queryParams);
    GroupQueryTask task = new GroupQueryTask(request, findSharingUrl(), this.credentials, new GroupsCallback(this, listener));
    TaskExecutors.queryExecutor.submit(task);
  }

  public PortalQueryResultSet<PortalGroup> findGroups(PortalQueryParams queryParams)
    throws IOException
  {
    PortalSearchRequest request = new PortalSearchRequest(this);
    request.setQueryParams(queryParams);
    GroupQueryTask task = new GroupQueryTask(request, findSharingUrl(), this.credentials);
    return task.execute();
  }

  public String getUrl()
  {
    return this.portalUrl;
  }

  public String findSharingUrl()
  {
    // Once a sharing URL is set, later calls return it without locking or network traffic.
    if (this.sharingUrl == null)
    {
      synchronized (this.preVersion162)
      {
        // Portals that do not answer on /sharing/rest only expose /sharing
        try
        {
          // A successful probe also stores the version, so a later fetchVersion returns it without
          // another request.
          requestVersion(this.portalUrl + "/sharing/rest");
          this.sharingUrl = (this.portalUrl + "/sharing/rest");
          this.preVersion162.set(false);
        }
        catch (Exception e)
        {
          this.sharingUrl = (this.portalUrl + "/sharing");
          this.preVersion162.set(true);
        }
        // Same token URL rule as the constructor, applied to the held credentials when discovery
        // found the sharing URL.
        if ((this.credentials != null) && (this.credentials.getTokenServiceUrl() == null) && (this.sharingUrl != null))
        {
          String secureSharingUrl = this.sharingUrl.replace("http://", "https://");
          this.credentials.setTokenServiceUrl(secureSharingUrl + "/generateToken");
        }
      }
    }
    return this.sharingUrl;
  }

  public UserCredentials getCredentials()
  {
    // Hands out the result of getCopy rather than the held instance.
    return this.credentials == null ? null : this.credentials.getCopy();
  }

  public PortalUser fetchUser()
    throws IOException
  {
    // Without credentials or a user name this returns null and sends no request; a null result is
    // not cached, so the request repeats on the next call.
    if ((this.currentUser == null) && (this.credentials != null) && (this.credentials.getUserName() != null))
    {
      PortalSearchRequest request = new PortalSearchRequest(this);
      this.currentUser = new UserTask(request, findSharingUrl(), this.credentials).execute();
    }
    return this.currentUser;
  }

  public PortalInfo fetchPortalInfo()
    throws PortalException, IOException
  {
    // Exceptions from PortalInfoTask propagate and leave the cache empty.
    if (this.portalInfo == null)
    {
      PortalSearchRequest request = new PortalSearchRequest(this);
      this.portalInfo = new PortalInfoTask(request, findSharingUrl(), this.credentials).execute();
    }
    return this.portalInfo;
  }

  public String fetchVersion()
    throws IOException
  {
    // With a known sharing URL the version is requested from it; otherwise the probe both finds
    // the URL and fetches the version, and after a failed /sharing/rest a second request goes to
    // /sharing, whose IOException reaches the caller.
    if (this.version == null)
    {
      synchronized (this.preVersion162)
      {
        if (this.sharingUrl == null)
          try
          {
            requestVersion(this.portalUrl + "/sharing/rest");
            this.sharingUrl = (this.portalUrl + "/sharing/rest");
            this.preVersion162.set(false);
          }
          catch (Exception e)
          {
            this.sharingUrl = (this.portalUrl + "/sharing");
            this.preVersion162.set(true);
            requestVersion(this.sharingUrl);
          }
        else
          requestVersion(this.sharingUrl);
      }
    }
    return this.version;
  }

  private void requestVersion(String url)
    throws IOException
  {
    PortalSearchRequest request = new PortalSearchRequest(this);
    VersionTask task = new VersionTask(request, url, this.credentials);
    this.version = task.execute();
  }

  public JsonParser sendRequest(String url)
  {
    // Credentials are picked for this particular URL by Credentials.forUrl.
    UserCredentials urlCredentials = Credentials.forUrl(url, this.credentials);
    return JsonHandler.request(url, null, urlCredentials);
  }

  public boolean isPreVersion162()
  {
    // Forces discovery so the flag reflects the probe result rather than its initial false.
    findSharingUrl();
    return this.preVersion162.get();
  }

  public JsonParser postRequest(String url)
  {
    UserCredentials urlCredentials = Credentials.forUrl(url, this.credentials);
    // Differs from sendRequest only in the extra true argument passed to JsonHandler.request.
    return JsonHandler.request(url, null, true, urlCredentials);
  }

  @Override
  public String toString()
  {
    return "Portal [portalUrl=" + this.portalUrl + ", sharingUrl=" + this.sharingUrl + ", version=" + this.version + ", credentials=" + this.credentials + ", currentuser=" + this.currentUser + ", info=" + this.portalInfo + "]";
  }

  static
  {
    Locale locale = Locale.getDefault();
    if (locale != null)
    {
      String language = locale.getLanguage();
      String country = locale.getCountry();
      if ((language != null) && (!"".equals(language.trim())) && (country != null) && (!"".equals(country.trim())))
        DEFAULT_CULTURE = language + "-" + country;
      else
        DEFAULT_CULTURE = null;
    }
    else
    {
      DEFAULT_CULTURE = null;
    }
  }
}
