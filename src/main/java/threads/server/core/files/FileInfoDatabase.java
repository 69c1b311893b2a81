package threads.server.core.files;

import db.Database;
import files.FileInfoDao;
import pages.PageWriter;

/**
 * The file database: one FileInfo row per page of the file list.
 */
public abstract class FileInfoDatabase extends Database {

    public abstract FileInfoDao fileInfoDao();

    public PageWriter pageWriter() {
        return fileInfoDao();
    }
}
