/*
 * Defines the internal data types of dataset fields and two ways to find one by name. fromName
 * matches enum names regardless of case. fromPlcType maps exact, upper-case PLC type names onto
 * the four basic value types. Both return null rather than throwing when nothing matches.
 */
package com.dravera.visu.model.enums;

/** Enumeration of all supported types in dataset field definitions. */
public enum DataType {
  /** Any of the below. */
  ANY,

  /** All variations. */
  NUMBER,
  /** All variations. */
  STRING,
  /** All variations. */
  BOOLEAN,
  /** All variations. */
  DATE_AND_TIME,

  BLOCK,

  FS_EMERGENCYSTOP,
  FS_ENABLESWITCH,
  FS_FOOTSWITCH,
  FS_LIGHTCURTAIN,
  FS_OUTPUTFBL,
  FS_SAFETYGATE,
  FS_TWOHANDCONTROL,

  ;

  /**
   * Compares case-insensitively, so "number" yields NUMBER. A null or unknown name yields null.
   */
  public static DataType fromName(String name) {
    for (DataType type : DataType.values()) {
      if (type.name().equalsIgnoreCase(name)) {
        return type;
      }
    }
    return null;
  }

  /** @return Gracefully translates the data types used in the plc project to internal data types. */
  public static DataType fromPlcType(String logicType) {
    // Matching is exact and case-sensitive, so "dint" yields null while "DINT" yields NUMBER. A
    // null logicType throws NullPointerException, because a switch on a String cannot take null.
    switch (logicType) {
      case "BOOL":
      // Each SAFE-prefixed type maps the same way as its plain type, and the edge types FEDGE and
      // REDGE count as boolean.
      case "SAFEBOOL":
      case "FEDGE":
      case "REDGE":
      case "SAFEFEDGE":
      case "SAFEREDGE":
        return DataType.BOOLEAN;
      // These structured types map to no internal type and end up null, just like unknown names.
      case "ARRAY":
      case "FUNCTION_BLOCK":
      case "POU":
      case "PROGRAM":
      case "SUBRANGE":
        break;
      case "BYTE":
      case "DWORD":
      // ENUM and SAFEENUM are handled as numbers.
      case "ENUM":
      case "DINT":
      case "INT":
      case "LINT":
      case "LREAL":
      case "LWORD":
      case "REAL":
      case "SINT":
      case "UDINT":
      case "UINT":
      case "ULINT":
      case "USINT":
      case "WORD":
      case "SAFEBYTE":
      case "SAFEDWORD":
      case "SAFEENUM":
      case "SAFEDINT":
      case "SAFEINT":
      case "SAFELINT":
      case "SAFELREAL":
      case "SAFELWORD":
      case "SAFEREAL":
      case "SAFESINT":
      case "SAFEUDINT":
      case "SAFEUINT":
      case "SAFEULINT":
      case "SAFEUSINT":
      case "SAFEWORD":
        return DataType.NUMBER;
      case "STRING":
      case "WSTRING":
      case "SAFESTRING":
      case "SAFEWSTRING":
        return DataType.STRING;
      // Durations (TIME) share DATE_AND_TIME with calendar dates and times of day.
      case "TIME":
      case "TIME_OF_DAY":
      case "DATE_AND_TIME":
      case "DATE":
      case "SAFETIME_OF_DAY":
      case "SAFETIME":
      case "SAFEDATE_AND_TIME":
      case "SAFEDATE":
        return DataType.DATE_AND_TIME;
      default:
        break;
    }
    return null;
  }
}
