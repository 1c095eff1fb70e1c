/*
 * Checked exception that carries only a message, handed to Exception.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

public class ConfigException extends Exception
{

    public ConfigException(String msg)
    {
        super(msg);
    }
}
