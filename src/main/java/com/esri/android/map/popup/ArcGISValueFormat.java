/*
 * Turns attribute values into display strings for popups. With no field info, formatValue expands
 * {field} tokens in a template from the popup graphic's attributes. With field info,
 * getCodedValueAndFormat tries these in order: a coded-value domain found by findDomain, then type
 * or template names for the type-id field, then the field's own format, then the device date
 * format for date fields. The one-argument formatValue applies the locale's number and date
 * formats. Popup info that is not an ArcGISPopupInfo is wrapped in a new ArcGISPopupInfo on each
 * call.
 */
package com.esri.android.map.popup;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.InheritedDomain;
import com.esri.core.map.popup.PopupFieldInfo;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArcGISValueFormat {
  private Popup popup;
  /**
   * Both formatters are created once, at class load, from the default locale and are shared by all
   * instances. A later change to the locale is not reflected in them.
   */
  private final static NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
  public final static DateFormat dateFormat = DateFormat.getDateInstance();
  
  public ArcGISValueFormat(Popup popup){
    this.popup = popup;
  }
  
  public String formatValue(final Object value, final PopupFieldInfo fieldInfo){
    // Uses the popup's current feature type, which the domain lookup depends on.
    return this.formatValue(this.popup.mFeatureType, value,fieldInfo);
  }
  
  public String formatValue(final FeatureType featureType,final Object value, final PopupFieldInfo fieldInfo){

    // A null value gives "" rather than "null". Field info alone decides between token expansion
    // and field formatting.
    if(value==null)
      return "";

    if (fieldInfo == null) {
      return this.replaceAttributeTokens(featureType, String.valueOf(value));
    }

    return this.getCodedValueAndFormat(featureType,value, fieldInfo);
  }
  
  protected String getCodedValueAndFormat(final FeatureType featureType,final Object value, final PopupFieldInfo fieldInfo) {
    if (value == null) {
      return "";
    }
    ArcGISPopupInfo popupInfo;
    if (!(this.popup.popupInfo instanceof ArcGISPopupInfo)) {
      // Wrapping lets getField, getTypes and getTypeIdField be used for any popup info.
      popupInfo = new ArcGISPopupInfo(this.popup.popupInfo);
    } else {
      popupInfo = (ArcGISPopupInfo) this.popup.popupInfo;
    }

    // Return a the string representation as a default
    String codedValue = value.toString();

    // Coded value if one found
    Field field = popupInfo.getField(fieldInfo.getFieldName());
    Domain domain = this.findDomain(featureType, fieldInfo, field);

    if (domain == null || !(domain instanceof CodedValueDomain) ) {
      //process type
      String typeIdField = popupInfo.getTypeIdField();
      // For the type-id field without a coded domain, a type with no templates whose id equals
      // String.valueOf(value) returns its name at once. Otherwise a template whose prototype value
      // for this field, or the type id when that is absent, equals the value gives the template
      // name. The break leaves only the template loop, so a match in a later type replaces an
      // earlier one.
      if(fieldInfo.getFieldName().equals(typeIdField))
      {
         FeatureType[] types = popupInfo.getTypes();
         if(types!=null)
         {
           for(FeatureType type : types)
           {
             FeatureTemplate[] templates = type.getTemplates();
             if(templates==null)
             {
               if(type.getId().equals( String.valueOf(value))) 
               {
                 return type.getName();
               }
             }
             else
             {
               for(FeatureTemplate template : templates)
               {
                 if(template.getPrototype()!=null)
                 {
                   Object code = template.getPrototype().get(fieldInfo.getFieldName());
                   code = code==null?type.getId():code;
                   if(code.equals(value))
                   {
                     codedValue=template.getName();//title
                     break;
                   }
                 }
               }
             }
           }
          }
      }
      else{
        boolean valueFormatted = false;
        try { //end-user format
          if (fieldInfo.getFormat() != null) {
            // A user-defined format wins. On ParseException, codedValue stays value.toString() and
            // the date handling below is tried.
            codedValue = fieldInfo.getFormat().formattedValue(value);
            valueFormatted = true;
          }
        } catch (ParseException exception) {
          exception.printStackTrace();
        }
        //if not formatted based on field information
        if(!valueFormatted)
        {
          // Apply default dt format of the device (50 is the date field type)
          if (field != null && field.getFieldType() == 50) {
            // A numeric date is read as epoch milliseconds. For example, 0 becomes 1 Jan 1970 in
            // the shared date format through formatValue(Date).
            if (value instanceof Number) {
              Date date = new Date(((Number) value).longValue());
              codedValue = formatValue(date);
            } else {
              DateFormat format = DateFormat.getDateInstance();
              try {
                // DateFormat accepts Date or Number. Any other type, such as a String, throws
                // IllegalArgumentException and falls back to toString.
                codedValue = formatValue(format.format(value));
              } catch (IllegalArgumentException e) {
                codedValue = value.toString();
              }
            }
          }
        }
      }
    } else {
      // Found the coded value
      codedValue = ((CodedValueDomain) domain).getCodedValues().get(String.valueOf(value));    
      // If value is null attempt using value as the coded value
      codedValue = codedValue == null ? String.valueOf(value) : codedValue;
    }
    return codedValue;
  }
  
  /**
   * Checks in order: the feature type's domain for the field, skipped when it is an
   * InheritedDomain; then the field's own domain; then, for the type-id field only, a coded domain
   * built from the popup's types.
   */
  final Domain findDomain(final FeatureType featureType,final PopupFieldInfo fieldInfo, final Field field) {
    ArcGISPopupInfo popupInfo;
    if (!(this.popup.popupInfo instanceof ArcGISPopupInfo)) {
      popupInfo = new ArcGISPopupInfo(this.popup.popupInfo);
    } else {
      popupInfo = (ArcGISPopupInfo) this.popup.popupInfo;
    }
    String typeIdField = popupInfo.getTypeIdField();

    Domain domain = null;

    // Try finding domain using the feature type
    if (featureType != null && featureType.getDomains() != null) {
      domain = featureType.getDomains().get(fieldInfo.getFieldName());
      if (domain instanceof InheritedDomain) {
        // Set this to null to continue looking for a
        // mapped domain in the field
        domain = null;
      }
    }

    // Try finding a domain using the field
    if (domain == null &&  field != null) {
      domain = field.getDomain();
    }

    // Is this is technically a coded values domain?
    if (domain == null && (typeIdField != null && typeIdField.equals(fieldInfo.getFieldName()))) {
      // A LinkedHashMap keeps the types in their listed order. Types with a null name are skipped,
      // and if none remain no domain is returned.
      LinkedHashMap<String, String> codedValues = new LinkedHashMap<String, String>();
      FeatureType[] types = popupInfo.getTypes();
      if (types != null) {
        for (FeatureType type : types) {
          if (type != null && type.getName() != null) {
            codedValues.put(type.getId(), type.getName());
          }
        }
      }
      if (codedValues.size() > 0) {
        domain = new CodedValueDomain(fieldInfo.getFieldName(), codedValues);
      }
    }
    return domain;
  }
  
  
  public final String replaceAttributeTokens(final FeatureType featureType,String text) {
    // Attempt to replace tokens with attribute values
    if ( text != null ) {
      // Matches a brace-delimited token with no closing brace inside, such as {NAME} in "Owner:
      // {NAME}".
      String patternString = "\\{[^\\}]*\\}";
      Pattern pattern = Pattern.compile(patternString);
      Matcher matcher = pattern.matcher(text);
      // With no graphic or no attributes, the text is returned unchanged, tokens included.
      if (popup.graphic !=null  && !popup.graphic.getAttributes().isEmpty()) {
        boolean hasMatch = false;
        String returnString = text;
        while (matcher.find()) {
          hasMatch = true;
          String group = matcher.group();
          // Strips the braces, so "{NAME}" becomes NAME. The attribute lookup below uses this
          // exact name, while the field-info match is case-insensitive.
          group = (group!=null&&group.length()>0)?group.substring(1, group.indexOf("}")):group;
          Object attrValue = popup.graphic.getAttributeValue(group);
          PopupFieldInfo fieldInfo = null;
          //find field info
          if(attrValue!=null && this.popup.popupInfo instanceof ArcGISPopupInfo)
          {
            // Field info is looked up only for ArcGISPopupInfo and a non-null value. Without it,
            // the raw attribute's toString is used.
            Iterator<PopupFieldInfo> itr = this.popup.popupInfo.getFieldInfos().values().iterator();
            while (itr.hasNext()) {
              PopupFieldInfo fieldInfoTemp = itr.next();
              if (fieldInfoTemp.getFieldName().equalsIgnoreCase(group)) {
                fieldInfo = fieldInfoTemp;
                break;
              }
            }
            //formatting
            if (fieldInfo != null) {
              attrValue = this.getCodedValueAndFormat(featureType, attrValue, fieldInfo);
            }
          }

          // Pattern.quote makes field names with regex characters match literally. replaceAll
          // swaps every occurrence, and a missing attribute becomes "". Matching runs over the
          // original text, so braces inside substituted values are never expanded again.
          String tokenPatternString = String.format("\\{%1$s\\}", Pattern.quote(group));
          Pattern tokenPattern = Pattern.compile(tokenPatternString);
          Matcher tokenMatcher = tokenPattern.matcher(returnString);
          returnString = tokenMatcher.replaceAll(attrValue == null ? "" : Matcher.quoteReplacement(attrValue.toString()));
        }
        if ( hasMatch )
          text = returnString;
      }
    }
    return text;
  }  
  
  /**
   * Returns the formatted string representation of the specific value.
   * 
   * @param value value to be converted to the string.
   * @return the string representation
   */
  public String formatValue(Object value) {
    // A null value returns null here, unlike the two-argument formatValue, which returns "".
    String formatted = null;
    if (value == null) {
      formatted = null;
    } else if (value instanceof Double) {
      formatted = numberFormat.format(((Double) value).doubleValue());
    } else if (value instanceof Long) {
      formatted = numberFormat.format(((Long) value).longValue());
    } else if (value instanceof Integer) {
      // Integer is widened to long and Float to double before formatting. For example, 1234.5
      // appears as "1,234.5" in an English locale.
      formatted = numberFormat.format(Long.valueOf((Integer) value).longValue());
    } else if (value instanceof Float) {
      formatted = numberFormat.format(Double.valueOf((Float) value).doubleValue());
    } else if (value instanceof Date) {
      formatted = dateFormat.format(value);
    } else {
      formatted = value.toString();
    }

    return formatted;
  }

}
