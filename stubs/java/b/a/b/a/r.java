/*
 * Stand-in for an obfuscated zip entry class of an outside archive library the program was built
 * against (b.a.b.a.r); no registry serves it. It is a java.util.zip.ZipEntry, so getName() and
 * the other entry properties work as for any zip entry.
 */
package b.a.b.a;

import java.util.zip.ZipEntry;

public class r extends ZipEntry {

    public r(String name) {
        super(name);
    }

    public r(ZipEntry entry) {
        super(entry);
    }
}
