package app.ge.mgs.distribucc.interf;

/**
 * Receives the replies of the revenue service's waybill web service (RsGe_my).
 */
public interface RsGe_Listener {
    void onRsGeReturn(String method_type, int code_er, String text, Object obj_ret);
}
