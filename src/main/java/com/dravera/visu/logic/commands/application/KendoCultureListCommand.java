/*
 * Lists the culture codes of Kendo culture script files in the configured cultures directory,
 * leaving out codes on an exclusion list. KendoCultureFileFilter keeps only regular files whose
 * whole name matches KENDO_CULTURE_PATTERN. listCultures() then reuses that pattern to take each
 * code from group 1 and drops excluded ones.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command for retrieving the kendo cultures found in the kendo cultures directory,
 * leaving out the excluded ones.
 */
public class KendoCultureListCommand extends SimpleCommand {

    /**
     * Group 1 captures the code between "kendo.culture." and ".min.js": one word run, optionally
     * followed by hyphen-joined runs. For example, "kendo.culture.de-DE.min.js" yields "de-DE".
     */
    protected static final String KENDO_CULTURE_PATTERN = "kendo\\.culture\\.((\\w)+(-(\\w)+)*)\\.min\\.js";
    /**
     * Each entry excludes its exact code and any code starting with it plus a hyphen, so "pa"
     * drops "pa" and "pa-IN" but keeps "pas".
     */
    protected static final String[] EXCLUDED_CULTURES =
            {"am", "as", "bn", "bo", "chr", "dv", "gu", "hi", "hy", "ii", "iu", "ka", "km", "kn", "kok", "lo", "ml",
                    "mn-Mong", "mr", "my", "ne", "nqo", "or", "pa", "sa", "si", "syr", "ta", "te", "ti", "tzm", "zgh"};

    public KendoCultureListCommand(VisuAction action, UUID caller, ProjectController controller, Map<String, Object> parameters) {
        super(action, caller, controller, parameters);
    }

    @Override
    public void execute() {
        putData(listCultures());
        succeed();
    }

    protected List<String> listCultures() {
        List<String> cultures = new ArrayList<>();
        File srcDir = new File(ConfigFileConstants.getKendoCulturesLocation());

        Pattern pattern = Pattern.compile(KENDO_CULTURE_PATTERN);

        File[] files = srcDir.listFiles(new KendoCultureFileFilter(this));
        for (File file : files) {
            Matcher matcher = pattern.matcher(file.getName());
            // find() succeeds here because the filter already required a full match on the same
            // name, so group(1) is set.
            matcher.find();
            String culture = matcher.group(1);

            boolean excluded = false;
            for (String excludedCulture : EXCLUDED_CULTURES) {
                if (culture.equals(excludedCulture) || culture.startsWith(excludedCulture + '-')) {
                    excluded = true;
                    break;
                }
            }

            if (!excluded)
            cultures.add(culture);
        }

        return cultures;
    }
}
