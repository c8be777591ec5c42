/*
 * Creates a FileSystemLoopException, the nio exception for a cycle in a file tree, naming the
 * given file.
 */
package unnamed;

import java.nio.file.FileSystemLoopException;

public abstract class FileSystemLoopExceptionFactory {

    public static FileSystemLoopException create(String file) {
        return new FileSystemLoopException(file);
    }
}
