/*
 * Turns command and response APDUs into short, readable log lines. Command bytes are parsed into
 * an ApduCommand. Its header is then compared, in a fixed order, against template commands built
 * by SeosApduFactory, and the first match picks the label. Some branches also decode the body (OID
 * lists, authentication templates, tagged objects) to add detail. A response is reduced to its
 * status word name, its hex value and the payload length. Each public entry point catches
 * failures, logs them and returns a fallback string rather than passing the exception on.
 */
package ssssss;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.crypto.AuthenticationTemplate;
import com.assaabloy.seos.access.internal.util.BitOperation;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduLogger {

    /**
     * Get data bodies starting with this byte have their first two bytes dropped when printed,
     * while bodies starting with EXTENDED_HEADER_TAG drop only one.
     */
    private static final int TAG_LIST_TAG = 0x5C;
    private static final int EXTENDED_HEADER_TAG = 0x4D;
    private static final Logger LOG = LoggerFactory.getLogger(ApduLogger.class);
    /**
     * These values are passed only to SeosApduFactory to build comparison templates. Every
     * description is built from the inspected command's own header and body, never from these
     * values.
     */
    private static final byte[][] NO_OIDS = {};
    private static final Oid DEFAULT_ADF_OID = new Oid(new byte[]{0x2b, (byte) 0x86, (byte) 0x80, (byte) 0x91, 0x2e, 0x20});
    private static final byte[] EMPTY_DATA = new byte[0];
    private static final byte ADF_P1 = 1;

    /**
     * Parsing happens here, separately from describing, so that a malformed byte array is reported
     * with its hex form instead of reaching buildCommandDescription.
     */
    public static String describeCommandBytes(byte[] commandBytes) {
        ApduCommand command;
        try {
            command = ApduCommand.parse(commandBytes);
        } catch (Exception e) {
            LOG.error("Error while parsing C-APDU ({}) into ApduCommand",
                    HexUtils.toHex(commandBytes), e);
            return String.format("Encountered %s while parsing %s for log",
                    e.getClass().getSimpleName(), HexUtils.toHex(commandBytes));
        }
        return describeCommand(command);
    }

    /**
     * Any exception thrown while building the description is logged and replaced by a message
     * naming the exception class and the command hex, so the caller still gets a string.
     */
    public static String describeCommand(ApduCommand command) {
        String commandDescription;
        try {
            commandDescription = buildCommandDescription(command);
        } catch (Exception e) {
            LOG.error("Error while describing C-APDU ({})",
                    command.toHexString(), e);
            commandDescription = String.format("Encountered %s while processing %s for log",
                    e.getClass().getSimpleName(), command.toHexString());
        }
        return commandDescription;
    }

    /**
     * If ApduResult rejects the bytes, the result is a fallback message instead of a status
     * description.
     */
    public static String describeResponseBytes(byte[] data) {
        ApduResult response;
        try {
            response = new ApduResult(data);
        } catch (Exception e) {
            LOG.error("Error while parsing R-APDU ({}) into ApduResult",
                    HexUtils.toHex(data), e);
            return String.format("Encountered %s while parsing %s for log",
                    e.getClass().getSimpleName(), HexUtils.toHex(data));
        }
        return describeResponse(response);
    }

    /**
     * Failures here come mostly from describeStatus, for example a status text without
     * parentheses. The fallback text omits the response bytes.
     */
    public static String describeResponse(ApduResult response) {
        String responseDescription;
        try {
            responseDescription = describeStatus(response);
        } catch (Exception e) {
            LOG.error("Error while describing R-APDU ({})", e);
            responseDescription = String.format("Encountered %s while processing R-APDU for log",
                    e.getClass().getSimpleName());
        }
        return responseDescription;
    }

    /**
     * The payload suffix is added only when the response carries data. For example, 12 data bytes
     * give " (payload: 12 bytes)".
     */
    private static String describeStatus(ApduResult response) {
        String dataString = response.hasData()
                ? String.format(" (payload: %d bytes)", response.data().length)
                : "";
        String statusWordString = response.status().toString();
        // Keeps only the text between the first "(" and the first ")" of the status word's
        // toString and renames "No Error" to "OK". The hex code is then appended, so a status text
        // containing "(No Error)" yields "OK (" + hex + ")". If the text has no parentheses,
        // indexOf returns -1 and substring throws.
        String statusName = statusWordString
                .substring(statusWordString.indexOf("("), statusWordString.indexOf(")"))
                .replace("(", "").replace(")", "")
                .replace("No Error", "OK")
                + " (" + response.status().toHexString() + ")";
        return statusName + dataString;
    }

    /**
     * Branch order matters: the first template whose header matches wins. Because headerMatches
     * falls back to ignoring P2, an earlier template that shares CLA, INS and P1 with a later one
     * captures its commands.
     */
    private static String buildCommandDescription(ApduCommand command) {
        String prefix = "";
        // The prefix reflects the inspected command's flags. headerMatches and headerEquals apply
        // the same flags to each template, so secured or chained variants still match their plain
        // template.
        if (command.usesSecureMessaging() && command.isChained()) {
            prefix = "(Secured and chained) ";
        } else if (command.isChained()) {
            prefix = "(Chained) ";
        } else if (command.usesSecureMessaging()) {
            prefix = "(Secured) ";
        }
        String description;
        if (headerMatches(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()), command)) {
            description = String.format("%sSelect by AID %s", prefix, HexUtils.toHex(command.getData()));
        } else if (headerMatches(SeosApduFactory.selectAdfCommand(ADF_P1, NO_OIDS), command)) {
            description = String.format("%sSelect ADF by OIDs %s", prefix, describeOids(command.getData()));
        } else if (headerMatches(SeosApduFactory.listAdfCommand(false, false), command)) {
            // For List ADF, header byte 3 (P2) holds option bits. Bits 0 and 1, as numbered by
            // BitOperation, decide the suffix; with both set the result is "List ADF including
            // metadata & only changed ADFs".
            byte options = command.getHeader()[3];
            String metaData = "";
            if (BitOperation.isBitSet(options, 0) && BitOperation.isBitSet(options, 1)) {
                metaData = " including metadata & only changed ADFs";
            } else if (BitOperation.isBitSet(options, 0)) {
                metaData = " including metadata";
            } else if (BitOperation.isBitSet(options, 1)) {
                metaData = " only changed ADFs";
            }
            description = String.format("%sList ADF%s", prefix, metaData);
        } else if (headerMatches(SeosApduFactory.selectGlobalAdfWithResponseCommand(ADF_P1), command)) {
            // KeyRef is printed from P2 as two hex digits.
            description = String.format("%sSelect GDF with response. KeyRef: %02X", prefix,  command.getHeader()[3]);
        } else if (headerMatches(SeosApduFactory.selectGlobalAdfCommand(), command)) {
            description = String.format("%sSelect GDF", prefix);
        } else if (headerMatches(SeosApduFactory.getChallengeCommand(ADF_P1, new byte[0]), command)) {
            String challengeState = "";
            // A missing or unparseable body gives a null template, and the label then has no step
            // marker. A challenge tag is checked before a response tag, so a body holding both is
            // shown as step 1.
            AuthenticationTemplate authTemplate = parseAuthTemplate(command);
            if (authTemplate != null) {
                if (authTemplate.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    challengeState = " (1/2): Get challenge,";
                } else if (authTemplate.containsTag(AuthenticationTemplate.RESPONSE_TAG)) {
                    challengeState = " (2/2): Mutual authentication,";
                }
            }
            description = String.format("%sGeneral authenticate%s KeyRef: %02X Body: %s", prefix,
                    challengeState, command.getHeader()[3], HexUtils.toHex(command.getData()));
        } else if (headerMatches(SeosApduFactory.getDataCommand(EMPTY_DATA), command)) {
            String address = "";
            // A body of exactly one byte equal to TAG_LIST_TAG makes copyOfRange(data, 2, 1)
            // throw, and describeCommand turns that into its fallback text. Other leading bytes
            // leave the address empty.
            if (hasData(command)) {
                byte[] data = command.getData();
                if (data[0] == TAG_LIST_TAG) {
                    address = String.format("from tag %s", HexUtils.toHex(Arrays.copyOfRange(data, 2, data.length)));
                } else if (data[0] == EXTENDED_HEADER_TAG) {
                    address = String.format("with extended header list %s", HexUtils.toHex(Arrays.copyOfRange(data, 1, data.length)));
                }
            }
            description = String.format("%sGet data %s", prefix, address);
        } else if (headerMatches(SeosApduFactory.putDataCommand(), command)) {
            // An empty or unreadable body gives an empty object string, which prints plain "Put
            // data" without " to ".
            String object = describeObjectData(command);
            description = String.format("%sPut data%s", prefix,
                    !object.isEmpty() ? String.format(" to %s", object) : "");
        } else if (headerMatches(SeosApduFactory.amrCommand(), command)) {
            description = String.format("%sAMR with payload %s", prefix, HexUtils.toHex(command.getData()));
        } else if (headerMatches(SeosApduFactory.removeApplicationCommand(DEFAULT_ADF_OID), command)) {
            description = String.format("%sRemove ADF with OID: %s", prefix, describeOids(command.getData()));
        } else if (headerMatches(SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING), command)) {
            // Le is shown only when the command carries one.
            description = String.format("%sGet response%s", prefix,
                    command.getLe() != null ? String.format(". Bytes remaining: %d", command.getLe()) : "");
        } else if (headerEquals(SeosApduFactory.activateAdfCommand(DEFAULT_ADF_OID.seosData(), false), command)) {
            description = String.format("%sActivate ADF with OID: %s", prefix, describeOids(command.getData()));
        } else if (headerEquals(SeosApduFactory.activateGlobal(), command)) {
            description = String.format("%sActivate GDF", prefix);
        } else if (headerEquals(SeosApduFactory.activateGlobalOneTime(), command)) {
            description = String.format("%sActivate GDF one time", prefix);
        } else if (headerEquals(SeosApduFactory.deactivateAdfCommand(DEFAULT_ADF_OID.seosData(), false), command)) {
            description = String.format("%sDeactivate ADF with OID: %s", prefix, describeOids(command.getData()));
        } else if (headerEquals(SeosApduFactory.deactivateGlobalCommand(), command)) {
            description = String.format("%sDeactivate GDF", prefix);
        } else if (headerMatches(SeosApduFactory.akeCommand(ADF_P1), command)) {
            String keyValueStore = "";
            AuthenticationTemplate authTemplate = parseAuthTemplate(command);
            // Both the 0xA0 entry and the challenge entry must be present. Otherwise only the
            // KeyRef is printed.
            if (authTemplate != null
                    && authTemplate.containsTag(new SeosTag(0xA0))
                    && authTemplate.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                byte[] certificate = authTemplate.getContent(new SeosTag(0xA0));
                byte[] randomData = authTemplate.getContent(AuthenticationTemplate.CHALLENGE_TAG);
                // Each value is cut to its first 16 hex characters. A value shorter than that
                // makes substring throw, which ends in describeCommand's fallback text.
                keyValueStore = String.format(" Certificate %s public key: %s",
                        HexUtils.toHex(certificate).substring(0, 16) + "...",
                        HexUtils.toHex(randomData).substring(0, 16) + "...");
            }
            description = String.format("%sGeneral Authenticate AKE (no privacy):%s KeyRef: %02X", prefix,
                    keyValueStore, command.getHeader()[3]);
        } else if (headerMatches(SeosApduFactory.generalAuthenticateEcc(ADF_P1), command)) {
            String challengeState = "";
            AuthenticationTemplate authTemplate = parseAuthTemplate(command);
            if (authTemplate != null) {
                if (authTemplate.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    byte[] ephemeralKey = authTemplate.getContent(AuthenticationTemplate.CHALLENGE_TAG);
                    challengeState = String.format(" (1/2): Ephemeral public key: %s",
                            HexUtils.toHex(ephemeralKey).substring(0, 16) + "...");
                } else if (authTemplate.containsTag(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)) {
                    byte[] encryptedCertificate = authTemplate.getContent(AuthenticationTemplate.ENCRYPTED_CERTIFICATE);
                    challengeState = String.format(" (2/2): Encrypted certificate: %s",
                            HexUtils.toHex(encryptedCertificate).substring(0, 16) + "...");
                }
            }
            description = String.format("%sGeneral Authenticate AKE%s KeyRef: %02X",
                    prefix, challengeState, command.getHeader()[3]);
        } else if (headerMatches(SeosApduFactory.generalAuthenticateEccTerminalMode(ADF_P1), command)) {
            String challengeState = "";
            AuthenticationTemplate authTemplate = parseAuthTemplate(command);
            if (authTemplate != null) {
                // The exact body text is compared before any tag lookup, so this body is labelled
                // step 1 even if it would also satisfy the later tag checks. A parsed template is
                // still required to reach this comparison.
                if ("7C028100".equals(HexUtils.toHex(command.getData()))) {
                    challengeState = " (1/3): Create ephemeral keypair";
                } else if (authTemplate.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    byte[] ephemeralKey = authTemplate.getContent(AuthenticationTemplate.CHALLENGE_TAG);
                    challengeState = String.format(" (2/3): Card ephemeral public key: %s",
                            HexUtils.toHex(ephemeralKey).substring(0, 16) + "...");
                } else if (authTemplate.containsTag(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)) {
                    byte[] encryptedCertificate = authTemplate.getContent(AuthenticationTemplate.ENCRYPTED_CERTIFICATE);
                    challengeState = String.format(" (3/3): Encrypted card certificate: %s",
                            HexUtils.toHex(encryptedCertificate).substring(0, 16) + "...");
                }
            }
            description = String.format("%sGeneral Authenticate Terminal AKE%s KeyRef: %02X",
                    prefix, challengeState, command.getHeader()[3]);
        } else if (headerMatches(SeosApduFactory.adminSelectAdfCommand(NO_OIDS), command)) {
            description = String.format("%sAdmin Select ADF by OID's %s", prefix,
                    describeOids(command.getData()));
        } else if (headerMatches(SeosApduFactory.clearFileSystemCommand(), command)) {
            description = String.format("%sClear filesystem", prefix);
        } else if (headerMatches(SeosApduFactory.initializeFileSystemCommand(new byte[0]), command)) {
            description = String.format("%sInitialize filesystem. Parameters: %s", prefix,
                    HexUtils.toHex(command.getData()));
        } else {
            // Commands that match no template are printed in full hex, with the secure or chained
            // prefix kept.
            description = String.format("%sUnknown command: %s", prefix, command.toHexString());
        }
        return description;
    }
    
    /**
     * Returns null when the body is null or empty, or when parsing throws anything. Callers treat
     * null as "no extra detail".
     */
    private static AuthenticationTemplate parseAuthTemplate(ApduCommand commandAPDU) {
        AuthenticationTemplate authTemplate = null;
        if (hasData(commandAPDU)) {
            try {
                authTemplate = AuthenticationTemplate.parse(commandAPDU.getData());
            } catch (Exception e) {
                // Do nothing, return null
            }
        }
        return authTemplate;
    }

    /**
     * The tag is printed as at least two hex digits, followed by the object's data in hex.
     */
    private static String describeObjectData(ApduCommand command) {
        SeosObject data = readSeosObject(command);
        return data != null 
                ? String.format("tag %02X data: %s", data.seosTag().tag(), HexUtils.toHex(data.seosData()))
                : "";
    }

    /**
     * Only IOException is absorbed here. Any other exception from reading propagates up to
     * describeCommand.
     */
    private static SeosObject readSeosObject(ApduCommand command) {
        SeosObject seosObject = null;
        if (hasData(command)) {
            try {
                seosObject = new SeosInputStream(command.getData()).readObject();
            } catch (IOException e) {
                // Do nothing, return null
            }
        }
        return seosObject;
    }
    
    /**
     * Treats a null body and a zero-length body the same way.
     */
    private static boolean hasData(ApduCommand command) {
        return command.getData() != null && command.getData().length > 0;
    }
    
    /**
     * The template is first copied with the inspected command's secure-messaging and chaining
     * flags, so those bits in CLA do not cause a mismatch. If the full headers then differ, the
     * method falls back to comparing only the first three bytes.
     */
    private static boolean headerMatches(ApduCommand command1, ApduCommand command2) {
        byte[] newCommand = command1
                .copyWithoutData(command2.usesSecureMessaging(), command2.isChained())
                .getHeader();
        byte[] thisCommand = command2.getHeader();
        if (!Arrays.equals(thisCommand, newCommand)) {
            // Fall back to comparing only the first three header bytes (CLA, INS, P1), ignoring P2
            return Arrays.equals(new byte[]{newCommand[0], newCommand[1], newCommand[2]}, new byte[]{thisCommand[0], thisCommand[1], thisCommand[2]});
        }
        return true;
    }
    
    /**
     * A strict variant of headerMatches: all header bytes, including P2, must match after the
     * flags are aligned.
     */
    private static boolean headerEquals(ApduCommand command1, ApduCommand command2) {
        byte[] newCommand = command1
                .copyWithoutData(command2.usesSecureMessaging(), command2.isChained())
                .getHeader();
        return Arrays.equals(command2.getHeader(), newCommand);
    }
    
    /**
     * Re-encodes the OID as TLV so BouncyCastle can parse it and return its dotted-decimal form.
     */
    private static String oidToString(Oid oid) {
        return ASN1ObjectIdentifier.getInstance(oid.tlvEncode()).getId();
    }
    
    /**
     * An empty input gives an empty string. Multiple OIDs are joined with "|", so two OIDs give
     * "a|b". An IOException anywhere discards the OIDs already read and returns "unable to parse".
     */
    private static String describeOids(byte[] encodedOids) {
        SeosInputStream inputStream = new SeosInputStream(encodedOids);
        List<String> oids = new ArrayList<>();
        String descriptions = "unable to parse";
        try {
            // readObject returning null ends the loop. An object that is not an Oid throws
            // ClassCastException, which is not caught here but reaches describeCommand.
            for (Oid oid = (Oid) inputStream.readObject(); oid != null; oid = (Oid) inputStream.readObject()) {
                oids.add(oidToString(oid));
            }
            descriptions = join("|", oids);
        } catch (IOException e) {
            // Ignore and use default descriptions
        }
        return descriptions;
    }
    
    /**
     * Behaves like String.join: no elements give "", one element gives itself, and each later
     * element is preceded by the delimiter.
     */
    private static String join(CharSequence delimiter, Iterable<? extends CharSequence> elements) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<? extends CharSequence> elementsIterator = elements.iterator();
        if (elementsIterator.hasNext()) {
            stringBuilder.append(elementsIterator.next());
            while (elementsIterator.hasNext()) {
                stringBuilder.append(delimiter);
                stringBuilder.append(elementsIterator.next());
            }
        }
        return stringBuilder.toString();
    }
}
