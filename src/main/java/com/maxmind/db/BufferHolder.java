/*
 * Loads a MaxMind database into a ByteBuffer in one of three ways: from a file, either read fully
 * into a heap array or memory-mapped read-only depending on the file mode; from an InputStream
 * read to its end; or from a buffer the caller supplies. get() then hands out duplicates so that
 * each reader keeps its own position.
 */
package com.maxmind.db;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

final class BufferHolder {
    private final ByteBuffer buffer;

    BufferHolder(File database, Reader.FileMode mode) throws IOException {
        RandomAccessFile file = new RandomAccessFile(database, "r");
        boolean success = false;
        try {
            FileChannel channel = file.getChannel();
            if (mode == Reader.FileMode.MEMORY) {
                this.buffer = ByteBuffer.wrap(new byte[(int) channel.size()]);
                // The one read call must fill the whole array, and any shortfall is reported as an
                // unexpected end of stream.
                if (channel.read(this.buffer) != this.buffer.capacity()) {
                    throw new IOException(
                            "Unable to read " + database.getName() +
                                    " into memory. Unexpected end of stream."
                    );
                }
            } else {
                // A mapping stays valid after its channel is closed, so closing the file in the
                // finally block does not invalidate the buffer.
                this.buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
            }

            success = true;
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                // if our main operation succeeded, throw this exception, otherwise, let the first
                // exception pass through
                if (success) {
                    throw e;
                }
            }
        }
    }

    BufferHolder(InputStream stream) throws IOException {
        if (stream == null) {
            throw new NullPointerException("Unable to use a NULL InputStream");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies in chunks of up to 16384 bytes until read returns -1; for example, a 40000-byte
        // stream read in full chunks arrives as 16384, 16384 and 7232 bytes.
        byte[] buffer = new byte[16384];
        for (int n; (n = stream.read(buffer)) != -1; ) {
            baos.write(buffer, 0, n);
        }
        this.buffer = ByteBuffer.wrap(baos.toByteArray());
    }

    /**
     * Keeps the caller's buffer without copying, so any later writes to it show through every
     * duplicate.
     */
    BufferHolder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Duplicates share the bytes but each has its own position and limit, so readers do not
     * disturb one another; synchronized serialises the duplicate call itself.
     */
    synchronized ByteBuffer get() {
        return this.buffer.duplicate();
    }
}
