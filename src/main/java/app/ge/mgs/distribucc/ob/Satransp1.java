package app.ge.mgs.distribucc.ob;

/** A vehicle of a waybill; MGS_WS keeps a list of them. */
public class Satransp1 {
}
