/*
 * Maps each startup flag to the argument word that enables it; isPresent needs an exact,
 * case-sensitive match anywhere in the arguments.
 */
package com.dravera.visu;

enum CommandLineOption
{
    DEVELOPER_MODE("dev_mode"),
    NO_BROWSER("no_browser"),
    OVERRIDE_ROOT("integration_test");

    private String value;

    CommandLineOption(String optionValue)
    {
        value = optionValue;
    }

    public boolean isPresent(String[] args)
    {
        for (String arg : args)
        {
            if (value.equals(arg))
            {
                return true;
            }
        }
        return false;
    }
}
