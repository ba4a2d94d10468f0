/*
 * Copies a file's bytes to dst through FileChannel.transferTo, creating dst or replacing its
 * contents.
 */
package com.gardarex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Utils {
    public static void copyFile(File src, File dst) throws IOException {
        // Both channels close when the block ends, even if the copy throws; a missing src throws
        // before dst is opened or created.
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dst).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
    }
}
