/*
 * Sends the user to the voice test once a Bluetooth connection exists, and otherwise opens the
 * system Bluetooth settings and checks the connection again when they return. A second button and
 * the back key open Launcher instead. The connection state comes from
 * BluetoothTools.isBluetoothConnected, which is asked both on the click and in onActivityResult.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norsario.xueban.R;
import com.norsario.xueban.utils.BluetoothTools;

public class Bluetooth extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bluetooth);
        setupViews();
    }

    private void setupViews() {
        findViewById(R.id.connect_bluetooth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Already connected: skip the settings screen and close this one, so back does not
                // return here.
                if (BluetoothTools.isBluetoothConnected(Bluetooth.this)) {
                    startActivity(new Intent(Bluetooth.this, VoiceTest.class));
                    finish();
                    return;
                }
                Intent settingsIntent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                // Request code 1 is what onActivityResult matches, so the two values must change
                // together.
                Bluetooth.this.startActivityForResult(settingsIntent, 1);
            }
        });
        findViewById(R.id.sgip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(Bluetooth.this, Launcher.class));
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && BluetoothTools.isBluetoothConnected(this)) {
            // A missing "is_speak_to_phone" key reads as 0 and opens VoiceTest. Any other value
            // only closes this screen. The click path above never reads this flag.
            int state = getSharedPreferences("config.xml", 0).getInt("is_speak_to_phone", 0);
            if (state == 0) {
                startActivity(new Intent(this, VoiceTest.class));
            }
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                break;
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(this, Launcher.class));
                break;
        }
        // Back is not consumed: Launcher is started and then the default back handling still runs.
        return super.onKeyDown(keyCode, event);
    }
}
