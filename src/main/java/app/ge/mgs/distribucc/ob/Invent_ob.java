/*
 * Holds one inventory item as a plain bean: each getter returns and each setter replaces only its
 * own field, with no checks or links between fields, so callers fill and read it directly.
 */
package app.ge.mgs.distribucc.ob;

/** An inventory item placed at a shop; key_m -1 while no place is given. */
public class Invent_ob {

    private int id;
    private int key_m = -1;
    /**
     * key_gr and key_gro start at -1 like key_m, so 0 is a settable value that differs from the
     * unset one.
     */
    private int key_gr = -1;
    private int key_gro = -1;
    /**
     * Every String field starts as an empty string, so the text getters return "" rather than null
     * until a setter is given null.
     */
    private String name = "";
    private String misam = "";
    private String key_kl = "";
    private String key_ID = "";
    private String inv_nom = "";
    private String inv_nomo = "";
    private String name_gr = "";
    /**
     * upd_vl has no initializer and so starts at 0.
     */
    private int upd_vl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getKey_m() { return key_m; }
    public void setKey_m(int key_m) { this.key_m = key_m; }
    public int getKey_gr() { return key_gr; }
    public void setKey_gr(int key_gr) { this.key_gr = key_gr; }
    public int getKey_gro() { return key_gro; }
    public void setKey_gro(int key_gro) { this.key_gro = key_gro; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMisam() { return misam; }
    public void setMisam(String misam) { this.misam = misam; }
    public String getKey_kl() { return key_kl; }
    public void setKey_kl(String key_kl) { this.key_kl = key_kl; }
    public String getKey_ID() { return key_ID; }
    public void setKey_ID(String key_ID) { this.key_ID = key_ID; }
    public String getInv_nom() { return inv_nom; }
    public void setInv_nom(String inv_nom) { this.inv_nom = inv_nom; }
    public String getInv_nomo() { return inv_nomo; }
    public void setInv_nomo(String inv_nomo) { this.inv_nomo = inv_nomo; }
    public String getName_gr() { return name_gr; }
    public void setName_gr(String name_gr) { this.name_gr = name_gr; }
    public int getUpd_vl() { return upd_vl; }
    public void setUpd_vl(int upd_vl) { this.upd_vl = upd_vl; }
}
