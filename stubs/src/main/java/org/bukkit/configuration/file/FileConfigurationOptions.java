// Bukkit API stand-in.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    boolean copyDefaults;
    boolean copyHeader = true;

    public FileConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }
    public FileConfigurationOptions copyHeader(boolean value) { copyHeader = value; return this; }
}
