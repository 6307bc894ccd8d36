/*
 * Checks that Md5Util.computeMd5 returns a file's digest as lowercase hex, using a temporary file
 * holding the UTF-8 bytes of "abc" and a fixed expected string.
 */
package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

public class Md5UtilTest {

    @Test
    public void computesLowercaseHexDigestOfFile() throws Exception {
        File file = File.createTempFile("md5", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.computeMd5(file));
    }
}
