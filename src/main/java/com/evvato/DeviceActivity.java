/*
 * Shows a form for the device's installation address, owning city and camera count. When save is
 * pressed, it writes the three texts to the provider-backed preferences through
 * MeltevanProviderPreference and then closes the screen.
 */
package com.evvato;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meltevan.preference.MeltevanProviderPreference;
import com.evvato.netservice.R;

public class DeviceActivity extends Activity {
	private EditText edT_address;  //设备安装地址
	private EditText edT_ownCity;  //归属城市
	private EditText edT_camNum;  //监控数量
	private Button btnSave;  //保存按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
         // The layout must be set before init, because findViewById looks up the views in it.
         setContentView(R.layout.device); 
         init();
	}
	private void init(){
		edT_address=(EditText) findViewById(R.id.address);
		edT_ownCity=(EditText) findViewById(R.id.own_city);
		edT_camNum=(EditText) findViewById(R.id.camera_num);
		btnSave=(Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new SaveConfig());
	}
	
	class SaveConfig implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Values are stored exactly as typed, with no checks: an empty field is saved as an
			// empty string, and the camera count stays text.
			MeltevanProviderPreference.setMeltevanPreference(DeviceActivity.this,
					MeltevanProviderPreference.NIIS_INTALLATION_ADDRESS, edT_address.getText().toString());
			MeltevanProviderPreference.setMeltevanPreference(DeviceActivity.this,
					MeltevanProviderPreference.NIIS_OWN_CITY, edT_ownCity.getText().toString());
			MeltevanProviderPreference.setMeltevanPreference(DeviceActivity.this,
					MeltevanProviderPreference.NIIS_CAMERA_NUMBER, edT_camNum.getText().toString());
		       // Closes the screen only after all three writes have returned, since each write
		       // runs on this thread.
		       DeviceActivity.this.finish();
		}
	}
}
