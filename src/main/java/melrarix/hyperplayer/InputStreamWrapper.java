/*
 * Wraps a stream with one reused 32768-byte buffer. Each read_bytes call fills it once, ignoring
 * len, and readed_len holds the byte count, which is 0 at end of stream or on error.
 */
package melrarix.hyperplayer;

import java.io.InputStream;

class InputStreamWrapper
{
    InputStream in;
    byte[] buf = new byte[32768];
    int readed_len;
    InputStreamWrapper (InputStream _in)
    {
        in = _in;
    }
    byte[] read_bytes (int len)
    {
        try
        {
            readed_len = in.read (buf);
            if (readed_len < 0) readed_len = 0;
        }
        catch (Exception e)
        {
            readed_len = 0;
        }
        return buf;
    }
}
