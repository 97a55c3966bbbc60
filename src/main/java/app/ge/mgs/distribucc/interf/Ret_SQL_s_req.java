package app.ge.mgs.distribucc.interf;

/**
 * Receives the result of an exchange with the office SQL Server: "" on success, else the message.
 */
public interface Ret_SQL_s_req {
    void Return_SQL_s_req(String result);
}
