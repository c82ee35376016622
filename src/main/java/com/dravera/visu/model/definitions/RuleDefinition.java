/*
 * Builds a rule definition from a JSON object that holds a "rule" enum name and a "parameters"
 * array of strings. fromJson reads the rule first, because parseParameters needs it to check the
 * parameter list before anything is built. The constructor is private, so fromJson is the only way
 * to get an instance, and each instance has passed its rule's check.
 */
package com.dravera.visu.model.definitions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.enums.RuleType;

import java.util.LinkedList;
import java.util.List;

public final class RuleDefinition {
  public static final String RULE_KEY = "rule";
  public static final String PARAMETERS_KEY = "parameters";

  private final RuleType rule;
  private final List<String> parameters;

  private RuleDefinition(RuleType rule, List<String> parameters) {
    this.rule = rule;
    this.parameters = parameters;
  }

  public RuleType getRule() {
    return rule;
  }

  public List<String> getParameters() {
    return parameters;
  }

  private static List<String> parseParameters(RuleType rule, JsonObject context)
      throws ChainedException, FieldNotFoundException, ValidationDefinitionException {
    List<String> parameters = new LinkedList<>();
    // Elements keep their JSON order, so the rule sees parameters by position.
    for (JsonElement jsonElement : JsonAccessor.getArray(context, PARAMETERS_KEY)) {
      parameters.add(JsonAccessor.asString(jsonElement));
    }
    // The rule judges the whole list at once, so it can check counts and values together. A
    // failing list throws with the rule's string form and no definition is returned.
    if (!rule.isValid(parameters)) {
      throw new ValidationDefinitionException(rule.toString());
    }
    return parameters;
  }

  public static RuleDefinition fromJson(JsonObject context)
      throws ChainedException, FieldNotFoundException, ValidationDefinitionException {
    // The rule has to be known before the parameters, since their validity depends on it.
    RuleType rule = JsonAccessor.getEnum(context, RULE_KEY, RuleType.class);
    List<String> parameters = parseParameters(rule, context);
    return new RuleDefinition(rule, parameters);
  }
}
