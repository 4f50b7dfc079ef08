// Stand-in for the platform's id generator: unique increasing ids from the host's store.
package kd.bos.id;

public final class ID {
    private ID() {
    }

    public static long genLongId() {
        return host.Store.get().newId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
