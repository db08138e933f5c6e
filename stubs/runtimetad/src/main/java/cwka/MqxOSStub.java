/*
 * Client stub that sends flags and name, reads back the boolean then the attribute list, and sends
 * again on RemarshalException.
 */
package cwka;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Stand-in for the RuntimeTAD client's MqxOS stub: sends GetDataList to the object over IIOP.
 */
public class MqxOSStub extends ObjectImpl implements MqxOS {

    private static final long serialVersionUID = 1L;

    public String[] _ids() {
        return new String[] { MqxOSHelper.id() };
    }

    public boolean GetDataList(int flags, String name, AttributeListHolder attributes) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("GetDataList", true);
                out.write_long(flags);
                out.write_string(name);
                in = _invoke(out);
                boolean result = in.read_boolean();
                attributes.value = AttributeListHelper.read(in);
                return result;
            } catch (ApplicationException e) {
                throw new org.omg.CORBA.UNKNOWN(e.getId());
            } catch (RemarshalException e) {
                // sent again
            } finally {
                _releaseReply(in);
            }
        }
    }
}
