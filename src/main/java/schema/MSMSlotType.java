/*
 * Gives each of six slot kinds a fixed integer code, spaced 1000 apart, read through getType().
 */
package schema;

public enum MSMSlotType {

    UNKNOWN(1000), 
    SLED(2000), 
    FAN(3000),
    IO_MODULE(4000),
    CHASSIS_MANAGER(5000),
    PSU(6000);

    private final int type;

    private MSMSlotType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
