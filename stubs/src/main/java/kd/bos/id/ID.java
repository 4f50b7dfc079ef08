// Stand-in for the platform's id generator: unique increasing ids from the host's store.
package kd.bos.id;

public final class ID {
    public static long genLongId() {
        return host.Store.get().newId();
    }
}
