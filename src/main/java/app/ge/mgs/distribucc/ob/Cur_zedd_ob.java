/*
 * Plain holder of one waybill; only its defaults and how the readers fill it carry meaning. The
 * String fields start as "", date1 starts at the time of construction and goods_list starts as an
 * empty list. getGoods_list returns the list itself, so callers such as DB_err.get_data append
 * lines to it directly.
 */
package app.ge.mgs.distribucc.ob;

import java.util.ArrayList;
import java.util.Date;

/** A waybill (zedd): its header values and its lines (goods_list). */
public class Cur_zedd_ob {

    private long id1;
    /**
     * Filled from t_zedd.key_srv; cham_Ws also uses it to find an earlier temporary copy of the
     * waybill.
     */
    private long key_srv;
    private long rsge;
    private long key_m;
    private long par_id;
    private String zd_nom1 = "";
    private String comment = "";
    private String car1 = "";
    private String dr_sn1 = "";
    private String dr_nm1 = "";
    private String address = "";
    /**
     * The client's sn taken through the join in DB_DAO.zedds, "" when no client matches.
     */
    private String buyer_tin = "";
    private String buyer_nm = "";
    /**
     * Kept when the stored date is null or unparsable, so such a waybill shows the time of
     * reading.
     */
    private Date date1 = new Date();
    private int status1;
    private int type3;
    private int key_dg;
    private int promo;
    /**
     * Holds FULL_AMOUNT, while tanxa1 holds the tanxa column.
     */
    private double tanxit1;
    private double tanxa1;
    private ArrayList<Goods1> goods_list = new ArrayList<>();

    public long getId1() { return id1; }
    public void setId1(long id1) { this.id1 = id1; }
    public long getkey_srv() { return key_srv; }
    public void setkey_srv(long key_srv) { this.key_srv = key_srv; }
    public long getRsge() { return rsge; }
    public void setRsge(long rsge) { this.rsge = rsge; }
    public long getKey_m() { return key_m; }
    public void setKey_m(long key_m) { this.key_m = key_m; }
    public long getPar_id() { return par_id; }
    public void setPar_id(long par_id) { this.par_id = par_id; }
    public String getZd_nom1() { return zd_nom1; }
    public void setZd_nom1(String zd_nom1) { this.zd_nom1 = zd_nom1; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getCar1() { return car1; }
    public void setCar1(String car1) { this.car1 = car1; }
    public String getDr_sn1() { return dr_sn1; }
    public void setDr_sn1(String dr_sn1) { this.dr_sn1 = dr_sn1; }
    public String getDr_nm1() { return dr_nm1; }
    public void setDr_nm1(String dr_nm1) { this.dr_nm1 = dr_nm1; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getBuyer_tin() { return buyer_tin; }
    public void setBuyer_tin(String buyer_tin) { this.buyer_tin = buyer_tin; }
    public String getBuyer_nm() { return buyer_nm; }
    public void setBuyer_nm(String buyer_nm) { this.buyer_nm = buyer_nm; }
    public Date getDate1() { return date1; }
    public void setDate1(Date date1) { this.date1 = date1; }
    public int getStatus1() { return status1; }
    public void setStatus1(int status1) { this.status1 = status1; }
    public int getType3() { return type3; }
    public void setType3(int type3) { this.type3 = type3; }
    public int getKey_dg() { return key_dg; }
    public void setKey_dg(int key_dg) { this.key_dg = key_dg; }
    public int getPromo() { return promo; }
    public void setPromo(int promo) { this.promo = promo; }
    public double getTanxit1() { return tanxit1; }
    public void setTanxit1(double tanxit1) { this.tanxit1 = tanxit1; }
    public double getTanxa1() { return tanxa1; }
    public void setTanxa1(double tanxa1) { this.tanxa1 = tanxa1; }
    public ArrayList<Goods1> getGoods_list() { return goods_list; }
    /**
     * Replaces the reference; later changes to the old list no longer reach this waybill.
     */
    public void setGoods_list(ArrayList<Goods1> goods_list) { this.goods_list = goods_list; }
}
