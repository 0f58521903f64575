/*
 * Groups a subtype's id and name with the per-field domains and templates it defines. All four are
 * stored as given, so the map and the array stay shared with whoever built the type.
 */
package com.esri.core.map;

import java.io.Serializable;
import java.util.Map;

/**
 * A feature type (subtype) of a layer: its id and name, the domains it sets per field and its
 * templates.
 */
public class FeatureType implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String id;
  private final String name;
  private final Map<String, Domain> domains;
  private final FeatureTemplate[] templates;

  public FeatureType(String id, String name, Map<String, Domain> domains,
      FeatureTemplate[] templates) {
    this.id = id;
    this.name = name;
    this.domains = domains;
    this.templates = templates;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Field name to the domain this type sets for it.
   */
  public Map<String, Domain> getDomains() {
    // A field with no entry in this map gets null from a lookup.
    return domains;
  }

  public FeatureTemplate[] getTemplates() {
    return templates;
  }
}
