/*
 * Holds one entry of a chassis slot list as Jackson binds it from JSON. Each entry is an inventory
 * type label plus an array of per-slot records, and any keys not mapped here are skipped.
 */
package schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Schema to map chassis slot list.
 * <pre>
 * "SlotLists": [
 *       {
 *           "InventoryType": "ChassisSlotView",
 *           "InventoryInfo": [
 *               {
 *                   "SlotName": "String"
 *               }
 *           ]
 *       }
 *   ]
 *   </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChassisSlotLists {

    @JsonProperty(value = "InventoryType")
    String inventoryType;

    /**
     * Bound to the InventoryInfo key, not to SlotLists. It stays null when that key is absent.
     */
    @JsonProperty(value = "InventoryInfo")
    ChassisSlotInfo[] slotLists;

    public String getInventoryType() {
        return inventoryType;
    }

    public void setInventoryType(String inventoryType) {
        this.inventoryType = inventoryType;
    }

    public ChassisSlotInfo[] getSlotLists() {
        return slotLists;
    }

    public void setSlotLists(ChassisSlotInfo[] slotLists) {
        this.slotLists = slotLists;
    }
}
