/*
 * Marshals an attribute sequence as an unsigned length followed by each name, and builds the
 * matching sequence TypeCode.
 */
package cwka;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Stand-in for the RuntimeTAD client's marshalling of an attribute sequence: a length, then each
 * attribute's name.
 */
public final class AttributeListHelper {

    private AttributeListHelper() {
    }

    public static Attribute[] read(InputStream in) {
        Attribute[] value = new Attribute[in.read_ulong()];
        for (int i = 0; i < value.length; i++) {
            value[i] = new Attribute(in.read_string());
        }
        return value;
    }

    public static void write(OutputStream out, Attribute[] value) {
        out.write_ulong(value.length);
        for (Attribute attribute : value) {
            out.write_string(attribute.name);
        }
    }

    public static TypeCode type() {
        ORB orb = ORB.init();
        TypeCode attribute = orb.create_struct_tc("IDL:cwka/Attribute:1.0", "Attribute",
                new StructMember[] { new StructMember("name", orb.get_primitive_tc(TCKind.tk_string), null) });
        return orb.create_sequence_tc(0, attribute);
    }
}
