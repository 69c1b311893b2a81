package files;

import pages.PageWriter;
import threads.server.core.files.FileInfoDatabase;

/**
 * The FileInfo table's writer of the file database.
 */
public final class FileInfoDao extends PageWriter {

    public FileInfoDao(FileInfoDatabase database) {
        super(database);
    }
}
