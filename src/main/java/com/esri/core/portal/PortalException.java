/*
 * Checked exception for portal failures, such as errors while parsing a BaseMap; its constructors
 * are package-private.
 */
package com.esri.core.portal;

public class PortalException extends Exception
{
  private static final long serialVersionUID = 1L;

  PortalException()
  {
  }

  PortalException(String message)
  {
    super(message);
  }

  PortalException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
