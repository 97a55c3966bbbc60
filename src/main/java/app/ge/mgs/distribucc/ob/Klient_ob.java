/*
 * Carries one client row as a plain bean: name and contact texts, int keys and two double amounts,
 * each with a getter and a setter that touch only that field.
 */
package app.ge.mgs.distribucc.ob;

/** A client (klients row) with its debt. */
public class Klient_ob {

    /**
     * ID is a long while every other key here is an int, so only this field can hold values past
     * the int range.
     */
    private long ID;
    /**
     * Each String field starts as an empty string, so a new client returns "" rather than null
     * from every text getter until a setter is given null.
     */
    private String sn = "";
    private String name_ob = "";
    private String name_rs = "";
    private String adrress = "";
    private String mobile1 = "";
    private String tel2 = "";
    private String city1 = "";
    private String shen_my = "";
    private String shen_srv = "";
    private String inv_sia = "";
    /**
     * The int keys start at 0, not at -1 as in Invent_ob, so 0 is the unset value here.
     */
    private int key_dg;
    private int key_rl;
    private int key_rg;
    private int key_kt2;
    private int sab_fasi;
    private int sb_price;
    /**
     * vali and fasd start at 0.0, and their setters keep whatever double is passed, negatives
     * included, with no rounding.
     */
    private double vali;
    private double fasd;

    public long getID() { return ID; }
    public void setID(long ID) { this.ID = ID; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getName_ob() { return name_ob; }
    public void setName_ob(String name_ob) { this.name_ob = name_ob; }
    public String getName_rs() { return name_rs; }
    public void setName_rs(String name_rs) { this.name_rs = name_rs; }
    public String getAdrress() { return adrress; }
    public void setAdrress(String adrress) { this.adrress = adrress; }
    public String getMobile1() { return mobile1; }
    public void setMobile1(String mobile1) { this.mobile1 = mobile1; }
    public String getTel2() { return tel2; }
    public void setTel2(String tel2) { this.tel2 = tel2; }
    public String getCity1() { return city1; }
    public void setCity1(String city1) { this.city1 = city1; }
    public String getShen_my() { return shen_my; }
    public void setShen_my(String shen_my) { this.shen_my = shen_my; }
    public String getShen_srv() { return shen_srv; }
    public void setShen_srv(String shen_srv) { this.shen_srv = shen_srv; }
    public String getInv_sia() { return inv_sia; }
    public void setInv_sia(String inv_sia) { this.inv_sia = inv_sia; }
    public int getKey_dg() { return key_dg; }
    public void setKey_dg(int key_dg) { this.key_dg = key_dg; }
    public int getKey_rl() { return key_rl; }
    public void setKey_rl(int key_rl) { this.key_rl = key_rl; }
    public int getKey_rg() { return key_rg; }
    public void setKey_rg(int key_rg) { this.key_rg = key_rg; }
    public int getKey_kt2() { return key_kt2; }
    public void setKey_kt2(int key_kt2) { this.key_kt2 = key_kt2; }
    public int getSab_fasi() { return sab_fasi; }
    public void setSab_fasi(int sab_fasi) { this.sab_fasi = sab_fasi; }
    public int getSb_price() { return sb_price; }
    public void setSb_price(int sb_price) { this.sb_price = sb_price; }
    public double getVali() { return vali; }
    public void setVali(double vali) { this.vali = vali; }
    public double getFasd() { return fasd; }
    public void setFasd(double fasd) { this.fasd = fasd; }
}
