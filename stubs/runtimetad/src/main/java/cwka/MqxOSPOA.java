/*
 * Skeleton accepting only GetDataList: reads flags and name, calls the servant, and replies with
 * its boolean then the attribute list.
 */
package cwka;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Stand-in for the server skeleton of the MqxOS object: unmarshals GetDataList calls for a
 * servant.
 */
public abstract class MqxOSPOA extends Servant implements InvokeHandler, MqxOSOperations {

    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return new String[] { MqxOSHelper.id() };
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
        if (!"GetDataList".equals(method)) {
            throw new BAD_OPERATION(method);
        }
        int flags = in.read_long();
        String name = in.read_string();
        AttributeListHolder attributes = new AttributeListHolder();
        boolean result = GetDataList(flags, name, attributes);
        OutputStream out = handler.createReply();
        out.write_boolean(result);
        AttributeListHelper.write(out, attributes.value);
        return out;
    }
}
