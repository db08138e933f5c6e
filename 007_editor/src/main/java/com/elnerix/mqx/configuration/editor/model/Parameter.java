package com.elnerix.mqx.configuration.editor.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for editable parameters. Subclasses define validation and the conversion between the stored
 * string and the presentation value.
 */
public abstract class Parameter {

  public enum ValueOrigin {
    masterDefaultValue, masterOverriddenValue, include, userConfig
  }

  /** Parameter's name. */
  private final String name;

  /** Displayed name of the parameter; initially the same as its name. */
  private String friendlyName;

  /**
   * Parameter default (given in master header file) value.<br/>
   * It could be a number, string, etc.
   */
  private final String defaultValue;

  /** Parameter current value (may differ from initial master header file value). */
  private String value;

  /** Old value before changing the value. */
  private String oldValue;

  /** Value in form provided by user. */
  private String userConfigValue;
  
  /** Origin of the value.
   *  Is the original master default value, user config value, etc. */
  private ValueOrigin origin;

  /** Old origin before changing the origin. */
  private ValueOrigin oldOrigin;
  
  /** Raw comment related to that parameter. */
  private final String comment;

  /** Description related to that parameter. */
  private final String description;

  /** Current error message (error telling why value is not correct). */
  private String errorMessage;

  /** User comment to value being set. Stored in the user config. */
  private String userComment;

  /** Line number on which parameter is defined in master header file. */
  private final int lineNumber;

  /**
   * Set to true, if parameter should be stored in the user config.
   */
  private boolean isParameterStoredInUserConfig;

  /** Page that contains that parameter. */
  private Page parentPage;

  /** Category in which parameter is presented. */
  private Category category;

  /**
   * File with the parameter definition.
   */
  private String definitionFile;

  /**
   * Creates a new Parameter object.
   *
   * @param name Parameter name.
   * @param value Parameter value.
   * @param comment Description of the parameter.
   * @param definitionFile Name of the header file with parameter definition.
   * @param lineNumber Line number on which parameter is defined in field master header file.
   */
  protected Parameter(String name, String value, String comment, String definitionFile, int lineNumber) {
    this.name = name;
    this.friendlyName = name;
    // The default is fixed at construction, and reset restores it.
    this.defaultValue = value;
    this.value = value;
    this.origin = ValueOrigin.masterDefaultValue;
    this.userConfigValue = null;
    // The old value and origin start equal to the current ones, so hasChanged is false until one
    // of them changes.
    this.oldValue = this.value;
    this.oldOrigin = this.origin;
    this.comment = comment;
    // The comment must not be null, because Pattern.matcher does not accept null.
    this.description = stripComment(comment);
    this.definitionFile = definitionFile;
    this.lineNumber = lineNumber;
    this.userComment = "";
    this.errorMessage = null;
    this.isParameterStoredInUserConfig = false;
  }

  /**
   * Returns value edited by the user.
   *
   * @return Value of parameter.
   */
  public String getValue() {
    return value;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getUserConfigValue() {
    // Falls back to the current value when no user-config form has been stored.
    if (userConfigValue != null) {
      return userConfigValue;
    }
    return value;
  }

  public String getName() {
    return name;
  }

  public String getComment() {
    return comment;
  }

  public String getDescription() {
    return description;
  }

  private String stripComment(String comment) {
    Pattern p = Pattern.compile("(\\Q**\\E" + newline + "|\\Q** \\E"
        + "|\\Q/*\\E|\\Q*/\\E|MGCT:.*<option.*/?>([\\s\\S]*(</option>))?)");
    Matcher m = p.matcher(comment);
    return m.replaceAll("").trim();
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getFriendlyName() {
    return friendlyName;
  }

  public void setFriendlyName(String friendlyName) {
    // Null or empty names are ignored and the previous friendly name stays.
    if (friendlyName != null && friendlyName.length() > 0) {
      this.friendlyName = friendlyName;
    }
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  protected void setErrorMessage(String message) {
    errorMessage = message;
  }

  public String getUserComment() {
    return userComment;
  }

  /**
   * Args can't be null. If so this will be ignored.
   */
  public void setUserComment(String comment) {
    // Null leaves the existing comment unchanged and does not mark the parameter. Any non-null
    // text, even empty, marks it for the user config.
    if (comment != null) {
      userComment = comment;
      setParameterStoredInUserConfig(true);
    }
  }

  public boolean isUserCommentProvided() {
    if (userComment != null && userComment.length() > 0) {
      return true;
    } else {
      return false;
    }
  }

  public void setValue(String value, String definitionFile, ValueOrigin origin) {
    this.value = value;
    this.definitionFile = definitionFile;
    this.setOrigin(origin);
    // Only the first userConfig origin records userConfigValue. Later calls keep that recorded
    // value until reset clears it.
    if((origin == ValueOrigin.userConfig) && (userConfigValue == null)){
      userConfigValue = value;
    }
  }

  public final void setUserConfigValue(Object userConfigValue) throws Exception {
    // If the subclass conversion throws, the value, origin and flags are left untouched.
    value = processUserConfigValue(userConfigValue);
    this.setOrigin(ValueOrigin.userConfig);
    setParameterStoredInUserConfig(true);
    // Stores the converted string, for example "1" for a boolean parameter set with Integer 1.
    this.userConfigValue = value;
  }

  protected abstract String processUserConfigValue(Object userConfigValue) throws Exception;

  /**
   * Resets parameter to be not marked as one that should be added to user config.
   */
  public void reset() {
    // Saves the pre-reset value and origin. After reset, hasChanged is true when they differed
    // from the default value and origin.
    oldValue = value;
    oldOrigin = origin;

    value = defaultValue;
    origin = ValueOrigin.masterDefaultValue;
    userComment = "";
    errorMessage = null;
    isParameterStoredInUserConfig = false;
    userConfigValue = null;
  }

  /**
   * Checks if this parameter is the one that needs to be added to user config.
   *
   * @return True if parameter needs to be added to user config. False otherwise
   */
  public boolean isParameterStoredInUserConfig() {
    return isParameterStoredInUserConfig;
  }

  /**
   * Checks if this parameter has default value set.
   *
   * @return True if parameter has default value set.
   */
  public boolean isCurrentValueDefault() {
    // The current value must not be null.
    return value.equals(defaultValue);
  }

  /**
   * Sets if this parameter is the one that needs to be added to user config.
   *
   * @param isParameterStoredInUserConfig True if parameter needs to be added to user config.
   */
  public void setParameterStoredInUserConfig(boolean isParameterStoredInUserConfig) {
    this.isParameterStoredInUserConfig = isParameterStoredInUserConfig;
  }

  public ValueOrigin getOrigin() {
    return origin;
  }

  private void setOrigin(ValueOrigin origin) {
    this.origin = origin;
    // This only ever sets the flag. Clearing it takes reset or
    // setParameterStoredInUserConfig(false).
    if (origin == ValueOrigin.userConfig) {
    	isParameterStoredInUserConfig = true;
    }
  }

  public void setParentPage(Page page) {
    parentPage = page;
  }

  public Page getParentPage() {
    return parentPage;
  }

  public abstract boolean isValid();

  public abstract Object getPresentationValue() throws Exception;

  /**
   * Returns value to be presented as a string.
   *
   * @return Returns value to be presented as a string.
   */
  public abstract String getPresentationStringValue() throws Exception;

  /**
   * Returns possible values of the parameter, or null if values are not restricted to a list.
   */
  public abstract String[] getPossibleValues();

  /**
   * Returns parameter's category.
   *
   * @return Category in which parameter belongs.
   */
  public Category getCategory() {
    return category;
  }

  /**
   * Assigns parameter to the category.
   */
  public void setCategory(Category category) {
    this.category = category;
  }

  /**
   * Returns name of the definition file.
   *
   * @return Name of the header definition file.
   */
  public String getDefinitionFile() {
    return definitionFile;
  }

  /**
   * Sets new name of the definition file.
   *
   * @param fileName Name of header definition file.
   */
  public void setDefinitionFile(String fileName) {
    this.definitionFile = fileName;
  }

  /**
   * Returns true if value or origin differs from the ones saved by the last reset.
   *
   */
  public boolean hasChanged() {
    // The current value must not be null.
    if(value.equals(oldValue) && origin == oldOrigin) {
      return false;
    }
    return true;
  }

  public int compareTo(Parameter parameter) {
    // Orders by definition line. The result is negative when this parameter comes earlier.
    return this.getLineNumber() - parameter.getLineNumber();
  }

  public int compareTo(Comment comment) {
    return this.getLineNumber() - comment.getLineNumber();
  }
  /**
   * As a static field it is initialized when the class loads, before any constructor calls
   * stripComment.
   */
  private final static String newline = System.getProperty("line.separator");
}
