/*
 * Describes one layer field, fixed at construction. GraphicUtil.parseFieldValue finds a Field by
 * name and switches on getFieldType to choose the Java type that an attribute's text becomes.
 */
package com.esri.core.map;

import java.io.Serializable;

/**
 * An attribute field of a layer: its name, alias, type code (10 and 20 integers, 30 and 40
 * decimals, 50 date, 60 text), length, whether it may be null, and its domain.
 */
public class Field implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;
  private final String alias;
  /**
   * Codes outside the listed ones are kept as given; parseFieldValue returns the text of such a
   * field unchanged.
   */
  private final int fieldType;
  private final int length;
  private final boolean nullable;
  private final Domain domain;

  public Field(String name, String alias, int fieldType, int length, boolean nullable,
      Domain domain) {
    this.name = name;
    this.alias = alias;
    this.fieldType = fieldType;
    this.length = length;
    this.nullable = nullable;
    this.domain = domain;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public int getFieldType() {
    return fieldType;
  }

  public int getLength() {
    return length;
  }

  public boolean isNullable() {
    return nullable;
  }

  /**
   * The field's own domain, or null.
   */
  public Domain getDomain() {
    return domain;
  }
}
