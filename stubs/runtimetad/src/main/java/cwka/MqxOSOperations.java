package cwka;

/**
 * Stand-in for the operations of the RuntimeTAD device's MqxOS object.
 */
public interface MqxOSOperations {

    /**
     * Fills attributes with the data list the name asks for; false when there is none.
     */
    boolean GetDataList(int flags, String name, AttributeListHolder attributes);
}
