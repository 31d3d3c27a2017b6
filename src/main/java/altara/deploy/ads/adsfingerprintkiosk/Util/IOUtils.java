/*
 * Reads a whole file into an array sized from its length, looping because one read can return
 * fewer bytes; if the file shrinks meanwhile, the unread tail stays zero.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IOUtils {

    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
