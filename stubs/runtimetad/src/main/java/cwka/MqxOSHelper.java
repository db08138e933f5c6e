package cwka;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Stand-in for the RuntimeTAD client's MqxOS helper: its repository id and narrowing a CORBA
 * reference to an MqxOS stub.
 */
public final class MqxOSHelper {

    private MqxOSHelper() {
    }

    public static String id() {
        return "IDL:cwka/MqxOS:1.0";
    }

    public static MqxOS narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof MqxOS) {
            return (MqxOS) obj;
        }
        if (!obj._is_a(id())) {
            throw new BAD_PARAM();
        }
        Delegate delegate = ((ObjectImpl) obj)._get_delegate();
        MqxOSStub stub = new MqxOSStub();
        stub._set_delegate(delegate);
        return stub;
    }
}
