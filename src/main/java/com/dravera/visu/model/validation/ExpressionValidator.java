/*
 * Builds validators from a text definition whose first line is a JavaScript boolean expression,
 * the second a Severity name, the third the message key and any further lines property
 * declarations of the form name:TYPE. The constructor wraps the expression in a script that
 * defaults to false, compiles it once on the shared engine and keeps one Bindings object per
 * instance. isValid clears those bindings, binds each declared Tile property under its declared
 * type, runs the script, reads back result_ and copies the property values into translation
 * parameters.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.Tile;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ExpressionValidator extends Validator {

    static ScriptEngine SCRIPT_ENGINE = new ScriptEngineManager().getEngineByName("JavaScript");
    static final String PROPERTY_SEPARATOR = ":";

    /**
     * Returns false only when there are fewer than three lines; an unknown severity on the second
     * line or an unknown type after a colon makes valueOf throw IllegalArgumentException instead,
     * and lines from the fourth on without a colon are not checked.
     */
    public static boolean isValidDefinition(List<String> lines) {
        if (lines.size() < 3) {
            return false;
        }

        // valueOf throws for an unknown severity or property type
        String strSeverity = lines.get(1);
        Severity.valueOf(strSeverity);
        for (int i = 3; i < lines.size(); i++) {
            String propertyLine = lines.get(i);
            if (propertyLine.contains(PROPERTY_SEPARATOR)) {
                String[] propertyDefinition = propertyLine.split(PROPERTY_SEPARATOR);
                String strType = propertyDefinition[1].trim();
                PropertyType.valueOf(strType);
            }
        }
        return true;
    }

    /**
     * Reads lines by position without checking, so it expects at least three; every line after the
     * third becomes a property line, e.g. five lines give two.
     */
    public static ExpressionValidator fromDefinition(List<String> lines) {
        int i = 0;
        String evalExpression = lines.get(i++);
        String strSeverity = lines.get(i++);
        Severity severity = Severity.valueOf(strSeverity);
        String key = lines.get(i++);

        String[] propertyLines;
        if (lines.size() > i) {
            propertyLines = new String[lines.size() - i];
            for (int l = 0; l < propertyLines.length; l++) {
                propertyLines[l] = lines.get(i++);
            }
        } else {
            propertyLines = new String[0];
        }
        return new ExpressionValidator(
                evalExpression,
                severity,
                key,
                propertyLines
        );
    }

    private final String evalExpression;
    private final Severity severity;
    private final HashMap<String, PropertyType> properties = new HashMap<>();
    private final String messageKey;
    private CompiledScript script;
    private Bindings bindings;

    public ExpressionValidator(String evalExpression, Severity severity, String messageKey, String[] propertyLines) {
        this.evalExpression = evalExpression;
        this.severity = severity;
        this.messageKey = messageKey;
        for (String propertyLine : propertyLines) {
            if (propertyLine.contains(PROPERTY_SEPARATOR)) {
                String[] propertyDefinition = propertyLine.split(PROPERTY_SEPARATOR);
                String name = propertyDefinition[0].trim();
                String strType = propertyDefinition[1].trim();
                PropertyType type = PropertyType.valueOf(strType);
                properties.put(name, type != null ? type : PropertyType.STRING);
            } else {
                // A line without a separator declares a STRING property named by the whole line,
                // untrimmed.
                properties.put(propertyLine, PropertyType.STRING);
            }
        }
        try {
            StringBuilder scriptBuilder = new StringBuilder();
            // result_ starts false and the catch block resets it, so a runtime error in the
            // expression, such as a reference to a property that was not bound, yields false
            // rather than a ScriptException.
            scriptBuilder.append("var result_ = false;\n");
            scriptBuilder.append("try {\n");
            scriptBuilder.append("  result_ = (" + this.evalExpression + ");\n");
            scriptBuilder.append("} catch (e) {\n");
            scriptBuilder.append("  result_ = false;\n");
            scriptBuilder.append("}");

            this.script = ((Compilable) SCRIPT_ENGINE).compile(scriptBuilder.toString());
            this.bindings = SCRIPT_ENGINE.createBindings();
        } catch (ScriptException sc) {
            // A syntax error leaves script null, and isValid then reports every item as invalid.
            AppLogger.log(Level.SEVERE, "Cannot compile expression script with expression " + this.evalExpression);
        }
    }

    @Override
    public Severity getSeverity() {
        return severity;
    }

    @Override
    public String getKey() {
        return messageKey;
    }

    /**
     * Binds nothing for null items, non-simple properties, undeclared names or null values, so the
     * script sees such names as undefined.
     */
    private void bindProperty(Bindings bindings, IndexedModelItem indexedModelItem) {
        if (indexedModelItem == null || !(indexedModelItem instanceof SimpleProperty)) {
            return;
        }

        String name = indexedModelItem.getName();
        if (!properties.containsKey(name)) {
            return;
        }
        String value = ((SimpleProperty) indexedModelItem).getValue();
        if (value == null) {
            return;
        }
        PropertyType type = properties.get(name);
        switch (type) {
            case NUMBER:
                // A non-numeric value throws NumberFormatException, which isValid reports as failed.
                bindings.put(name, Double.parseDouble(value));
                break;
            case BOOL:
                // parseBoolean yields true only for "true" in any letter case; any other text,
                // e.g. "yes", binds false.
                bindings.put(name, Boolean.parseBoolean(value));
                break;
            default:
                bindings.put(name, value);
                break;
        }
    }

    /**
     * Checks, whether the given item is valid via this script-based {@code Validator}.
     *
     * @param indexedModelItem The {@link IndexedModelItem} that is applied as the {@code current item}.
     * @return {@code false}, if validation failed, otherwise {@code true}.
     */
    @Override
    public boolean isValid(IndexedModelItem indexedModelItem) {
        if (this.script == null) {
            return false;
        }

        Tile tile = VisuUtils.castModel(indexedModelItem, Tile.class);
        if (tile == null) {
            return false;
        }
        try {
            // The bindings object is reused across calls, so clearing it keeps values from the
            // previously validated tile out of this evaluation.
            bindings.clear();
            for (String property : properties.keySet()) {
                bindProperty(bindings, tile.getElementByName(property));
            }

            this.script.eval(bindings);
            Object result = bindings.get("result_");
            // A result that is not a Boolean, e.g. an expression that evaluates to a number,
            // counts as failed.
            if (!(result instanceof Boolean)) {
                return false;
            }
            // Parameters are set after evaluation whether or not it passed, using the raw string
            // values rather than the typed bindings.
            for (String property : properties.keySet()) {
                // Declared properties that are missing on the tile or are not simple properties
                // are skipped.
                IndexedModelItem element = tile.getElementByName(property);
                if (element instanceof SimpleProperty) {
                    setTranslationParameter(property, ((SimpleProperty) element).getValue());
                }
            }
            return (Boolean) result;
        } catch (ScriptException | NumberFormatException e) {
            return false;
        }
    }
}
