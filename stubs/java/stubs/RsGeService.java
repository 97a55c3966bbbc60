package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Stand-in for the revenue service's waybill web service (/WayBillService/WayBillService.asmx):
 * chek_service_user, get_name_from_tin, get_waybill_units and get_error_codes, answered from its
 * service users, taxpayers, units and error codes in the H2 database "rs". A wrong user or password
 * gets false, or nothing.
 */
class RsGeService extends SoapService {

    @Override
    protected String answer(String method, String body) throws Exception {
        try (Connection c = StandIns.rs()) {
            boolean known = user(c, param(body, "su"), param(body, "sp"));
            switch (method) {
                case "chek_service_user":
                    return String.valueOf(known);
                case "get_name_from_tin":
                    if (!known) return "";
                    try (PreparedStatement ps = c.prepareStatement("SELECT name FROM taxpayers WHERE tin=?")) {
                        ps.setString(1, param(body, "tin").trim());
                        ResultSet rs = ps.executeQuery();
                        return rs.next() ? escape(rs.getString(1)) : "";
                    }
                case "get_waybill_units":
                    if (!known) return "";
                    return "<WAYBILL_UNITS>" + rows(c.createStatement().executeQuery("SELECT id,name FROM units ORDER BY id"), "WAYBILL_UNIT", true)
                            + "</WAYBILL_UNITS>";
                case "get_error_codes":
                    if (!known) return "";
                    return "<ERROR_CODES>" + rows(c.createStatement().executeQuery("SELECT id,text,type FROM error_codes ORDER BY id"), "ERROR_CODE", true)
                            + "</ERROR_CODES>";
                default:
                    throw new IllegalArgumentException("unknown method " + method);
            }
        }
    }
}
