/*
 * Lets a user load, edit and save one inventory item record through the MGS_WS web-service
 * wrapper. onCreate disables the form and starts a chain of queries: request 1 fills the group
 * spinner, its reply sends 85 for the driver spinner, and that reply sends 86 for the car spinner,
 * after which the form is enabled. Every reply arrives in onMGSReturn, where saves are matched by
 * procedure name and queries by request id (82 loads an item, 83 searches locations). mInvent_ob
 * is shared state: a load fills it, a pick from the List_4_df dialog changes its location fields,
 * and the save reads its key_m.
 */
package app.ge.mgs.distribucc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.ge.mgs.distribucc.dialog.List_4_df;
import app.ge.mgs.distribucc.interf.MGS_Listener;
import app.ge.mgs.distribucc.ob.Invent_ob;
import app.ge.mgs.distribucc.ob.List_1_ob;
import app.ge.mgs.distribucc.ob.List_4_ob;

import java.util.ArrayList;
import java.util.List;

public class Inventari extends FragmentActivity implements View.OnClickListener, MGS_Listener,List_4_df.onlst2_SiaClickListener{
	Button bt_save;
	/**
	 * Replaced whole by each id-82 reply; retLst2Click only changes its location fields, so its
	 * other fields come from the last load.
	 */
	Invent_ob mInvent_ob=new Invent_ob();
	ImageButton bt_fnd_bar_kod,bt_get_inv,bt_get_shop;
	Spinner sp_inv_gr,sp_inv_drv,sp_inv_cars;
	EditText edit_0,edit_1,edit_2;
	/**
	 * These lists back the three spinners and are replaced by the replies for ids 1, 85 and 86;
	 * fnd_poz searches them to turn stored keys into spinner positions.
	 */
	ArrayList<List_1_ob> Arr_inv_gr = new ArrayList<List_1_ob>();
	ArrayList<List_1_ob> Arr_ar_drv_1 = new ArrayList<List_1_ob>();
	ArrayList<List_1_ob> Arr_cars_1 = new ArrayList<List_1_ob>();
	CheckBox chk_atvirtva;
	TextView txt_0,txt_1,txt_2;
	MGS_WS mMGS_ws;
	// QR Code Scanner integration class
	IntentIntegrator scanIntegrator;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null when the result does not belong to the scan request, so
		// the field is left as it is and a toast is shown.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		if (scanningResult != null) {
			String scanContent = scanningResult.getContents();
			if (scanContent != null) {
				edit_1.setText(scanContent);
			} else {
				// A scan that returns no contents, such as a cancelled one, clears the number
				// field.
				edit_1.setText("");
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"დასკანირება ვერ მოხერხდა!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_inv);
		bt_fnd_bar_kod=(ImageButton) findViewById(R.id.ibt_1);
		bt_get_inv=(ImageButton) findViewById(R.id.ibt_0);
		bt_get_shop=(ImageButton) findViewById(R.id.ibt_2);
		bt_fnd_bar_kod.setOnClickListener(this);
		bt_get_inv.setOnClickListener(this);
		bt_get_shop.setOnClickListener(this);
		sp_inv_gr=(Spinner) findViewById(R.id.sp_inv_gr);
		sp_inv_drv=(Spinner) findViewById(R.id.sp_inv_drv);
		sp_inv_cars=(Spinner) findViewById(R.id.sp_inv_cars);
		edit_0=(EditText) findViewById(R.id.edit_0);
		edit_1=(EditText) findViewById(R.id.edit_1);
		edit_2=(EditText) findViewById(R.id.edit_2);
		txt_0=(TextView) findViewById(R.id.txt_0);
		txt_1=(TextView) findViewById(R.id.txt_1);
		txt_2=(TextView) findViewById(R.id.txt_2);
		chk_atvirtva=(CheckBox) findViewById(R.id.chk_atvirtva);
		bt_save=(Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(this);

		mMGS_ws=new MGS_WS(this);
		mMGS_ws.setReturn(this);
		// Request id 1 starts the lookup chain; its reply in onMGSReturn sends 85, and that reply
		// sends 86.
		mMGS_ws.Get_SQL(1,"SELECT key_gr id,name FROM invent_gr WHERE key_tp=1 ORDER BY name");
		// form stays disabled until the lookup lists are loaded
		edit_0.setEnabled(false);
		edit_1.setEnabled(false);
		edit_2.setEnabled(false);
		sp_inv_gr.setEnabled(false);
		sp_inv_drv.setEnabled(false);
		sp_inv_cars.setEnabled(false);
		bt_save.setEnabled(false);
		bt_get_inv.setEnabled(false);
		bt_get_shop.setEnabled(false);
		bt_fnd_bar_kod.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_1:
			// Each click creates a new integrator; the scanned text comes back through
			// onActivityResult into edit_1.
			scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
			break;
		case R.id.ibt_0:
			load_inv();
			break;
		case R.id.ibt_2:
			try {
				// quotes are stripped so the value cannot break out of the SQL literal
				String s_nkl=edit_2.getText().toString().replace("'", "");
				// For the entered key_kl, takes each location with operations whose last digit is
				// 1 or 2 and keeps its latest date, then adds names and region and drops kat1
				// values 1 and 5; the id-83 reply opens the picker dialog.
				String s="SELECT a.*,b.name,b.misam,NVL(c.name,'') name_rg,b.key_rl,b.key_kl FROM (SELECT key_mk,MAX(date) date FROM (SELECT a.key_mk,a.date FROM zedd a INNER JOIN momcod b ON a.key_mk=b.key_m WHERE INLIST(a.oper%10,1,2) AND ALLTRIM(b.key_kl)==ALLTRIM('"+s_nkl+"')) a GROUP BY key_mk ORDER BY key_mk) a INNER JOIN (SELECT * FROM momcod WHERE !inlist(kat1,1,5)) b ON a.key_mk=b.key_m LEFT JOIN region c ON b.key_rg=c.key_rg";
				mMGS_ws.Get_SQL(83,s);
			} catch (NumberFormatException nln) { Log.i("shecdoma",nln.getMessage());	}
			break;
		case R.id.bt_save:
			try {
				// new Integer throws on empty or non-numeric text, and the catch below shows that
				// message, so the checks that follow only run with a parsed id.
				int i_id= new Integer(edit_0.getText().toString());
				int i_key_m=mInvent_ob.getKey_m();
				String s_inv_nom=edit_1.getText().toString().trim();
				// If a spinner is empty, getSelectedItem returns null and the later getID call
				// throws into the same catch.
				List_1_ob mInvGr_ob=(List_1_ob)sp_inv_gr.getSelectedItem();
				List_1_ob mInvDrv_ob=(List_1_ob)sp_inv_drv.getSelectedItem();
				List_1_ob mInvCars_ob=(List_1_ob)sp_inv_cars.getSelectedItem();
				int i_virt=0;
				if(chk_atvirtva.isChecked()) {i_virt=1;}
				int i_gr_id=mInvGr_ob.getID();
				// Checks run in the order id, location, number, group, and the first failure shows
				// its own toast with nothing saved; for example, id 12 with key_m -1 stops at the
				// location message.
				if(i_id>=0){
					if(i_key_m>=0){
						if (s_inv_nom.length()>0) {
							if (i_gr_id>=0) {
								// The reply returns to onMGSReturn under procedure Save_Inv, which
								// reloads the item on success.
								mMGS_ws.Save_Inv(i_id, i_key_m, s_inv_nom, i_gr_id, mInvDrv_ob.getID(), mInvCars_ob.getID(), i_virt);
							}else{Toast.makeText(this,"მიუთითედ ინვენტარის ტიპი",Toast.LENGTH_LONG).show();	}
						}else{Toast.makeText(this,"მიუთითედ ინვენტარის ნომერი",Toast.LENGTH_LONG).show();}
					}else{Toast.makeText(this,"მიუთითედ ინვენტარის განთავსების ადგილი",Toast.LENGTH_LONG).show();}
				}else{Toast.makeText(this,"მიუთითედ ინვენტარის შიგა ნომერი",Toast.LENGTH_LONG).show();}
			} catch (Exception e) {Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();	}
			break;
		}
	}

	private void load_inv() {
		try {
			// On a parse failure the query is not sent; the catch logs and asks for the internal
			// number.
			int i_id= new Integer(edit_0.getText().toString());
			// Nets the item's inv_baza moves: +1 for each row moving it to key_mk and -1 for each
			// row moving it away from key_gm, so the location summing to 1 is where it is now. For
			// moves A to B then B to C, A sums to -1, B to 0 and C to 1, so C is kept. The RIGHT
			// JOIN on inv_sia keeps the item row when it has no location, leaving the NVL fields
			// empty.
			String s="SELECT a.*,NVL(b.name,'') name_gr FROM (SELECT NVL(a.key_m,'') key_m,NVL(a.name,'') name,NVL(a.misam,'') misam,NVL(a.city,'') city,NVL(a.key_kl,'') key_kl,b.inv_nom,b.key_gr,b.key_i,b.upd_vl FROM (SELECT a.*,NVL(b.name,'') name,NVL(b.key_kl,'') key_kl,NVL(b.misam,'') misam,NVL(b.key_rg,0) key_rg,NVL(c.name,'') city FROM (SELECT * FROM (SELECT key_m,key_i,SUM(rd1) rd1 FROM(SELECT key_mk key_m,key_i,1 rd1 FROM inv_baza WHERE key_i="+i_id+" UNION ALL SELECT key_gm key_m,key_i,-1 rd1 FROM inv_baza WHERE key_i="+i_id+") a GROUP BY key_m,key_i ORDER BY key_m,key_i) a WHERE rd1=1) a LEFT JOIN momcod b ON a.key_m=b.key_m LEFT JOIN region c ON b.key_rg=c.key_rg) a RIGHT JOIN inv_sia b ON a.key_i=b.key_i WHERE b.key_i="+i_id+") a LEFT JOIN invent_gr b ON a.key_gr=b.key_gr";
			mMGS_ws.Get_SQL(82,s);
		} catch (NumberFormatException nln) { Log.i("shecdoma",nln.getMessage());
			Toast.makeText(this,"მიუთითედ ინვენტარის შიგა ნომერი",Toast.LENGTH_LONG).show();	}
	}

	@Override
	public void onMGSReturn(String procedure, int id, String mess_err,
			Object res) {
		// An empty mess_err means success; any other text is shown as a toast and nothing else
		// happens.
		if(mess_err.length()==0){
			// Save replies are matched by name before any request id is checked.
			if(procedure=="Save_Inv") {
				// For a save, res is the server's error text, and a blank value after trimming
				// means the record was stored.
				String s_error=(String)res;
				if(s_error.trim().length()==0){
					Toast.makeText(this,"მონაცემები შეინახა",Toast.LENGTH_LONG).show();
					load_inv();
				}else{Toast.makeText(this,s_error.trim(),Toast.LENGTH_LONG).show();}
			}else if(id== 1){
				// The cast is unchecked, so res must be a List_1_ob list for this id.
				Arr_inv_gr=(ArrayList<List_1_ob>)res;
				try{
					ArrayAdapter<List_1_ob> adr=new ArrayAdapter<List_1_ob>(this, R.layout.spinner, Arr_inv_gr);
					sp_inv_gr.setAdapter(adr);
				}catch (Exception e) {Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show(); }
				// Loads the driver list; the reply comes back as id 85.
				String s="SELECT key_t id,name FROM tanamsh WHERE key_k=7 AND len(allt(pirad_nom))=11 AND enb1 AND firmis ORDER BY name DESC";
				mMGS_ws.Get_SQL(85,s);
			}else if(id== 85){
				Arr_ar_drv_1=(ArrayList<List_1_ob>)res;
				try{
					ArrayAdapter<List_1_ob> adr=new ArrayAdapter<List_1_ob>(this, R.layout.spinner, Arr_ar_drv_1);
					sp_inv_drv.setAdapter(adr);
				}catch (Exception e) {Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show(); }
				// get manqana
				String s="SELECT key_mn id,nomeri name FROM manq WHERE enb1 AND firmis ORDER BY nomeri DESC";
				mMGS_ws.Get_SQL(86,s);
			}else if(id== 86){
				Arr_cars_1=(ArrayList<List_1_ob>)res;
				try{
					ArrayAdapter<List_1_ob> adr=new ArrayAdapter<List_1_ob>(this, R.layout.spinner, Arr_cars_1);
					sp_inv_cars.setAdapter(adr);
					// enable form
					edit_0.setEnabled(true);
					edit_1.setEnabled(true);
					edit_2.setEnabled(true);
					sp_inv_gr.setEnabled(true);
					sp_inv_drv.setEnabled(true);
					sp_inv_cars.setEnabled(true);
					bt_save.setEnabled(true);
					bt_get_inv.setEnabled(true);
					bt_get_shop.setEnabled(true);
					bt_fnd_bar_kod.setEnabled(true);
				}catch (Exception e) {Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show(); }
			}else if(id== 82){// get
				// The loaded record replaces the shared object before upd_vel1 copies it into the
				// views.
				mInvent_ob=(Invent_ob)res;
				upd_vel1();
			}else if(id== 83){
				Bundle bundle = new Bundle();
				// The dialog reports the chosen row through retLst2Click, which this activity
				// implements.
				bundle.putParcelableArrayList("objeqts", (ArrayList<List_4_ob>)res);
				bundle.putString("satauri", "");
				bundle.putString("button_ok", "არჩევა");
				List_4_df dialog_0 = new List_4_df();
				dialog_0.setArguments(bundle);
				dialog_0.show(getSupportFragmentManager(), "List_4_df");
			}else{Toast.makeText(this,"გაურკვეველი ოპერაცია",Toast.LENGTH_LONG).show();}
	}else{Toast.makeText(this,mess_err,Toast.LENGTH_LONG).show();}
	}

	private void upd_vel1() {
		edit_1.setText(mInvent_ob.getInv_nom());
		int i_fon=0;
		// The id and number fields get an opaque white background when upd_vl is 0, otherwise a
		// green one at alpha 100.
		if(mInvent_ob.getUpd_vl()==0){i_fon = Color.argb(255, 255, 255, 255);
		}else{i_fon = Color.argb(100, 100, 255, 72);	}
		edit_1.setBackgroundColor(i_fon);
		edit_0.setBackgroundColor(i_fon);
		edit_2.setText(mInvent_ob.getKey_kl());
		txt_0.setText(mInvent_ob.getKey_ID());
		txt_1.setText(mInvent_ob.getName());
		txt_2.setText(mInvent_ob.getMisam());
		// fnd_poz turns the stored key into a list position.
		sp_inv_gr.setSelection(fnd_poz(Arr_inv_gr, mInvent_ob.getKey_gr()));
		sp_inv_drv.setSelection(fnd_poz(Arr_ar_drv_1, mInvent_ob.getKey_gr()));
	}

	/**
	 * Linear scan that returns the position of the first entry whose ID equals i_key, or -1 when
	 * none matches or the list is empty.
	 */
	private int fnd_poz(List<List_1_ob> lst,int i_key){
		for (List_1_ob obj:lst) {
			if(obj.getID()==i_key){return lst.indexOf(obj);	}	}
		return -1;
	}

	@Override
	public void retLst2Click(List_4_ob mObject) {
		// A null pick leaves the fields and mInvent_ob unchanged.
		if(mObject==null) {
			Toast.makeText(this,"ობიექტი მითითებული არ არის",Toast.LENGTH_LONG).show();
		}else{
			txt_0.setText(mObject.getTxt_1());
			txt_1.setText(mObject.getTxt_2());
			txt_2.setText(mObject.getTxt_3());
			// Only the location is changed; the next save sends this key_m together with whatever
			// id, number and spinner choices the form holds then.
			mInvent_ob.setKey_m(mObject.getID());
			mInvent_ob.setMisam(mObject.getTxt_2());
			mInvent_ob.setName(mObject.getTxt_1());
		}
	}
	
}
