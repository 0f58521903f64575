package com.esri.core.map.popup;

/**
 * Image media: the source URL of the picture and an optional linkURL.
 */
public class PopupImageMediaValue extends PopupMediaValue {

  String sourceURL;
  String linkURL;

  /**
   * Returns this image's source URL.
   * 
   * @return the source URL for this image.
   */
  public String getSourceURL() {
    return sourceURL;
  }

  /**
   * Assigns the URL in which the image came from.
   * 
   * @param sourceURL
   *          the URL to assign to the image.
   */
  public void setSourceURL(String sourceURL) {
    this.sourceURL = sourceURL;
  }

  /**
   * Returns a URL to possibly retrieve more information from.
   * 
   * @return the URL to retrieve more information.
   */
  public String getLinkURL() {
    return linkURL;
  }

  /**
   * Assigns a more informational linkURL that is applied to this image.
   * 
   * @param linkURL
   *          the linkURL that is assigned to the image.
   */
  public void setLinkURL(String linkURL) {
    this.linkURL = linkURL;
  }

  @Override
  public PopupMediaValue$VALUE_TYPE getType() {
    return PopupMediaValue$VALUE_TYPE.IMAGE;
  }

  /**
   * Must stay in step with equals. Both use linkURL and sourceURL, and a null counts as 0 here and
   * equals only null there.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((linkURL == null) ? 0 : linkURL.hashCode());
    result = prime * result
        + ((sourceURL == null) ? 0 : sourceURL.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // getClass rather than instanceof, so an instance of a subclass never equals one of this
    // class.
    if (getClass() != obj.getClass())
      return false;
    PopupImageMediaValue other = (PopupImageMediaValue) obj;
    if (linkURL == null) {
      if (other.linkURL != null)
        return false;
    } else if (!linkURL.equals(other.linkURL))
      return false;
    if (sourceURL == null) {
      if (other.sourceURL != null)
        return false;
    } else if (!sourceURL.equals(other.sourceURL))
      return false;
    return true;
  }

}
