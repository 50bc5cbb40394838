/*
 * Settings screen for the thermometer alarm: a checkbox turns the alarm on or off and a
 * temperature field opens a wheel picker to choose the alarm threshold. Both values are read from
 * and written to the ThermometerAlarmManager singleton. The picker is preset by parsing the
 * displayed text, and confirming a value also forces the alarm on.
 */
package com.taobao.selvodor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.util.ThermometerAlarmManager;
import com.taobao.selvodor.view.ThreeWheelPickerDialog;

import java.util.ArrayList;

public class ThermometerSettingActivity extends DdtBaseActivity implements View.OnClickListener {

    private CheckBox mThermometerAlarmCheckBox;

    private TextView mTemperatureTv;

    /**
     * The left wheel holds whole degrees and the right wheel tenths; a choice of "37" and ".4"
     * joins to 37.4.
     */
    private static String[] TEMPERATURE_STRINGS_LEFT = {"35", "36", "37", "38", "39", "40", "41"};
    private static String[] TEMPERATURE_STRINGS_RIGHT = {".0", ".2", ".4", ".6", ".8"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(getString(R.string.selvodor_ic_thermometer_setting_title));
        setContentView(R.layout.selvodor_ic_activity_thermometer_setting);
        initView();
    }

    private void initView() {
        mThermometerAlarmCheckBox = (CheckBox) findViewById(R.id.selvodor_ic_thermometer_alarm_checkbox);
        mTemperatureTv = (TextView) findViewById(R.id.selvodor_ic_thermometer_alarm_temperature_tv);
        View temperatureSelect = findViewById(R.id.selvodor_ic_thermometer_alarm_temperature_arrow);
        temperatureSelect.setOnClickListener(this);
        // The listener is attached before the stored state is applied, so restoring an enabled
        // alarm calls openThermometerAlarm once through it.
        mThermometerAlarmCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ThermometerAlarmManager.getInstance().openThermometerAlarm();
                } else {
                    ThermometerAlarmManager.getInstance().closeThermometerAlarm();
                }
            }
        });
        mThermometerAlarmCheckBox.setChecked(ThermometerAlarmManager.getInstance().getSwitchThermometerAlarm());
        mTemperatureTv.setOnClickListener(this);
        // The displayed text is parsed back in showTemperatureSelectDialog, so its number-then-"℃"
        // format must be kept.
        mTemperatureTv.setText(ThermometerAlarmManager.getInstance().getAlarmTemperatureValue() + "℃");
    }

    private void showTemperatureSelectDialog() {
        // The center wheel gets a single empty entry and is hidden below, leaving only the two
        // outer wheels.
        String[] temp = new String[]{""};
        ThreeWheelPickerDialog.Builder builder = new ThreeWheelPickerDialog.Builder(
                this, TEMPERATURE_STRINGS_LEFT, temp, TEMPERATURE_STRINGS_RIGHT, -1);
        String temperatureString = mTemperatureTv.getText().toString();
        // For "37.4℃" the point is at index 2, giving left "37" and right ".4" from characters 2
        // to 3.
        int point_index = temperatureString.lastIndexOf(".");
        builder.setTargetLeftName(temperatureString.substring(0, point_index));
        builder.setTargetRightName(temperatureString.substring(point_index, point_index + 2));
        builder.hideCenterWheel();
        builder.setConfirmListener(new ThreeWheelPickerDialog.IDialogConfirmListener() {
            /**
             * 回调设置的值listStr
             */
            @Override
            public void onDialogConfirm(Dialog dialog, ArrayList<String> listStr, int type) {

                dialog.dismiss();
                // 选择对应的数据
                float alarmTemperature = Float.parseFloat(listStr.get(0) + listStr.get(1));
                ThermometerAlarmManager.getInstance().setAlarmTemperature(alarmTemperature);
                mTemperatureTv.setText(alarmTemperature + "℃");
                mThermometerAlarmCheckBox.setChecked(true);
            }
        });
        ThreeWheelPickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both the arrow view and the temperature text route here, so either click opens the picker.
     */
    @Override
    public void onClick(View v) {
        showTemperatureSelectDialog();
    }
}
