/*
 * Warns when a value property names a device the project lacks: the value is stripped of the fixed
 * prefix and suffix and compared with each device's name, while empty values and other items pass.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuDevice;
import com.dravera.visu.model.model.VisuNode;

public final class DeviceExistsValidator extends Validator {
    protected static String PREFIX = "pss4000.net::";
    protected static String SUFFIX = ".Device";

    /**
     * String.replace removes every occurrence of each affix, not only a leading prefix or trailing
     * suffix.
     */
    private static String removeDeviceAffixes(String s) {
        return s.replace(PREFIX, new String()).replace(SUFFIX, new String());
    }

    @Override
    public Severity getSeverity() {
        return Severity.WARNING;
    }

    @Override
    public String getKey() {
        return "deviceDoesNotExist";
    }

    @Override
    public boolean isValid(IndexedModelItem indexedModelItem) {
        if (indexedModelItem instanceof ValueProperty) {
            ValueProperty property = (ValueProperty) indexedModelItem;
            if (property.getValue().isEmpty()) {
                return true;
            } else {
                boolean isValid = false;
                String deviceName = removeDeviceAffixes(property.getValue());
                Project project = VisuUtils.toProject((VisuNode) indexedModelItem);
                // The loop does not stop at a match; the result is true if any device name equals
                // the stripped value exactly, and false when the project has no devices.
                for (VisuDevice visuDevice : project.getDevices()) {
                    if (visuDevice.getName().equals(deviceName)) {
                        isValid = true;
                    }
                }
                return isValid;
            }
        }
        return true;
    }
}
