// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.db.tx;

/** A transaction scope; the in-memory store has no rollback, the mark is only kept. */
public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
