package app.ge.mgs.distribucc.ob;

/** An id and a name; a spinner shows the name. */
public class List_1_ob {

    private int ID;
    private String name = "";
    private int enb1 = 1;

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getEnb1() { return enb1; }
    public void setEnb1(int enb1) { this.enb1 = enb1; }

    @Override
    public String toString() { return name; }
}
