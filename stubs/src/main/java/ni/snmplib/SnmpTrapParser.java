/*
 * Stand-in for the ni.snmplib helper library, which is not on these machines: SNMPv1 trap
 * decoding on SNMP4J, with only the members the plug-in calls.
 */
package ni.snmplib;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Decodes one SNMPv1 trap message (version, community, Trap-PDU) from its raw bytes.
 */
public class SnmpTrapParser {

    private final PDUv1 pdu = new PDUv1();

    /**
     * Throws IOException on bytes that are no SNMPv1 trap message.
     */
    public SnmpTrapParser(byte[] raw) throws IOException {
        BERInputStream in = new BERInputStream(ByteBuffer.wrap(raw));
        BER.MutableByte type = new BER.MutableByte();
        BER.decodeHeader(in, type);
        if (type.getValue() != BER.SEQUENCE) {
            throw new IOException("not an SNMP message");
        }
        Integer32 version = new Integer32();
        version.decodeBER(in);
        new OctetString().decodeBER(in);
        pdu.decodeBER(in);
        if (version.getValue() != 0 || pdu.getType() != PDU.V1TRAP) {
            throw new IOException("not an SNMPv1 trap");
        }
    }

    /**
     * The enterprise OID in dotted form, for example "1.3.6.1.4.1.674.10892.5".
     */
    public String getEnterpriseID() {
        return pdu.getEnterprise().toDottedString();
    }

    public int getSpecificTrap() {
        return pdu.getSpecificTrap();
    }

    /**
     * The agent address in dotted IPv4 form.
     */
    public String getAgentAddr() {
        return pdu.getAgentAddress().toString();
    }
}
