package data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.elnedor.Multibase;
import core.Cid;

/**
 * Blocks by cid, one file each, named by the block's multihash.
 */
public final class Blockstore {
    public final File directory;

    public Blockstore(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    public File file(Cid cid) {
        return new File(directory, Multibase.encode('b', cid.multihash.toBytes()));
    }

    /**
     * The block's bytes, or null when the store does not hold it.
     */
    public byte[] get(Cid cid) throws IOException {
        File file = file(cid);
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    public void put(Cid cid, byte[] block) throws IOException {
        File file = file(cid);
        if (!file.exists()) {
            // written aside first, so a reader never sees a partial block
            File part = File.createTempFile("block", null, directory);
            Files.write(part.toPath(), block);
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
    }
}
