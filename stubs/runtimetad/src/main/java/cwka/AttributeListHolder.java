package cwka;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Stand-in for the RuntimeTAD client's holder of an attribute sequence (an IDL out parameter).
 */
public final class AttributeListHolder implements Streamable {

    public Attribute[] value = new Attribute[0];

    public AttributeListHolder() {
    }

    public void _read(InputStream in) {
        value = AttributeListHelper.read(in);
    }

    public void _write(OutputStream out) {
        AttributeListHelper.write(out, value);
    }

    public TypeCode _type() {
        return AttributeListHelper.type();
    }
}
