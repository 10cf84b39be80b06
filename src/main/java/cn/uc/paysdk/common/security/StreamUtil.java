/*
 * Reads an InputStream to its end into a byte array and closes the stream, including when reading
 * throws.
 */
package cn.uc.paysdk.common.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    private StreamUtil() {
    }

    /**
     * 读取整个流并关闭它
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Reading stops once read returns 0 or less; -1 marks the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
