/*
 * Reads a node's power and along the way resets its power metrics and brings its MPCM
 * power-capping state in line with the requested one. start GETs Power. Phase 0 parses the reading
 * into a PowerMeasurementData, marks MPCM enabled when the stored setting is enabled with capacity
 * 0, then POSTs a reset job when a Job URI exists (phase 1), or goes straight to the MPCM step.
 * The MPCM step PUTs a capping payload only when mpcmEnabled differs from mpcmRequested, and phase
 * 2 records the new state on success. The callback gets the reading and its failure; reset and
 * MPCM errors are only logged or dropped.
 */
package norveza;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

import schema.PowerMetric;

public class MSMGetPowerMeasurementHandler implements HttpResponseEventHandler {

    /**
     * 0 while the power reading is awaited, 1 while the reset job is awaited, 2 while the MPCM
     * update is awaited.
     */
    int phase = 0;
    AsyncHttpClientStub client;
    NodeCommEventHandler callback;
    NorveZaImpl node;
    Exception failedException;
    /**
     * Stays null when the reply is null or fails before the object is created; otherwise it holds
     * the reading with -1 for any value not reported.
     */
    PowerMeasurementData power;

    ObjectMapper mapper = new ObjectMapper();
    public MSMGetPowerMeasurementHandler(NodeCommEventHandler callback, NorveZaImpl node) {
        this.callback = callback;
        this.client = node.client;
        this.node = node;
    }

    private void exit() {
        callback.handleEvent(power, failedException);
    }

    public void handleEvent(String body, String uri, Header[] headers,
            Throwable e) {
        switch (phase) {
        case 0:
            // A transport error on the power read ends the request at once, skipping the reset and
            // MPCM steps.
            if (e != null) {
                failedException = (Exception) e;
                exit();
            } else {
            	try {
                    if (body == null) {
                        throw new PluginIllegalArgumentException(
                                "return null object from httplib!");
                    } else {
                        MSMUtil.validateErrorResponse(body);
                        try {
                        	PowerMetric metric = mapper.readValue(body, PowerMetric.class);
                        	power = new PowerMeasurementData();
                            // -1 marks every value not reported; it stays in place if parsing
                            // fails after this point.
                            power.currentValue = power.minValue =
                                power.maxValue = power.avgValue = -1;
                            if (metric != null && metric.getPower() != null) {
                                // The single power value serves as both average and current. For
                                // example, power "250", max "300" and no min give avg 250, current
                                // 250, max 300 and min -1.
                                power.avgValue = Integer.parseInt(metric.getPower());
                                power.currentValue = power.avgValue;
                                
                                if (metric.getMaxPower() != null) {
                                	power.maxValue = Integer.parseInt(metric.getMaxPower());
                                }
                                if (metric.getMinPower() != null) {
                                	power.minValue = Integer.parseInt(metric.getMinPower());
                                }
                            }
                        } catch (Throwable t) {
                            PluginLogger.warn("Invalid power metric message:" + body);
                            throw new PluginOperationFailedException(
                                    "Process power metric response message failed with exception:"
                                            + t.getClass().getName());
                        }
                    }
                } catch (Exception ee) {
                    PluginLogger.warn("Get power metric failed with exception " + ee.getMessage());
                    // A failed reading is recorded for the callback, but the reset and MPCM steps
                    // below still run.
                    failedException = ee;
                }
                
                // powerSetting is read under the node's read lock; the finally releases the lock
                // even when the capacity is not a number.
                node.settingLock.readLock().lock();
                try {
                	// This only ever sets mpcmEnabled to true; an enabled setting with capacity 0
                	// is taken to mean that MPCM is already on.
                	if (node.powerSetting != null && node.powerSetting.isEnablePowerSettings() && 
                			Integer.parseInt(node.powerSetting.getPowerCapacity()) == 0) {
                		//user already enabled MPCM
                        node.mpcmEnabled = true;
                    }
                } catch (NumberFormatException ne) {
                    // a capacity that is not a number does not mean MPCM is on
                } finally {
                    node.settingLock.readLock().unlock();
                }

            	if (node.deviceURIMap.get("Job") != null) {
                    // phase is advanced before the POST so that its reply is routed to case 1.
                    phase = phase + 1;
                    try {
                    	client.httpPost(node.deviceURIMap.get("Job"),
                    			MSMUtil.getResetPowerMetricJobPayload(node.deviceInfo.getId()),
                    		    new StubResponseHandler(this, client));
                    } catch (Exception je) {
                        // If posting the reset job fails, its error is dropped and the power
                        // reading already gathered, or the error of reading it, is returned
                        // without the MPCM step.
                        exit();
                    }
                } else {
                    // Without a Job URI the reset is skipped and the MPCM step runs directly from
                    // phase 0.
                    if (node.mpcmEnabled != node.mpcmRequested) {
                    	//issue cmd to update MPCM
                    	node.settingLock.readLock().lock();
                        try {
                            // phase is set before the PUT so that its reply is routed to case 2.
                            phase = 2;
                            // The payload uses 0 when MPCM is requested and -1 when it is not.
                            if (node.mpcmRequested) {
                            	client.httpPut(node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING),
                            			MSMUtil.getPowerCappingPayload(node.powerSetting, 0), 
                            			new StubResponseHandler(this, client));
                            }
                            else {
                            	client.httpPut(node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING),
                            			MSMUtil.getPowerCappingPayload(node.powerSetting, -1), 
                            			new StubResponseHandler(this, client));
                            }
                            // This break leaves the switch and skips the exit below, while the
                            // finally still releases the lock; the reply will arrive in case 2.
                            break;//request sent, wait for the response
                        } catch (JsonProcessingException je) {
                        	// If the payload cannot be built, the state is left unchanged and the
                        	// request finishes through the exit below.
                        	PluginLogger.warn("Could not set mpcm state to " + node.mpcmEnabled +" with exception:" + je.getMessage());
                        } finally {
                        	node.settingLock.readLock().unlock();
                        }
                    }
                    exit();
                }
            }
            break;
        case 1:
            if (e != null) {
                // A failed reset is only logged; the MPCM step still follows.
                PluginLogger.warn("Reset power metrics failed with exception " + e.getMessage());
            }
            phase = 2;
            
            // The same MPCM comparison and PUT as in phase 0, reached after the reset reply.
            if (node.mpcmEnabled != node.mpcmRequested) {
            	try {
                    if (node.mpcmRequested) {
                    	client.httpPut(node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING),
                    			MSMUtil.getPowerCappingPayload(node.powerSetting, 0), 
                    			new StubResponseHandler(this, client));
                    }
                    else {
                    	client.httpPut(node.deviceURIMap.get(MSMUtil.DEVICE_SETTING_POWER_CAPPING),
                    			MSMUtil.getPowerCappingPayload(node.powerSetting, -1), 
                    			new StubResponseHandler(this, client));
                    }
                    // Leaves the switch so that the exit below is skipped until the PUT reply
                    // arrives in case 2.
                    break;//request sent, wait for the response
                } catch (JsonProcessingException je) {
                	PluginLogger.warn("Could not set mpcm state to " + node.mpcmEnabled +" with exception:" + je.getMessage());
                }
            }
        	exit();
        	break;
        case 2:
        	if (e != null) {
        		PluginLogger.warn("Set mpcm state failed with exception " + e.getMessage());
            } else {
            	// mpcmEnabled changes only after a successful PUT; on failure the two flags still
            	// differ, so a later measurement compares them again.
            	node.mpcmEnabled = node.mpcmRequested;
            }
        	exit();
        	break;
        }
    }

    /**
     * Starts the measurement by requesting the power reading that phase 0 handles.
     */
    public void start() {
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        if (node.deviceURIMap.get("Power") != null) {
            client.httpGet(node.deviceURIMap.get("Power"), new StubResponseHandler(this, client));
        } else {
            // Without a Power URI the request fails at once, and no reset or MPCM update is
            // attempted.
            failedException = new PluginIllegalArgumentException(
                    "Power URI is null!");
            exit();
        }
    }
}
