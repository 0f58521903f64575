/*
 * Keeps its own ordered copy of the code-to-text map, so later changes to the caller's map do not
 * reach the domain.
 */
package com.esri.core.map;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A domain of codes, each with the text shown for it.
 */
public class CodedValueDomain extends Domain {
  private static final long serialVersionUID = 1L;

  private final LinkedHashMap<String, String> codedValues;

  /**
   * The codes are copied in their order; a null map gives no codes.
   */
  public CodedValueDomain(String name, Map<String, String> codedValues) {
    domainName = name;
    this.codedValues = codedValues == null ? new LinkedHashMap<String, String>()
        : new LinkedHashMap<String, String>(codedValues);
  }

  /**
   * Code to text, in the domain's order.
   */
  public Map<String, String> getCodedValues() {
    // Returns the internal map itself, so changes made through it alter the domain.
    return codedValues;
  }
}
