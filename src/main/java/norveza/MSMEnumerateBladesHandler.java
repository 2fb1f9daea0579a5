/*
 * Enumerates the sleds of one chassis through two chained asynchronous HTTP GETs and reports them
 * as a GroupedNode. start() requests the device list. In phase 0, handleEvent keeps the server and
 * storage devices whose chassis tag matches the node's service tag, then requests the chassis slot
 * list. In phase 1 it joins those devices to sled slots by device id and builds one BladeInfo per
 * kept device. A failure in either phase, or the end of phase 1, calls exit, which passes ret and
 * any recorded failure to the callback. phase is never reset and the lists only grow, so an
 * instance serves a single enumeration.
 */
package norveza;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EnclosureBladeInfo;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.asynchttplib.HttpResponseEventHandler;
import ni.asynchttplib.StubResponseHandler;

import org.apache.hc.core5.http.Header;

import schema.ChassisSlotInfo;
import schema.ChassisSlotLists;
import schema.Device;
import schema.DeviceList;
import schema.DeviceManagement;
import schema.MSMDeviceType;
import schema.MSMSlotType;
import schema.ManagementProfile;

/** Handler for MSM enumerate blades request
 *
 */

public class MSMEnumerateBladesHandler implements HttpResponseEventHandler {

    /**
     * Selects the branch in handleEvent: 0 while the device list is awaited, 1 while the slot list
     * is awaited; any other value makes handleEvent do nothing.
     */
    int phase = 0;
    AsyncHttpClientStub client;
    NodeCommEventHandler callback;
    NorveZaImpl node;
    /**
     * Set on the first failure and handed to the callback together with ret.
     */
    Exception failedException;
    EnclosureBladeInfo enclosureBladeInfo;
    /**
     * Stays null unless phase 1 parses a slot list whose slot array is present, so a failure
     * reports null.
     */
    GroupedNode ret = null;
    /**
     * Sled-type slots collected in phase 1, whether or not a device occupies them.
     */
    ArrayList<ChassisSlotInfo> sledSlots = new ArrayList<ChassisSlotInfo>();
    /**
     * Filled in phase 0; its order sets the order of the blades array built in phase 1.
     */
    ArrayList<Device> sledDeviceList = new ArrayList<Device>();

    ObjectMapper mapper = new ObjectMapper();
    /**
     * Six two-digit hex pairs, each separator chosen on its own, so "AA:bb:01-23:45:67" matches
     * while "AABB01234567" and "AA:BB:01:23:45" do not.
     */
    private static final String MAC_PATTERN =
        "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
    
    public MSMEnumerateBladesHandler(NodeCommEventHandler callback, NorveZaImpl node) {
        this.callback = callback;
        this.client = node.client;
        this.node = node;
    }

    /**
     * The single reporting point: hands the callback ret, null on failure, together with any
     * recorded exception.
     */
    private void exit() {
        callback.handleEvent(ret, failedException);
    }

    /**
     * Compiles the pattern on every call; callers check that mac is non-null and not blank before
     * calling.
     */
    private boolean validateMAC(String mac) {
		Pattern pattern = Pattern.compile(MAC_PATTERN);
		Matcher matcher = pattern.matcher(mac);
		return matcher.matches();
	}

    public void handleEvent(String body, String uri, Header[] headers,
            Throwable e) {
        // A transport error ends the request in whichever phase it arrives, before the body is
        // looked at.
        if (e != null) {
            failedException = (Exception) e;
            exit();
            return;
        }
            switch (phase) {
            case 0:
            	try {
            		if (body == null) {
                        throw new PluginOperationFailedException(
                                "return null object from httplib!");
                    } else {
                        // Runs before parsing; an Exception it throws reaches the outer catch and
                        // ends the request.
                        MSMUtil.validateErrorResponse(body);
                        try {
                            DeviceList devicesObj = mapper.readValue(body, DeviceList.class);
                            if (devicesObj.getDevices() != null) {
                            	for (Device device : devicesObj.getDevices()) {
                            		// Keeps only servers and storage whose chassis tag equals the
                            		// chassis's own service tag, ignoring case, so devices in
                            		// other chassis are dropped.
                            		if ((device.getType() == MSMDeviceType.SERVER.getType() || device.getType() == MSMDeviceType.STORAGE.getType()) && device.getChassisTag() != null &&
                            				node.deviceInfo.getServiceTag().equalsIgnoreCase(device.getChassisTag())) {
                            			sledDeviceList.add(device);
                            		}
                            	}
                            }
                        } catch (Throwable t) {
                            // Any parse or filter error, including an Error, is logged with the
                            // full body and rethrown with only the exception's class name.
                            PluginLogger.warn("Invalid device list message:"
                                    + body);
                            throw new PluginOperationFailedException(
                                    "Process devices response message failed with exception:"
                                            + t.getClass().getName());
                        }
                        // Without the inventory URL the slot list cannot be fetched, so phase 0
                        // fails instead of reporting blades without slots.
                        if (node.deviceURIMap.get("InventoryDetails") == null) {
                            throw new PluginOperationFailedException(
                                "Inventory URL is null!");
                        } else {
                            // phase is advanced before the GET so that its reply is routed to case
                            // 1.
                            this.phase = this.phase + 1;
                            // The "('chassisSlotsList')" suffix on the inventory URL selects the
                            // slot list that phase 1 parses.
                            client.httpGet(node.deviceURIMap.get("InventoryDetails") + "('chassisSlotsList')", new StubResponseHandler(this, client));
                        }
                    }
            	} catch (Exception ee) {
                    // Any failure in phase 0 ends the request here, and no second request is sent.
                    failedException = ee;
                    exit();
            	}
                break;
            case 1:
                try {
                    if (body == null) {
                        // In phase 1 a null body is reported as an illegal argument, not as an
                        // operation failure as in phase 0.
                        throw new PluginIllegalArgumentException(
                                "return null object from httplib!");
                    } else {
                        MSMUtil.validateErrorResponse(body);
                        try {
                            ChassisSlotLists slotLists = mapper.readValue(body, ChassisSlotLists.class);
                            // A missing slot list or slot array raises nothing, so exit reports a
                            // null ret with no exception.
                            if (slotLists != null && slotLists.getSlotLists() != null) {
                            	enclosureBladeInfo = new EnclosureBladeInfo();
                            	int slotCount = 0;
                            	ChassisSlotInfo [] slots = slotLists.getSlotLists();
                            	for (ChassisSlotInfo slot : slots) {
                            		if (slot.getSlotType() == MSMSlotType.SLED.getType()) {
                            			sledSlots.add(slot);
                            			// Counts every sled slot, occupied or empty and of any
                            			// device type, as the chassis's slot count.
                            			slotCount++;
                            		}
                            	}
                            	enclosureBladeInfo.slotNumberinChassis = slotCount;
                            	// One entry per device kept in phase 0, even when that device has
                            	// no matching slot.
                            	enclosureBladeInfo.blades = new BladeInfo[sledDeviceList.size()];
                            	// Maps a device id to all the slots it fills. For example, a
                            	// device with id 10 in slots "3" and "4" gets [3, 4], and if "3"
                            	// is its primary slot, masterSlotRecords maps 10 to 3.
                            	Hashtable<Integer, ArrayList<Integer>> slotRecords = new Hashtable<Integer, ArrayList<Integer>>(sledDeviceList.size());
                            	Hashtable<Integer, Integer> masterSlotRecords = new Hashtable<Integer,Integer>(sledDeviceList.size());
                            	for (ChassisSlotInfo slotInfo : sledSlots) {
                            		// Only slots holding a server or storage device are recorded;
                            		// empty or other sled slots only add to the count above.
                            		if (slotInfo.getDeviceType() == MSMDeviceType.SERVER.getType() || 
                            			slotInfo.getDeviceType() == MSMDeviceType.STORAGE.getType()) {
                            			ArrayList<Integer> slotNumbers = slotRecords.get(slotInfo.getSlotDeviceId());
                            			if (slotNumbers == null) {
                            				slotNumbers = new ArrayList<Integer>(2);
                            			} 
                            			// The slot number is parsed from its string form; a
                            			// non-numeric value throws and fails the whole enumeration
                            			// through the catch below.
                            			slotNumbers.add(Integer.valueOf(slotInfo.getSlotNumber()));
                            			// The put is needed for a list created just above; for an
                            			// existing list it stores the same list again.
                            			slotRecords.put(slotInfo.getSlotDeviceId(), slotNumbers);
                            			
                            			if (slotInfo.isPrimarySlot()) {
                            				masterSlotRecords.put(slotInfo.getSlotDeviceId(), Integer.parseInt(slotInfo.getSlotNumber()));
                            			}
                            		}
                            	}
                            	
                            	int index = 0;
                            	for (Device blade : sledDeviceList) {
                            		enclosureBladeInfo.blades[index] = new BladeInfo();
                            		enclosureBladeInfo.blades[index].hostName = blade.getDeviceName();
                            		enclosureBladeInfo.blades[index].serviceTag = blade.getServiceTag();
                            		enclosureBladeInfo.blades[index].model = blade.getModel();
                            		enclosureBladeInfo.blades[index].serialNumber = blade.getServiceTag();
                            		if (blade.getSlotConfiguration() != null) {
                            			enclosureBladeInfo.blades[index].slotName = blade.getSlotConfiguration().getSlotName();
                            		}
                            		// Only servers get a generation and management address;
                            		// storage blades keep the defaults for those fields.
                            		if (blade.getType() == MSMDeviceType.SERVER.getType()) {
                            			if (blade.getModel() != null) {
                            				//update generation for blades reporting a model
                            				enclosureBladeInfo.blades[index].generation = MSMUtil.GENERATION_14G;
                            			}
                            			//retrieve iDRAC IP
                            			if (blade.getDeviceManagements() != null &&
                            				blade.getDeviceManagements().length > 0) {
                            				for (DeviceManagement management : blade.getDeviceManagements()) {
                            					// A management entry counts only when both its
                            					// address and its MAC are present and not blank.
                            					if (management.getAddress() != null && !management.getAddress().trim().isEmpty() &&
                            						management.getMacAddr() != null && !management.getMacAddr().trim().isEmpty()) {
                            						InetAddress address;
													// getByName may resolve a host name or throw
													// UnknownHostException, which the catch below turns
													// into a failure of the whole enumeration.
													address = InetAddress.getByName(management.getAddress());
													// Only IPv4 management addresses are taken as the
													// blade's address.
													if (address != null && address instanceof Inet4Address) {
														if (management.getProfiles() != null &&
																management.getProfiles().length > 0) {
															for (ManagementProfile profile : management.getProfiles()) {
																// The first profile whose agent name is "iDRAC",
																// ignoring case, supplies the DNS name, address and
																// MAC; a MAC that fails the pattern is stored as an
																// empty string while the address is kept.
																if (profile.getAgentName() != null && profile.getAgentName().equalsIgnoreCase("iDRAC")) {
																	enclosureBladeInfo.blades[index].dnsName = management.getDnsName();
																	enclosureBladeInfo.blades[index].IPAddress = management.getAddress();
																	if (validateMAC(management.getMacAddr())) {
																		enclosureBladeInfo.blades[index].MACAddress = management.getMacAddr();
																	}
																	else
																	{
																		enclosureBladeInfo.blades[index].MACAddress = "";
																	}
																	break;
																}
															}
														}
														// Once an address has been taken, the remaining
														// management entries are not scanned, so the first
														// qualifying entry wins.
														if (!enclosureBladeInfo.blades[index].IPAddress.isEmpty()) {
															break;
														}
													}
                            					}
                            				}
                            			}
                            		}
                            		// The master slot comes from the primary-slot map, looked up
                            		// by the device id.
                            		enclosureBladeInfo.blades[index].masterSlotNumber = masterSlotRecords.get(blade.getId()).intValue();
                            		// slotNumber is set only when the device's id was recorded in
                            		// at least one sled slot.
                            		if (slotRecords.get(blade.getId()) != null) {
                            			enclosureBladeInfo.blades[index].slotNumber = slotRecords.get(blade.getId()).toArray(new Integer[0]);
                            		}
                            		index++;
                            	}
                            	// ret is created only after every blade is filled, so a failure
                            	// partway through still reports null.
                            	ret = new GroupedNode();
                            	ret.enclosureBladeInfo = enclosureBladeInfo;
                            }
                        } catch (Throwable t) {
                            PluginLogger.warn("Invalid chassis slot list message:"
                                    + body);
                            throw new PluginOperationFailedException(
                                    "Process chassis slot response message failed with exception:"
                                            + t.getClass().getName());
                        }
                    }
                } catch (Exception ee) {
                    // Unlike phase 0, the catch only records the failure; the exit below runs on
                    // success and failure alike.
                    failedException = ee;
                }
                exit();
                break;
            default:
            }
    }

    /**
     * Starts the enumeration by requesting the device list that phase 0 handles.
     */
    public void start() {
        // Unknown JSON fields are ignored; this is set before any response can be parsed.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        if (node.deviceURIMap.get("Devices") != null) {
            try {
            	client.httpGet(node.deviceURIMap.get("Devices"), new StubResponseHandler(this, client));
            } catch (Exception je) {
                // A failure while sending the first request is reported at once.
                failedException = je;
                exit();
            }
        } else {
        	failedException = new PluginOperationFailedException("Devices URL is null!");
        	exit();
        }
    }
}
