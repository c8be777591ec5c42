/*
 * Creates a FileSystemException that names only the file, with no second path and no reason.
 */
package unnamed;

import java.nio.file.FileSystemException;

public abstract class FileSystemExceptionFactory {

    public static FileSystemException create(String file) {
        return new FileSystemException(file);
    }
}
