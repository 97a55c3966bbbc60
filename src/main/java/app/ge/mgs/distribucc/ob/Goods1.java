/*
 * Plain holder shared by goods, waybill lines and load rows, so the meaning of some fields depends
 * on who filled it. The String fields start as "" and the numbers as 0. DB_DAO.qseli puts the
 * line's _id in id, the local waybill id in key_srv, QUANTITY in raod and AMOUNT in tanxit.
 * DB_err.get_datvirtva instead puts the server row in key_srv and the product in key_p.
 * DB_err.cham_Ws expects id to carry the server key of the line's waybill, which it compares with
 * the waybill's key_srv.
 */
package app.ge.mgs.distribucc.ob;

/** A goods item, or a line of a waybill or a load. */
public class Goods1 {

    /**
     * A line's own _id from qseli, or its waybill's server key for cham_Ws.
     */
    private long id;
    private long key_p;
    /**
     * The local waybill id from qseli, or the server row of a load row.
     */
    private long key_srv;
    private long rsge;
    private String bar_code = "";
    private String w_name = "";
    private String erteuli = "";
    private int ert_id;
    private int vat_type;
    private int aqcizi;
    /**
     * Copied from the STATUS column by the readers.
     */
    private int status1;
    private int key_dg;
    private int key_pj;
    private int kt_knt;
    private int fasd_ak;
    private double price;
    private double pric_mn;
    /**
     * Quantity: QUANTITY for waybill lines, raod for load rows.
     */
    private double raod;
    /**
     * Line amount, read from and written to AMOUNT.
     */
    private double tanxit;
    private double nashti;
    private double prise_sb;
    private double k_prise_sb;
    private double cona;
    private double kuti;
    private double k_Price;
    private double sak_raod;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getKey_p() { return key_p; }
    public void setKey_p(long key_p) { this.key_p = key_p; }
    public long getKey_srv() { return key_srv; }
    public void setKey_srv(long key_srv) { this.key_srv = key_srv; }
    public long getRsge() { return rsge; }
    public void setRsge(long rsge) { this.rsge = rsge; }
    public String getBar_code() { return bar_code; }
    public void setBar_code(String bar_code) { this.bar_code = bar_code; }
    public String getW_name() { return w_name; }
    public void setW_name(String w_name) { this.w_name = w_name; }
    public String getErteuli() { return erteuli; }
    public void setErteuli(String erteuli) { this.erteuli = erteuli; }
    public int getErt_id() { return ert_id; }
    public void setErt_id(int ert_id) { this.ert_id = ert_id; }
    public int getVat_type() { return vat_type; }
    public void setVat_type(int vat_type) { this.vat_type = vat_type; }
    public int getAqcizi() { return aqcizi; }
    public void setAqcizi(int aqcizi) { this.aqcizi = aqcizi; }
    public int getStatus1() { return status1; }
    public void setStatus1(int status1) { this.status1 = status1; }
    public int getKey_dg() { return key_dg; }
    public void setKey_dg(int key_dg) { this.key_dg = key_dg; }
    public int getKey_pj() { return key_pj; }
    public void setKey_pj(int key_pj) { this.key_pj = key_pj; }
    public int getKt_knt() { return kt_knt; }
    public void setKt_knt(int kt_knt) { this.kt_knt = kt_knt; }
    public int getFasd_ak() { return fasd_ak; }
    public void setFasd_ak(int fasd_ak) { this.fasd_ak = fasd_ak; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getPric_mn() { return pric_mn; }
    public void setPric_mn(double pric_mn) { this.pric_mn = pric_mn; }
    public double getRaod() { return raod; }
    public void setRaod(double raod) { this.raod = raod; }
    public double getTanxit() { return tanxit; }
    public void setTanxit(double tanxit) { this.tanxit = tanxit; }
    public double getNashti() { return nashti; }
    public void setNashti(double nashti) { this.nashti = nashti; }
    public double getPrise_sb() { return prise_sb; }
    public void setPrise_sb(double prise_sb) { this.prise_sb = prise_sb; }
    public double getK_prise_sb() { return k_prise_sb; }
    public void setK_prise_sb(double k_prise_sb) { this.k_prise_sb = k_prise_sb; }
    public double getCona() { return cona; }
    public void setCona(double cona) { this.cona = cona; }
    public double getKuti() { return kuti; }
    public void setKuti(double kuti) { this.kuti = kuti; }
    public double getK_Price() { return k_Price; }
    public void setK_Price(double k_Price) { this.k_Price = k_Price; }
    public double getSak_raod() { return sak_raod; }
    public void setSak_raod(double sak_raod) { this.sak_raod = sak_raod; }
}
