package cwka;

/**
 * Stand-in for the RuntimeTAD device's MqxOS CORBA object interface.
 */
public interface MqxOS extends MqxOSOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
