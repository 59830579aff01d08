/*
 * Settings screen where the user edits the server address, port, device ID and name, checks each
 * field live, and saves the values to the shared provider preferences. onCreate builds the views,
 * fills them from the provider preferences (seeding those from NiisPlayerSharePreferences on first
 * use) and starts NetService. A button tap checks the fields and hands off to btnConnClick, which
 * stores either a literal IP or a domain resolved on a background thread. setConfig then restarts
 * the service, opens the external player and closes the screen. A left swipe opens DeviceActivity.
 */
package com.evvato;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meltevan.preference.MeltevanProviderPreference;
import com.evvato.net.processor.IData_Processor;
import com.evvato.netservice.NetService;
import com.evvato.netservice.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 网络设置页面
 * 
 */
public class NetActivity extends AppCompatActivity {
	private EditText ip;
	private EditText port;
	private EditText id;
	private EditText name;
	private TextInputLayout t_ip;
	private TextInputLayout t_name;
	private TextInputLayout t_port;

	private NiisPlayerSharePreferences preferences;
	private StringBuilder sbRecv;
	private StringBuilder sbState;
	private Intent serviceIntent;
	private IData_Processor processor;
	private GestureDetector detector;

	// IP地址
	private Pattern ipPattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
	//默认域名
	private Pattern domainPattern = Pattern.compile("^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$");
	//非负整数
	private Pattern portPattern = Pattern.compile("^[1-9]\\d*|0$");
	//字母数字,下划线,汉字组成
	private Pattern namePattern = Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_layout);
		// initView must run before init, because init writes into the EditTexts that initView
		// looks up; those writes also fire the watchers, so loaded values are checked at once.
		initView();
		init();

		serviceIntent = new Intent();
		serviceIntent.setClass(NetActivity.this, NetService.class);
		// The "start" extra goes with this intent, and setConfig sends the same intent again after
		// saving.
		serviceIntent.putExtra("start", true);
		startService(serviceIntent);
	}

	private void initView() {
		t_ip = (TextInputLayout)findViewById(R.id.host);
		ip = t_ip.getEditText();
		ip.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				//compare input is a number or a domain
				if (domainPattern.matcher(ip.getText().toString()).matches() || ipPattern.matcher(ip.getText().toString()).matches()){
					//输入符合,不需要错误提示,
					t_ip.setErrorEnabled(false);

				}else{
					//输入入错误
					t_ip.setErrorEnabled(true);
					t_ip.setError("请输入正确的地址");
				}
			}
		});

		t_port = (TextInputLayout)findViewById(R.id.port);
		port = t_port.getEditText();
		port.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String portText = s.toString();
				if (portPattern.matcher(portText).matches()){
					t_port.setErrorEnabled(false);
				}else{
					t_port.setErrorEnabled(true);
					t_port.setError("输入错误，只能输入数字");
				}

			}
		});

		t_name = (TextInputLayout) findViewById(R.id.tName);
		name = t_name.getEditText();
		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				//attain the input name
				String nameText = s.toString();
				//compare input is Chinese char, number, or English
				if(namePattern.matcher(nameText).matches()){
					//输入符合规范,不用显示错误信息
					t_name.setErrorEnabled(false);
				}else{
					//输入错误
					t_name.setErrorEnabled(true);
					t_name.setError("名字只能由字母、数字、汉字、下划线组成");
				}

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// detector is created in init, which onCreate runs before any touch can arrive.
		return this.detector.onTouchEvent(event);
	}

	private void init() {
		id = (EditText) findViewById(R.id.id);
		detector = new GestureDetector(this, new NiisGesture());
		// An empty "niis_ip" marks first use: the provider preferences are then seeded from
		// NiisPlayerSharePreferences, whose constructor reads the asset config.
		if (MeltevanProviderPreference.getMeltevanPreference(this, "niis_ip")
				.equals("")) {
			preferences = NiisPlayerSharePreferences
					.getInstance(getApplicationContext());
			MeltevanProviderPreference.setMeltevanPreference(this, "niis_ip",
					preferences.getIP());
			MeltevanProviderPreference.setMeltevanPreference(this, "niis_port",
					preferences.getPort() + "");
			MeltevanProviderPreference.setMeltevanPreference(this, "niis_ID",
					preferences.getID());
			// The name is only replaced when it is still the default "NIIS_ANDROID" or empty, so a
			// name the user set is kept.
			if (MeltevanProviderPreference.getMeltevanPreference(this, "niis_name")
					.equals("NIIS_ANDROID")
					|| MeltevanProviderPreference.getMeltevanPreference(this,
							"niis_name") == null
					|| "".equals(MeltevanProviderPreference.getMeltevanPreference(
							this, "niis_name"))) {
				MeltevanProviderPreference.setMeltevanPreference(this, "niis_name",
						preferences.getName());
			}
		}
		// 获取域名
		String domain = MeltevanProviderPreference.getMeltevanPreference(this,
				"realm_host");
		// A stored domain is shown in place of the IP it resolved to, so the user sees what they
		// typed.
		if (!TextUtils.isEmpty(domain)) {
			ip.setText(domain);
		} else {
			ip.setText(MeltevanProviderPreference.getMeltevanPreference(this,
					"niis_ip"));
		}
		port.setText(""
				+ MeltevanProviderPreference.getMeltevanPreference(this,
						"niis_port"));
		String niis_id=MeltevanProviderPreference.getMeltevanPreference(this,
				"niis_ID");
		id.setText(niis_id);
		//如果SD卡中没有ID文件，创建
		NiisPlayerSharePreferences.writeIdToSdcard(niis_id);
		name.setText(MeltevanProviderPreference.getMeltevanPreference(this,
				"niis_name"));
		// Puts the cursor at the end of the loaded address.
		ip.setSelection(ip.length());
	}

	private String dateFormart(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return format.format(date);
	}

	/**
	 * Only onFling acts; every callback returns false.
	 */
	public class NiisGesture implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			float x1 = e1.getX();
			float x2 = e2.getX();

			float y1 = e1.getY();
			float y2 = e2.getY();
			// A leftward drag of more than 80 px with any horizontal speed opens DeviceActivity,
			// e.g. x1=300, x2=150 gives 150 > 80; the other three directions have empty branches.
			if (x1 - x2 > 80 && Math.abs(velocityX) > 0) {
				Intent intent = new Intent(NetActivity.this,
						DeviceActivity.class);
				startActivity(intent);
			} else if (x2 - x1 > 80 && Math.abs(velocityX) > 0) {

			} else if (y1 - y2 > 80 && Math.abs(velocityY) > 0) {

			} else if (y2 - y1 > 80 && Math.abs(velocityY) > 0) {

			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * 保持连接
	 */
	public void btnConnClick(View view) {
		final String host = ip.getText().toString();
		// A literal IP is saved at once and realm_host is cleared, so init shows the IP rather
		// than an old domain next time.
		if (ipPattern.matcher(host).matches()) {
			Log.i("NetActivity","输入的是ip");
			MeltevanProviderPreference.setMeltevanPreference(this, "niis_ip",
					ip.getText().toString());
			MeltevanProviderPreference.setMeltevanPreference(this, "realm_host", "");
			setConfig();
		} else {
			Log.i("NetActivity","输入的是域名");
			// Name lookup does network I/O, which Android refuses on the main thread, so it runs
			// on a worker thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 域名解析需在后台线程中进行
					String ip = GetNetAddress(host);
					// The result must also match ipPattern, so an IPv6 answer or the "" from a
					// failed lookup takes the error branch.
					if (ip != null && !ip.equals("")
							&& ipPattern.matcher(ip).matches()) {
						Log.i("NetActivity", "解析得到的ip为：" + ip);
						final String realip = ip;
						// Back on the UI thread because setConfig reads the views and finishes the
						// activity; both the resolved IP and the typed domain are stored.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MeltevanProviderPreference.setMeltevanPreference(
										NetActivity.this, "niis_ip", realip);
								MeltevanProviderPreference.setMeltevanPreference(
										NetActivity.this, "realm_host", host);
								setConfig();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(NetActivity.this, "域名解析失败,请确认域名是否有效",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}

	}

	/**
	 * Called only after niis_ip and realm_host are written; port, ID and name are stored as typed,
	 * without further checks here.
	 */
	private void setConfig() {
		MeltevanProviderPreference.setMeltevanPreference(this, "niis_port",
				port.getText().toString());
		MeltevanProviderPreference.setMeltevanPreference(this, "niis_ID", id
				.getText().toString());
		MeltevanProviderPreference.setMeltevanPreference(this, "niis_name", name
				.getText().toString());
		startService(serviceIntent);
		launchApplication();
		// finish runs last, after the service intent and the player launch have been sent.
		finish();
	}

	public void btnCloseClick(View view) {
		// Requires a non-empty ID and the same checks the watchers use; only then is btnConnClick
		// called.
		if (!id.getText().toString().equals("")
				&& (domainPattern.matcher(ip.getText().toString()).matches() || ipPattern.matcher(ip.getText()
				.toString()).matches())
				&& portPattern
				.matcher(port.getText().toString()).matches()
				&& namePattern.matcher(name.getText().toString()).matches()) {
			btnConnClick(view);
		}else {
			Toast.makeText(NetActivity.this,
					"输入有误或者获取ID为空！", Toast.LENGTH_SHORT).show();
		}
	}

	// 启动播放引擎
	public void launchApplication() {
		String pkgName = "com.example.playdispatch";
		String className = "com.MainActivity";
		Intent myIntent = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK lets the other app's activity start in its own task.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.setComponent(new ComponentName(pkgName, className));
		// The action becomes ACTION_VIEW, but the explicit component alone picks the target.
		myIntent.setAction(android.content.Intent.ACTION_VIEW);
		try {
			startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	//根据域名获取IP
	public static String GetNetAddress(String host) {
		InetAddress address;
		try {
			// A literal IP is returned as is; a host name is resolved through the system resolver.
			address = InetAddress.getByName(host);
			String ip = address.getHostAddress();// 获取原IP
			return ip;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// Failure is reported as "", never null, which callers test for.
		return "";
	}
}
