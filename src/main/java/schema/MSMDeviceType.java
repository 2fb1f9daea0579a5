/*
 * Gives three device kinds each a fixed integer code, read through getType().
 */
package schema;

public enum MSMDeviceType {

    SERVER(1000), 
    CHASSIS(2000), 
    STORAGE(3000);

    private final int type;

    private MSMDeviceType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
