/*
 * Uploads data kept on the device to an SQL Server database through the jTDS driver, and runs on
 * an AsyncTask background thread. doInBackground reads the connection settings and key_rl from
 * preferences, then opens a new connection for each of five phases in turn: read the largest keys,
 * insert and update clients in one transaction, read the stored client codes back, insert zedds
 * and qseli rows in one transaction, and read the server totals. Each phase writes any failure
 * into one message string, and a message that is not empty ends the run before the next phase.
 * onPostExecute passes the final string to ret_proc. Text columns pass through str_conv, which
 * rewrites characters in a fixed code range using the GeoT table.
 */
package app.ge.mgs.distribucc.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import app.ge.mgs.distribucc.db.DB_zedd;
import app.ge.mgs.distribucc.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucc.ob.Cur_zedd_ob;
import app.ge.mgs.distribucc.ob.Goods1;
import app.ge.mgs.distribucc.ob.Klient_ob;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The result string is empty on success. Otherwise it holds an error or status text; the first SQL
 * failure message is followed by a phase digit and the current context text.
 */
public class AsyncInsert extends AsyncTask<String, Void, String> {

    /**
     * Turns waybill dates into year-month-day text for the date1 column. The fixed locale keeps
     * the output the same whatever the device locale is.
     */
    protected static final SimpleDateFormat dt_format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Holds the update counts from the latest executeBatch. Each write step counts the entries
     * above zero and compares that count with the number of rows it sent.
     */
    int[] rez_ret;
    private final Context mContext;
    /**
     * This is static and is set again by every constructor call, so doInBackground reads the
     * preferences loaded by the most recently created task.
     */
    protected static SharedPreferences pref;
    protected static SharedPreferences.Editor edit1;
    /**
     * Must be set before the task runs, because onPostExecute calls it without checking for null.
     */
    public Ret_SQL_s_req ret_proc=null;


    /**
     * 33 entries, indexed by character code minus 4304 in str_conv.
     */
    int[] GeoT = new int[33];

    /**
     * Keeps the context for building DB_zedd and loads the "My_settings" preferences. It fills
     * GeoT here, so the table is ready before any str_conv call.
     */
    public AsyncInsert(Context context) {
        this.mContext = context;
        pref = context.getSharedPreferences("My_settings", Context.MODE_PRIVATE);

        GeoT[0] = 192;
        GeoT[1] = 193;
        GeoT[2] = 194;
        GeoT[3] = 195;
        GeoT[4] = 196;
        GeoT[5] = 197;
        GeoT[6] = 198;
        GeoT[7] = 200;
        GeoT[8] = 201;
        GeoT[9] = 202;
        GeoT[10] = 203;
        GeoT[11] = 204;
        GeoT[12] = 205;
        GeoT[13] = 207;
        GeoT[14] = 208;
        GeoT[15] = 209;
        GeoT[16] = 210;
        GeoT[17] = 211;
        GeoT[18] = 212;
        GeoT[19] = 214;
        GeoT[20] = 215;
        GeoT[21] = 216;
        GeoT[22] = 217;
        GeoT[23] = 218;
        GeoT[24] = 219;
        GeoT[25] = 220;
        GeoT[26] = 221;
        GeoT[27] = 222;
        GeoT[28] = 223;
        GeoT[29] = 224;
        GeoT[30] = 225;
        GeoT[31] = 227;
        GeoT[32] = 228;
    }


    /**
     * Returns the first non-empty message a phase produces. It returns the no-records text when
     * there are no waybills and no pending clients, an empty string when clients were sent but
     * there are no waybills, and otherwise the result of db.atv_shem. A RuntimeException thrown by
     * a failed count check is not caught by the SQLException handlers, so it leaves this method
     * instead of becoming a message.
     */
    @Override
    protected String doInBackground(String... params) {

        String mssql_url;
        String user="";
        String pass="";
        String srv_IP="";
        String srv_port="";
        String srv_baza="";
        String key_rl="";
        long max_id_rl;
        long max_key_zed;
        long max_key_qseli;
        long new_key_m=-1;
        long max_key_m=-1;
        long key_m_limit=-1;
        String up_shed="";

        // Missing settings fall back to empty strings, except key_rl, which falls back to "2".
        // key_rl is pasted into every WHERE clause and also parsed as a number further down.
        user=pref.getString("srv_user", "");
        pass=pref.getString("srv_pass", "");
        key_rl=pref.getString("key_rl", "2");
        srv_baza=pref.getString("srv_baza", "");
        srv_IP=pref.getString("srv_IP","");
        srv_port=pref.getString("srv_port","");

        mssql_url="jdbc:jtds:sqlserver://"+srv_IP+":"+srv_port+":/"+srv_baza+";";

        String mssqlexceprion="";
        String txt="";

// ქვემოთ კოდი UPLOADING-სთვის

        DB_zedd db = new DB_zedd(mContext);

        ArrayList<Klient_ob> klient_rez;
        // The clients in the first list are later inserted on the server and the clients in the
        // second list are updated there. Together the two lists decide whether the client phases
        // run at all.
        klient_rez=db.getKlients(1);
        ArrayList<Klient_ob> klient_red;
        klient_red=db.getKlients(2);

        Connection conn = null;

        // A value of -1 means "not read yet". The catch block below sets the offsets back to this
        // value when the key queries fail.
        max_id_rl=-1;
        max_key_zed=-1;
        max_key_qseli=-1;

        PreparedStatement preparedStatement = null;
        try {
//------------------------------------------------------------
//----------MAX KEYS SQL-------------------------
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            try {
            conn = DriverManager.getConnection(mssql_url, user, pass);

            if (conn!=null)
            {
            // This runs before auto-commit is turned off, so it is committed at once even if the
            // upload fails later. It clears srv_rd1 on this key_rl's existing rows, so the totals
            // query at the end counts only rows written with srv_rd1 1 after this point.
            preparedStatement = conn.prepareStatement("UPDATE "+srv_baza+".dbo.zedds SET srv_rd1=0 WHERE key_rl="+key_rl+"; UPDATE "+srv_baza+".dbo.qseli SET srv_rd1=0 WHERE key_rl="+key_rl+";");
             preparedStatement.execute();

            // New waybill IDs are the local id1 values plus this offset. JDBC getLong reads SQL
            // NULL as 0, so an empty table gives 0+1 = 1, and the floor of 1 covers any smaller
            // value.
            preparedStatement = conn.prepareStatement("SELECT MAX(ID) k_id FROM "+srv_baza+".dbo.zedds WHERE key_rl="+key_rl);
            preparedStatement.setEscapeProcessing(true);
            ResultSet rs1= preparedStatement.executeQuery();

            while (rs1.next())
                {
                    max_key_zed=rs1.getLong(1)+1;
                }
                if (max_key_zed<1) {max_key_zed=1;}


            // The waybill offset must also clear every Zd_Id that qseli already holds. For
            // example, a zedds maximum of 40 gives 41 and a Zd_Id maximum of 45 gives 46, so
            // max_key_zed becomes 46.
            preparedStatement = conn.prepareStatement("SELECT MAX(Zd_Id) k_id FROM "+srv_baza+".dbo.qseli WHERE key_rl="+key_rl);
            preparedStatement.setEscapeProcessing(true);
            rs1= preparedStatement.executeQuery();

            while (rs1.next())
                {
                    max_id_rl=rs1.getLong(1)+1;
                }
                if (max_id_rl<1) {max_id_rl=1;}
                if (max_key_zed<max_id_rl) {max_key_zed=max_id_rl;}

                max_id_rl=-1;

            // This gives the offset for new goods-line IDs: MAX(Id)+1 for this key_rl, and 1 when
            // the table has no rows.
            preparedStatement = conn.prepareStatement("SELECT MAX(Id) k_id FROM "+srv_baza+".dbo.qseli WHERE key_rl="+key_rl);
            preparedStatement.setEscapeProcessing(true);
            rs1= preparedStatement.executeQuery();

            while (rs1.next())
                {
                    max_id_rl=rs1.getLong(1)+1;
                }
                if (max_id_rl<1) {max_id_rl=1;}
                max_key_qseli=max_id_rl;

            // the db_zedds / db_qseli maxima are read but not applied to the keys
            preparedStatement = conn.prepareStatement("SELECT MAX(ID) k_id FROM "+srv_baza+".dbo.db_zedds WHERE key_rl="+key_rl);
            preparedStatement.setEscapeProcessing(true);
            rs1= preparedStatement.executeQuery();

            while (rs1.next())
                {
                max_id_rl=rs1.getLong(1)+1;
                }
                if (max_id_rl<1) {max_id_rl=1;}

                max_id_rl=-1;

            preparedStatement = conn.prepareStatement("SELECT MAX(Zd_Id) k_id FROM "+srv_baza+".dbo.db_qseli WHERE key_rl="+key_rl);
            preparedStatement.setEscapeProcessing(true);
            rs1= preparedStatement.executeQuery();

            while (rs1.next())
                {
                    max_id_rl=rs1.getLong(1)+1;
                }
                if (max_id_rl<1) {max_id_rl=1;}

                max_id_rl=-1;

            preparedStatement = conn.prepareStatement("SELECT MAX(Id) k_id FROM "+srv_baza+".dbo.db_qseli WHERE key_rl="+key_rl);
            preparedStatement.setEscapeProcessing(true);
            rs1= preparedStatement.executeQuery();

            while (rs1.next())
                {
                    max_id_rl=rs1.getLong(1)+1;
                }

            //----------_+_+_+_ END MAX KEYS SQL---------_+_+_+_+-----------
//------------------------------------------------------------


//--------------------------------------------------------------
//--------------dbo.klients---------------------------------------------
//--------------------------------------------------------------
                if (klient_rez.size()>0) {
                    // The client key range for this key_rl is key_rl followed by four digits.
                    // Concatenating "2" with "0000" and "9999" gives BETWEEN 20000 AND 29999.
                    preparedStatement = conn.prepareStatement("SELECT MAX(key_m) k_m FROM " + srv_baza + ".dbo.klients WHERE key_m BETWEEN " + key_rl + "0000 AND " + key_rl + "9999");
                    preparedStatement.setEscapeProcessing(true);
                    rs1 = preparedStatement.executeQuery();

                    max_key_m = 1000010;
                    new_key_m = 1;
                    {//max key_m from current db for this key_rl
                        // This is the top of that range: 2*10000+9999 = 29999. Long.valueOf throws
                        // NumberFormatException if key_rl is not numeric, and nothing here catches
                        // that.
                        key_m_limit= Long.valueOf(key_rl) * 10000 + 9999;

                        // MAX always returns one row. A largest key of 20037 gives 20038. When
                        // there are no keys the result is NULL, read as 0, which gives 1; that
                        // value is then raised to db.getMax_id_rl(key_rl,1) whenever that is
                        // larger.
                        while (rs1.next()) {
                            new_key_m = rs1.getLong(1);
                            new_key_m++;
                        }
                        max_id_rl =db.getMax_id_rl(Long.valueOf(key_rl),1);
                        if (new_key_m<max_id_rl){new_key_m=max_id_rl;}
                        //---------------------------------------------
                        preparedStatement = conn.prepareStatement("SELECT MAX(key_m) k_m FROM " + srv_baza + ".dbo.klients");

                        {//max key_m from current db
                            preparedStatement.setEscapeProcessing(true);
                            // max_key_m becomes the largest key_m in the whole table plus 1. It
                            // only replaces new_key_m when the range is full, for example
                            // new_key_m 29999 with max_key_m 31000 and a local value of 30500
                            // gives 31000.
                            rs1 = preparedStatement.executeQuery();
                            while (rs1.next()) {
                                max_key_m = rs1.getLong(1);
                                max_key_m++;
                            }
                            max_id_rl =db.getMax_id_rl(Long.valueOf(key_rl),2);
                            // the key_rl range is used up: continue after the largest key_m
                            if (new_key_m>=key_m_limit){new_key_m = max_key_m>=max_id_rl ? max_key_m : max_id_rl;}
                        }
                    }
                }

            } // end if (conn!=null)
            }catch (SQLException sql_exc)
            {
                // The digit between the message and the context marks the handler. 1 and 3 are the
                // key phase, 4 and 6 the client writes, 7 and 9 the read-back, 10 and 12 the
                // upload, and 13 and 15 the totals.
                mssqlexceprion = sql_exc.getMessage()+" 1 "+mssqlexceprion;
                max_key_zed=-1;
                max_key_qseli=-1;
                max_id_rl=-1;
                sql_exc.printStackTrace();
            }finally{
                try{
                // These run whether or not the queries succeeded, so the connection is closed
                // before the next phase opens a new one.
                if(preparedStatement!=null)preparedStatement.close();
                if(conn!=null)conn.close();
                }catch(SQLException se){
                     // A failure while closing is only printed; the result stays as it is.
                     se.printStackTrace();
                }

            }//------end finally try
        }
        catch (ClassNotFoundException sql_exc1)
        {
            mssqlexceprion = sql_exc1.getMessage()+" 3 "+mssqlexceprion;
            sql_exc1.printStackTrace();
        }

        // Nothing has been written yet apart from the srv_rd1 reset, so a failure to read the keys
        // stops the run here.
        if (mssqlexceprion.length()>0)
        {
            return mssqlexceprion;
        }

//----------- insert new or UPDATE ONE klients

      if (klient_rez.size()!=0 || klient_red.size()!=0)
      {

          if (mssqlexceprion.length()==0)
          {
                try {
                    Class.forName("net.sourceforge.jtds.jdbc.Driver");
                    preparedStatement=null;
                    try {
                        conn = DriverManager.getConnection(mssql_url, user, pass);
                        // With auto-commit off, the client inserts, the client updates and the
                        // local mark are committed or rolled back together at the conn.commit
                        // below.
                        conn.setAutoCommit(false);

                        if (conn != null) {

                            if (klient_rez.size()>0){
                                // upd_klient_ids receives the three key values and signals success
                                // with an empty string. The list is then re-read so the INSERT
                                // uses the IDs it stored. If it returns text, the insert is
                                // skipped and no message is recorded.
                                if (db.upd_klient_ids(klient_rez, new_key_m, max_key_m, key_m_limit).length()==0) {
                                    txt="დამატება ";
                                    klient_rez.clear();
                                    klient_rez=db.getKlients(1);
                                    // srv_rd1 is written as the literal 1, so only 11 placeholders
                                    // are bound for each row.
                                    preparedStatement = conn.prepareStatement("INSERT INTO "+srv_baza+".dbo.klients (key_m,key_kl,name_m,name_kl,misam,mobile,tel2,key_rl,key_rg,key_kt2,srv_rd1,shen_my) VALUES (?,?,?,?,?,?,?,?,?,?,1,?);");
                                    for (Klient_ob k_ob : klient_rez) {
                                        // txt names the client being bound, so an error message
                                        // shows the last client reached.
                                        txt="დამატება "+k_ob.getID()+" : "+k_ob.getName_ob()+" : "+k_ob.getName_rs()+" : "+k_ob.getAdrress();
                                        preparedStatement.setLong(1, k_ob.getID());
                                        preparedStatement.setString(2, k_ob.getSn());//sn
                                        preparedStatement.setString(3, (str_conv(k_ob.getName_ob()))); //name_m
                                        preparedStatement.setString(4, (str_conv(k_ob.getName_rs()))); //name_kl
                                        preparedStatement.setString(5, (str_conv(k_ob.getAdrress()))); //misam
                                        preparedStatement.setString(6, (str_conv(k_ob.getMobile1()))); // mobile
                                        preparedStatement.setString(7, (str_conv(k_ob.getTel2())));    //tel2
                                        preparedStatement.setInt(8, Integer.valueOf(key_rl));    //key_rl
                                        preparedStatement.setInt(9, k_ob.getKey_rg());    //rsge -- key_rg
                                        preparedStatement.setInt(10, k_ob.getKey_kt2());    //shedgenili -- key_kt2
                                        preparedStatement.setString(11, str_conv(k_ob.getShen_my())); //shenishvneba
                                        preparedStatement.addBatch();
                                    }//---- end for of klient_rez

                                    // Any entry that is not positive counts as a failure. That
                                    // includes Statement.SUCCESS_NO_INFO, which is negative.
                                    rez_ret=preparedStatement.executeBatch();
                                    if (preparedStatement!=null){
                                        preparedStatement.close();}

                                    int brzanebas=0;
                                    for (int is : rez_ret) {
                                        if (is>0){brzanebas=brzanebas+1;}
                                    }

                                    // A count mismatch rolls back and throws a RuntimeException,
                                    // which the SQLException catch below does not handle.
                                    if (brzanebas==klient_rez.size()){}else {conn.rollback();
                                        throw  new RuntimeException("შეცდომა კლიენტის მონაცემების დამატებისას!");}
                                }
                            }//--- end if (klient_rez.size()>0)

                            if (klient_red.size()>0){

                                txt="რედაქტირება ";
                                // An update adds 2 to srv_rd1 instead of setting it, and it finds
                                // the row through key_m equal to the local ID.
                                preparedStatement = conn.prepareStatement("UPDATE "+srv_baza+".dbo.klients SET key_kl=?,name_m=?,name_kl=?,misam=?,mobile=?,tel2=?,key_rl=?,key_rg=?,key_kt2=?,srv_rd1=srv_rd1+2,shen_my=? WHERE key_m=?;");
                                for (Klient_ob k_re : klient_red) {
                                    // up_shed is bound to key_kl, in the same position where the
                                    // insert binds getSn.
                                    up_shed=k_re.getSn();

                                    txt="რედაქტირება "+k_re.getID()+" : "+k_re.getName_ob()+" : "+k_re.getName_rs()+" : "+k_re.getAdrress();
                                    preparedStatement.setString(1, up_shed);//sn
                                    preparedStatement.setString(2, (str_conv(k_re.getName_ob()))); //name_m
                                    preparedStatement.setString(3, (str_conv(k_re.getName_rs()))); //name_kl
                                    preparedStatement.setString(4, (str_conv(k_re.getAdrress()))); //misam
                                    preparedStatement.setString(5, (str_conv(k_re.getMobile1()))); // mobile
                                    preparedStatement.setString(6, (str_conv(k_re.getTel2())));    //tel2
                                    preparedStatement.setInt(7, Integer.valueOf(key_rl));    //key_rl
                                    preparedStatement.setInt(8, k_re.getKey_rg());    //rsge -- key_rg
                                    preparedStatement.setInt(9, k_re.getKey_kt2());    //shedgenili -- key_kt2
                                    preparedStatement.setString(10, str_conv(k_re.getShen_my())); //shenishvneba
                                    preparedStatement.setLong(11, k_re.getID());
                                    preparedStatement.addBatch();
                                }//---- end for of klient_red
                                rez_ret=preparedStatement.executeBatch();
                                if (preparedStatement!=null){
                                    preparedStatement.close();}

                                int brzanebas=0;
                                for (int is : rez_ret) {
                                    if (is>0){brzanebas=brzanebas+1;}
                                }

                                // For updates, a key_m not present on the server gives 0 rows.
                                // That fails the count and rolls back the inserts done above in
                                // the same transaction; the catch below returns the message.
                                if (brzanebas==klient_red.size()){}else {conn.rollback();
                                    throw  new SQLException("შეცდომა კლიენტის მონაცემების რედაქტირებისას!");}
                            } //---- and if (klient_red.size()>0)

                            // The local rows are marked with upd_post_SQl_srv_send(1) before the
                            // server commit. If that call returns false, the server changes are
                            // rolled back.
                            if (db.upd_post_SQl_srv_send(1)) {}else{conn.rollback();throw  new RuntimeException("კლიენტის მონაცემების განახლება ვერ მოხერხდა");}

                            conn.commit();

                        }// end if (conn!=null)
                    }catch (SQLException s_ex)
                    {
                        // Any SQL error in this phase undoes both the inserts and the updates
                        // before the message is recorded.
                        try {
                            conn.rollback();}
                        catch  (SQLException ex2) {ex2.printStackTrace();}

                        mssqlexceprion = s_ex.getMessage()+" 4 "+txt;
                        s_ex.printStackTrace();
                    }finally
                    {
                        try{
                            if(preparedStatement!=null){preparedStatement.close();}
                            if(conn!=null){conn.close();}
                        }catch(SQLException se){
                            se.printStackTrace();
                        }
                    }
                } catch (ClassNotFoundException eclp)
                {
                    mssqlexceprion = eclp.getMessage()+" 6 "+txt;
                    eclp.printStackTrace();
                }
        } // ------- end if mssqlexceprion.length()
  }//----- end for insert new or UPDATE ONE klients

// ----------- END insert new or UPDATE ONE klients
//-----------------------------
        if (klient_rez.size()!=0 || klient_red.size()!=0)
        {

            if (mssqlexceprion.length()==0)
            {

                try {
                    Class.forName("net.sourceforge.jtds.jdbc.Driver");
                    preparedStatement=null;
                    ResultSet rs=null;
                    // wh collects the IDs as a comma list. IDs 20038 and 20039 give
                    // "20038,20039,", and the substring below removes the trailing comma. The
                    // outer check ensures at least one list has entries.
                    String wh="";
                    try {
                        conn = DriverManager.getConnection(mssql_url, user, pass);

                        if (conn != null) {

                            if (klient_rez.size()>0){

                                for (Klient_ob k_ob : klient_rez) {
                                    wh = wh+k_ob.getID()+",";
                                    }
                                }//---- end for of klient_rez

                            if (klient_red.size()>0){

                                for (Klient_ob k_re : klient_red) {
                                    wh= wh+k_re.getID()+",";
                                    }
                                }//---- and if (klient_red.size()>0)
                            // This reads back the server's key_kl for every client just sent, so
                            // the local store can compare it with what was uploaded.
                            preparedStatement = conn.prepareStatement("SELECT key_m,key_kl FROM "+srv_baza+".dbo.klients WHERE key_m IN ("+wh.substring(0,wh.length()-1)+")");
                            preparedStatement.setEscapeProcessing(true);
                            rs = preparedStatement.executeQuery();

                            ArrayList<Klient_ob> klient_ch=new ArrayList<Klient_ob>();
                            while (rs.next()) {
                                Klient_ob klx= new Klient_ob();
                                klx.setID(rs.getLong(1));
                                klx.setSn(rs.getString(2));
                                klient_ch.add(klx);
                            }

                            // Whatever atv_kl_shem returns becomes the message, and a non-empty
                            // result stops the run below.
                            mssqlexceprion=db.atv_kl_shem(klient_ch,klient_rez,klient_red);

                        }// end if (conn!=null)
                    }catch (SQLException s_ex)
                    {
                        mssqlexceprion = s_ex.getMessage()+" 7 "+txt;
                        s_ex.printStackTrace();
                    }finally
                    {
                        try{
                            if(preparedStatement!=null){preparedStatement.close();}
                            if(conn!=null){conn.close();}
                        }catch(SQLException se){
                            se.printStackTrace();
                        }
                    }
                } catch (ClassNotFoundException eclp)
                {
                    mssqlexceprion = eclp.getMessage()+" 9 "+txt;
                    eclp.printStackTrace();
                }

                if (mssqlexceprion.length()>0)
                {
                return mssqlexceprion;
                }
            } // ------- end if mssqlexceprion.length()

        }
//-----------------------------

ArrayList<Cur_zedd_ob> ar1=db.getZedds(1);
// ar1 holds the waybills to upload and ar2 their goods lines. The goods lines are uploaded only
// when ar1 is not empty.
ArrayList<Goods1> ar2=db.get_saqon_srv(1);


    // This also catches a failure in the client write phase, because the read-back phase is
    // skipped whenever a message is already set.
    if (mssqlexceprion.length()>0)
    {
        return mssqlexceprion;
    }


        // The no-records text is returned only when there are no waybills and no pending clients.
        // Clients alone end with an empty string after the client phases.
        if (ar1.size()==0 && klient_rez.size()==0 && klient_red.size()==0){
            return "ასატვირთი ჩანაწერები არ არის";
        }

        if (ar1.size()==0)
        {
            return "";
        }

preparedStatement=null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            try {
                conn = DriverManager.getConnection(mssql_url, user, pass);
                // The zedds and qseli batches share this one transaction, which is committed only
                // at the end of the phase.
                conn.setAutoCommit(false);
                //---------- UPLOADING!!!
                if (conn != null) {
                    // ---------- insert zedds
                    if (ar1.size() > 0) {
                        txt="ზედნადების დამატება ";
                        // Both branches insert the same columns with the same values. The first
                        // one also asks for generated keys and prints each returned column.
                        if (Build.VERSION.SDK_INT >= 100) {
                            txt="ზედნადების დამატება 2 ";
                            preparedStatement = conn.prepareStatement("INSERT INTO "+srv_baza+".dbo.zedds (ID,key_rl,W_NUMBER,FULL_AMOUNT,COMMENT,STATUS,key_m,date1,tanxa,type1,rsge,dlt1,key_dg,arx,srv_rd1) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,1);" , Statement.RETURN_GENERATED_KEYS);

                            // Rows are bound from the last list entry to the first. ID is id1 plus
                            // max_key_zed, so local id1 3 with offset 46 is stored as 49. dlt1 is
                            // 1, arx is 0 and srv_rd1 is 1.
                            for (int i = ar1.size() - 1; i >= 0; i--) {
                                Cur_zedd_ob ch = ar1.get(i);

                                preparedStatement.setLong(1, ch.getId1()+max_key_zed); //id1
                                preparedStatement.setInt(2, Integer.valueOf(key_rl)); //key_rl
                                preparedStatement.setString(3, str_conv(ch.getZd_nom1())); // W_NUMBER  zd_nom1
                                preparedStatement.setDouble(4, ch.getTanxit1()); //FULL_AMOUNT  tanxit1
                                preparedStatement.setString(5, str_conv(ch.getComment())); //COMMENT comment1
                                preparedStatement.setInt(6, ch.getStatus1()); // STATUS  status1
                                preparedStatement.setLong(7, ch.getKey_m()); // key_m!!
                                preparedStatement.setString(8, dt_format.format(ch.getDate1())); //date1
                                preparedStatement.setDouble(9, ch.getTanxa1()); //tanxa
                                preparedStatement.setInt(10, ch.getType3()); // type1 type3
                                preparedStatement.setLong(11, ch.getRsge()); //rsge

                                preparedStatement.setInt(12, 1); //dlt1

                                preparedStatement.setLong(13, ch.getKey_dg()); //key_dg!!
                                preparedStatement.setInt(14, 0); // arx
                                preparedStatement.addBatch();

                            }//---- end for insert zedds

                            rez_ret=preparedStatement.executeBatch();
                            ResultSet generatedKeys = preparedStatement.getGeneratedKeys();

                            while (generatedKeys.next()) {
                                int columnCount = generatedKeys.getMetaData().getColumnCount();
                                for (int i = 1; i <= columnCount; i++) {
                                    String key = generatedKeys.getString(i);
                                    System.out.println("key " + i + " is " + key);
                                    txt="ზედნადების დამატება 2 ";
                                }
                            }
                        }else {
                            // This branch binds the same values as the one above, without asking
                            // for generated keys.
                            preparedStatement = conn.prepareStatement("INSERT INTO "+srv_baza+".dbo.zedds (ID,key_rl,W_NUMBER,FULL_AMOUNT,COMMENT,STATUS,key_m,date1,tanxa,type1,rsge,dlt1,key_dg,arx,srv_rd1) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,1);");

                            for (int i = ar1.size() - 1; i >= 0; i--) {
                                Cur_zedd_ob ch = ar1.get(i);

                                preparedStatement.setLong(1, ch.getId1()+max_key_zed); //id1
                                preparedStatement.setInt(2, Integer.valueOf(key_rl)); //key_rl
                                preparedStatement.setString(3, str_conv(ch.getZd_nom1())); // W_NUMBER  zd_nom1
                                preparedStatement.setDouble(4, ch.getTanxit1()); //FULL_AMOUNT  tanxit1
                                preparedStatement.setString(5, str_conv(ch.getComment())); //COMMENT comment1
                                preparedStatement.setInt(6, ch.getStatus1()); // STATUS  status1
                                preparedStatement.setLong(7, ch.getKey_m()); // key_m!!
                                preparedStatement.setString(8, dt_format.format(ch.getDate1())); //date1
                                preparedStatement.setDouble(9, ch.getTanxa1()); //tanxa
                                preparedStatement.setInt(10, ch.getType3()); // type1 type3
                                preparedStatement.setLong(11, ch.getRsge()); //rsge

                                preparedStatement.setInt(12, 1); //dlt1

                                preparedStatement.setLong(13, ch.getKey_dg()); //key_dg!!
                                preparedStatement.setInt(14, 0); //arx
                                preparedStatement.addBatch();
                                txt="ზედნადების დამატება ";
                            }//---- end for insert zedds
                            rez_ret=preparedStatement.executeBatch();
                        }
                        if (preparedStatement!=null){
                            preparedStatement.close();
                        }

                        // Every waybill must report a positive count. Otherwise the transaction is
                        // rolled back and a RuntimeException leaves the method.
                        int brzanebas=0;
                        for (int is : rez_ret) {
                            if (is>0){brzanebas=brzanebas+1;}
                        }

                        if (brzanebas==ar1.size()){}else {conn.rollback();
                            throw  new RuntimeException("შეცდომა ზედნადების მონაცემების დამატებისას!");}

                    }

                    // ------------------- END insert zedds
                    //------ insert qseli
                    if (ar2.size() > 0) {
                        txt="საქონლის დამატება ";
                        preparedStatement = conn.prepareStatement("INSERT INTO "+srv_baza+".dbo.qseli (ID,Zd_Id,key_rl,key_p,rsge,raod,prise2,tanxa_2,srv_rd1,nsh1,STATUS,arx) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);");

                        for (Goods1 ch2 : ar2) {
                            // ID is the local id plus max_key_qseli. Zd_Id adds the same
                            // max_key_zed used for the waybill IDs, so a line whose key_srv is 3
                            // points at the waybill stored as 49 above, provided key_srv holds
                            // that waybill's id1.
                            preparedStatement.setLong(1, ch2.getId()+max_key_qseli);//qseli 1 ID
                            preparedStatement.setLong(2, ch2.getKey_srv()+max_key_zed);//qseli 2 Zd_Id - key_srv,
                            preparedStatement.setInt(3, Integer.valueOf(key_rl));//qseli 3 key_rl
                            preparedStatement.setLong(4, ch2.getKey_p());//qseli 4 key_p
                            preparedStatement.setLong(5, ch2.getRsge());//qseli 5 rsge
                            preparedStatement.setDouble(6, ch2.getRaod());//qseli 6 raod
                            preparedStatement.setDouble(7, ch2.getPrice());//qseli 7 prise2
                            preparedStatement.setDouble(8, ch2.getTanxit());//qseli 8 tanxa_2 tanxit
                            preparedStatement.setInt(9, 1);//qseli 9 srv_rd1
                            // nsh1 is -1 for any status1 of 0 or more and 0 for a negative one.
                            // For example, status 2 gives -1 and status -1 gives 0.
                            preparedStatement.setInt(10, (ch2.getStatus1()>=0?-1:0));//qseli 10 nsh1 -- new st
                            preparedStatement.setInt(11, ch2.getStatus1());//qseli 11 st
                            preparedStatement.setInt(12, 0); //arx

                            preparedStatement.addBatch();
                        }//---- end for insert qseli
                        rez_ret=preparedStatement.executeBatch();

                        if (preparedStatement!=null){
                            preparedStatement.close();
                        }

                        // The goods lines use the same check as the waybills. A mismatch rolls
                        // back the waybills as well, because they share the transaction.
                        int brzanebas=0;
                        for (int is : rez_ret) {
                            if (is>0){brzanebas=brzanebas+1;}
                        }

                        if (brzanebas==ar2.size()){}else {conn.rollback();
                            throw  new RuntimeException("შეცდომა ზედნადების საქონლის მონაცემების დამატებისას!");}

                    }//------ if (ar2.size()>0)
                    //------ end insert qseli

                    if (db.upd_post_SQl_srv_send(2)) {}else{conn.rollback();throw  new RuntimeException("შეცდომა მონაცემების განახლებისას");}

                    // Commits only after both batches report every row and the local
                    // upd_post_SQl_srv_send(2) succeeds. Any earlier failure rolls back; a failed
                    // commit puts the rows just marked back to unsent.
                    try {
                        conn.commit();
                    } catch (SQLException s_ex_c) {
                        db.upd_post_SQl_srv_send(0);
                        // Rethrowing sends the failure to the catch below, which rolls back and
                        // records the message with marker 10.
                        throw s_ex_c;
                    }
                }// end if (conn!=null)
            } catch (SQLException s_ex)
            {
                // This rollback undoes both batches whenever a statement or the commit fails.
                try {
                    conn.rollback();}
                catch  (SQLException ex2) {ex2.printStackTrace();}

                mssqlexceprion = s_ex.getMessage() + " 10 " + txt;
                s_ex.printStackTrace();
            } finally
            {
                try{
                    if(preparedStatement!=null){preparedStatement.close();}
                    if(conn!=null){conn.close();}
                }catch(SQLException se){
                    se.printStackTrace();
                }
            }
    //---------- -------- END UPLOADING !!!~~~
            } catch (ClassNotFoundException eclp)
            {
                mssqlexceprion = eclp.getMessage() + " 12 " + txt;
                eclp.printStackTrace();
                }

    // A failed upload is rolled back and its message returned; the totals step is skipped.
    if (mssqlexceprion.length()>0)
    {
        return mssqlexceprion;
    }

//------------------------------
//************
        double k2qseli=0; //tanxa_2
        // These hold the server totals: the sum of tanxa_2, the sum of tanxa, the sum of raod, and
        // the number of waybills.
        int sum_all=0;
        double m=0; //tanxa
        double m2=0; //raod


// This block runs after a successful upload. Its result, from atv_shem or its own error,
// replaces mssqlexceprion.
try {
//    function atv_shem(sum_qseli, sum_tanxa, sum_raod, al_rd, array_klient)
    Class.forName("net.sourceforge.jtds.jdbc.Driver");

    try {
        conn = DriverManager.getConnection(mssql_url, user, pass);

        if (conn != null) {

            String tab = srv_baza + ".dbo.zedds";
            String tab2 = srv_baza + ".dbo.qseli";

            String tab3 = srv_baza + ".dbo.klients";

            // The query joins each waybill to its goods lines on id = Zd_Id and key_rl, keeps only
            // unarchived rows with srv_rd1 > 0 for this key_rl, and sums per waybill before
            // totalling. The waybill tanxa repeats on every joined line, so a waybill with tanxa
            // 10 and three lines adds 30 to the tanxa sum.
            preparedStatement = conn.prepareStatement("SELECT sum(tanxa_2) tanxa_2,sum(tanxa) tanxa,sum(raod) raod,count(id) rd1 FROM (SELECT id,sum(tanxa_2) tanxa_2,sum(tanxa) tanxa,sum(raod) raod FROM (SELECT a.ID,a.tanxa,b.tanxa_2,b.raod FROM "+tab+" as a INNER JOIN "+tab2 +" as b on a.id=b.Zd_Id and a.key_rl=b.key_rl where a.key_rl="+key_rl+" and a.arx=0 and b.arx=0 AND a.srv_rd1>0) as c group by id) as d");


            preparedStatement.setEscapeProcessing(true);
            ResultSet rs11 = preparedStatement.executeQuery();

            // The outer aggregate always returns one row. A SUM over no rows is NULL, which
            // getDouble reads as 0.
            while (rs11.next())
            {
            k2qseli=rs11.getDouble(1);
            m=rs11.getDouble(2);

            m2=rs11.getDouble(3);
            sum_all=rs11.getInt(4);
            }

            // The query lists each client key used by the counted waybills, with that client's
            // server key_kl. The LEFT JOIN and ISNULL give '' for a client the server does not
            // hold, and the rows come back ordered by key_m.
            preparedStatement = conn.prepareStatement("SELECT a.key_m,ISNULL(b.key_kl,'') as key_kl FROM (SELECT key_m FROM "+tab+" WHERE key_rl="+key_rl+" AND arx=0 AND srv_rd1>0 GROUP BY key_m) AS a LEFT JOIN "+tab3 +" AS b ON a.key_m=b.key_m ORDER BY a.key_m");

            // klient_rez is reused here to carry the list for atv_shem, so the clients sent
            // earlier are cleared out of it.
            if (klient_rez.size()>0) {klient_rez.clear();}
            preparedStatement.setEscapeProcessing(true);
            ResultSet rs = preparedStatement.executeQuery();


            while (rs.next()) {
                Klient_ob k;
                k = new Klient_ob();
                k.setID(rs.getLong(1));
                k.setSn(rs.getString(2));
                klient_rez.add(k);

            }

            // The result of atv_shem replaces the message and is returned as the task's final
            // result.
            mssqlexceprion = db.atv_shem(k2qseli, m, m2, sum_all, klient_rez);

        } // end if (conn!=null)
    } catch (SQLException s_ex) {

        // A failure here comes after the upload was committed, so it only replaces the result with
        // a message marked 13.
        mssqlexceprion = s_ex.getMessage() + " 13 " + txt;

        s_ex.printStackTrace();
    } finally {
        try {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }
} catch (ClassNotFoundException eclp) {
    mssqlexceprion = eclp.getMessage() + " 15 " + txt;
    eclp.printStackTrace();

}


        return mssqlexceprion;

    } //************** END Async

    @Override
    protected void onPostExecute(String  w)
    {
        // AsyncTask calls this on the main thread with the string returned by doInBackground.
        ret_proc.Return_SQL_s_req(w);

    }

    /**
     * Every text column in this class is converted with a shift of 848.
     */
    protected String str_conv(String str)
    {
        return str_conv(str, 848);
    }

    // replaces Georgian letters (from U+10D0) with the characters GeoT[..] + shift
    protected String str_conv(String str, int shift)
    {

        int i;
        int j;
        char[] m;

        // A null input becomes an empty string, and the input is trimmed before conversion, so the
        // output length equals the trimmed length.
        if (str == null) {str = "";}
        m=str.trim().toCharArray();
        for (i = 0; i < m.length; i++) {
            // The character code minus 4304 is used as the table index. Code 4304 gives
            // GeoT[0]+848 = 1040, code 4336 gives GeoT[32]+848 = 1076, and code 4337 falls outside
            // the table and stays unchanged.
            j=m[i]-4304;
            if (j>=0 && j<GeoT.length){
                m[i]=(char) (GeoT[j] + shift);
            }

        }
        return new String(m);
    }

}
