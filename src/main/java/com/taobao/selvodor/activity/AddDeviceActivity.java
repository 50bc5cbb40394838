/*
 * Scans for Bluetooth LE devices and lists each new one, letting the user register and bind it,
 * unbind it, or send a test upload for it through DeviceManagerUtil. onCreate wires up the views
 * and the list, then checkBLE either starts the scan directly or asks the system to switch
 * Bluetooth on and leaves onActivityResult to start it. Scan results arrive in an
 * IScanResultCallBack, are moved to the UI thread, checked for duplicates and appended to
 * foundDevicesData, which BleDevicesAdapter reads for its rows. Starting a scan also adds the
 * ripple animation, and the scan is stopped when a device is added and when the activity is
 * destroyed.
 */
package com.taobao.selvodor.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.ArrayList;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

import smurfs.alink.aliyun.com.smurfsdemo.base.util.SemiCircleView;
import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IPostDeviceDataListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IRegisterAndBindListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IUnBindDeviceListener;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener.IScanResultCallBack;

public class AddDeviceActivity extends Activity {
    private BleDevicesAdapter adapter;
    ListView devicesListview;
    TextView tipsTextview;
    ImageView semicycleView1;
    ImageView semicycleView2;
    ImageView semicycleView3;
    /**
     * Container that setupAnimation1 fills with the ripple layers.
     */
    RelativeLayout baseLayout;
    /**
     * Shared by the scan callback, which only appends to it on the UI thread, and the adapter,
     * which reads it by position; the same BLEDeviceModel objects later receive their uuid when
     * added.
     */
    private ArrayList<BLEDeviceModel> foundDevicesData;
    private static final String TAG = "AddDeviceActivity1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_adddevice_deviceblescan);
        // initialize the device manager
        DeviceManagerUtil.getInstance();
        // init must run before checkBLE, because startScan and its callback use the list, adapter,
        // tips text and base layout that init sets up.
        init();
        checkBLE();
    }

    private void init(){
        devicesListview = (ListView)findViewById(R.id.listview_deviceblescan_devices);
        tipsTextview = (TextView)findViewById(R.id.textview_deviceblescan_tips);
        semicycleView1 = (ImageView)findViewById(R.id.imageview_deviceblescan_semicycle1);
        semicycleView2 = (ImageView)findViewById(R.id.imageview_deviceblescan_semicycle2);
        semicycleView3 = (ImageView)findViewById(R.id.imageview_deviceblescan_semicycle3);
        baseLayout =  (RelativeLayout)findViewById(R.id.relativelayout_deviceblescan_base);
        foundDevicesData = new ArrayList<>();
        adapter = new BleDevicesAdapter(this,foundDevicesData);
        devicesListview.setAdapter(adapter);
    }

    private void checkBLE(){
        try {
            // Without the LE feature no message is shown and no scan starts; with the feature but
            // no default adapter, a toast is shown instead.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            }else {
                BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
                if(bleAdapter==null){
                    Toast.makeText(AddDeviceActivity.this, "该手机不支持蓝牙", Toast.LENGTH_SHORT).show();
                }else{
                    // Scanning starts here if Bluetooth is already on when the screen is created;
                    // otherwise the system enable request is shown, and onActivityResult starts
                    // the scan once the user switches Bluetooth on.
                    if(bleAdapter.isEnabled()){
                        startScan();
                    }else if(!bleAdapter.isEnabled()){
                        Intent bleintent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Request code 1 is the value onActivityResult checks for.
                        startActivityForResult(bleintent, 1);
                    }
                }
            }
        }catch (Exception e){
            // Any exception while checking or starting is only logged, so the screen stays open
            // without a scan.
            e.printStackTrace();
            Log.e(TAG, "ble scan click, ble error");
        }
    }

    private void startScan(){
        // The failure and state callbacks have empty bodies, so only found devices change the
        // screen.
        DeviceManagerUtil.getInstance().startBLEScan(this, new IScanResultCallBack() {
            @Override
            public void onScanDevice(final BLEDeviceModel deviceModel) {
                // The result may arrive off the main thread; the list and adapter are touched only
                // inside runOnUiThread, so the loop and add never run at the same time as getView.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tips text is hidden as soon as any result arrives, even one that is
                        // then dropped.
                        tipsTextview.setVisibility(View.INVISIBLE);
                        String mac = deviceModel.mac;
                        String sn = deviceModel.model;
                        // A result with neither mac nor model is dropped. A device counts as
                        // listed if its mac matches an entry, or, having no mac, its model does.
                        // For example, with A (mac X, model M) listed, B (mac Y, model M) is
                        // listed too.
                        if(!TextUtils.isEmpty(mac) || !TextUtils.isEmpty(sn)){
                            boolean isExit = false;
                            for (BLEDeviceModel dev : foundDevicesData) {
                                if ((mac!=null && mac.equals(dev.mac)) ||
                                        (mac==null && sn!=null && sn.equals(dev.model))) {
                                    isExit = true;
                                    break;
                                }
                            }
                            if (!isExit) {
                                foundDevicesData.add(deviceModel);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

            }

            @Override
            public void onScanFail(int errorCode) {

            }

            @Override
            public void onGetModelListFail(String errorMsg) {

            }

            @Override
            public void onGetModelListNetWorkError() {

            }

            @Override
            public void onBLEStateClose() {

            }
        });
        // The ripples are added right after the scan request, whatever the scan later reports.
        setupAnimation1();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user declining, leaves the screen without a scan.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startScan();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Builds six ripple layers; each is a FrameLayout holding a SemiCircleView, sized (width/6)*2
     * by width/6 and pinned to the bottom centre, so a 1080-pixel-wide screen gives 360 by 180
     * pixels.
     */
    private void setupAnimation1(){
        int count = 6;

        for (int i=0;i<count;i++){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int heigth = dm.widthPixels/count;

            SemiCircleView view = new SemiCircleView(this);
            view.setARGB(20,0,199,178);
            FrameLayout.LayoutParams semiLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(heigth*2,heigth);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.addView(view,semiLP);
            // Inserting at index i puts the six layers at the front of baseLayout's children, so
            // they draw beneath the views from the layout file.
            baseLayout.addView(frameLayout,i,layoutParams);

            // Scaling from 1 to 10 around the bottom centre (pivot 0.5, 1.0) makes each semicircle
            // grow up and out from its base; with 5000 ms per cycle and RESTART it snaps back and
            // repeats without end.
            ScaleAnimation scaleAnimation1 = new ScaleAnimation(1,10,1,10,
                    Animation.RELATIVE_TO_SELF,0.5f,
                    Animation.RELATIVE_TO_SELF,1f);
            scaleAnimation1.setRepeatCount(Animation.INFINITE);
            scaleAnimation1.setRepeatMode(Animation.RESTART);
            scaleAnimation1.setDuration(5000);
            frameLayout.setAnimation(scaleAnimation1);
            // stagger the start of each ripple by one second
            scaleAnimation1.setStartTime(AnimationUtils.currentAnimationTimeMillis() + i * 1*1000);

        }
    }


    /**
     * Holds the same list reference the activity appends to, so new devices show up after
     * notifyDataSetChanged without any copying.
     */
    private class BleDevicesAdapter extends BaseAdapter {

        private ArrayList<BLEDeviceModel> list;
        LayoutInflater inflater;

        public BleDevicesAdapter(Context context,ArrayList<BLEDeviceModel> list){
            Log.e(TAG, "BleDevicesAdapter: " );
            // The context must be an Activity, because the inflater is taken from it.
            inflater = ((Activity)context).getLayoutInflater();
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return  list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text, visibility and listener below is set again on each
            // call; a reused row never keeps the previous device's text or handlers.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_adddevice_bledevlist, parent,false);
            }
            TextView devName = (TextView) convertView.findViewById(R.id.textview_adddevice_devblescan_devlist_name);
            Button addBtn = (Button) convertView.findViewById(R.id.button_adddevice_devblescan_devlist_addbtn);
            Button unbindBtn = (Button) convertView.findViewById(R.id.button_adddevice_devblescan_devlist_unbindBtn);
            Button uploadDataBtn = (Button) convertView.findViewById(R.id.button_adddevice_devblescan_devlist_testUploadBtn);
            TextView isAddedTextView = (TextView)convertView.findViewById(R.id.textview_adddevice_devblescan_devlist_label);
            devName.setText("mac="+list.get(position).mac+"\n name="+list.get(position).name+"\n model="+list.get(position).model);
            // Every row shows the add button and hides the label, whatever the device's state.
            isAddedTextView.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
            unbindBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // uuid is null unless the scanned model already carried one or an add on this
                  // screen has set it on this same object.
                  if(list.get(position).uuid==null){
                      Toast.makeText(AddDeviceActivity.this,"device not registered yet",Toast.LENGTH_SHORT).show();
                  }else{
                      // The listeners capture position and read the list when clicked, so they act
                      // on whatever device is at that index at that moment.
                      DeviceManagerUtil.getInstance().unBindDevice(list.get(position).uuid, new IUnBindDeviceListener() {
                          @Override
                          public void onUnBindSuccess() {
                              Toast.makeText(AddDeviceActivity.this,"Ubind Success",Toast.LENGTH_SHORT).show();
                          }

                          @Override
                          public void onUnBindFail(String code, String error) {
                              Toast.makeText(AddDeviceActivity.this,"Ubind Fail:"+error,Toast.LENGTH_SHORT).show();
                          }
                      });
                  }
                }
            });
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "add listener clicked");
                    final BLEDeviceModel device = list.get(position);
                    // The scan is stopped before OperateActivity opens. OperateActivity gets the
                    // device as the extras model, mac, sn, name and uuid.
                    DeviceManagerUtil.getInstance().stopBLEScan();
                    // The device is registered and bound first; its uuid stays on the row for
                    // unbind and test upload, and goes to OperateActivity as the extra uuid.
                    DeviceManagerUtil.getInstance().registerAndBindDevice("tag_ali_health", device, new IRegisterAndBindListener() {
                        @Override
                        public void registerSuccess(String uuid) {
                            // Both registerSuccess and onBindSuccess write uuid, so a device that
                            // registers but then fails to bind still keeps its uuid for unbind and
                            // upload.
                            device.uuid = uuid;
                        }

                        @Override
                        public void registerFail(String resultCode) {
                            Toast.makeText(AddDeviceActivity.this,"Register Fail:"+resultCode,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onBindSuccess(String uuid) {
                            device.uuid = uuid;
                            // OperateActivity opens only on bind success; register or bind failure
                            // and a device already bound elsewhere (onDevExistMgr) only show a
                            // toast and leave the user on this list.
                            Intent intent = new Intent(AddDeviceActivity.this,com.taobao.selvodor.activity.OperateActivity.class);
                            Bundle param = new Bundle();
                            param.putString("model",device.model);
                            param.putString("mac",device.mac);
                            // sn is taken from device.sn, while the duplicate check in the scan
                            // callback compares model instead.
                            param.putString("sn",device.sn);
                            param.putString("name",device.name);
                            param.putString("uuid",device.uuid);
                            intent.putExtras(param);
                            startActivity(intent);
                        }

                        @Override
                        public void onBindFail(String code, String desc) {
                            Toast.makeText(AddDeviceActivity.this,"Bind Fail:"+desc,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDevExistMgr(String mgrName, String extraInfo) {
                            Toast.makeText(AddDeviceActivity.this,"Bound by "+mgrName+extraInfo,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            uploadDataBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "uploadDataBtn listener clicked, uuid = "+list.get(position).uuid);
                    try{
                        // A fixed steps sample is parsed and serialised again; if parsing or the
                        // upload call throws, the empty catch drops it and no toast appears.
                        String temp = new JSONObject("{\"steps\":{\"value\":\"1\",\"when\":\"232323233\"}}").toString();
                        // The uuid is passed as it is, including null for a device that has not
                        // been added.
                        DeviceManagerUtil.getInstance().uploadData(list.get(position).uuid, temp, new IPostDeviceDataListener() {
                            @Override
                            public void onPostSuccess() {
                                Log.e(TAG, "onPostSuccess, temp = "+temp);
                                Toast.makeText(AddDeviceActivity.this,"Upload Success", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPostFail(MtopResponse mtopRsp) {
                                Log.e(TAG, "onPostFail");
                                // The failure toast shows the return message carried by the mtop
                                // response.
                                Toast.makeText(AddDeviceActivity.this,"Upload Fail:"+mtopRsp.getRetMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }catch (Exception e){

                    }

                }
            });

            return convertView;
        }
        public void dump() {
            for(BLEDeviceModel model :list){
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The scan is stopped here as well as on add, so leaving the screen without adding a
        // device still ends it.
        DeviceManagerUtil.getInstance().stopBLEScan();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Volume down is consumed and runs adapter.dump; every other key goes to the default
        // handling.
        if (keyCode == 25 /*VOLUME DOWN*/) {
            adapter.dump();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

}
