package app.ge.mgs.distribucc.interf;

/**
 * Receives the replies of the office web service (MGS_WS): procedure is the web method, id the
 * request's variant, mess_err "" on success or the error text, res the parsed result.
 */
public interface MGS_Listener {
    void onMGSReturn(String procedure, int id, String mess_err, Object res);
}
