/*
 * Holds four field names, fixed in the constructor and read back through getters. Each is the name
 * of a layer field, not a value, and stays null if it was passed as null.
 */
package com.esri.core.map;

import java.io.Serializable;

/**
 * The names of the fields in which a layer records who created and last edited a feature, and
 * when.
 */
public class EditFieldsInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String creationDateField;
  private final String creatorField;
  private final String editDateField;
  private final String editorField;

  /**
   * The order is creation date, creator, edit date, editor; swapping two strings still compiles
   * but gives a field the wrong role.
   */
  public EditFieldsInfo(String creationDateField, String creatorField, String editDateField,
      String editorField) {
    this.creationDateField = creationDateField;
    this.creatorField = creatorField;
    this.editDateField = editDateField;
    this.editorField = editorField;
  }

  public String getCreationDateField() {
    return creationDateField;
  }

  public String getCreatorField() {
    return creatorField;
  }

  public String getEditDateField() {
    return editDateField;
  }

  public String getEditorField() {
    return editorField;
  }
}
