/*
 * Holds one report row as a plain bean whose fields different reports fill differently, as
 * MgsWsTest shows: turnover rows use key_rl, tanxit, tanxa and vali, while sales lines also fill
 * misam, SN and date1.
 */
package app.ge.mgs.distribucc.ob;

/** A row of a turnover or debt report of the office web service. */
public class List_mk_ob {

    /**
     * ID is a long, wider than the int ids of the other lookup beans.
     */
    private long ID;
    private String name = "";
    private String SN = "";
    private String misam = "";
    /**
     * date1 is a String; nothing here parses or checks it.
     */
    private String date1 = "";
    private int key_rl;
    private int enb1;
    private double tanxit;
    private double tanxa;
    private double vali;

    public long getID() { return ID; }
    public void setID(long ID) { this.ID = ID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSN() { return SN; }
    public void setSN(String SN) { this.SN = SN; }
    public String getMisam() { return misam; }
    public void setMisam(String misam) { this.misam = misam; }
    public String getDate1() { return date1; }
    public void setDate1(String date1) { this.date1 = date1; }
    public int getKey_rl() { return key_rl; }
    public void setKey_rl(int key_rl) { this.key_rl = key_rl; }
    public int getEnb1() { return enb1; }
    public void setEnb1(int enb1) { this.enb1 = enb1; }
    public double getTanxit() { return tanxit; }
    public void setTanxit(double tanxit) { this.tanxit = tanxit; }
    public double getTanxa() { return tanxa; }
    public void setTanxa(double tanxa) { this.tanxa = tanxa; }
    public double getVali() { return vali; }
    public void setVali(double vali) { this.vali = vali; }
}
