/*
 * Holds one region row as a plain bean; enb1 starts at 1, and key_rg and key_mx start at 0 until
 * their setters run.
 */
package app.ge.mgs.distribucc.ob;

/** A region. */
public class Region_ob {

    private int key_rg;
    private int key_mx;
    private String name = "";
    private int enb1 = 1;

    public int getKey_rg() { return key_rg; }
    public void setKey_rg(int key_rg) { this.key_rg = key_rg; }
    public int getKey_mx() { return key_mx; }
    public void setKey_mx(int key_mx) { this.key_mx = key_mx; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getEnb1() { return enb1; }
    public void setEnb1(int enb1) { this.enb1 = enb1; }
}
