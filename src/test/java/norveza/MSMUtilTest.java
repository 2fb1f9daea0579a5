/*
 * Tests MSMUtil and NorveZaImpl without any chassis or OSGi framework: how a reply body is classed
 * as an error, what JSON a power-cap change sends, and which property changes setNodeProperties
 * reports.
 */
package norveza;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import schema.PowerSetting;

/**
 * The rules the jobs rest on: recognising an error reply, the power-cap payload, and when new
 * node properties call for a reconnect.
 */
class MSMUtilTest {

    final ObjectMapper mapper = new ObjectMapper();

    @Test
    void validateErrorResponseTellsErrorRepliesFromOthers() {
        // A body holding a top-level error object is expected to raise
        // PluginOperationFailedException, an empty or null body counts as a communication failure
        // instead, and any other JSON passes silently.
        assertThrows(PluginOperationFailedException.class, () -> MSMUtil.validateErrorResponse(
                "{\"error\": {\"code\": \"Base.1.0.GeneralError\", \"message\": \"failed\", \"@Message.ExtendedInfo\": []}}"));
        assertThrows(PluginCommunicationException.class, () -> MSMUtil.validateErrorResponse(""));
        assertThrows(PluginCommunicationException.class, () -> MSMUtil.validateErrorResponse(null));
        assertDoesNotThrow(() -> MSMUtil.validateErrorResponse("{\"@odata.id\": \"/api\"}"));
    }

    @Test
    void powerCappingPayloadDisablesOnMinusOneAndEnablesWithTheLimit() throws Exception {
        // PowerCap is a JSON string in the setting, so the payload is checked as text: "6000"
        // stays "6000".
        PowerSetting setting = mapper.readValue(
                "{\"SettingType\": \"Power\", \"PowerCap\": \"6000\", \"EnablePowerCapSettings\": true}", PowerSetting.class);
        // A limit of -1 turns the cap off but sends back the stored 6000 and the SettingType, so
        // the setting is resent whole with only the flag changed.
        JsonNode off = mapper.readTree(MSMUtil.getPowerCappingPayload(setting, -1));
        assertFalse(off.get("EnablePowerCapSettings").asBoolean());
        assertEquals("6000", off.get("PowerCap").asText());
        assertEquals("Power", off.get("SettingType").asText());

        // A real limit, 500, replaces the stored 6000 and turns the cap on; with no setting at all
        // the payload is the empty string, not null.
        JsonNode on = mapper.readTree(MSMUtil.getPowerCappingPayload(setting, 500));
        assertTrue(on.get("EnablePowerCapSettings").asBoolean());
        assertEquals("500", on.get("PowerCap").asText());
        assertEquals("", MSMUtil.getPowerCappingPayload(null, 500));
    }

    @Test
    void setNodePropertiesReportsOnlyConnectionChanges() throws Exception {
        // mpcmRequested is read directly below, so this test must stay in the norveza package.
        NorveZaImpl node = new NorveZaImpl();
        Properties properties = new Properties();
        properties.setProperty(EntityProperty.HTTPS_ADDRESS.toString(), "localhost");
        properties.setProperty(EntityProperty.HTTPS_PORT.toString(), "8443");
        properties.setProperty(EntityProperty.HTTP_BASIC_USER.toString(), "admin");
        properties.setProperty(EntityProperty.HTTP_BASIC_PASSWORD.toString(), "secret");
        properties.setProperty(EntityProperty.AUTHENTICATE_ENTITY.toString(), "false");
        properties.setProperty(EntityProperty.REQUESTED_TIMEOUT.toString(), "30");
        // The first full set reports true, and the same set again reports false because no
        // property that affects the connection changed.
        assertTrue(node.setNodeProperties(properties));
        assertFalse(node.setNodeProperties(properties));

        // MPCM_REQUESTED is stored in mpcmRequested but reports false, so it alone calls for no
        // reconnect.
        properties.setProperty(EntityProperty.MPCM_REQUESTED.toString(), "true");
        assertFalse(node.setNodeProperties(properties));
        assertTrue(node.mpcmRequested);

        // Dropping the port is a connection change; the node then falls back to port 443, which
        // getNodeAddress shows.
        properties.remove(EntityProperty.HTTPS_PORT.toString());
        assertTrue(node.setNodeProperties(properties));
        assertEquals("[Address:localhost, Port:443]", node.getNodeAddress());
        // An empty property set is expected to report false.
        assertFalse(node.setNodeProperties(new Properties()));
    }
}
