/*
 * Serializable base whose subclasses set domainName in their constructors; it holds nothing else.
 */
package com.esri.core.map;

import java.io.Serializable;

/**
 * Base of the attribute domains: the set of values a field may take, by name.
 */
public abstract class Domain implements Serializable {
  private static final long serialVersionUID = 1L;

  protected String domainName;
}
