/*
 * Contract to resolve, and to write, a path relative to a base directory.
 */
package io.unico.sdk.capture;

import java.io.File;
import java.io.IOException;

public interface FileStore {

    public File resolve(File baseDir, String relativePath);

    public void write(File baseDir, String relativePath) throws IOException;
}
