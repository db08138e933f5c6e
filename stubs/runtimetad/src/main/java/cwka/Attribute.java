package cwka;

/**
 * Stand-in for the RuntimeTAD client's IDL struct of one data attribute (its name): part of the
 * CORBA client classes of the RuntimeTAD device, which no registry serves.
 */
public final class Attribute implements org.omg.CORBA.portable.IDLEntity {

    private static final long serialVersionUID = 1L;

    public String name = "";

    public Attribute() {
    }

    public Attribute(String name) {
        this.name = name;
    }
}
