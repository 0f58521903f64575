package com.esri.core.map;

/**
 * A domain of type "inherited".
 *
 */
public class InheritedDomain extends Domain {
  private static final long serialVersionUID = 1L;

  /**
   * Creates a domain by only setting the name.
   * 
   * @param name
   *          the domain name
   */
  public InheritedDomain(String name) {
    // domainName is inherited from Domain.
    domainName = name;
  }

  /**
   * Creates a new inherited domain object.
   */
  public InheritedDomain() {
  }

  public String getType() {
    // The type is fixed: every instance reports "inherited", whatever its name.
    return "inherited";
  }
  
  
  @Override
  public String toString() {
    return "InheritedDomain [domainName=" + domainName + "]";
  }
  
  

}
