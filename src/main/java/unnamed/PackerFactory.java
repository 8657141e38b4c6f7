/*
 * Hands out MessagePackers from one shared factory and turns a null charset into UTF-8, so each
 * packer has a charset to encode strings with.
 */
package unnamed;

import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Makes {@link MessagePacker}s; a null charset means UTF-8.
 */
public final class PackerFactory {
    private static final PackerFactory instance = new PackerFactory();

    public static PackerFactory getInstance() {
        return instance;
    }

    public MessagePacker create(OutputStream out, Charset charset) {
        return new MessagePacker(out, charset == null ? Charset.forName("UTF-8") : charset);
    }
}
