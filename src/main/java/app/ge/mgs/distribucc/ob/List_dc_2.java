/*
 * Holds one base price row as a plain bean with an int key_p and two double prices, price and
 * k_price; every number starts at 0 and the name at an empty string.
 */
package app.ge.mgs.distribucc.ob;

/** A base price of a goods item (price_sab). */
public class List_dc_2 {

    private int ID;
    private String name = "";
    private int key_p;
    private double price;
    private double k_price;
    private int enb1;

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getKey_p() { return key_p; }
    public void setKey_p(int key_p) { this.key_p = key_p; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getK_price() { return k_price; }
    public void setK_price(double k_price) { this.k_price = k_price; }
    public int getEnb1() { return enb1; }
    public void setEnb1(int enb1) { this.enb1 = enb1; }
}
