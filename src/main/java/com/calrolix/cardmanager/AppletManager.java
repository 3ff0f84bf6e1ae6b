/*
 * Manages applets on a secure element by building APDUs, sending them through an SeConnection to
 * one fixed applet AID, and decoding TLV responses. The three query methods build a command body
 * and pass it to sendGetStatus, whose reply AppletListParser turns into AppletInfo entries in the
 * shared applets vector, which the caller then maps to instance ids or AIDs. putData and reset go
 * through sendCommand instead and use no response data. Both paths end in transmitApdu, which
 * repeats the exchange while the card reports status 0x6310 and concatenates the data parts.
 * Version and identifier come from the applet's select response and are cached in static fields.
 */
package com.calrolix.cardmanager;

import com.calrolix.Debug;
import com.calrolix.secureelement.SeConnection;
import com.calrolix.secureelement.SeConnectionException;
import com.calrolix.utilities.ByteArray;
import com.calrolix.utilities.TlvParser;

import java.util.Enumeration;
import java.util.Vector;

final public class AppletManager
{
  /**
   * -1 means not yet read; getVersion reads the select response while it is still -1.
   */
  private static int version = -1;
  /**
   * Null until the select response is read; then set to the hex form of tag 0x9F08, or to
   * "unknown" when the connection returns no select response.
   */
  private static String identifier = null;
  /**
   * The only instance, created by the first getInstance call.
   */
  private static AppletManager instance = null;
  private SeConnection connection;
  /**
   * AppletInfo entries from the latest Get Status reply; refilled by every query, so results of
   * one query must be copied out before another runs.
   */
  Vector applets = null;

  /**
   * Fills the static version and identifier fields from a select response as a side effect of
   * construction.
   */
  final class SelectResponseParser extends TlvParser
  {
    SelectResponseParser(byte[] buffer)
    {
      // Skips the first two bytes of the buffer and parses the rest as TLV.
      parse(buffer, 2, buffer.length - 2);
    }

    @Override
    public void onTlv(int tag, int len, byte[] value, int offset)
    {
      switch (tag)
      {
        case 0x80:
          version = ByteArray.getShortBE(value, offset);
          break;

        case 0xA5:
          // Tag 0xA5 is a nested template, so its value is parsed again with this same handler,
          // letting 0x80 and 0x9F08 be found inside it.
          parse(value, offset, len);
          break;

        case 0x9F08:
          // Hex string with no separator between bytes.
          identifier = ByteArray.bytesToHexString(value, offset, len, "");
          break;
      }
    }
  }

  /**
   * Replaces the content of the outer manager's applets vector with one AppletInfo per top-level
   * 0x61 entry of a Get Status reply.
   */
  final class AppletListParser extends TlvParser
  {
    private AppletManager manager;

    AppletListParser(byte[] buffer)
    {
      manager = AppletManager.this;
      manager.applets.removeAllElements();
      parse(buffer, 0, buffer.length);
    }

    @Override
    public void onTlv(int tag, int len, byte[] value, int offset)
    {
      switch (tag)
      {
        case 0x61:
          Vector applets = manager.applets;
          AppletInfo item = new AppletInfo();
          item.parse(value, offset, len);
          applets.addElement(item);
          break;

        default:
          // Any top-level tag other than 0x61 rejects the whole reply; entries already added stay
          // in the vector.
          throw new SeConnectionException(null, "Invalid response from the Get Status APDU.");
      }
    }
  }

  private AppletManager(SeConnection connection)
  {
    this.connection = connection;
    applets = new Vector();
  }

  /**
   * Later calls return the first instance; their connection argument is not used.
   */
  public static AppletManager getInstance(
      SeConnection connection)
  {
    if (null == instance)
    {
      instance = new AppletManager(connection);
    }

    return instance;
  }

  /**
   * Sends a command with CLA 0x80 and INS 0xF0 and discards any response data. The data is
   * preceded by its length byte; with no data a single 0x00 follows the header. Example: three
   * data bytes give an 8-byte command of four header bytes, length 3 and the data.
   */
  private void sendCommand(int parameterP1, int parameterP2, byte[] value, int length)
      throws SeConnectionException
  {
    final int CLA = 0x80;
    final int INS = 0xF0;
    byte[] command = new byte[length + 5];
    int offset = 0;
    command[offset++] = (byte) CLA;
    command[offset++] = (byte) INS;
    command[offset++] = (byte) parameterP1;
    command[offset++] = (byte) parameterP2;

    if ((value != null) && (length > 0))
    {
      command[offset++] = (byte) length;
      System.arraycopy(value, 0, command, offset, length);
    }
    else
    {
      command[offset++] = (byte) 0x00;
    }

    // true tells transmitApdu to change P1 rather than P2 when more data is signalled.
    transmitApdu(command, true);
  }

  /**
   * Sends Get Status (CLA 0x80, INS 0xF2, P1 0x40) with the given body; the buffer is one byte
   * longer than header, length and data, so a final zero byte follows the data.
   */
  private void sendGetStatus(byte[] value, int length)
      throws SeConnectionException
  {
    final int CLA = 0x80;
    final int INS = 0xF2;
    final int P1 = 0x40;
    final int P2 = 0x00;
    byte[] command = new byte[length + 6];
    int offset = 0;
    command[offset++] = (byte) CLA;
    command[offset++] = (byte) INS;
    command[offset++] = (byte) P1;
    command[offset++] = (byte) P2;

    if ((value != null) && (length > 0))
    {
      command[offset++] = (byte) length;
      System.arraycopy(value, 0, command, offset, length);
    }
    else
    {
      command[offset++] = (byte) 0x00;
    }

    byte[] response = transmitApdu(command, false);

    if (null != response)
    {
      // Constructing the parser fills applets; the parser object itself is not kept.
      new AppletListParser(response);
    }
    else
    {
      // A status of 0x9000 with no data bytes also ends here, since transmitApdu returns null
      // then.
      throw new SeConnectionException(null, "No response data returned.");
    }
  }

  /**
   * Exchanges command with the fixed applet until the status is not 0x6310, closing the channel
   * afterwards. Each response's last two bytes are the big-endian status; the bytes before them
   * are appended to a 4096-byte buffer. Example: replies AA BB 63 10 then CC 90 00 yield the three
   * bytes AA BB CC. Any final status other than 0x9000 throws with that status; no data returns
   * null.
   */
  private byte[] transmitApdu(byte[] command, boolean calledFromSendCommand)
      throws SeConnectionException
  {
    int status = 0x6310;
    byte[] bytesReceived = new byte[4096];
    int receivedBytesOffset = 0;

    String APPLET_AID = "A00000015143525300";

    try
    {
      while (status == 0x6310)
      {
        String msg = "APDU command: ".concat(ByteArray.bytesToHexString(
            command));
        Debug.trace();

        byte[] response = connection.exchange(APPLET_AID, command);

        msg = "APDU response: ".concat(ByteArray.bytesToHexString(response));
        Debug.trace();
        status = ByteArray.getShortBE(response, response.length - 2);
        if (response.length > 2)
        {
          System.arraycopy(response, 0, bytesReceived, receivedBytesOffset,
              response.length - 2);
          receivedBytesOffset += (response.length - 2);
        }

        // 0x6310: more data available, adjust the command and resend it
        if (status == 0x6310)
        {
          // The command array is changed in place, so the repeat goes out with P1 0x80 for
          // sendCommand or P2 0x01 for Get Status.
          if (calledFromSendCommand)
          {
            command[2] = (byte) 0x80;
          }
          else
          {
            command[3] = (byte) 0x01;
          }
        }
      }
    }
    finally
    {
      try
      {
        // Close failures are ignored so they neither replace an exception from the exchange nor
        // stop a result from being returned.
        connection.close(APPLET_AID);
      }
      catch (Exception ex)
      {
      }
    }

    if (0x9000 != status)
    {
      throw new SeConnectionException(command, "Error reported by the Applet", status);
    }

    byte[] retValue = null;

    if (receivedBytesOffset > 0)
    {
      retValue = new byte[receivedBytesOffset];
      System.arraycopy(bytesReceived, 0, retValue, 0, receivedBytesOffset);
    }

    return retValue;
  }

  /**
   * Opens the applet and parses its select response only while identifier is null; once identifier
   * is set, version is not read again, so it stays -1 if the response held no 0x80 tag.
   */
  private void readSelectResponse() throws SeConnectionException
  {
    final String APPLET_AID = "A00000015143525300";

    try
    {
      connection.open(APPLET_AID);

      if (null == identifier)
      {
        byte[] response = connection.getSelectResponse(APPLET_AID);

        if (null != response)
        {
          new SelectResponseParser(response);
        }
        else
        {
          identifier = "unknown";
        }
      }
    }
    finally
    {
      try
      {
        connection.close(APPLET_AID);
      }
      catch (Exception ex)
      {
      }
    }
  }

  public int getVersion()
  {
    if (-1 == version)
    {
      readSelectResponse();
    }

    return version;
  }

  /**
   * Does nothing for a null aid. The body is what the call at offset 0 writes, then the AID length
   * and the AID bytes; P2 is 0x01 when forceDelete is set, else 0.
   */
  public void putData(String aid, boolean forceDelete)
      throws SeConnectionException
  {
    final int P1 = 0x01;
    final int P2_DELETE_OLD = 0x01;

    if (null != aid)
    {
      byte[] aidBytes = ByteArray.hexStrToBytes(aid);

      byte[] command = new byte[256];
      int offset = 0;
      offset = com.google.gson.b.a.a(0x4F, command, offset);
      command[offset++] = (byte) aidBytes.length;
      System.arraycopy(aidBytes, 0, command, offset, aidBytes.length);
      offset += aidBytes.length;

      // offset equals the number of body bytes written, so it serves as the data length.
      sendCommand(P1, forceDelete?P2_DELETE_OLD:0, command, offset);
    }
  }

  public String getIdentifier()
  {
    if (null == identifier)
    {
      readSelectResponse();
    }

    return identifier;
  }

  /**
   * Sends P1 0x04, P2 0 with a body of the bytes from the call at offset 0 followed by 0x01 and
   * 0x40.
   */
  public void reset() throws SeConnectionException
  {
    final int P1 = 0x04;

    byte[] command = new byte[5];

    int offset = 0;
    offset = com.google.gson.b.a.a((byte) 0x80, command, offset);
    command[offset++] = (byte) 0x01;
    command[offset++] = (byte) 0x40;

    sendCommand(P1, 0, command, offset);
  }

  public Enumeration getInstanceIds() throws SeConnectionException
  {
    byte[] command = new byte[256];

    int offPrefix = 0;
    int offElement = com.google.gson.b.a.a(0x4F, command, offPrefix);
    command[offElement++] = (byte) 0x00;

    // offItem is kept as a slot for a length byte; writing continues at offItem + 1.
    int offItem = com.google.gson.b.a.a(0x5C, command, offElement);
    offElement = com.google.gson.b.a.a(0x87, command, offItem + 1);
    // Back-fills the slot with the count of bytes written after it; for example offItem 5 and
    // offElement 7 give 1.
    command[offItem] = (byte) (offElement - offItem - 1);

    // Cleared here as well as in the parser so that, if the send throws, no entries from an
    // earlier query remain.
    applets.removeAllElements();

    sendGetStatus(command, offElement);

    Vector v = new Vector();

    for (int i = 0; i < applets.size(); i++)
    {
      AppletInfo item = (AppletInfo)applets.elementAt(i);
      // Each entry's instanceId is boxed into the returned enumeration in reply order.
      Integer id = new Integer(item.instanceId);
      v.addElement(id);
    }

    return v.elements();
  }

  /**
   * Same command layout as getInstanceIds except that 0x4F follows the length slot; returns each
   * entry's aid.
   */
  public Enumeration getAppletAids() throws SeConnectionException
  {
    byte[] command = new byte[256];

    int offPrefix = 0;
    int offElement = com.google.gson.b.a.a(0x4F, command, offPrefix);
    command[offElement++] = (byte) 0x00;

    int offItem = com.google.gson.b.a.a(0x5C, command, offElement);
    offElement = com.google.gson.b.a.a(0x4F, command, offItem + 1);
    command[offItem] = (byte) (offElement - offItem - 1);

    applets.removeAllElements();

    sendGetStatus(command, offElement);

    Vector v = new Vector();

    for (int i = 0; i < applets.size(); i++)
    {
      AppletInfo item = (AppletInfo)applets.elementAt(i);
      v.addElement(item.aid);
    }

    return v.elements();
  }

  /**
   * Adds 0x01, 0x00 after what the call with 0x87 writes, then the same length-prefixed 0x4F item
   * as getAppletAids; returns each entry's aid.
   */
  public Enumeration getPackageAids() throws SeConnectionException
  {
    byte[] command = new byte[256];

    int offPrefix = 0;
    int offElement = com.google.gson.b.a.a(0x4F, command, offPrefix);
    command[offElement++] = (byte) 0x00;

    offElement = com.google.gson.b.a.a(0x87, command, offElement);
    command[offElement++] = (byte) 0x01;
    command[offElement++] = (byte) 0x00;

    int offItem = com.google.gson.b.a.a(0x5C, command, offElement);
    offElement = com.google.gson.b.a.a(0x4F, command, offItem + 1);
    command[offItem] = (byte) (offElement - offItem - 1);

    applets.removeAllElements();

    sendGetStatus(command, offElement);

    Vector v = new Vector();

    for (int i = 0; i < applets.size(); i++)
    {
      AppletInfo item = (AppletInfo)applets.elementAt(i);
      v.addElement(item.aid);
    }

    return v.elements();
  }
}
