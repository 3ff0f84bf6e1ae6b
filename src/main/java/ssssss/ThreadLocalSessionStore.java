/*
 * Keeps a command buffer, card session, transaction flag and extra flag separately for each
 * thread. Each value is created lazily by its ThreadLocal subclass the first time a thread reads
 * it, with both flags starting at zero. Transactions follow a begin-then-end order enforced
 * through the flag. Closing a session discards only that thread's session, so the next getSession
 * creates a new one, while the buffer and flags survive.
 */
package ssssss;

import javacard.framework.TransactionException;

public class ThreadLocalSessionStore implements SessionStore {

    private ThreadLocal<CommandBuffer> commandBufferHolder;
    private ThreadLocal<CardSession> sessionHolder;
    private ThreadLocal<Byte> transactionFlag;
    private ThreadLocal<Byte> extraFlag;

    public ThreadLocalSessionStore() {
        commandBufferHolder = new CommandBufferLocal();
        sessionHolder = new SessionLocal();
        transactionFlag = new TransactionFlagLocal();
        extraFlag = new ExtraFlagLocal();
    }

    @Override
    public CardSession getSession() {
        return sessionHolder.get();
    }

    @Override
    public CommandBuffer getBuffer() {
        return commandBufferHolder.get();
    }

    @Override
    public void beginTransaction() {
        // A second begin without an end throws IN_PROGRESS, so transactions cannot nest.
        if (transactionFlag.get() != 0x00) {
            javacard.framework.TransactionException.throwIt(
                    javacard.framework.TransactionException.IN_PROGRESS);
        }
        transactionFlag.set((byte) 0x01);
    }

    @Override
    public void endTransaction() {
        // An end without a matching begin throws NOT_IN_PROGRESS.
        if (transactionFlag.get() == 0x00) {
            javacard.framework.TransactionException.throwIt(
                    javacard.framework.TransactionException.NOT_IN_PROGRESS);
        }
        transactionFlag.set((byte) 0x00);
    }

    @Override
    public void resetTransaction() {
        // Clears the flag without any check, unlike endTransaction.
        transactionFlag.set((byte) 0x00);
    }

    @Override
    public byte getTransactionFlag() {
        return (byte) transactionFlag.get();
    }

    @Override
    public void closeSession() {
        // If this thread has no session yet, get() first creates one and then closes it. remove()
        // makes the next getSession build a new CardSession.
        sessionHolder.get().close();
        sessionHolder.remove();
    }

    @Override
    public void setExtraFlag(byte flag) {
        extraFlag.set(flag);
    }

    @Override
    public byte getExtraFlag() {
        return (byte) extraFlag.get();
    }

    public class CommandBufferLocal extends ThreadLocal<CommandBuffer> {

        @Override
        public CommandBuffer initialValue() {
            return new CommandBuffer();
        }

    }

    public class SessionLocal extends ThreadLocal<CardSession> {

        @Override
        public CardSession initialValue() {
            return new CardSession();
        }
    }

    public class TransactionFlagLocal extends ThreadLocal<Byte> {

        @Override
        public Byte initialValue() {
            return (byte) 0x00;
        }
    }

    public class ExtraFlagLocal extends ThreadLocal<Byte> {

        @Override
        public Byte initialValue() {
            return (byte) 0x00;
        }
    }
}
