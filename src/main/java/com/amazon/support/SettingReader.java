package com.amazon.support;

public final class SettingReader
{
    private SettingReader()
    {
    }

    /**
     * @return The value of the Java system property of that name, else of the environment
     *         variable, else null.
     */
    public static String readSetting(String name)
    {
        String value = System.getProperty(name);
        // A system property wins over the environment variable of the same name, even when it is
        // set to an empty value.
        return (null != value) ? value : System.getenv(name);
    }
}
