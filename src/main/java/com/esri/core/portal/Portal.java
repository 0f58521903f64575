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

/**
 * Client for one portal. The sharing URL and the preVersion162 flag are worked out lazily by
 * probing the portal, then cached for later calls.
 */
public class Portal
{
  private final String portalUrl;
  private volatile String sharingUrl;
  private String version = null;
  volatile UserCredentials credentials;
  private PortalUser currentUser = null;
  private PortalInfo portalInfo = null;
  /**
   * Also used as the lock that serializes sharing-URL discovery between findSharingUrl and
   * fetchVersion.
   */
  final AtomicBoolean preVersion162 = new AtomicBoolean(false);
  public static String DEFAULT_CULTURE;

  public Portal(String paramString, UserCredentials paramUserCredentials)
  {
    this(paramString, null, paramUserCredentials);
  }

  /**
   * paramString2 is an optional sharing URL. When it is null, it is found by probing on first use.
   */
  public Portal(String paramString1, String paramString2, UserCredentials paramUserCredentials)
  {
    if ((paramString1 == null) || (paramString1.trim().length() == 0))
      throw new IllegalArgumentException("Portal URL == null");
    // One trailing slash is dropped so that appended paths such as "/sharing/rest" do not produce
    // a double slash.
    this.portalUrl = (paramString1.endsWith("/") ? paramString1.substring(0, paramString1.length() - 1) : paramString1);
    this.sharingUrl = paramString2;
    if (paramUserCredentials == null)
      this.credentials = paramUserCredentials;
    else
    {
      if ((paramUserCredentials.getTokenServiceUrl() == null) && (this.sharingUrl != null))
        paramUserCredentials.setTokenServiceUrl(this.sharingUrl.replace("http://", "https://") + "/generateToken");
      this.credentials = paramUserCredentials.getCopy();
    }
  }

  /**
   * Returns null on any failure, including connection errors. The caller is responsible for
   * closing the returned stream.
   */
  public InputStream fetchTxtFileContents()
  {
    InputStream localInputStream = null;
    try
    {
      HttpGet localHttpGet = new HttpGet(this.portalUrl + "/arcgismobile.txt");
      HttpClient localObject = new DefaultHttpClient();
      HttpResponse localHttpResponse = localObject.execute(localHttpGet);
      HttpEntity localHttpEntity = localHttpResponse.getEntity();
      localInputStream = localHttpEntity.getContent();
    }
    catch (Exception localException)
    {
    }
    return localInputStream;
  }

  /**
   * Asynchronous variant: the query runs on the shared query executor and the result goes to the
   * listener. findSharingUrl still runs on the calling thread and may block on a probe.
   */
  @Deprecated
  public void findItems(PortalQueryParams paramPortalQueryParams, PortalListener<PortalQueryResultSet<PortalItem>> paramPortalListener)
  {
    Object localObject = new PortalSearchRequest(this);
    ((PortalSearchRequest)localObject).setQueryParams(paramPortalQueryParams);
    ItemQueryTask localItemQueryTask = new ItemQueryTask((PortalSearchRequest)localObject, findSharingUrl(), this.credentials, new ItemsCallback(this, paramPortalListener));
    TaskExecutors.queryExecutor.submit(localItemQueryTask);
  }

  public PortalQueryResultSet<PortalItem> findItems(PortalQueryParams paramPortalQueryParams)
    throws IOException
  {
    PortalSearchRequest localPortalSearchRequest = new PortalSearchRequest(this);
    localPortalSearchRequest.setQueryParams(paramPortalQueryParams);
    ItemQueryTask localItemQueryTask = new ItemQueryTask(localPortalSearchRequest, findSharingUrl(), this.credentials);
    return localItemQueryTask.execute();
  }

  /**
   * Asynchronous variant: the query runs on the shared query executor and the result goes to the
   * listener. findSharingUrl still runs on the calling thread and may block on a probe.
   */
  @Deprecated
  public void findGroups(PortalQueryParams paramPortalQueryParams, PortalListener<PortalQueryResultSet<PortalGroup>> paramPortalListener)
  {
    Object localObject = new PortalSearchRequest(this);
    ((PortalSearchRequest)localObject).setQueryParams(paramPortalQueryParams);
    GroupQueryTask localGroupQueryTask = new GroupQueryTask((PortalSearchRequest)localObject, findSharingUrl(), this.credentials, new GroupsCallback(this, paramPortalListener));
    TaskExecutors.queryExecutor.submit(localGroupQueryTask);
  }

  public PortalQueryResultSet<PortalGroup> findGroups(PortalQueryParams paramPortalQueryParams)
    throws IOException
  {
    PortalSearchRequest localPortalSearchRequest = new PortalSearchRequest(this);
    localPortalSearchRequest.setQueryParams(paramPortalQueryParams);
    GroupQueryTask localGroupQueryTask = new GroupQueryTask(localPortalSearchRequest, findSharingUrl(), this.credentials);
    return localGroupQueryTask.execute();
  }

  public String getUrl()
  {
    return this.portalUrl;
  }

  public String findSharingUrl()
  {
    if (this.sharingUrl == null)
    {
      synchronized (this.preVersion162)
      {
        // Portals that do not answer on /sharing/rest only expose /sharing
        try
        {
          // If the version request on /sharing/rest throws anything, /sharing is used and
          // preVersion162 is set. A successful probe also caches version as a side effect.
          requestVersion(this.portalUrl + "/sharing/rest");
          this.sharingUrl = (this.portalUrl + "/sharing/rest");
          this.preVersion162.set(false);
        }
        catch (Exception localException)
        {
          this.sharingUrl = (this.portalUrl + "/sharing");
          this.preVersion162.set(true);
        }
        // Credentials supplied without a token service URL get one derived from the sharing URL
        // just found.
        if ((this.credentials != null) && (this.credentials.getTokenServiceUrl() == null) && (this.sharingUrl != null))
        {
          String str = this.sharingUrl.replace("http://", "https://");
          this.credentials.setTokenServiceUrl(str + "/generateToken");
        }
      }
    }
    return this.sharingUrl;
  }

  public UserCredentials getCredentials()
  {
    return this.credentials == null ? null : this.credentials.getCopy();
  }

  /**
   * Returns null when there are no credentials or no user name. Only a non-null result is cached;
   * otherwise the next call asks again.
   */
  public PortalUser fetchUser()
    throws IOException
  {
    if ((this.currentUser == null) && (this.credentials != null) && (this.credentials.getUserName() != null))
    {
      PortalSearchRequest localPortalSearchRequest = new PortalSearchRequest(this);
      this.currentUser = new UserTask(localPortalSearchRequest, findSharingUrl(), this.credentials).execute();
    }
    return this.currentUser;
  }

  public PortalInfo fetchPortalInfo()
    throws PortalException, IOException
  {
    if (this.portalInfo == null)
    {
      PortalSearchRequest localPortalSearchRequest = new PortalSearchRequest(this);
      this.portalInfo = new PortalInfoTask(localPortalSearchRequest, findSharingUrl(), this.credentials).execute();
    }
    return this.portalInfo;
  }

  /**
   * Also discovers the sharing URL when it is not yet known. Unlike findSharingUrl, a failure on
   * the /sharing fallback propagates as IOException.
   */
  public String fetchVersion()
    throws IOException
  {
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
          catch (Exception localException)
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

  /**
   * Stores the result in version. The discovery code depends on this call throwing in order to
   * choose the /sharing fallback.
   */
  private void requestVersion(String paramString)
    throws IOException
  {
    PortalSearchRequest localPortalSearchRequest = new PortalSearchRequest(this);
    VersionTask localVersionTask = new VersionTask(localPortalSearchRequest, paramString, this.credentials);
    this.version = localVersionTask.execute();
  }

  /**
   * The portal's credentials are passed through Credentials.forUrl for the target URL before the
   * request is made.
   */
  public JsonParser sendRequest(String paramString)
  {
    UserCredentials localUserCredentials = Credentials.forUrl(paramString, this.credentials);
    JsonParser localObject = JsonHandler.request(paramString, null, localUserCredentials);
    return localObject;
  }

  /**
   * Discovery runs first, because the flag is only set once the portal has been probed.
   */
  public boolean isPreVersion162()
  {
    findSharingUrl();
    return this.preVersion162.get();
  }

  public JsonParser postRequest(String paramString)
  {
    UserCredentials localUserCredentials = Credentials.forUrl(paramString, this.credentials);
    JsonParser localObject = JsonHandler.request(paramString, null, true, localUserCredentials);
    return localObject;
  }

  @Override
  public String toString()
  {
    return "Portal [portalUrl=" + this.portalUrl + ", sharingUrl=" + this.sharingUrl + ", version=" + this.version + ", credentials=" + this.credentials + ", currentuser=" + this.currentUser + ", info=" + this.portalInfo + "]";
  }

  /**
   * Language and country from the default locale, e.g. "en" and "US" give "en-US". The value is
   * null when the locale lacks either part.
   */
  static
  {
    Locale localLocale = Locale.getDefault();
    if (localLocale != null)
    {
      String str1 = localLocale.getLanguage();
      String str2 = localLocale.getCountry();
      if ((str1 != null) && (!"".equals(str1.trim())) && (str2 != null) && (!"".equals(str2.trim())))
        DEFAULT_CULTURE = str1 + "-" + str2;
      else
        DEFAULT_CULTURE = null;
    }
    else
    {
      DEFAULT_CULTURE = null;
    }
  }
}
