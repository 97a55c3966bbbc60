/*
 * Defines the SQLite schema for the app's local store and provides one shared open helper for it.
 * getHelper lazily builds a single DBH whose file lives in the app's private database directory.
 * The two-argument constructor places the file at the root of external storage instead. Android's
 * SQLiteOpenHelper calls onCreate when the file has no schema and onUpgrade when the stored
 * version is below DB_VERSION, so a fresh install gets the full current schema in one pass, while
 * older files gain tables and columns step by step. Both methods can be re-run: creates use IF NOT
 * EXISTS, and every other step swallows its own exception.
 */
package app.ge.mgs.distribucc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class DBH extends SQLiteOpenHelper{

	/**
	 * The helper returned by getHelper. It is null until the first call and is then kept for the
	 * life of the process.
	 */
	private static DBH instance;
	/**
	 * A relative file name. SQLiteOpenHelper resolves it inside the app's database directory for
	 * the one-argument constructor, while the two-argument constructor prefixes it with the
	 * external storage path.
	 */
	private final static String DB_NAME = "MyDB2";
	/**
	 * The schema version stored in the database file. Raising it is what makes SQLiteOpenHelper
	 * call onUpgrade on existing files, so a new onUpgrade step never reaches files already
	 * stamped 77 unless this number grows.
	 */
	private static final int DB_VERSION = 77;

	/**
	 * Synchronized so that two threads calling at once cannot each build a helper. Only the first
	 * caller's context is used to open the file, and later contexts are ignored, so every caller
	 * goes through the same database.
	 */
	public static synchronized DBH getHelper(Context context) {
		if (instance == null)
			instance = new DBH(context);
		
		return instance;
	}

	// Database file placed in external storage
	public DBH(Context context, int vers) {
		// Joins the external storage root and DB_NAME into an absolute path, which
		// SQLiteOpenHelper uses as given. The version is still DB_VERSION, so this file goes
		// through the same onCreate and onUpgrade.
		super(context, Environment.getExternalStorageDirectory() + File.separator	+ DB_NAME, null, DB_VERSION);	
	}

	public DBH(Context context) {
		// SQLiteOpenHelper defers opening until the first getWritableDatabase or
		// getReadableDatabase call, and that is when onCreate or onUpgrade runs.
		super(context, DB_NAME, null, DB_VERSION);	
	}

	/**
	 * Runs once for a file with no schema, and a fresh install never runs onUpgrade. So this must
	 * declare every column that any onUpgrade step adds. SQLite maps the type names here by
	 * affinity: names containing INT get integer affinity, NCHAR gets text, and money, long and
	 * datetime fall to numeric. Lengths such as NCHAR(15) are not enforced.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {	
		// klients declares _id as int primary key. SQLite treats only the exact INTEGER PRIMARY
		// KEY as the rowid alias, so this _id is a plain unique column and is not filled in
		// automatically on insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS klients (_id int primary key," +
				"sn NCHAR(15),name NCHAR(100),misam NCHAR(100)," +
				"name_rs NCHAR(100),sabit int," +
				"dgg int,dlt int,srv_rd1 int,mobile NCHAR(40),tel2 NCHAR(40),city NCHAR(35)" +
				",k_n1 long,k_n2 long,key_srv long,key_rg int,key_kt2 int,key_rl int," +
				"enb1 TINYINT default 1,fasd_proc money default 1,fasd money default 0," +
				"shen_my NCHAR(25),shen_srv NCHAR(25),inv_sia NCHAR(50)," +
				"sab_fasi int default 0,sb_price int default 0)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS ert_txts (_id integer primary key," +
				"NAME NCHAR(50),enb1 TINYINT default 1);");
		
		// AUTOINCREMENT makes SQLite never reuse an _id, even after the row with the highest id is
		// deleted.
		db.execSQL("CREATE TABLE IF NOT EXISTS goods (_id integer primary key autoincrement," +
				"BAR_CODE NCHAR(30),W_NAME NCHAR(100),price1 money,pric_mn money,UNIT_ID int,UNIT_TXT NCHAR(35),"+
				"price money,price3 money,dgg int,key_aq int," +
				"raod_t money,raod_db money,tanxit_t money,tanxit_db money,price_t money,price_db money," +
				"key_pj int,key_dg int,k_price money,kuti money,enb1 TINYINT default 1,cona money default 0," +
				"sak_raod money default 1,kt_knt int default 0,k_prise_sb money default 0,prise_sb money default 0," +
				"fasd_ak TINYINT default 0)");
		
		// goods_sh repeats the leading columns of goods but lacks sak_raod, kt_knt, k_prise_sb,
		// prise_sb and fasd_ak.
		db.execSQL("CREATE TABLE IF NOT EXISTS goods_sh (_id integer primary key autoincrement," +
				"BAR_CODE NCHAR(30),W_NAME NCHAR(100),price1 money,pric_mn money,UNIT_ID int,UNIT_TXT NCHAR(35),"+
				"price money,price3 money,dgg int,key_aq int," +
				"raod_t money,raod_db money,tanxit_t money,tanxit_db money,price_t money,price_db money," +
				"key_pj int,key_dg int,k_price money,kuti money,enb1 TINYINT default 1,cona money default 0)");		
		
		db.execSQL("CREATE TABLE IF NOT EXISTS qseli (_id integer primary key autoincrement," +
				"Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS zedd (_id integer primary key autoincrement," +
				"rsge long,W_NUMBER NCHAR(30),FULL_AMOUNT money,STATUS int,key_m int,date datetime," +
				"type1 int,promo int default 0);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS pr_jg (_id integer primary key," +
				"name NCHAR(50),enb1 TINYINT default 1,dlt1 TINYINT default 1)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS goods_dg (_id integer primary key," +
				"name NCHAR(50),enb1 TINYINT default 1,dlt1 TINYINT default 1)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS errors (_id integer primary key," +
				"type1 int,text1 NCHAR(250))");
		
		// t_zedd, db_zedd and sh_zedd share nearly the same columns. Only t_zedd gives srv_rd1 a
		// default of 1 and carries fasd_proc.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_zedd (_id integer primary key,key_m int," +
				"rsge long,date datetime,type1 int,STATUS int,W_NUMBER NCHAR(30),FULL_AMOUNT money," +
				"tanxa money,nsh1 int,krqt int,key_srv long,srv_rd1 int default 1,k_n1 long," +
				"k_n2 long,key_dg int,flg_tmp int default 1,promo int default 0,fasd_proc money default 1);");
		
		// datvirtva is keyed by key_p rather than _id, so it holds at most one row per key_p. A
		// plain INSERT with an existing key_p fails on the primary key.
		db.execSQL("CREATE TABLE IF NOT EXISTS datvirtva (key_p integer primary key,PRICE money," +
				"raod money,nashti money,STATUS int,key_srv long);");
												
		db.execSQL("CREATE TABLE IF NOT EXISTS db_zedd (_id integer primary key,key_m int," +
				"rsge long,date datetime,type1 int,STATUS int,W_NUMBER NCHAR(30),FULL_AMOUNT money," +
				"tanxa money,nsh1 int,krqt int,key_srv long,srv_rd1 int,k_n1 long," +
				"k_n2 long,key_dg int,flg_tmp int default 1,promo int default 0);");

		db.execSQL("CREATE TABLE IF NOT EXISTS sh_zedd (_id integer primary key,key_m int," +
				"rsge long,date datetime,type1 int,STATUS int,W_NUMBER NCHAR(30),FULL_AMOUNT money," +
				"tanxa money,nsh1 int,krqt int,key_srv long,srv_rd1 int,k_n1 long," +
				"k_n2 long,key_dg int,flg_tmp int default 1,promo int default 0);");

		db.execSQL("CREATE TABLE IF NOT EXISTS st_zedd (_id integer primary key,rsge long,date datetime," +
				"STATUS int,W_NUMBER NCHAR(30),FULL_AMOUNT money,nsh1 int,car NCHAR(15)," +
				"dr_sn NCHAR(15),dr_nm NCHAR(35),key_srv long,srv_rd1 int);");
		
		// Among the qseli copies, only t_qseli has type1, price_mn and a default of 1 for srv_rd1.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_qseli (_id integer primary key,Zd_id int,key_p int," +
				"PRICE money,QUANTITY money,AMOUNT money,STATUS int,nsh1 int," +
				"rsge long,key_srv long,srv_rd1 int default 1,flg_tmp int default 1,type1 int," +
				"price_mn money default 0);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS db_qseli (_id integer primary key,Zd_id int,key_p int," +
				"PRICE money,QUANTITY money,AMOUNT money,STATUS int,nsh1 int," +
				"rsge long,key_srv long,srv_rd1 int,flg_tmp int default 1);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS sh_qseli (_id integer primary key,Zd_id int,key_p int," +
				"PRICE money,QUANTITY money,AMOUNT money,STATUS int,nsh1 int," +
				"rsge long,key_srv long,srv_rd1 int,flg_tmp int default 1);");

		db.execSQL("CREATE TABLE IF NOT EXISTS st_qseli (_id integer primary key," +
				"Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int," +
				"nsh1 int,rsge long,nashti money);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS klients_vl (_id integer primary key autoincrement,key_m long," +
				"key_dg int,vali money,arx int default 0,k_n1 long,k_n2 long);");

		db.execSQL("CREATE TABLE IF NOT EXISTS price_sab (_id integer primary key autoincrement,key_ps int," +
				"key_m int,key_p int,price money,k_price money,key_kl NCHAR(12));");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS momc_kt2 (_id integer primary key," +
				"name_eng NCHAR(25),name NCHAR(35),enb1 TINYINT default 1,dlt1 TINYINT default 1);");	
		
		db.execSQL("CREATE TABLE IF NOT EXISTS region (_id integer primary key,key_mx int,name NCHAR(35)," +
				"enb1 TINYINT DEFAULT 1,dlt1 TINYINT default 1);");	
		
		db.execSQL("CREATE TABLE IF NOT EXISTS mxare (_id integer primary key,name NCHAR(35),enb1 TINYINT DEFAULT 1);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS distrib (_id integer primary key,name NCHAR(50),enb1 TINYINT DEFAULT 1," +
				"car_nom NCHAR(10),mdz_pn NCHAR(15),mdz_name NCHAR(30),srv1 NCHAR(30),port1 int);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont (_id integer primary key," +
				"BAR_CODE NCHAR(30),W_NAME NCHAR(100),UNIT_txt NCHAR(20),UNIT_ID int,price money,Vat_type int," +
				"raod money,tanxit money,BEGIN_DATE long,cr_raod money,cr_tanxiT money,cr_price money,enb1 int default 0);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont_zd (_id integer primary key,key_m int,key_kl NCHAR(12));");

		
		// default lookup rows
		try {
			// Each seed row fixes _id 1 in a table where _id is the primary key. If the table
			// already held id 1 (CREATE IF NOT EXISTS kept an old table), the insert throws a
			// constraint error, and the empty catch discards it so the remaining seeds still run.
			db.execSQL("INSERT INTO region (_id,key_mx,name,enb1)" +
					" VALUES (1,1,'ქ. ქუთაისი',1);");
		} catch (Exception e) {
			
		}
		
		try {
			db.execSQL("INSERT INTO goods_dg (_id,name,enb1) VALUES (1,'ძირითადი',1);");
		} catch (Exception e) {
			
		}
		
		try {
			db.execSQL("INSERT INTO pr_jg (_id,name,enb1) VALUES (1,'დაუჯგუფებელი',1);");
		} catch (Exception e) {
			
		}
		
		try {
			// Leaves name_eng NULL; dlt1 takes its default of 1, as it does in the other seeded
			// lookup tables.
			db.execSQL("INSERT INTO momc_kt2 (_id,name,enb1) VALUES (1,'მარკეტი',1);");
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * oldVersion and newVersion are not consulted, so every step runs on each upgrade, in order,
	 * whatever version the file came from. A step already applied throws, for example a duplicate
	 * column name from ADD COLUMN, and the empty catch moves on. Because no exception escapes, the
	 * helper's enclosing transaction commits and the file is stamped with DB_VERSION. A step that
	 * fails for any other reason, such as bad SQL, is discarded just as silently. Add new steps at
	 * the end, after any CREATE of the table they alter.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			// A column added without DEFAULT reads NULL in rows that existed before the upgrade.
			// One added with DEFAULT, such as flg_tmp further down, shows the default in those old
			// rows too.
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN srv_rd1 int");
		} catch (Exception e) {
		}

		try {		
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN key_srv int");
		} catch (Exception e) {
		}

		try {		
			db.execSQL("ALTER TABLE t_qseli ADD COLUMN srv_rd1 int");
		} catch (Exception e) {
		}

		try {		
			db.execSQL("ALTER TABLE t_qseli ADD COLUMN key_srv int");
		} catch (Exception e) {
		}

		
		try {
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN srv_rd1 int");
		} catch (Exception e) {
		}

		try {		
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN key_srv int");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE db_qseli ADD COLUMN srv_rd1 int");
		} catch (Exception e) {
		}

		try {		
			db.execSQL("ALTER TABLE db_qseli ADD COLUMN key_srv int");
		} catch (Exception e) {
		}

		try {		
			db.execSQL("ALTER TABLE klients ADD COLUMN srv_rd1 int");
		} catch (Exception e) {
		}

		try {		
			db.execSQL("ALTER TABLE klients ADD COLUMN mobile NCHAR(40)");
		} catch (Exception e) {
		}
		
		try {		
			db.execSQL("ALTER TABLE klients ADD COLUMN tel2 NCHAR(40)");
		} catch (Exception e) {
		}

		try {		
			db.execSQL("ALTER TABLE klients ADD COLUMN city NCHAR(35)");
		} catch (Exception e) {
		}

		try {
			// With DEFAULT 0, rows already in klients_vl read 0 after this step rather than NULL.
			db.execSQL("ALTER TABLE klients_vl ADD COLUMN arx int DEFAULT 0");
		} catch (Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE klients_vl ADD COLUMN k_n1 long");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN k_n1 long");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN k_n1 long");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE klients ADD COLUMN k_n1 long");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE klients_vl ADD COLUMN k_n2 long");
		} catch (Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN k_n2 long");
		} catch (Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN k_n2 long");
		} catch (Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE klients ADD COLUMN k_n2 long");
		} catch (Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN key_pj int");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN pric_mn money");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN key_dg int");
		} catch (Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN key_dg int");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN key_dg int");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE klients ADD COLUMN key_srv long");
		} catch (Exception e) {
		}

		// These CREATEs give pr_jg and goods_dg fewer columns than onCreate does; enb1 and dlt1
		// are added by later ALTERs. They must stay ahead of those ALTERs. Otherwise, on a file
		// lacking the tables, the ALTERs would hit a missing table and be skipped silently.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS pr_jg (_id integer primary key," +
					"name NCHAR(50))");
			
			
			db.execSQL("CREATE TABLE IF NOT EXISTS goods_dg (_id integer primary key," +
					"name NCHAR(50),feri int)");

		} catch (Exception e) {
		}

		// The three statements share one try. Once kuti exists, its ALTER throws and the k_price
		// ALTER is not attempted in that run, so k_price is added only in a run that also adds
		// kuti. This price_sab has price2 and no key_ps or price; those are added near the end.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS price_sab (_id integer primary key autoincrement," +
					"key_m int,key_p int,price2 money,k_price money,key_kl NCHAR(12));");
			
			db.execSQL("ALTER TABLE goods ADD COLUMN kuti money");
			
			db.execSQL("ALTER TABLE goods ADD COLUMN k_price money");
		} catch (Exception e) {
		}
		
		try {
			// Runs on every upgrade and turns any NULL arx into 0, covering rows whose arx was
			// stored as NULL.
			db.execSQL("UPDATE klients_vl SET arx=0 WHERE arx IS NULL;");
		} catch (Exception e) {
		}
		
		try {			
			// If price_sab was just created by the step above, key_kl already exists and this
			// ALTER throws. It only adds the column to an older price_sab table.
			db.execSQL("ALTER TABLE price_sab ADD COLUMN key_kl NCHAR(12);");
		} catch (Exception e) {
			
		}

		try {			
			// If momc_kt2 is created here, it already has enb1, so the later enb1 ALTER fails as a
			// duplicate. The dlt1 ALTER still adds its column. region below follows the same
			// pattern.
			db.execSQL("CREATE TABLE IF NOT EXISTS momc_kt2 (_id integer primary key," +
					"name_eng NCHAR(35),name NCHAR(35),enb1 TINYINT DEFAULT 1);");	
		} catch (Exception e) {
			
		}

		try {			
			db.execSQL("CREATE TABLE IF NOT EXISTS region (_id integer primary key,key_mx int,name NCHAR(35)," +
					"enb1 TINYINT DEFAULT 1);");	
		} catch (Exception e) {
			
		}

		try {			
			db.execSQL("CREATE TABLE IF NOT EXISTS mxare (_id integer primary key,name NCHAR(35),enb1 TINYINT DEFAULT 1);");
		} catch (Exception e) {
			
		}
		
		try {			
			db.execSQL("ALTER TABLE momc_kt2 ADD COLUMN enb1 TINYINT default 1;");
		} catch (Exception e) {
			
		}

		try {			
			db.execSQL("ALTER TABLE pr_jg ADD COLUMN enb1 TINYINT default 1;");
		} catch (Exception e) {
			
		}

		try {			
			db.execSQL("ALTER TABLE goods_dg ADD COLUMN enb1 TINYINT default 1;");
		} catch (Exception e) {
			
		}

		
		try {			
			db.execSQL("ALTER TABLE ert_txts ADD COLUMN enb1 TINYINT default 1;");
		} catch (Exception e) {
			
		}


		try {			
			db.execSQL("ALTER TABLE goods ADD COLUMN enb1 TINYINT default 1;");
		} catch (Exception e) {
			
		}

		try {			
			db.execSQL("ALTER TABLE klients ADD COLUMN key_rg int;");
		} catch (Exception e) {
			
		}

		try {			
			db.execSQL("ALTER TABLE klients ADD COLUMN key_kt2 int;");
		} catch (Exception e) {
			
		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN raod_db money;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN raod_t money;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN tanxit_db money;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN tanxit_t money;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN price_db money;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN price_t money;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE goods ADD COLUMN price money;");
		} catch (Exception e) {

		}

		try {
			// goods_sh is created here without cona, which a later step adds together with a reset
			// to 0.
			db.execSQL("CREATE TABLE IF NOT EXISTS goods_sh (_id integer primary key autoincrement," +
					"BAR_CODE NCHAR(30),W_NAME NCHAR(100),price1 money,pric_mn money,UNIT_ID int,UNIT_TXT NCHAR(35),"+
					"price money,price3 money,dgg int,key_aq int," +
					"raod_t money,raod_db money,tanxit_t money,tanxit_db money,price_t money,price_db money," +
					"key_pj int,key_dg int,k_price money,kuti money,enb1 TINYINT default 1)");		
		} catch (Exception e) {

		}

		try {
			// With default 1, every t_zedd row that existed before this step reads flg_tmp as 1.
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN flg_tmp int default 1;");
			
		} catch (Exception e) {

		}
		
		try {
			db.execSQL("ALTER TABLE t_qseli ADD COLUMN flg_tmp int default 1;");			
			
		} catch (Exception e) {

		}
		
		try {
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN flg_tmp int default 1;");			
		} catch (Exception e) {

		}


		try {
			db.execSQL("ALTER TABLE db_zedd ADD COLUMN promo int default 0;");			
		} catch (Exception e) {

		}

		try {
			// This runs before the sh_zedd CREATE further down. On a file lacking that table, the
			// ALTER throws and is skipped, and the CREATE that follows already includes promo, so
			// both paths end with the column.
			db.execSQL("ALTER TABLE sh_zedd ADD COLUMN promo int default 0;");			
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE db_qseli ADD COLUMN flg_tmp int default 1;");			
		} catch (Exception e) {

		}

		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS sh_zedd (_id integer primary key,key_m int," +
					"rsge long,date datetime,type1 int,STATUS int,W_NUMBER NCHAR(30),FULL_AMOUNT money," +
					"tanxa money,nsh1 int,krqt int,key_srv long,srv_rd1 int,k_n1 long," +
					"k_n2 long,key_dg int,flg_tmp int default 1,promo int default 0);");
			
		} catch (Exception e) {

		}


		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS sh_qseli (_id integer primary key,Zd_id int,key_p int," +
					"PRICE money,QUANTITY money,AMOUNT money,STATUS int,nsh1 int," +
					"rsge long,key_srv long,srv_rd1 int,flg_tmp int default 1);");
			
		} catch (Exception e) {

		}


		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS st_qseli (_id integer primary key," +
					"Zd_id int,key_p int,PRICE money,QUANTITY money,AMOUNT money,STATUS int," +
					"nsh1 int,rsge long,nashti money);"); 
		} catch (Exception e) {

		}

		try {
			// The st_qseli CREATE just above already includes nashti, so this ALTER only changes a
			// st_qseli table that predates it.
			db.execSQL("ALTER TABLE st_qseli ADD COLUMN nashti money;");
			
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE klients ADD COLUMN enb1 TINYINT default 1;");
		} catch (Exception e) {

		}

		try {
			// distrib is created without srv1 and port1, which the later ALTERs add.
			db.execSQL("CREATE TABLE IF NOT EXISTS distrib (_id integer primary key,name NCHAR(50),enb1 TINYINT DEFAULT 1," +
					"car_nom NCHAR(10),mdz_pn NCHAR(15),mdz_name NCHAR(30));");	
			
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE klients ADD COLUMN key_rl int;");
		} catch (Exception e) {

		}
		
		
		try {
			db.execSQL("ALTER TABLE t_qseli ADD COLUMN type1 int;");
		} catch (Exception e) {

		}
		
		try {
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN promo int default 0;");
		} catch (Exception e) {

		}


		try {
			// dabr_kont is created without cr_price, which the ALTER below adds.
			db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont (_id integer primary key," +
					"BAR_CODE NCHAR(30),W_NAME NCHAR(100),UNIT_txt NCHAR(20),UNIT_ID int,price money,Vat_type int," +
					"raod money,tanxit money,BEGIN_DATE long,cr_raod money,cr_tanxiT money,enb1 int default 0);");
			
		} catch (Exception e) {

		}

		
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont_zd (_id integer primary key,key_m int,key_kl NCHAR(12));");
			
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE dabr_kont ADD COLUMN cr_price money;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE goods_dg ADD COLUMN dlt1 TINYINT default 1;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE pr_jg ADD COLUMN dlt1 TINYINT default 1;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE momc_kt2 ADD COLUMN dlt1 TINYINT default 1;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE region ADD COLUMN dlt1 TINYINT default 1;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE t_qseli ADD COLUMN price_mn money default 0;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN fasd_proc money default 1;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE klients ADD COLUMN fasd_proc money default 1;");
		} catch (Exception e) {

		}

		try {
			// The ALTER and UPDATE share a try, so cona is reset to 0 only in the run that adds
			// the column. Later upgrades hit the duplicate-column error and skip the UPDATE,
			// leaving stored cona values as they are.
			db.execSQL("ALTER TABLE goods ADD COLUMN cona money default 0;");
			db.execSQL("UPDATE goods SET cona=0;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE goods_sh ADD COLUMN cona money default 0;");
			db.execSQL("UPDATE goods_sh SET cona=0;");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE klients ADD COLUMN shen_my NCHAR(25);");
		} catch (Exception e) {

		}

		try {
			db.execSQL("ALTER TABLE klients ADD COLUMN shen_srv NCHAR(25);");
		} catch (Exception e) {

		}

		try {			
			// Same definition as in onCreate, so files that never had datvirtva get it with the
			// same key_p primary key.
			db.execSQL("CREATE TABLE IF NOT EXISTS datvirtva (key_p integer primary key,PRICE money," +
					"raod money,nashti money,STATUS int,key_srv long);");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE distrib ADD COLUMN srv1 NCHAR(30);");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE distrib ADD COLUMN port1 int;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE klients ADD COLUMN fasd money default 0;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE goods ADD COLUMN kt_knt int default 0;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE goods ADD COLUMN sak_raod money default 1;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE klients ADD COLUMN inv_sia NCHAR(50);");
		} catch (Exception e) {

		}

		try {			
			// A price_sab made by onCreate already has key_ps and price, so there this ALTER and
			// the next one throw. They take effect only on the price_sab form created in
			// onUpgrade, which has price2 instead.
			db.execSQL("ALTER TABLE price_sab ADD COLUMN key_ps int;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE price_sab ADD COLUMN price money;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE goods ADD COLUMN k_prise_sb money default 0;");
		} catch (Exception e) {

		}




		// TINYINT contains INT, so fasd_ak gets integer affinity; existing goods rows read 0.
		try {			
			db.execSQL("ALTER TABLE goods ADD COLUMN fasd_ak TINYINT default 0;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE klients ADD COLUMN sab_fasi int default 0;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE klients ADD COLUMN sb_price int default 0;");
		} catch (Exception e) {

		}

		try {			
			db.execSQL("ALTER TABLE goods ADD COLUMN prise_sb money default 0;");
		} catch (Exception e) {

		}

		// Repeats the earlier t_zedd promo step. Once either step has added the column, the other
		// throws and is skipped.
		try {
			db.execSQL("ALTER TABLE t_zedd ADD COLUMN promo int default 0;");
		} catch (Exception e) {

		}


		try {
			// No step in onUpgrade creates zedd, so this ALTER relies on the table already
			// existing from onCreate. On a file without it, the statement throws and is discarded.
			db.execSQL("ALTER TABLE zedd ADD COLUMN promo int default 0;");
		} catch (Exception e) {

		}

	}

	
	
	
}
