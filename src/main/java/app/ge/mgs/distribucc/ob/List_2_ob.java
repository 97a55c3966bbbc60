/*
 * Holds one lookup row as a plain bean; enb1 starts at 1, so a new row counts as enabled until
 * setEnb1 stores another value, and both names start empty rather than null.
 */
package app.ge.mgs.distribucc.ob;

/** A lookup row: id, names and whether it is enabled. */
public class List_2_ob {

    private int ID;
    private String name = "";
    private String name_eng = "";
    private int enb1 = 1;

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getName_eng() { return name_eng; }
    public void setName_eng(String name_eng) { this.name_eng = name_eng; }
    public int getEnb1() { return enb1; }
    public void setEnb1(int enb1) { this.enb1 = enb1; }
}
