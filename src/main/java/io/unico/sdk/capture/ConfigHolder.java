/*
 * A getter and setter through which callers read and replace a StoredConfig.
 */
package io.unico.sdk.capture;

public interface ConfigHolder {
    StoredConfig getConfig();

    void setConfig(StoredConfig config);
}
