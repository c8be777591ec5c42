/*
 * Creates a FileSystemException that carries the file, a second path and a reason message, passed
 * straight through.
 */
package unnamed;

import java.nio.file.FileSystemException;

public abstract class FileSystemExceptionWithFileFactory {

    public static FileSystemException create(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }
}
