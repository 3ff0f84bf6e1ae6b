/*
 * Static entry points that forward buffer, session, transaction and applet-registry calls to one
 * CardRuntime held in a static field. The field starts as an InitialCardRuntime; ensureImpl swaps
 * in a CardRuntimeImpl, so calls made before ensureImpl reach the initial runtime and calls made
 * after it reach the new one. Every forwarding method looks the runtime up again at call time, so
 * state lives in the runtime rather than in this class.
 */
package app.keystore;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.Shareable;
import javacard.framework.SystemException;

public class JavaCardFacade {

    public static final short FIRST_CODE = (short) 25636;
    public static final short SECOND_CODE = (short) 25668;

    private static final short BUFFER_LIMIT = 514;

    /**
     * Shared by every caller of this class; only ensureImpl replaces it.
     */
    private static CardRuntime impl = new InitialCardRuntime();

    public static void ensureImpl() {
        // The instanceof check keeps an existing CardRuntimeImpl, so repeated calls reuse it and
        // its state instead of creating a new one.
        if (!(impl instanceof CardRuntimeImpl)) {
            impl = new CardRuntimeImpl();
        }
    }

    public static byte encodeObject(Object obj) {
        // The buffer is fetched from whichever runtime is current at the moment of the call.
        return impl.getBuffer().encodeObject(obj);
    }

    public static void writeByte(byte b) {
        impl.getBuffer().writeByte(b);
    }

    public static boolean[] readBooleans(short offset, byte index) {
        return impl.getBuffer().readBooleans(offset, index);
    }


    public static byte[] readBytes(short offset, byte index) {
        return impl.getBuffer().readBytes(offset, index);
    }

    public static short[] readShorts(short offset, byte index) {
        return impl.getBuffer().readShorts(offset, index);
    }

    public static Object[] readObjects(short offset, byte index) {
        return impl.getBuffer().readObjects(offset, index);
    }


    public static AID getSelfAid() {
        return impl.getSession().getSelfAid();
    }

    public static AID createAid(byte[] buffer, short offset, byte length) {
        return impl.getSession().createAid(buffer, offset, length);
    }

    public static void reset() {
        // Starts a runtime transaction; commit ends it and discardUpdate resets it, and getStatus
        // reads its flag.
        impl.beginTransaction();
    }

    public static void commit() {
        impl.endTransaction();
    }

    public static void discardUpdate() {
        impl.resetTransaction();
    }

    public static byte getStatus() {
        return impl.getTransactionFlag();
    }

    public static short getMaxValue() {
        // These limits return the constant 32767 and never consult the runtime.
        return Short.MAX_VALUE;
    }

    public static short getMaxSize() {
        return Short.MAX_VALUE;
    }

    public static short getMaxOffset() {
        return Short.MAX_VALUE;
    }

    public static AID getSelectedAid() {
        return impl.getSession().getSelectedAid();
    }

    public static short getMaxCount() {
        return Short.MAX_VALUE;
    }

    public static short getMaxLength() {
        return Short.MAX_VALUE;
    }

    public static Shareable getShareableInterface(AID aid, byte param) {
        // A null applet means nothing is registered under aid, and null is returned.
        Applet app = impl.getSession().findApplet(aid);
        // The client AID passed to the applet is this runtime's own AID, taken from the session
        // again.
        return app != null ? app.getShareableInterfaceObject(impl.getSession().getSelfAid(), param) : null;
    }

    public static boolean isSupported() {
        return false;
    }

    public static void onIdle() {
    }


    public static byte getDefaultProtocol() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static boolean isAidAvailable(AID aid) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static void writeBuffer(byte[] buffer, short offset, short length) {
        impl.getSession().writeBuffer(buffer, offset, length);
    }

    public static short readShort(byte[] buffer, short offset) {
        return impl.getSession().readShort(buffer, offset);
    }

    public static void unregisterApplet(Applet applet) throws SystemException {
        // Unregistering is a registerApplet call with a null AID for the given applet.
        impl.getSession().registerApplet(null, applet);
    }

    public static void registerApplet(Applet applet, byte[] buffer, short offset, byte length) throws SystemException {
        // Builds an AID from length bytes of buffer starting at offset, then registers the applet
        // under it.
        impl.getSession().registerApplet(new AID(buffer, offset, length), applet);
    }

    public static CardResponse lookupHandler(AID aid) {
        return impl.getSession().lookupHandler(aid);
    }

    public static CardResponse resolveCommand(CardCommand apdu) {
        return impl.getSession().resolveCommand(apdu);
    }

    public static CardResponse resolveResponse(CardCommand apdu) {
        return impl.getSession().resolveResponse(apdu);
    }

    public static boolean isSelected(Applet applet) {
        return impl.getSession().isSelected(applet);
    }

    public static CardSession getContext() {
        return impl.getSession();
    }

    public static void processCommand() {
        // Delegates only to closeSession on the runtime.
        impl.closeSession();
    }

    public static void setState(byte state) {
        // Stored as the runtime's extra flag, which getState reads back.
        impl.setExtraFlag(state);
    }

    public static byte getState() {
        return impl.getExtraFlag();
    }
}
