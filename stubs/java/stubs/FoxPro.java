package stubs;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in part: the few pieces of FoxPro's SQL that the app's queries use, given to an H2
 * database (NVL that may mix types, INLIST, ALLTRIM/ALLT, LEN, == and !).
 */
public final class FoxPro {

    private FoxPro() {
    }

    public static void install(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.execute("CREATE ALIAS IF NOT EXISTS FOX_NVL FOR 'stubs.FoxPro.nvl'");
            s.execute("CREATE ALIAS IF NOT EXISTS INLIST FOR 'stubs.FoxPro.inlist'");
            s.execute("CREATE ALIAS IF NOT EXISTS ALLTRIM FOR 'stubs.FoxPro.alltrim'");
            s.execute("CREATE ALIAS IF NOT EXISTS ALLT FOR 'stubs.FoxPro.alltrim'");
            s.execute("CREATE ALIAS IF NOT EXISTS LEN FOR 'stubs.FoxPro.len'");
        }
    }

    /** Turns FoxPro's operators into SQL's: == into =, ! before a name or ( into NOT. */
    public static String translate(String sql) {
        return sql.replace("==", "=").replaceAll("!(?=[A-Za-z(])", "NOT ").replaceAll("(?i)\\bNVL\\(", "FOX_NVL(");
    }

    public static String nvl(String value, String otherwise) {
        return value == null ? otherwise : value;
    }

    public static boolean inlist(String value, String... list) {
        for (String o : list) {
            if (value != null && value.trim().equals(o == null ? null : o.trim())) return true;
        }
        return false;
    }

    public static String alltrim(String s) {
        return s == null ? null : s.trim();
    }

    public static int len(String s) {
        return s == null ? 0 : s.length();
    }
}
