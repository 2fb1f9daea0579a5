/*
 * Adapts a chassis management module, reached over HTTPS through an asynchronous HTTP client stub,
 * to the node management, group, monitoring and control plugin interfaces. Connection settings
 * come from setNodeProperties, and connect refuses to run until an address is set. Most supported
 * requests check their arguments and the isConnected flag, then pass the event handler and this
 * instance to a handler object and call its start(); results and errors reach the caller through
 * NodeCommEventHandler.handleEvent. Unsupported requests report a
 * PluginUnsupportedOperationException through that same callback. Cached device, power and
 * location settings and the URI maps are cleared on each connect, and powerSetting is read and
 * written under settingLock.
 */
package norveza;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.infrastructure.security.Base64Utils;
import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ni.asynchttplib.AsyncHttpClientStub;
import ni.snmplib.DellSNMPEventFilter;
import ni.snmplib.SnmpTrapParser;

import schema.Device;
import schema.LocationSetting;
import schema.PowerSetting;

/**
 * The main implement class.
 *
 */
public class NorveZaImpl implements NodeMgmt, GroupMgmt, NodeMonitoring, NodeControl {

   /**
    * Connection settings written by setNodeProperties and read by connect. An empty address or
    * port makes connect throw, and the port string is only parsed as a number when connect first
    * builds the client.
    */
   String address = "";
   String user = "";
   String password = "";
   String port = "443";

   /**
    * isConnected gates most monitoring and control requests; nothing in this class sets it true.
    * isConnecting is claimed with compareAndSet in connect so a second connect call while one is
    * pending is turned away.
    */
   AtomicBoolean isConnected = new AtomicBoolean(false);
   AtomicBoolean isConnecting = new AtomicBoolean(false);
   /**
    * Passed to the client's setVerifyCert when the client is first built; set from the
    * AUTHENTICATE_ENTITY property, false when that property is absent.
    */
   boolean enableAuth = false;

   /**
    * Async http client stub.
    */
   AsyncHttpClientStub client;
   /**
    * Value restored to timeout whenever REQUESTED_TIMEOUT is missing from the properties; timeout
    * is handed to setConnTimeout when the client is built.
    */
   static int defaultTimeout = 30;
   int timeout = defaultTimeout;


   /**
    * Consulted by getNodeThermalMeasurement, which reports unsupported unless THERMAL is listed
    * here.
    */
   NodeCapabilities caps = new NodeCapabilities();

   /**
    * List of the sampling periods supported by the node
    */
   protected SamplingPeriod[] samplingPeriod = new SamplingPeriod[1];

   /**
    * Model prefix restored on every connect, so anything the connect handler appends does not pile
    * up across reconnects.
    */
   String chassisModel = "Dell EMC MSM ";
   /**
    * mpcmRequested follows the MPCM_REQUESTED property but, unlike the other settings, is kept
    * when the property is absent and never changes setNodeProperties' return value. mpcmEnabled is
    * reset to false on each connect.
    */
   boolean mpcmRequested = false;
   boolean mpcmEnabled = false;
   int chassisType;

   /**
    * Cached node settings. A null powerSetting makes the power policy and draw range calls report
    * unsupported; all three are nulled by connect.
    */
   Device deviceInfo = null;
   PowerSetting powerSetting = null;
   LocationSetting locationSetting = null;

   //HashMap for services and uri.
   HashMap<String, String> serviceURIMap = new HashMap<String, String>();
   //HashMap for devices and uri.
   HashMap<String, String> deviceURIMap = new HashMap<String, String>();

   /**
    * Guards powerSetting: connect takes the write lock to clear it, and the power policy and draw
    * range methods hold the read lock while they test and parse its fields, so a reconnect cannot
    * null it between their checks.
    */
   public ReentrantReadWriteLock settingLock = new ReentrantReadWriteLock();
   
   /**
    * Shared reply for unsupported operations. A null handler throws at once, since there is
    * nowhere to report; otherwise the handler gets a null result with a
    * PluginUnsupportedOperationException.
    */
   private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if (nceh == null) {
         throw new PluginIllegalArgumentException();
      } else {
         nceh.handleEvent(null, new PluginUnsupportedOperationException());
      }
      return;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getNodeAddress() {
      // Builds a display string, for example address "host1" and port "443" give "[Address:host1,
      // Port:443]"; an unset address leaves the part after "Address:" empty.
      return "[" + "Address:" + address + ", Port:" + port + "]";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodesInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      // When not connected, the failure goes to the handler as a PluginCommunicationException
      // instead of being thrown.
      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }
      new MSMEnumerateBladesHandler(nceh, this).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getGroupedNodePropertyNameForID() {
      // Always null, so no property is named as the grouped node identifier.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
      // Checks run in a fixed order: null handler, missing address or port, already connected,
      // client creation, then the isConnecting claim.
      if (nceh == null) {
         throw new PluginIllegalArgumentException("event handler is null");
      } else {
         // Configuration errors are thrown rather than reported through the handler, so
         // setNodeProperties must supply an address first.
         if (address.length() == 0 || port.length() == 0) {
            throw new PluginInitializationException("Invalid server configuration");
         }

         // An existing connection is reported as success with result true and nothing is reset.
         if (isConnected.get()) {
            nceh.handleEvent(true, null);
            return;
         }

         // The client is built only once and then reused, so address, port, credentials,
         // certificate checking and timeout take effect only as they stood on the first connect. A
         // non-numeric port throws NumberFormatException here.
         if (client == null) {
            client = new AsyncHttpClientStub(address, Integer.parseInt(port), true);
            client.setCredential(user, password);
            client.setVerifyCert(enableAuth);
            client.setConnTimeout(timeout);
            client.setRetryCnt(2);
         }

         // Only the caller that flips isConnecting from false to true continues; any concurrent
         // caller gets result false with an operation failed error.
         if (!isConnecting.compareAndSet(false, true)) {
            nceh.handleEvent(false, new PluginOperationFailedException("Connecting is in progres."));
            return;
         }

         // Cached device data, URI maps, settings and the MPCM state are cleared before the connect
         // handler starts, so nothing from an earlier session survives a reconnect.
         deviceInfo = null;
         serviceURIMap.clear();
         deviceURIMap.clear();
         // The write lock waits for any power policy or draw range call that holds the read lock,
         // so such a call never sees powerSetting become null halfway through its checks.
         settingLock.writeLock().lock();
         powerSetting = null;
         settingLock.writeLock().unlock();
         locationSetting = null;
         mpcmEnabled = false;

         chassisModel = "Dell EMC MSM ";
         // The reset state above must be in place before the connect handler starts, since the
         // handler is given this instance.
         new MSMConnectHandler(nceh, this).start();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if (nceh == null) {
         throw new PluginIllegalArgumentException("event handler is null");
      } else {
         // With a client present, the disconnect handler does the work; the client itself is kept
         // for later connects.
         if (client != null) {
            new MSMDisconnectHandler(nceh, this).start();
         } else {
            // No client means nothing was ever connected, so the flag is cleared and empty success
            // is reported at once.
            isConnected.set(false);
            nceh.handleEvent(null, null);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if (nceh == null) {
         throw new PluginIllegalArgumentException("event handler is null");
      }
      // Unlike most requests, no connection check is made here; the handler is started even when
      // disconnected.
      new MSMGetSysInfoHandler(nceh, this).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if (nceh == null) {
         throw new PluginIllegalArgumentException();
      } else {
         // Reports an empty success, so callers of the second stage get no further data.
         nceh.handleEvent(null, null);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
         throws PluginIllegalArgumentException {
      // Event registration is not supported; a non-null handler is told so through the callback.
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
         throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful)
         throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException {
      // A null buffer is rejected by throwing.
      if (rawEvent == null) {
         throw new PluginIllegalArgumentException("event handler is null");
      }
      //parse the trap and resolve the agent address.
      try {
         // Parses the raw SNMP trap; traps the filter selects by enterprise ID and specific trap
         // number yield null.
         SnmpTrapParser parser = new SnmpTrapParser(rawEvent);
         //drop the trap here:
         if (DellSNMPEventFilter.dropTheTrap(parser.getEnterpriseID(), parser.getSpecificTrap())) {
            return null;
         }

         // Builds a custom-severity chassis SNMP event stamped with the current time, with the
         // agent address resolved through InetAddress.getByName and the raw bytes Base64-encoded
         // as the payload.
         return new PlatformEventData(NodeCapabilityType.CMC_SNMP_EVENT, new Date(), SeverityLevel.CUSTOM,
               InetAddress.getByName(parser.getAgentAddr()), Base64Utils.base64Encode(rawEvent));
      } catch (Exception e) {
      }
      // Any parse or resolve exception is swallowed, so a malformed trap and a filtered trap both
      // return null.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public byte[] getNodeSNMPEngineID() {
      // No SNMP engine ID is provided; callers get null.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean setNodeProperties(Properties nodeProperties)
         throws PluginIllegalArgumentException, PluginInitializationException {
      // A null or empty Properties returns false and leaves every setting unchanged.
      if (nodeProperties == null || nodeProperties.size() == 0) {
         return false;
      }
      // ret ends true if any setting changed. Each known key that is absent resets its setting and
      // forces true, so only a set that supplies every key with current values returns false. For
      // example, passing only the current HTTPS_ADDRESS still resets user, password, port,
      // authentication and timeout and returns true.
      boolean ret = false;

      if (nodeProperties.containsKey(EntityProperty.HTTPS_ADDRESS.toString())) {
         String newAddress = nodeProperties.getProperty(EntityProperty.HTTPS_ADDRESS.toString());
         // A present key whose value equals the current one counts as no change.
         if (newAddress != null && !this.address.equals(newAddress)) {
            this.address = newAddress;
            ret = true;
         }
      } else {
         this.address = "";
         ret = true;
      }

      if (nodeProperties.containsKey(EntityProperty.HTTP_BASIC_USER.toString())) {
         String newUserName = nodeProperties.getProperty(EntityProperty.HTTP_BASIC_USER.toString());
         if (newUserName != null && !this.user.equals(newUserName)) {
            this.user = newUserName;
            ret = true;
         }
      } else {
         this.user = "";
         ret = true;
      }

      if (nodeProperties.containsKey(EntityProperty.HTTP_BASIC_PASSWORD.toString())) {
         String newPassWord = nodeProperties.getProperty(EntityProperty.HTTP_BASIC_PASSWORD.toString());
         if (newPassWord != null && !this.password.equals(newPassWord)) {
            this.password = newPassWord;
            ret = true;
         }
      } else {
         this.password = "";
         ret = true;
      }

      if (nodeProperties.containsKey(EntityProperty.HTTPS_PORT.toString())) {
         String newPort = nodeProperties.getProperty(EntityProperty.HTTPS_PORT.toString());
         if (newPort != null && !this.port.equals(newPort)) {
            this.port = newPort;
            ret = true;
         }
      } else {
         // Missing port falls back to the HTTPS default of 443.
         this.port = "443";
         ret = true;
      }

      if (nodeProperties.containsKey(EntityProperty.AUTHENTICATE_ENTITY.toString())) {
         // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
         // including a missing value, becomes false.
         boolean toAuth = Boolean.parseBoolean(nodeProperties.getProperty(EntityProperty.AUTHENTICATE_ENTITY.toString()));
         if (this.enableAuth != toAuth) {
            this.enableAuth = toAuth;
            ret = true;
         }
      } else {
         this.enableAuth = false;
         ret = true;
      }

      if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
         // A non-numeric timeout makes Integer.parseInt throw NumberFormatException out of this
         // method; settings already processed above stay changed.
         int newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
         if (this.timeout != newTimeout) {
            this.timeout = newTimeout;
            ret = true;
         }
      } else {
         this.timeout = defaultTimeout;
         ret = true;
      }

      if (nodeProperties.containsKey(EntityProperty.MPCM_REQUESTED.toString())) {
         boolean requestMPCM = Boolean.parseBoolean(nodeProperties.getProperty(EntityProperty.MPCM_REQUESTED.toString()));
         if (this.mpcmRequested != requestMPCM) {
            this.mpcmRequested = requestMPCM;
         }
      }
      return ret;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if (nceh == null) {
         throw new PluginIllegalArgumentException();
      }

      // Capabilities are fetched by the handler with no connection check here.
      new MSMGetCapabilitiesHandler(nceh, this).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource)
         throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress)
         throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException {
      // The null handler check comes first, then the connection check, so a null info while
      // disconnected is reported as a communication error instead of being thrown.
      if (nceh == null) {
         throw new PluginIllegalArgumentException("event handler is null");
      }
      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      if (info == null) {
         throw new PluginIllegalArgumentException("Location info is null");
      }

      //validate the length of string parameter
      if ((info.dataCenterName != null && info.dataCenterName.length() > 128)
            || (info.aisleName != null && info.aisleName.length() > 128)
            || (info.rackName != null && info.rackName.length() > 128)
            || (info.chassisName != null && info.chassisName.length() > 128)) {
         throw new PluginIllegalArgumentException("The Location name string exceeds 128 characters!");
      }

      // Rack slot must lie in 0 to 99; for example 99 is accepted and 100 is thrown as illegal.
      if (info.rackSlot < 0 || info.rackSlot >= 100) {
         throw new PluginIllegalArgumentException("Rack Slot number is illegal: " + info.rackSlot);
      }

      new MSMSetLocationInfoHandler(nceh, info, this).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getEnclosuresInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp)
         throws PluginIllegalArgumentException {
      // The read lock is released in the finally block on every path, including the early returns,
      // and the capping handler is started only after the lock is released.
      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }
      
      settingLock.readLock().lock();
      try {
         if (powerSetting == null) {
            unSupportFunction(nceh);
            return;
         }

         // When capping is enabled and the current capacity already equals the requested limit,
         // success is reported without sending a request. For example, capacity "250" and limit 250
         // returns at once.
         if (powerSetting.isEnablePowerSettings() && Integer.parseInt(powerSetting.getPowerCapacity()) == cp.getLimit()) {
            nceh.handleEvent(null, null);
            return;
         }

         // Limits equal to either bound are accepted: with minimum "100" and maximum "500", a
         // limit of 500 passes and 501 is reported as out of range. The capacities are strings, so
         // a non-numeric value throws NumberFormatException out of this method.
         if (cp.getLimit() > Integer.parseInt(powerSetting.getMaxPowerCapacity())
               || cp.getLimit() < Integer.parseInt(powerSetting.getMinPowerCapacity())) {
            nceh.handleEvent(null, new PluginOperationFailedException(
                  "The target power limit value " + cp.getLimit() + " is out of power draw range!"));
            return;            
         }
      } finally {
         settingLock.readLock().unlock();
      }
      new MSMSetPowerCappingHandler(nceh, this, cp).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId)
         throws PluginIllegalArgumentException {
      // The domain argument is ignored; every domain is handled as the whole platform.
      setNodePowerControlPolicy(nceh, cp);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      // No request is sent when capping is already disabled or the capacity reads 0; otherwise the
      // capping handler is started with a policy whose limit is -1.
      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      settingLock.readLock().lock();
      try {
         if (powerSetting == null) {
            unSupportFunction(nceh);
            return;
         }

         if (!powerSetting.isEnablePowerSettings()) {
            nceh.handleEvent(null, null);
            return;
         }

         if (powerSetting.isEnablePowerSettings() && Integer.parseInt(powerSetting.getPowerCapacity()) == 0) {
            nceh.handleEvent(null, null);
            return;
         }
      } finally {
         settingLock.readLock().unlock();
      }
      //Remove the power cap
      new MSMSetPowerCappingHandler(nceh, this, new ControlPolicy(-1)).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId)
         throws PluginIllegalArgumentException {
      if (nceh == null) {
         throw new PluginIllegalArgumentException();
      }

      // Only the whole-platform domain is served; other domains are reported unsupported before
      // the connection is even checked.
      if (domainId != StatisticsDomainId.ENTIRE_PLATFORM) {
         unSupportFunction(nceh);
         return;
      }

      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      // The lock is taken by hand here, so the null branch must unlock before reporting
      // unsupported, while the normal path unlocks in the finally block.
      settingLock.readLock().lock();
      if (powerSetting == null) {
         settingLock.readLock().unlock();
         unSupportFunction(nceh);
         return;
      }

      // Fields are parsed one at a time, so a failure keeps what was set before it. For example,
      // minimum "100" with maximum "abc" sets minPowerDraw to 100, logs a warning, and still
      // reports the range without an error.
      PowerDrawRange retDrawRange = new PowerDrawRange();
      try {
         if (powerSetting.getMinPowerCapacity() != null) {
            retDrawRange.minPowerDraw = Integer.parseInt(powerSetting.getMinPowerCapacity());
         }
         if (powerSetting.getMaxPowerCapacity() != null) {
            retDrawRange.maxPowerDraw = Integer.parseInt(powerSetting.getMaxPowerCapacity());
         }
      } catch (Exception e) {
         PluginLogger.warn("Invalid power draw:"
               + (powerSetting.getMinPowerCapacity() != null ? powerSetting.getMinPowerCapacity() : "")
               + ":"
               + (powerSetting.getMaxPowerCapacity() != null ? powerSetting.getMaxPowerCapacity() : ""));
      } finally {
         settingLock.readLock().unlock();
      }

      // The result is delivered after the read lock is released, so the callback never runs while
      // holding it.
      nceh.handleEvent(retDrawRange, null);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr)
         throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
         throws PluginIllegalArgumentException {

      // The domain argument is dropped and the whole-platform removal is used.
      removeNodePowerControlPolicy(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      // There is no null check on the handler before it is used.
      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      new MSMGetPowerMeasurementHandler(nceh, this).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
         throws PluginIllegalArgumentException {

      // Only the whole-platform domain is forwarded; other domains are reported unsupported.
      if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
         getNodePowerMeasurement(nceh);
      } else {
         unSupportFunction(nceh);
      }

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      // The THERMAL capability is checked only after the connection check, so a disconnected node
      // reports a communication error first.
      if (!caps.isCapabilitySupported(NodeCapabilityType.THERMAL)) {
         unSupportFunction(nceh);
         return;
      }

      new MSMGetThermalMeasurementHandler(nceh, this).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

      if (nceh == null) {
         throw new PluginIllegalArgumentException("event handler is null");
      }

      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      // The same samplingPeriod array is returned for power and thermal queries.
      nceh.handleEvent(samplingPeriod, null);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
         throws PluginIllegalArgumentException {

      if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
         getAvailablePowerSamplingPeriods(nceh);
      } else {
         unSupportFunction(nceh);
      }

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

      if (nceh == null) {
         throw new PluginIllegalArgumentException("event handler is null");
      }

      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      nceh.handleEvent(samplingPeriod, null);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod)
         throws PluginIllegalArgumentException {
      // The requested period is not passed on; setting a period starts the same reset handler that
      // removePowerSamplingPeriod uses.
      if (nceh == null) {
         throw new PluginIllegalArgumentException();
      }

      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      new MSMResetPowerMetricHandler(nceh, this).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if (nceh == null) {
         throw new PluginIllegalArgumentException();
      }

      if (!isConnected.get()) {
         nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
         return;
      }

      new MSMResetPowerMetricHandler(nceh, this).start();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId)
         throws PluginIllegalArgumentException {
      // Other domains are reported unsupported without checking the handler for null here;
      // unSupportFunction throws on a null handler instead.
      if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
         setPowerSamplingPeriod(nceh, samplingPeriod);
      } else {
         unSupportFunction(nceh);
      }

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
         throws PluginIllegalArgumentException {
      if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
         removePowerSamplingPeriod(nceh);
      } else {
         unSupportFunction(nceh);
      }

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod)
         throws PluginIllegalArgumentException {
      // Reports success without a connection check and without contacting the node.
      if (nceh == null) {
         throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
      }

      nceh.handleEvent(null, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if (nceh == null) {
         throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
      }

      // Same as setting a thermal period: an immediate empty success.
      nceh.handleEvent(null, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh)
         throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option)
         throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      unSupportFunction(nceh);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String disableGroupPolicyMgmt(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      // After reporting unsupported through the handler, null is returned to the caller.
      unSupportFunction(nceh);
      return null;
   }
}
