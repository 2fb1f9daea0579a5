/*
 * Probes the node's power and thermal endpoints to decide which capabilities to report, and then
 * passes node.caps.clone() to the callback. start adds CMC_SNMP_EVENT, then GETs Power, or goes
 * straight to Temperature by setting phase to 1 when the Power URI is absent. Phase 0 adds POWER
 * and sets samplingPeriod[0] when a power reading is present, then GETs Temperature. Phase 1 adds
 * THERMAL when a temperature is present, and CONTROL_POWER_LIMIT when POWER is held and a power
 * setting exists. exit always passes a null error, so a failed probe shows only as a missing
 * capability.
 */
package norveza;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

import schema.PowerMetric;
import schema.ThermalMetric;

/** Handler for MSM get capabilities request
 *
 */
public class MSMGetCapabilitiesHandler implements HttpResponseEventHandler {

    /**
     * 0 while the power reply is awaited, 1 while the thermal reply is awaited.
     */
    int phase = 0;
    
    AsyncHttpClientStub client;
    NodeCommEventHandler callback;
    NorveZaImpl node;
    
    ObjectMapper mapper = new ObjectMapper();

    public MSMGetCapabilitiesHandler(NodeCommEventHandler callback, NorveZaImpl node) {
        this.callback = callback;
        this.client = node.client;
        this.node = node;
    }

    /**
     * No exception is ever passed; the result is only the set of capabilities gathered in
     * node.caps.
     */
    private void exit() {
        callback.handleEvent(node.caps.clone(), null);
    }

    public void handleEvent(String body, String uri, Header[] headers,
            Throwable e) {
        switch (phase) {
        case 0:
            try {
                // A transport error is only logged, and the flow still moves on to the thermal
                // probe below.
                if (e == null) {
                    if (body == null) {
                        throw new PluginIllegalArgumentException(
                                "return null object from httplib!");
                    } else {
                        MSMUtil.validateErrorResponse(body);
                        try {
                            PowerMetric powerMetric = mapper.readValue(body, PowerMetric.class);
                            // POWER is added only when the reply parses and carries a power value.
                            if (powerMetric != null && powerMetric.getPower() != null) {
                            	node.caps.addCapability(NodeCapabilityType.POWER);
                            	node.samplingPeriod[0] = new SamplingPeriod();
                                // The sampling period allowed for power runs from 1 to 0x7fff
                                // (32767).
                                node.samplingPeriod[0].minVal = 1;
                                node.samplingPeriod[0].maxVal = 0x7fff;
                            }
                        } catch (Throwable t) {
                            PluginLogger.warn("Invalid power metric message:" + body);
                            throw new PluginOperationFailedException(
                                    "Process power metric response message failed with exception:"
                                            + t.getClass().getName());
                        }
                    }
                } else {
                	PluginLogger.warn("Get power metric failed with exception " + e.getMessage());
                }
            } catch (Exception ee) {
                // Errors in the power probe are logged and swallowed, so the thermal probe always
                // follows.
                PluginLogger.warn("Get power metric failed with exception " + ee.getMessage());
            }
            // The thermal probe runs whether or not the power probe succeeded; without its URI,
            // the capabilities found so far are reported.
            if (node.deviceURIMap.get("Temperature") == null) {
            	PluginLogger.warn("Thermal URI is null!");
                exit();
            } else {
                // phase is advanced before the GET so that its reply is routed to case 1.
                phase = phase + 1;
                client.httpGet(node.deviceURIMap.get("Temperature"), new StubResponseHandler(this, client));
            }
            break;
        case 1:
            try {
                if (e == null) {
                    if (body == null) {
                        throw new PluginIllegalArgumentException(
                                "return null object from httplib!");
                    } else {
                        MSMUtil.validateErrorResponse(body);
                        try {
                        	ThermalMetric thermalMetric = mapper.readValue(body, ThermalMetric.class);
                            if (thermalMetric != null && thermalMetric.getInstTemp() != null) {
                                // THERMAL is added only when the reply carries an instant
                                // temperature.
                                node.caps.addCapability(NodeCapabilityType.THERMAL);
                            }
                        } catch (Throwable t) {
                            PluginLogger.warn("Invalid thermal metric message:" + body);
                            throw new PluginOperationFailedException(
                                    "Process thermal metric response message failed with exception:"
                                            + t.getClass().getName());
                        }
                    }
                } else {
                	PluginLogger.warn("Get thermal metric failed with exception " + e.getMessage());
                }
            } catch (Exception ee) {
                // As in phase 0, a thermal failure is logged only, and the capabilities are still
                // reported.
                PluginLogger.warn("Get thermal metric failed with exception " + ee.getMessage());
            }
            
            //add capability of power limit if metric and capping are supported
            if (node.caps.isCapabilitySupported(NodeCapabilityType.POWER)) {
                // powerSetting is read under the node's read lock; CONTROL_POWER_LIMIT needs both
                // a power reading and a stored power setting.
                node.settingLock.readLock().lock();
                if (node.powerSetting != null) {
                	node.caps.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
                }
                node.settingLock.readLock().unlock();
            }
            exit();
            break;
        }
    }

    public void start() {
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Added before any request, so it is reported even when neither the power nor the thermal
        // URI exists.
        node.caps.addCapability(NodeCapabilityType.CMC_SNMP_EVENT);
        if (node.deviceURIMap.get("Power") != null) {
            client.httpGet(node.deviceURIMap.get("Power"), new StubResponseHandler(this, client));
        } else if (node.deviceURIMap.get("Temperature") != null){
        	// With no Power URI, phase 0 is skipped and the Temperature reply is routed straight
        	// to case 1.
        	phase = phase + 1;
        	client.httpGet(node.deviceURIMap.get("Temperature"), new StubResponseHandler(this, client));
        } else {
        	PluginLogger.warn("Power and Thermal URL is null!");
            exit();
        }
    }
}
